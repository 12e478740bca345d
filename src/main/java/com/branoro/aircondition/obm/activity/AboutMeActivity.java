/*
 * Profile screen that shows the login account, nickname and avatar. It lets the user change the
 * nickname or avatar, open password reset, or log out. An avatar comes either from the camera,
 * written to a fixed file under the app's external files folder, or from the gallery.
 * onActivityResult then fixes its rotation and hands the file to uploadHeadImage. A successful
 * upload stores the returned URL in shared preferences, under a key built from the stored login,
 * and in Content.userInfo, then redisplays it. Any successful save sets mHasChange; leaving
 * through back or the top-left button then reopens HomeActivity on page "2".
 */
package com.branoro.aircondition.obm.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.tools.ActionSheetDialog;
import com.branoro.aircondition.obm.tools.ImageLoaderUtils;
import com.branoro.aircondition.obm.tools.PermissionUtils;
import com.branoro.aircondition.obm.tools.PhotoBitmapUtils;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.tools.ToastUtil;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.ContextUtil;

import java.io.File;

/**
 * 关于我 界面
 */
public class AboutMeActivity extends JBaseActivity {

    private final String IMAGE_TYPE = "image/*";
    /**
     * Request codes that tell the two image sources apart in onActivityResult: 0 for a gallery
     * pick and 1 for a camera capture.
     */
    private final int IMAGE_CODE = 0;
    private final int CAMERA_REQUEST = 1;
    private ImageView user_photo;
    private EditText et_nicheng;
    private TextView tv_emaillogin;
    private ProgressDialog progressDialog;
    private Handler UIHandler;
    /**
     * Name of the subfolder under path_sd. It holds both the camera output takePhoto.jpg and the
     * default gallery target test2.jpg.
     */
    private static String file_name = "midea";

    private MSmartUserManager mMSmartUserManager;

    private String path;
    /**
     * Resolved when the activity instance is built, from the application context's external files
     * folder, before onCreate runs.
     */
    String path_sd = ContextUtil.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
    private AlertDialog dialog;
    Bitmap bm = null;

    /**
     * Becomes true after a successful nickname or avatar save. Leaving the screen then restarts
     * HomeActivity on page "2" instead of just finishing.
     */
    private boolean mHasChange = false;

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        dismissLoadDialog();
        switch (msg.what) {
            case 0:
                Toast.makeText(AboutMeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Bitmap photo = (Bitmap) msg.obj;
                user_photo.setImageBitmap(photo);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so view lookups made during the base setup find
        // this screen's views.
        setContentView(R.layout.activity_about_me);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();

        mMSmartUserManager = MSmartSDKHelper.getUserManager();
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(getString(R.string.my_personal_information));
        initTopRight(true, 1, R.string.save);
    }

    @Override
    public void initView() {
        super.initView();
        ((RelativeLayout) findViewById(R.id.layout_pwd)).setOnClickListener(this);
        String type = SharedPreferencesTool.getStringBySharedPreferences(this, "login_type", "0");
        // The password row is shown only when the stored login_type is "99". None stored hides it.
        findViewById(R.id.layout_pwd).setVisibility(String.valueOf(99).equals(type) ? View.VISIBLE : View.GONE);
        ((RelativeLayout) findViewById(R.id.log_out)).setOnClickListener(this);
        user_photo = (ImageView) findViewById(R.id.userIcon);
        user_photo.setOnClickListener(this);

        et_nicheng = (EditText) findViewById(R.id.et_nicheng);
        tv_emaillogin = (TextView) findViewById(R.id.tv_emaillogin);
        // The stored login, "0" when none is stored, is shown as the account and also forms the
        // key userLogin + "_photo" for the cached avatar URL. uploadHeadImage writes that same
        // key.
        String userLogin = SharedPreferencesTool.getStringBySharedPreferences(this, "userLogin", "0");
        String photo = SharedPreferencesTool.getStringBySharedPreferences(this, userLogin + "_photo", "0");
        tv_emaillogin.setText(userLogin);
        setPhoto(photo);

        if (Content.userInfo != null && StringUtils.isNotEmpty(Content.userInfo.getNickName())) {
            String s = Content.userInfo.getNickName();
            String name = s;
            // Only the text before the first "@" is shown. For example, a nickname "name@host"
            // appears as "name", so a saved nickname also loses that tail.
            if (s.contains("@")) {
                name = s.substring(0, s.indexOf("@"));
            }
            et_nicheng.setText(name);
        }

        // Touching the field or its row switches the input type to plain text. Returning false
        // lets the normal touch handling, such as cursor placement and the keyboard, still run.
        et_nicheng.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_nicheng.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        findViewById(R.id.rl_full_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_nicheng.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });
    }

