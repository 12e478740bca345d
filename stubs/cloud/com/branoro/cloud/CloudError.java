package com.branoro.cloud;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * A refused request: its code and message go into the answer's envelope (SDK paths:
 * errorCode/msg, web paths: errCode/errMsg), with an optional result object.
 */
final class CloudError extends RuntimeException {

    /** A parameter is missing or malformed. */
    static final int BAD_PARAM = 1001;
    /** The request's sign (SDK) or signature header (region service) does not match. */
    static final int BAD_SIGN = 1002;
    /** The appId is not the app this cloud serves. */
    static final int UNKNOWN_APP = 1003;
    /** Unknown region code. */
    static final int UNKNOWN_REGION = 2001;
    /** Wrong password (also for a third-party identity whose token does not match). */
    static final int WRONG_PASSWORD = 3101;
    static final int NO_ACCOUNT = 3102;
    static final int ACCOUNT_EXISTS = 3103;
    /** No login id was fetched for the account, or it was used already. */
    static final int NO_LOGIN_ID = 3104;
    /** Unknown, ended or signed-out session: the app sends the user to sign in. */
    static final int SESSION_INVALID = 3106;
    static final int THIRD_PARTY_FAILED = 3108;
    /** A code sent by mail or SMS that does not match, or was used already. */
    static final int WRONG_CODE = 3109;
    static final int NO_HOME = 3201;
    static final int NOT_OWNER = 3202;
    static final int NO_APPLIANCE = 3301;
    /** The account has not been activated from its e-mail yet. */
    static final int NOT_ACTIVATED = 6000;

    final int code;
    final Object result;

    CloudError(int code, String message) {
        this(code, message, null);
    }

    CloudError(int code, String message, Object result) {
        super(message);
        this.code = code;
        this.result = result;
    }
}
