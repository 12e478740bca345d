/*
 * Runs a camera preview, decodes QR codes from its frames on a background thread and turns an
 * appliance Wi-Fi name found in the code into a connection check. Frames arrive in onPreviewFrame,
 * at most one at a time goes to the decode thread, and a result comes back to the UI thread in
 * handleDecode. The camera opens only once the surface exists and permission is granted; that is
 * checked from onResume, surfaceCreated and the permission result, and onPause and
 * surfaceDestroyed release it. mWaitingSSID carries the scanned name across the trip to the system
 * Wi-Fi settings, so the next onResume checks the phone's Wi-Fi instead of scanning.
 */
package com.branoro.aircondition.obm.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.tools.DeviceConnectUtil;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans the QR code on an appliance (camera + ZXing) to learn its own Wi-Fi (access point) name,
 * then makes sure the phone is on that Wi-Fi: when it is, jumpSuc(ssid); when the phone cannot be
 * found on an appliance's Wi-Fi after the user was sent to join it, jumpFai().
 * <p>
 * The layout (set by the subclass) holds the camera preview R.id.capture_preview, the hint
 * R.id.capture_hint and the button R.id.capture_connected ("I have joined the appliance's Wi-Fi"),
 * which checks the phone's Wi-Fi without scanning. mScaleType 1 means the screen was opened to
 * scan a QR code in general (title "QR code").
 */