    public void setPhoto(String photoUrl) {
        // The URL in Content.userInfo takes priority. The URL passed in, normally the cached
        // preference value, is used only when the shared user has none, and an empty one shows
        // nothing.
        if (Content.userInfo != null && !TextUtils.isEmpty(Content.userInfo.getProfilePicUrl())) {
            ImageLoaderUtils.disPlay(Content.userInfo.getProfilePicUrl(), user_photo, 0);
        } else {
            if (!TextUtils.isEmpty(photoUrl)) {
                ImageLoaderUtils.disPlay(photoUrl, user_photo, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userIcon:
                // The sheet cannot be dismissed by tapping outside it. Taking a photo writes to
                // takePhoto.jpg under request code 1, and picking from the gallery asks for
                // storage permission first, then uses request code 0.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem(getResources().getString(R.string.take_photo),
                                ActionSheetDialog.SheetItemColor.Blue,
                                which -> {
                                    try {
                                        PermissionUtils.startActionCapture(AboutMeActivity.this,
                                                new File(path_sd + "/" + file_name + "/takePhoto.jpg"), CAMERA_REQUEST);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }).addSheetItem(getResources().getString(R.string.from_Photo),
                        ActionSheetDialog.SheetItemColor.Blue,
                        which -> {
                            PermissionUtils.requestStoragePermission(this);
                            Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            albumIntent.setType("image/*");
                            startActivityForResult(albumIntent, IMAGE_CODE);
                        }).show();
                break;
            case R.id.Take_picture:
                dialog.cancel();
                try {
                    PermissionUtils.startActionCapture(this, new File(path_sd + "/midea/takePhoto.jpg"), CAMERA_REQUEST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.From_the_album:
                dialog.cancel();
                PermissionUtils.requestStoragePermission(this);
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, IMAGE_CODE);
                break;
            case R.id.Cancel:
                dialog.cancel();
                break;

            case R.id.layout_top_left:
                // Same exit path as the back key in onKeyDown, so a saved change reopens the home
                // page on page "2".
                if (mHasChange) {
                    Intent i = new Intent(this, HomeActivity.class);
                    i.putExtra("index_page", "2");
                    startActivity(i);
                }
                finish();
                break;

            case R.id.log_out:
                LoginActivity.logout(this);
                finish();
                break;
            case R.id.layout_pwd:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            case R.id.layout_top_right_text:
                // The checks run in order: completely empty text, then text of spaces only, then
                // length.
                if (TextUtils.isEmpty(et_nicheng.getText().toString())) {
                    Toast.makeText(this, R.string.Pleaseinputfullname, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_nicheng.getText().toString().trim())
                        && (et_nicheng.getText().toString().trim().length() == 0)) {
                    Toast.makeText(this, R.string.no_space_name, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The raw, untrimmed text is limited to 35 characters. For example, a 36-character
                // name is refused, and exactly 35 is sent as typed, surrounding spaces included.
                if (et_nicheng.getText().toString().length() > 35) {
                    Toast.makeText(this, R.string.Usernamecantexceed20characters, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The loading dialog opened here is closed by updateUserInfo's callbacks.
                showLoadDialog();
                updateUserInfo(et_nicheng.getText().toString());
                break;
        }
    }

    /*
     * 修改用户昵称
     */
    public void updateUserInfo(final String newName) {
        // Sends only the nickname; the remaining arguments are fixed at true and empty strings. On
        // success the shared user's nickname is replaced, and mHasChange is set so leaving
        // refreshes the home page.
        mMSmartUserManager.modifyUserInfo(newName, true, "", "", "", "",
                new MSmartCallback() {

                    @Override
                    public void onError(MSmartErrorMessage mSmartErrorMessage) {
                        dismissLoadDialog();

                        int subErrorCode = mSmartErrorMessage.getSubErrorCode();
                        // Sub-error code 9999 gets its own message; every other failure shows the
                        // text from StringUtils.handleErrorMessage.
                        if (9999 == subErrorCode) {
                            ToastUtil.show(AboutMeActivity.this.getBaseContext(), getString(R.string.user_name_is_illegal));
                        } else {
                            ToastUtil.show(AboutMeActivity.this.getBaseContext(), StringUtils.handleErrorMessage(mSmartErrorMessage));
                        }

                    }

                    @Override
                    public void onComplete() {
                        dismissLoadDialog();
                        if (Content.userInfo != null) {
                            Content.userInfo.setNickName(newName);
                        }
                        Toast.makeText(AboutMeActivity.this, R.string.UpdateSuccess, Toast.LENGTH_SHORT).show();
                        mHasChange = true;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks and captures stop here, so nothing is uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }
        String photo_path = path_sd + "/" + file_name + "/test2.jpg";

        // The subfolder is created before any file is written into it. The gallery path depends on
        // this, because it copies into test2.jpg there.
        mkdirectory(path_sd + "/" + file_name);
        if (requestCode == IMAGE_CODE) { //photo album
            Log.d("June", "IMAGE_CODE");
            // The picked image's URI is turned into a rotation-corrected file at test2.jpg, and
            // the path it returns replaces the target.
            photo_path = PhotoBitmapUtils.amendRotatePhoto(data.getData(), photo_path, this);
        } else if (requestCode == CAMERA_REQUEST) { //camera
            photo_path = path_sd + "/" + file_name + "/takePhoto.jpg";
            File file = new File(photo_path);// 将要保存的图片文件
            // A missing camera file, for example when capture produced nothing, skips rotation.
            // The existence check below then skips the upload too.
            if (file.isFile() && file.exists()) {
                photo_path = PhotoBitmapUtils.amendRotatePhoto(photo_path);
            }
        }

        File file = new File(photo_path);// 将要保存的图片文件
        // Only an existing regular file is uploaded, so a failed copy or capture ends silently
        // without a request.
        if (file.isFile() && file.exists()) {
            uploadHeadImage(photo_path);
        }
    }

    public void uploadHeadImage(String filepath) {
        showLoadDialog();
        mMSmartUserManager.uploadUserProfilePhoto(filepath, new MSmartDataCallback<Bundle>() {
            @Override
            public void onError(MSmartErrorMessage mSmartErrorMessage) {
                dismissLoadDialog();
                ToastUtil.show(AboutMeActivity.this.getBaseContext(), StringUtils.handleErrorMessage(mSmartErrorMessage));
                printLog("onError ErrorCode=" + mSmartErrorMessage.getErrorCode());
                printLog("onError SubErrorCode=" + mSmartErrorMessage.getSubErrorCode());
                printLog("onError ErrorMessage=" + mSmartErrorMessage.getErrorMessage());
            }

            @Override
            public void onComplete(Bundle bundle) {
                dismissLoadDialog();
                Toast.makeText(AboutMeActivity.this, R.string.UpdateSuccess, Toast.LENGTH_SHORT).show();
                mHasChange = true;
                // The returned bundle must carry "profilePicUrl". The URL is saved under the same
                // userLogin + "_photo" key that initView reads, so it shows again on the next
                // visit.
                String profilePicUrl = bundle.get("profilePicUrl").toString();

                if (!TextUtils.isEmpty(profilePicUrl)) {
                    String userLogin = SharedPreferencesTool.getStringBySharedPreferences(AboutMeActivity.this, "userLogin", "0");
                    SharedPreferencesTool.saveStringBySharedPreferences(AboutMeActivity.this, userLogin + "_photo", profilePicUrl);
                    if (Content.userInfo != null) {
                        Content.userInfo.setProfilePicUrl(profilePicUrl);
                    }
                    setPhoto(profilePicUrl);
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 是否触发按键为back键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mHasChange) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("index_page", "2");
                startActivity(intent);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }


    /**
     * Creates any missing parent folders too, and does nothing if the folder already exists.
     */
    private static void mkdirectory(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
