/*
 * Provides a base fragment that mirrors BaseActivity. It reads up to two string arguments, builds
 * an initialization progress dialog, and passes get and post to a HttpUtils with itself as
 * callback. It renews the session the same way: error code "5002" triggers a session-id request,
 * and its success stores the id in DataBase. The isResumed flag pairs resumeAction with
 * pauseAction, and updateView passes down to child fragments that are also BaseFragments. A
 * FragmentTabManager can be attached through setManager; this class only stores and returns it.
 */
package com.branoro.ac.meisdk.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.branoro.ac.meisdk.model.ResultModel;
import com.branoro.ac.meisdk.utils.HttpUtils;
import com.branoro.ac.meisdk.utils.L;
import com.branoro.ac.meisdk.utils.RequestUtils;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment implements HttpUtils.callBack, IBaseAction {
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String ARG_PARAM3 = "param3";
    private ProgressDialog mInitDialog;
    public String mParam1;
    public String mParam2;
    private FragmentTabManager mManager;
    private HttpUtils mHttp = new HttpUtils(getActivity(), this);
    private boolean isResumed = false;// keeps resumeAction/pauseAction from running twice in a row

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BaseFragment.
     */
    public static BaseFragment newInstance(String param1, String param2) {
        BaseFragment fragment = new BaseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BaseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // param1 is read as a plain Object and kept only when it is a String; any other
                // type leaves mParam1 as it was. Any exception while reading the arguments is
                // ignored.
                Object obj = getArguments().get(ARG_PARAM1);
                if (obj instanceof String) {
                    mParam1 = (String) obj;
                }
                mParam2 = getArguments().getString(ARG_PARAM2);
            } catch (Exception e) {

            }
        }
        // The progress dialog is built here, when getContext is available, so getInitDialog
        // returns null before onCreate.
        initDialog();
    }

    @Override
    public void initView() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void refresh() {

    }

    /**
     * This recurses: each child BaseFragment runs its own updateView, which visits its children in
     * turn, so the whole nested tree is updated depth-first. A subclass override that skips super
     * stops the walk below it.
     */
    public void updateView() {
        if (getChildFragmentManager() != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).updateView();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public boolean get(String url) {
        return mHttp.get(url);
    }

    @Override
    public boolean post(String url, String content) {
        return mHttp.post(url, content);
    }

    @Override
    public boolean post(String url, RequestBody body) {
        return mHttp.post(url, body);
    }

    @Override
    public void onError(String url, Exception ex) {

    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // This works as in BaseActivity: a "5002" error code asks for a new session id, with this
        // fragment as the caller.
        if (resultModel.getErrorCode().equals("5002")) {
            RequestUtils.request(this, "/v1/plugin2base/session/getSessionId");
        }
    }

    @Override
    public void onSucceed(String url, ResultModel result) {
        try {
            // The success of the session-id request stores the parsed "sessionId" in DataBase. A
            // parse failure is printed and the stored session stays unchanged.
            if (url.contains("/v1/plugin2base/session/getSessionId")) {
                JSONObject jsonObject = new JSONObject(result.getResultObj().getResult());
                String session = jsonObject.getString("sessionId");
                DataBase.getInstance().setSession(session);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object asyncExecute(String url, ResultModel result) {
        return null;
    }


    public String getUserId() {
        return DataBase.getInstance().getUserId();
    }

    public String getFamilyId() {
        return DataBase.getInstance().getFamilyId();
    }

    public boolean isLogin() {
        return DataBase.getInstance().isLogin();
    }

    public String getToken() {
        return "";
    }

    public void navigate(Class clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        // The explicit intent is built from the host activity and passed to navigate(Intent), so
        // overriding navigate(Intent) changes both overloads.
        navigate(intent);
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void showToast(int textId) {
        Toast.makeText(getContext(), textId, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void postShowToast(final String text) {
        // The fragment must be attached when this is called, because getActivity() returns null
        // once it is detached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(text);
            }
        });
    }


    @Override
    public void postShowToast(final int textId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(textId);
            }
        });
    }

    @Override
    public void printLog(String text) {
        // Fragments log under the tag "SdkLog", which differs from BaseActivity's default tag.
        printLog("SdkLog", text);
    }

    @Override
    public void printLog(String tag, String text) {
        if (DataBase.getInstance().islogcat()) {
            L.i(tag, text);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the child fragment manager so a re-attached fragment gets a fresh one
        try {
            Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);

            // Any reflection failure is swallowed, so detaching still completes normally.
            childFragmentManagerField.set(this, null);
        } catch (Exception e) {

        }

    }

    public void navigate(Intent intent) {
        startActivity(intent);
    }

    public FragmentTabManager getManager() {
        return mManager;
    }

    public void setManager(FragmentTabManager manager) {
        this.mManager = manager;
    }

    public String getParam1() {
        return mParam1;
    }

    public void setParam1(String mParam1) {
        this.mParam1 = mParam1;
    }


    public String getParam2() {
        return mParam2;
    }

    public void setParam2(String mParam2) {
        this.mParam2 = mParam2;
    }

    public ProgressDialog getInitDialog() {
        return mInitDialog;
    }

    public void setInitDialog(ProgressDialog mInitDialog) {
        this.mInitDialog = mInitDialog;
    }

    protected void initDialog() {
        // This runs from onCreate, when the fragment is attached and getContext returns its host.
        mInitDialog = new ProgressDialog(getContext());
        mInitDialog.setMessage("正在初始化…");
        mInitDialog.setCanceledOnTouchOutside(false);
    }

    public String getApplianceModel(String applianceCode) {
        // For a 32-character code the model is the five characters at indices 12 to 16. For any
        // other length it is indices 6 to 10. A null code, or one too short for the chosen range,
        // throws.
        if (applianceCode.length() == 32) {
            return applianceCode.substring(12, 17);
        } else {
            return applianceCode.substring(6, 11);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // Any exception from Glide here is ignored, so a low-memory callback never crashes the
            // fragment.
            Glide.with(this).onLowMemory();
        } catch (Exception e) {

        }

    }

    public void onResume() {
        super.onResume();
        // The flag makes resumeAction run only when the last hook was pauseAction or none has run
        // yet, so two onResume calls without an onPause between them trigger it once.
        if (!isResumed) {
            resumeAction();
            isResumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseAction runs only if resumeAction ran since the last pause, and it clears the flag
        // so the next resume fires again.
        if (isResumed) {
            pauseAction();
            isResumed = false;
        }
    }

    protected void resumeAction() {
        printLog("PageTrace", "resumeAction " + getClass().getSimpleName());
    }

    protected void pauseAction() {
        printLog("PageTrace", "pauseAction " + getClass().getSimpleName());
    }


}
