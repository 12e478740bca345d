/*
 * Builds the user's settings screen, with name, email, photo, a tone switch, a message switch and
 * rows that open other activities. onCreateView inflates the layout once and reuses it. initView
 * reads stored preferences to set the first switch state and which rows are shown. onResume calls
 * refresh, which redraws the name, photo and red dots from Content.userInfo. onClick flips the
 * switches or starts activities, and it starts the region row's activity for a result, so that
 * onActivityResult can decide again whether to show the rebate row for the region that comes back.
 */
package com.branoro.aircondition.obm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.AboutActivity;
import com.branoro.aircondition.obm.activity.AboutMeActivity;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.CircleImageView;
import com.branoro.aircondition.obm.activity.CustomerSupportActivity;
import com.branoro.aircondition.obm.activity.FAQWebActivity;
import com.branoro.aircondition.obm.activity.FirmwareListActivity;
import com.branoro.aircondition.obm.newversion.fragment.JBaseFragment;
import com.branoro.aircondition.obm.region.RebateProgramActivity;
import com.branoro.aircondition.obm.region.RegionHelper;
import com.branoro.aircondition.obm.region.RegionListActivity;
import com.branoro.aircondition.obm.tools.ImageLoaderUtils;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.util.L;

public class MeFragment extends JBaseFragment{

    private CircleImageView iv_HeadPhoto;
    private RelativeLayout ll_head_person;
    private TextView tv_name, me_email_addr;
    private ImageView iv_Messages, iv_Sound;

    /**
     * Loaded in initView from the per-user _tempvoice preferences and written back on each tap of
     * the sound switch.
     */
    private boolean playBeep;//是否控制消息声音

    private String email_login_name;
    /**
     * Held only in memory, so it starts as true for each new fragment instance; no preference
     * stores it.
     */
    private boolean switch_on = true;
    /**
     * Holds the cached root view across onCreateView calls, so inflating and setup run only once
     * per fragment instance.
     */
    private View layoutView;

    MSmartUserManager userManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(layoutView == null){
            layoutView = inflater.inflate(R.layout.fragment_me, container, false);
            setRtView(layoutView);
            initBar();
            initView();
            initListener(layoutView);
        }


        // The cached view may still be attached to the container from an earlier view creation,
        // and Android refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) layoutView.getParent();
        if (parent != null) {
            parent.removeView(layoutView);
        }