public abstract class BaseCaptureActivity extends JBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final int REQUEST_CAMERA = 4001;
    /**
     * "net_", then ac, a1 or c3, "_" and four letters or digits, in any case; find() lets the name
     * sit anywhere in the code's text, so "x NET_AC_1A2B y" yields "NET_AC_1A2B".
     */
    private static final Pattern DEVICE_SSID = Pattern.compile("(?i)net_(ac|a1|c3)_[0-9a-z]{4}");

    protected int mScaleType = 0;

    private SurfaceView mPreview;
    private TextView mHintTxt;
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; the permission paths open the camera only
     * while it holds.
     */
    private boolean mSurfaceReady;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Set from the preview callback and cleared on the decode thread, hence volatile; it keeps at
     * most one frame in the decoder.
     */
    private volatile boolean mDecoding;
    /**
     * Cleared once a decoded code is taken, so later frames are ignored; an invalid code, onResume
     * and onNewIntent set it again.
     */
    private boolean mScanEnabled = true;
    /** The appliance Wi-Fi read from the code, while the user is away joining it. */
    private String mWaitingSSID;
    /**
     * One reader for all frames; it is used only on the single decode thread and reset after each
     * frame.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    /**
     * The phone is on the appliance's Wi-Fi ssid.
     */
    public abstract void jumpSuc(String ssid);

    /**
     * The phone could not be found on an appliance's Wi-Fi.
     */
    public abstract void jumpFai();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only QR codes are looked for, and their text is read as UTF-8.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
    }

    @Override
    public void initView() {
        super.initView();
        mPreview = (SurfaceView) findViewById(R.id.capture_preview);
        mHintTxt = (TextView) findViewById(R.id.capture_hint);
        // Each view is optional, so a subclass layout may leave any of them out.
        if (mPreview != null) {
            mPreview.getHolder().addCallback(this);
        }
        View connected = findViewById(R.id.capture_connected);
        if (connected != null) {
            connected.setOnClickListener(this);
        }
        if (mHintTxt != null) {
            mHintTxt.setText(R.string.capture_hint);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns without restarting the decode thread, and mScanEnabled stays false, so preview
        // frames are not decoded on this return.
        if (mWaitingSSID != null) {
            // Back from the Wi-Fi settings: the phone should be on the appliance's Wi-Fi now.
            mWaitingSSID = null;
            checkConnectedWifi();
            return;
        }
        mScanEnabled = true;
        startDecodeThread();
        // Without permission the camera opens from onRequestPermissionsResult; with it but no
        // surface yet, surfaceCreated opens it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else if (mSurfaceReady) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera goes first, so no further frames arrive for the decode thread being stopped.
        closeCamera();
        stopDecodeThread();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent drops any pending Wi-Fi wait and lets scanning start again.
        mWaitingSSID = null;
        mScanEnabled = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result, as when the request is cancelled, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mSurfaceReady) {
                    openCamera();
                }
            } else if (mHintTxt != null) {
                mHintTxt.setText(R.string.capture_no_camera);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.capture_connected) {
            checkConnectedWifi();
        }
    }

    /**
     * jumpSuc with the phone's Wi-Fi when it is an appliance's access point, else jumpFai.
     */
    protected void checkConnectedWifi() {
        // The current SSID goes through DeviceConnectUtil's access-point test; anything else,
        // including no Wi-Fi, leads to jumpFai.
        String current = DeviceConnectUtil.getCurrentSSID(this);
        if (DeviceConnectUtil.isMideaAP(current)) {
            jumpSuc(current);
        } else {
            jumpFai();
        }
    }

    /**
     * What a scanned code says: an appliance Wi-Fi name leads on (directly when the phone is on it
     * already, else through the Wi-Fi settings); anything else is refused and scanning goes on.
     */
    protected void handleDecode(String text) {
        String ssid = findDeviceSSID(text);
        if (ssid == null) {
            showToast(R.string.capture_invalid_code);
            mScanEnabled = true;
            return;
        }
        String current = DeviceConnectUtil.getCurrentSSID(this);
        // Compared ignoring case, as the pattern matched ignoring case.
        if (ssid.equalsIgnoreCase(current)) {
            jumpSuc(current);
            return;
        }
        // Set before leaving for the settings, so onResume on return runs the check instead of
        // scanning.
        mWaitingSSID = ssid;
        showToast(getString(R.string.capture_join_wifi, ssid));
        Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (settings.resolveActivity(getPackageManager()) != null) {
            startActivity(settings);
        } else {
            mWaitingSSID = null;
            checkConnectedWifi();
        }
    }

    /**
     * Null or empty text, or text without an appliance name, gives null.
     */
    static String findDeviceSSID(String text) {
        if (StringUtils.isNullOrEmpty(text)) {
            return null;
        }
        Matcher m = DEVICE_SSID.matcher(text);
        return m.find() ? m.group() : null;
    }

    // ------------------------------------------------------------------ camera

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // This may come before or after onResume; openCamera ignores a second call while the
        // camera is open.
        mSurfaceReady = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        closeCamera();
    }

    private void openCamera() {
        if (mCamera != null || mPreview == null) {
            return;
        }
        try {
            // Camera.open() gives the first back-facing camera, or null when there is none.
            mCamera = Camera.open();
            if (mCamera == null) {
                showNoCamera();
                return;
            }
            // Turns only the shown preview to portrait; frame bytes keep the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters params = mCamera.getParameters();
            // Continuous focus is set only where supported; otherwise the default focus mode
            // stays.
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            showNoCamera();
        }
    }

    private void showNoCamera() {
        if (mHintTxt != null) {
            mHintTxt.setText(R.string.capture_no_camera);
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            try {
                // The callback is cleared before stopping, and release runs even if stopping
                // fails.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera.release();
            mCamera = null;
        }
    }

    private void startDecodeThread() {
        if (mDecodeThread == null) {
            // Created only when absent, so repeated onResume calls share one thread.
            mDecodeThread = new HandlerThread("qr-decode");
            mDecodeThread.start();
            mDecodeHandler = new Handler(mDecodeThread.getLooper());
        }
    }

    private void stopDecodeThread() {
        if (mDecodeThread != null) {
            // quit drops decode tasks not yet started; a running one still posts its result, which
            // the UI-thread check in onPreviewFrame handles.
            mDecodeThread.quit();
            mDecodeThread = null;
            mDecodeHandler = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Skipped while scanning is off, a frame is being decoded, no decode thread exists or the
        // frame is empty.
        if (!mScanEnabled || mDecoding || mDecodeHandler == null || data == null) {
            return;
        }
        final Camera.Size size;
        try {
            // A failure to read the preview size drops this frame only.
            size = camera.getParameters().getPreviewSize();
        } catch (Exception e) {
            return;
        }
        // Set before posting and cleared after decoding, whether or not a code was found.
        mDecoding = true;
        final int width = size.width;
        final int height = size.height;
        mDecodeHandler.post(() -> {
            String text = decode(data, width, height);
            mDecoding = false;
            if (text != null) {
                runOnUiThread(() -> {
                    // Checked again on the UI thread: the first accepted result clears
                    // mScanEnabled, so a later one is dropped, as is any result after finish.
                    if (mScanEnabled && !isFinishing()) {
                        mScanEnabled = false;
                        handleDecode(text);
                    }
                });
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // Uses the luminance plane of the whole frame, not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result == null ? null : result.getText();
        } catch (Exception e) {
            // A frame without a readable code ends in an exception here and yields null.
            return null;
        } finally {
            // Reset after every frame, so no state is carried into the next decode.
            mReader.reset();
        }
    }
}
