/*
 * Turns error and login records into form parameters of one upload request. Each request is sent
 * on the background executor without the caller waiting. Both upload overloads build the request
 * from PATH through BaseApi, and send wraps it in a void call whose failure is only logged.
 */
package com.branoro.iot.sdk;

/**
 * Sends telemetry records to the cloud ("app/record/upload"), in the background. Failures are only
 * logged: telemetry never disturbs the operation it reports on. Failures caused by the network
 * itself are not reported (they could not be sent either).
 */
public class RecordUploader extends BaseApi {

    public static final String PATH = "app/record/upload";

    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from
     * creating two instances.
     */
    private static RecordUploader instance;

    private RecordUploader() {
    }

    public static synchronized RecordUploader getInstance() {
        if (instance == null) {
            instance = new RecordUploader();
        }
        return instance;
    }

    public void upload(ErrorUploadRecord record) {
        // The check compares errorCode only, so a network failure that appears only as
        // subErrorCode is still sent.
        if (record == null || record.errorCode == ApiConstants.CODE_NETWORK_ERROR) {
            return;
        }
        ApiRequest request = newPathRequest(PATH);
        request.addParam("recordType", record.type);
        // Numeric fields are sent as decimal text, so errorCode 500 becomes "500".
        request.addParam("errorCode", String.valueOf(record.errorCode));
        request.addParam("subErrorCode", String.valueOf(record.subErrorCode));
        request.addParam("errorMessage", record.errorMessage);
        request.addParam("userId", record.userId);
        request.addParam("time", String.valueOf(record.time));
        send(request);
    }

    public void upload(LoginRecord record) {
        if (record == null) {
            return;
        }
        ApiRequest request = newPathRequest(PATH);
        // Login records share the path with error records and are told apart by recordType
        // "login".
        request.addParam("recordType", "login");
        request.addParam("loginAccount", record.account);
        request.addParam("userId", record.userId);
        request.addParam("elapsed", String.valueOf(record.elapsedMs));
        request.addParam("time", String.valueOf(record.time));
        send(request);
    }

    private void send(ApiRequest request) {
        final ApiCall<Void> call = voidCall(request);
        ExecutorFactory.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // perform runs on the background thread, so upload returns at once; a failed
                // answer only logs its code.
                ApiResponse<Void> response = call.perform();
                if (!response.isSuccess()) {
                    Logger.debug("RecordUploader", "Record upload failed: " + response.getCode());
                }
            }
        });
    }
}