        return getRtView();
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on each resume, so the name, photo and red dots are read again from
        // Content.userInfo and App every time the screen returns to the front.
        refresh();
    }

    @Override
    public void initView() {
        userManager = MSmartSDKHelper.getUserManager();
        ((TextView)getRtView().findViewById(R.id.layout_top_title)).setText(R.string.Me);

        iv_HeadPhoto=(CircleImageView)getRtView().findViewById(R.id.me_head_photo);
        ll_head_person= (RelativeLayout) getRtView().findViewById(R.id.ll_head_person);

        tv_name= (TextView) getRtView().findViewById(R.id.me_name);
        me_email_addr= (TextView) getRtView().findViewById(R.id.me_email_addr);

        iv_Sound = (ImageView) getRtView().findViewById(R.id.me_Sound);
        iv_Messages = (ImageView) getRtView().findViewById(R.id.me_Messages);

        // The login email is stored under "userLogin" and also prefixes the per-user keys for the
        // photo path and the tone setting.
        String emailAddr = SharedPreferencesTool.getStringBySharedPreferences(getContext().getApplicationContext(), "userLogin", "0");//emailAddr

        String photoPath = SharedPreferencesTool.getStringBySharedPreferences(getContext().getApplicationContext(), emailAddr + "_photo", "0");
        // Even when a stored path exists, updatePhoto uses the profile picture URL from
        // Content.userInfo instead if one is loaded.
        if (StringUtils.isNotEmpty(photoPath))
            updatePhoto( photoPath);

        me_email_addr.setText(emailAddr);

        email_login_name=SharedPreferencesTool.getStringBySharedPreferences(getActivity(), "userLogin","0");
        // Reads key "0" from a preferences file named after the login email and falls back to
        // false, which shows the switch as off; mode 0 is MODE_PRIVATE.
        playBeep = getActivity().getSharedPreferences(email_login_name+"_tempvoice", 0).getBoolean("0", false);
        if(playBeep==false){
            iv_Sound.setImageResource(R.drawable.switch_off);
        }else{
            iv_Sound.setImageResource(R.drawable.switch_on);
        }
        // if support customerService
        boolean isCustomerServiceEnable = getResources().getBoolean(R.bool.isCustomerServiceEnable);
        // A boolean resource, not user data, decides whether the customer-support row is shown or
        // removed.
        getRtView().findViewById(R.id.ll_customer_support).setVisibility(isCustomerServiceEnable ?
                View.VISIBLE : View.GONE);
        // RegionHelper.ifUserIsUniteStateRegion() decides whether the rebate row is shown, and its
        // red dot is checked only when the row is visible.
        checkRebateIfNeed(RegionHelper.ifUserIsUniteStateRegion());
    }

    /**
     * 初始化监听
     */
    private void initListener( View view) {
        ll_head_person.setOnClickListener(this);
        iv_Sound.setOnClickListener(this);
        iv_Messages.setOnClickListener(this);
        view.findViewById(R.id.ll_advise).setOnClickListener(this);
        view.findViewById(R.id.ll_about).setOnClickListener(this);
        view.findViewById(R.id.ll_customer_support).setOnClickListener(this);
        view.findViewById(R.id.ll_faqs).setOnClickListener(this);
        view.findViewById(R.id.ll_firmware_update).setOnClickListener(this);
        view.findViewById(R.id.ll_region).setOnClickListener(this);
        view.findViewById(R.id.ll_rebate).setOnClickListener(this);
    }
    @Override
    public void refresh() {
        // When Content.userInfo is missing, nothing is updated, including the red dots, and the
        // next resume tries again.
        if(Content.userInfo==null){
            return;
        }
        String emailAddr = "";
        String userName = "";
        if (StringUtils.isNullOrEmpty(Content.userInfo.getNickName())) {
            emailAddr = SharedPreferencesTool.getStringBySharedPreferences(getActivity(), "userLogin", "0");//emailAddr
            userName = emailAddr.substring(0, emailAddr.indexOf("@"));
            tv_name.setText(userName);
        } else {
            String nickName = Content.userInfo.getNickName();
            // A nickname that contains "@" is cut the same way, and any other nickname is shown
            // unchanged.
            if(!StringUtils.isNullOrEmpty(nickName)&&nickName.contains("@")){
                userName = nickName.substring(0, nickName.indexOf("@"));
            }else{
                userName = nickName;
            }
            tv_name.setText(userName);
        }

        if(StringUtils.isNotEmpty(Content.userInfo.getProfilePicUrl())){
            updatePhoto(Content.userInfo.getProfilePicUrl());
        }
        // The firmware red dot follows the update flag held by App.
        displayReadPoint(App.getInstance().isHaveFirmwareUpdateVersion());
        checkRebateIfShowRedPoint();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.me_Sound://提示音开关
                // Each tap flips the icon, the field and the stored value together, so the three
                // stay in step.
                if (playBeep == true) {
                    iv_Sound.setImageResource(R.drawable.switch_off);
                    playBeep = false;
                    SharedPreferencesTool.saveBooleanBySharedPreferences(getActivity(), email_login_name + "_tempvoice", false);
                } else {
                    iv_Sound.setImageResource(R.drawable.switch_on);
                    playBeep = true;
                    SharedPreferencesTool.saveBooleanBySharedPreferences(getActivity(), email_login_name + "_tempvoice", true);

                }
                break;
            case R.id.me_Messages:
                // This switch only swaps its icon and the in-memory flag; no other code here reads
                // switch_on.
                if (switch_on == true) {
                    iv_Messages.setImageResource(R.drawable.switch_off);
                    switch_on = false;
                }
                else {
                    iv_Messages.setImageResource(R.drawable.switch_on);
                    switch_on = true;
                }
                break;
            case R.id.ll_customer_support:
                startActivity(new Intent(getActivity(), CustomerSupportActivity.class));
                break;
            case R.id.ll_faqs:
                navigate(new Intent(getActivity(),FAQWebActivity.class));
                break;
            case R.id.ll_firmware_update:
                navigate(new Intent(getActivity(),FirmwareListActivity.class));
                break;
            case R.id.ll_about:
                navigate(new Intent(getActivity(),AboutActivity.class));
                break;
            case R.id.ll_head_person:
                navigate(new Intent(getActivity(), AboutMeActivity.class));
                break;
            case R.id.ll_region:{
                Intent intentRegion = new Intent(getActivity(), RegionListActivity.class);
                // The intent passes KEY_REGION_MODIFY=true and, when Content.mRegion is set, that
                // region's code; request code 10001 is matched again in onActivityResult.
                intentRegion.putExtra("KEY_REGION_MODIFY", true);
                if(Content.mRegion != null) {
                    intentRegion.putExtra("KEY_REGION_CODE", Content.mRegion.getRegionCode());
                }
                startActivityForResult( intentRegion,10001);
            }
                break;
            case R.id.ll_rebate:
                navigate(new Intent(getActivity(), RebateProgramActivity.class));
                break;
            default:
                break;
        }
    }

     public void updatePhoto( String picUrl) {
         String photoPath=null;
         // The picture URL from Content.userInfo takes priority over picUrl, which is used only
         // when userInfo is null or has no URL; when neither has a URL, nothing is loaded.
         if(Content.userInfo!=null&&!TextUtils.isEmpty(Content.userInfo.getProfilePicUrl())){
             photoPath=Content.userInfo.getProfilePicUrl();
         }else if(!TextUtils.isEmpty(picUrl)){
            photoPath = picUrl;
         }
         if (photoPath!=null) {                //update photo
             ImageLoaderUtils.disPlay(photoPath, iv_HeadPhoto, 0);
        }
    }



    //设置新版本红点显示
    protected void displayReadPoint(boolean isHaveFirmwareUpdateVersion) {
        // Before the first onCreateView there is no layout to update, so the call is ignored.
        if(layoutView==null){
            return;
        }
        try {
            L.i("JUNE","isHaveFirmwareUpdateVersion="+isHaveFirmwareUpdateVersion);
            View viewRedPoint=layoutView.findViewById(R.id.red_point);
            // Each of the two dot views is null-checked on its own, so a layout that lacks one
            // still updates the other.
            if(viewRedPoint!=null){
                viewRedPoint.setVisibility(isHaveFirmwareUpdateVersion? View.VISIBLE : View.GONE);
            }
            View viewRedPointContent=layoutView.findViewById(R.id.red_point_content);
            if(viewRedPointContent!=null){
                viewRedPointContent.setVisibility(isHaveFirmwareUpdateVersion? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkRebateIfShowRedPoint(){
        final View viewRedPointRebate = getRtView().findViewById(R.id.red_point_rebate);
        if(viewRedPointRebate == null || Content.userInfo == null){
            return;
        }
        // Until Content.userInfo is loaded the red dot is left as it is (refresh sets it then).
        // The flag is stored per user id, and the red dot stays visible until it is true.
        boolean isRebateEntered = SharedPreferencesTool.getBooleanBySharedPreferences(getContext(), "has_enter_rebate_program"+Content.userInfo.getId() , "0");
        // A true flag hides the dot and a false flag shows it again, so this call also undoes an
        // earlier hidden state.
        if(isRebateEntered){
            viewRedPointRebate.setVisibility(View.GONE);
            return;
        }
        viewRedPointRebate.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the rebate row and refreshes its red dot when isRebateShowState is true, and removes
     * the row with GONE otherwise; it does nothing if the layout has no rebate row.
     */
    private void checkRebateIfNeed(final boolean isRebateShowState){
        final View viewRebate = getRtView().findViewById(R.id.ll_rebate);
        if(viewRebate == null){
            return;
        }
        if(isRebateShowState){
            viewRebate.setVisibility(View.VISIBLE);
            checkRebateIfShowRedPoint();
            return;
        }
        viewRebate.setVisibility(View.GONE);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code the region row uses in onClick.
        if (requestCode == 10001) {
            // With no result data, the rebate row keeps its current state.
            if (data == null) {
                return;
            }
            String regionCode = data.getStringExtra("KEY_REGION_CODE");
            // The region code returned by the list, not the stored one, decides whether the rebate
            // row is shown.
            checkRebateIfNeed(RegionHelper.ifUserIsUniteStateRegion(regionCode));
        }
    }

}
