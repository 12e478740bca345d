/*
 * Shows a device's "more" menu: the first switch-on and the first switch-off appointment with
 * their time and weekdays, and entries to the timer screens, an about screen and device sharing.
 * Each onResume fetches the appointment list through BusinessApi. setViewData fills the rows and
 * writes the chosen appointments and their weekday text into static Content fields. The two timer
 * rows open their screens only after a list has loaded, and otherwise fetch it again.
 */
package com.branoro.aircondition.obm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.tools.TimerHelper;
import com.branoro.aircondition.obm.tools.ToastUtil;
import com.branoro.api.BusinessApi;
import com.branoro.api.model.DeviceAppoint;
import com.branoro.api.response.GetAppointListResponse;
import com.branoro.bean.BaseMessage;
import com.branoro.cons.Content;
import com.branoro.util.L;

import java.util.List;

public class MoreDHActivity extends JBaseActivity {

	private TextView tv_on_time;
	private TextView tv_off_time;
	
	private TextView tv_on_week;
	private TextView tv_off_week;
	
	/**
	 * Null until the first successful fetch; the timer rows check it before opening their screens.
	 */
	List<DeviceAppoint> mDeviceAppointList;
	/**
	 * Localized text for all seven days; when a built weekday string equals it, "Everyday" is
	 * shown instead.
	 */
	String MonTuesWedThurFriSatSun;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 setContentView(R.layout.activity_more_dh);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        initTitle(R.string.More);
        initTopLeft(true, R.drawable.icon_back);
    }

    @Override
    public void initBar() {
        super.initBar();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Fetched on every resume, so the rows show the current appointments when this screen
    	// returns to the foreground.
    	getAppoint();
    }

    @Override
    public void initView() {
    	MonTuesWedThurFriSatSun=getResources().getString(R.string.MonTuesWedThurFriSatSun);
    	
    	findViewById(R.id.more_dh_actionbar).setBackgroundColor(getResources().getColor(R.color.more_bar));
        RelativeLayout rl_timer= (RelativeLayout) findViewById(R.id.relativeLayout1);
        RelativeLayout rl_off_timer= (RelativeLayout) findViewById(R.id.relativeLayout2);
        
        rl_timer.setOnClickListener(this);
        rl_off_timer.setOnClickListener(this);
        
        tv_on_time = (TextView) findViewById(R.id.timer11);
        tv_off_time= (TextView) findViewById(R.id.time22);
        
        tv_on_week = (TextView) findViewById(R.id.textView1);
        tv_off_week= (TextView) findViewById(R.id.textView2);
        
        findViewById(R.id.more_dh_layout).setOnClickListener(this);
        
        View shareDeviceItem = findViewById(R.id.rl_share_device);
        if (Content.currDevice != null) {//显示“分享”菜单项
            // Only the device owner sees the share item; with no current device, the layout's
            // default visibility stays, and the click listener is attached either way.
            shareDeviceItem.setVisibility(Content.currDevice.isDeviceOwner() ? View.VISIBLE : View.GONE);
        }
        shareDeviceItem.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_left:
                finish();
                break;
                
            case R.id.more_dh_layout:
                Intent i = new Intent(this,AboutDHActivity.class);
                startActivity(i);
                break;
            case R.id.relativeLayout1:
            	// Opens the timer screen only once a list has loaded; until then a tap starts
            	// another fetch.
            	if(mDeviceAppointList!=null){
            		startActivity(new Intent(this,TimerActivity.class));
            	}else{
            		getAppoint();
            	}
            	break;
            case R.id.relativeLayout2:
            	if(mDeviceAppointList!=null){
            		startActivity(new Intent(this,TimerOffActivity.class));
            	}else{
            		getAppoint();
            	}
            	break;
            case R.id.rl_share_device://分享设备
            	{
            		Intent in = new Intent(this, ShareDeviceActivity.class);
            		startActivity(in);
            	}
            	break;
            default:
                break;
        }
    }

    private void getAppoint() {
    	showLoadDialog();
    	BusinessApi.getInstance().getAppointList(Content.currDevice.getApplianceId(),
    			new GetAppointListResponse() {
			
			@Override
			public void receiveData(BaseMessage message, List<DeviceAppoint> list) {
				dismissLoadDialog();
				// Code 0 means success; any other code shows a toast, and the three codes below
				// also send the user to sign-in.
				if(message.getCode() == 0){
					mDeviceAppointList=list;
					setViewData();
				}else{
					ToastUtil.show(MoreDHActivity.this, 
                            StringUtils.errorCodeToString(message.getCode()));
					if(message.getCode() == 3106 || message.getCode() == 3205 || message.getCode() == 4103){
						LoginActivity.toSignInActivity(MoreDHActivity.this);
						finish();
		            }
                    
				}
			}
		});
	}
    
    private void setViewData() {
		if(mDeviceAppointList!=null){
			// onFound and offFound make sure only the first switch-on appointment and the first switch-off
			// appointment in the list are used. Later ones are skipped.
			boolean onFound=false,offFound=false;
			for (DeviceAppoint appoint : mDeviceAppointList) {
				//开机定时
				if(!onFound && appoint.isSwitcher()){
					String week = appoint.getWeek();
					L.d("tag", "on="+week);
					// The same weekday text goes into both Content fields.
					Content.set_on_week=Content.on_week=weekToString(week);
					// A disabled appointment clears the row text but is still stored in
					// Content.on_appoint.
					if(appoint.isStatus()){
						tv_on_time.setText(TimerHelper.formatTimeByTimeType(this, appoint.getTime()));
						if(Content.on_week.equals(MonTuesWedThurFriSatSun)){
							tv_on_week.setText(getResources().getString(R.string.Everyday));
						}else{
							tv_on_week.setText(Content.on_week);
						}
					}else{
						tv_on_time.setText("");
						tv_on_week.setText("");
					}
					Content.on_appoint = appoint;
					onFound = true;
				}
				//关机定时
				if(!offFound && !appoint.isSwitcher()){
					String week = appoint.getWeek();
					L.d("tag", "off="+week);
					Content.set_off_week=Content.off_week=weekToString(week);
					// Same handling as the switch-on row, for the first switch-off appointment.
					if(appoint.isStatus()){
						tv_off_time.setText(TimerHelper.formatTimeByTimeType(this, appoint.getTime()));
						if(Content.off_week.equals(MonTuesWedThurFriSatSun)){
							tv_off_week.setText(getResources().getString(R.string.Everyday));
						}else{
							tv_off_week.setText(Content.off_week);
						}
					}else{
						tv_off_time.setText("");
						tv_off_week.setText("");
					}
					Content.off_appoint = appoint;
					offFound = true;
				}
			}
			
		}
	}
    

    @Override
    public void onBackPressed() {
        super.onBackPressed();
       finish();
    }
    
    /**
     * Looks for each digit 1..7 anywhere in week and appends the day names in Mon..Sun order,
     * whatever the input order or separators; e.g. "5,1" gives Mon then Fri, a repeated digit adds
     * its day once, and input without these digits gives "".
     */
    private String weekToString(String week){
    	StringBuilder sb=new StringBuilder();
		sb.append("");
		if(week.contains("1")){
			sb.append(getResources().getString(R.string.Mon));
		}
		if(week.contains("2")){
			sb.append(getResources().getString(R.string.Tues));
		}
		if(week.contains("3")){
			sb.append(getResources().getString(R.string.Wed));
		}
		if(week.contains("4")){
			sb.append(getResources().getString(R.string.Thur));
		}
		if(week.contains("5")){
			sb.append(getResources().getString(R.string.Fri));
		}
		if(week.contains("6")){
			sb.append(getResources().getString(R.string.Sat));
		}
		if(week.contains("7")){
			sb.append(getResources().getString(R.string.Sun));
		}
		return sb.toString();
    }

	@Override
	protected void onDestroy() {
		// Closes the dialog before the activity is torn down, in case a request is still pending.
		dismissLoadDialog();
		super.onDestroy();
	}
}
