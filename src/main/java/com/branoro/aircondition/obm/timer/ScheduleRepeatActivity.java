/*
 * Lets the user pick which weekdays a timer schedule repeats on, then hands the edited Schedule
 * back to the calling screen. The Schedule arrives as the "Schedule" intent extra, or a new one is
 * made. refresh() turns its repeat mode and week list into tick icons, and clicks toggle those
 * icons. The visibility of the seven day ticks is the working selection: updateData() reads it
 * back into the Schedule, with 1..7 for Monday..Sunday. Back and the top-left control return the
 * Schedule with RESULT_OK, while the top-right controls call finish() without setResult here.
 */
package com.branoro.aircondition.obm.timer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRepeatActivity extends JBaseActivity {

	/**
	 * The schedule being edited. loadData sets it once, updateData changes it in place, and
	 * jumpBackPage returns it in the result intent.
	 */
	private Schedule mSchedule;

	/**
	 * Preset ticks, one each for Everyday, Workdays and Once. check() and the preset clicks keep
	 * them matched to the day ticks.
	 */
	private ImageView mEveryDayIcon;
	private ImageView mWorkDaysIcon;
	private ImageView mOnceIcon;

	/**
	 * Day ticks, where VISIBLE means the day is selected and GONE means it is not. updateData and
	 * check read selection only from these visibilities.
	 */
	private ImageView mMonView;
	private ImageView mTusView;
	private ImageView mWedView;
	private ImageView mThuView;
	private ImageView mFriView;
	private ImageView mSatView;
	private ImageView mSunView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_schedule_repeat);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the ticks from the Schedule each time the screen returns to the front. Every
		// click already synced the Schedule through updateData, so this does not lose choices.
		refresh();
	}

	@Override
	public void initBar() {
		super.initBar();
		initTitle(R.string.Repeat);
		initTopLeft(true, R.drawable.icon_back);
	}

	@Override
	public void loadData() {
		super.loadData();

		Intent intent = getIntent();
		// The extra is cast straight to Schedule. When there is no intent, no extras or no such
		// key, an empty Schedule is edited instead.
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("Schedule")) {
			setSchedule((Schedule) intent.getExtras().get("Schedule"));
		} else {
			setSchedule(new Schedule());
		}
	}

	@Override
	public void initView() {
		RelativeLayout everydayParent = (RelativeLayout) findViewById(R.id.everyday_parent);
		RelativeLayout weekdaysParent = (RelativeLayout) findViewById(R.id.weekdays_parent);
		RelativeLayout onceParent = (RelativeLayout) findViewById(R.id.once_parent);
		RelativeLayout monLayout = (RelativeLayout) findViewById(R.id.layout1);
		RelativeLayout tusLayout = (RelativeLayout) findViewById(R.id.layout2);
		RelativeLayout wedLayout = (RelativeLayout) findViewById(R.id.layout3);
		RelativeLayout thuLayout = (RelativeLayout) findViewById(R.id.layout4);
		RelativeLayout friLayout = (RelativeLayout) findViewById(R.id.layout5);
		RelativeLayout satLayout = (RelativeLayout) findViewById(R.id.layout6);
		RelativeLayout sunLayout = (RelativeLayout) findViewById(R.id.layout7);

		everydayParent.setOnClickListener(this);
		weekdaysParent.setOnClickListener(this);
		onceParent.setOnClickListener(this);
		monLayout.setOnClickListener(this);
		tusLayout.setOnClickListener(this);
		wedLayout.setOnClickListener(this);
		thuLayout.setOnClickListener(this);
		friLayout.setOnClickListener(this);
		satLayout.setOnClickListener(this);
		sunLayout.setOnClickListener(this);

		mEveryDayIcon = (ImageView) findViewById(R.id.everyday_register_icon);
		mWorkDaysIcon = (ImageView) findViewById(R.id.weekdays_register_icon);
		mOnceIcon = (ImageView) findViewById(R.id.once_register_icon);

		mMonView = (ImageView) findViewById(R.id.Monday_register_icon);
		mTusView = (ImageView) findViewById(R.id.Tuesday_register_icon);
		mWedView = (ImageView) findViewById(R.id.Wednesday_register_icon);
		mThuView = (ImageView) findViewById(R.id.Thursday_register_icon);
		mFriView = (ImageView) findViewById(R.id.Friday_register_icon);
		mSatView = (ImageView) findViewById(R.id.Saturday_register_icon);
		mSunView = (ImageView) findViewById(R.id.Sunday_register_icon);
	}

	/**
	 * Writes the ticked days into the Schedule in Monday-first order, whatever order they were
	 * clicked. For example, Fri, Mon and Wed ticked gives week [1,3,5] and repeat 2. Nothing
	 * ticked gives an empty week and repeat 1.
	 */
	private void updateData() {
		List<Integer> list = new ArrayList<Integer>();
		if (mMonView.getVisibility() == View.VISIBLE) {
			list.add(1);
		}
		if (mTusView.getVisibility() == View.VISIBLE) {
			list.add(2);
		}
		if (mWedView.getVisibility() == View.VISIBLE) {
			list.add(3);
		}
		if (mThuView.getVisibility() == View.VISIBLE) {
			list.add(4);
		}
		if (mFriView.getVisibility() == View.VISIBLE) {
			list.add(5);
		}
		if (mSatView.getVisibility() == View.VISIBLE) {
			list.add(6);
		}
		if (mSunView.getVisibility() == View.VISIBLE) {
			list.add(7);
		}
		if (list.isEmpty()) {
			getSchedule().setRepeat(1);
		} else {
			getSchedule().setRepeat(2);
		}

		getSchedule().setWeek(list);
	}

	@Override
	public void refresh() {
		super.refresh();

		// Without a schedule the icons keep whatever state the layout gave them.
		if (getSchedule() != null) {

			// Clears every day tick first, so days shown by an earlier refresh do not linger. The
			// preset ticks are not cleared here.
			mMonView.setVisibility(View.GONE);
			mTusView.setVisibility(View.GONE);
			mWedView.setVisibility(View.GONE);
			mThuView.setVisibility(View.GONE);
			mFriView.setVisibility(View.GONE);
			mSatView.setVisibility(View.GONE);
			mSunView.setVisibility(View.GONE);

			// Repeat 2 means a weekday list. Any other value is shown as Once with no days ticked.
			if (2 == getSchedule().getRepeat()) {
				if (getSchedule().getWeek() != null && getSchedule().getWeek().size() > 0) {
					for (int day : getSchedule().getWeek()) {
						// Values outside 1..7 tick nothing.
						switch (day) {
						case 1:
							mMonView.setVisibility(View.VISIBLE);
							break;
						case 2:
							mTusView.setVisibility(View.VISIBLE);
							break;
						case 3:
							mWedView.setVisibility(View.VISIBLE);
							break;
						case 4:
							mThuView.setVisibility(View.VISIBLE);
							break;
						case 5:
							mFriView.setVisibility(View.VISIBLE);
							break;
						case 6:
							mSatView.setVisibility(View.VISIBLE);
							break;
						case 7:
							mSunView.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
				}

				// Seven or more entries show Everyday. Exactly five entries with Saturday and
				// Sunday unticked, e.g. [1,2,3,4,5], show Workdays. Any other list shows no
				// preset.
				if (getSchedule().getWeek() != null && getSchedule().getWeek().size() > 6) {
					mEveryDayIcon.setVisibility(View.VISIBLE);
				} else if (getSchedule().getWeek() != null && getSchedule().getWeek().size() == 5 && mSatView.getVisibility() == View.GONE
						&& mSunView.getVisibility() == View.GONE) {
					mWorkDaysIcon.setVisibility(View.VISIBLE);
				}

			} else {
				mOnceIcon.setVisibility(View.VISIBLE);
			}
		}

	}

	private void jumpBackPage() {
		// Syncs the Schedule from the current ticks before it is put into the result, so the
		// caller gets what is on screen.
		updateData();
		Intent intent = new Intent();
		intent.putExtra("Schedule", getSchedule());
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top-left back icon set up in initBar saves and returns the schedule.
		case R.id.layout_top_left:
			jumpBackPage();
			break;
		// These top-right controls close without calling setResult here, so edits are not handed
		// back through this path.
		case R.id.layout_top_right_icon:
		case R.id.layout_top_right_text:
		case R.id.right_part:
			finish();
			break;
		case R.id.everyday_parent:
			// Toggles Everyday. Turning it on ticks all seven days and clears the other presets.
			// Turning it off leaves the day ticks as they are, and updateData still runs.
			mEveryDayIcon.setVisibility(View.GONE == mEveryDayIcon.getVisibility() ? View.VISIBLE : View.GONE);
			if (mEveryDayIcon.getVisibility() == View.VISIBLE) {
				mMonView.setVisibility(View.VISIBLE);
				mTusView.setVisibility(View.VISIBLE);
				mWedView.setVisibility(View.VISIBLE);
				mThuView.setVisibility(View.VISIBLE);
				mFriView.setVisibility(View.VISIBLE);
				mSatView.setVisibility(View.VISIBLE);
				mSunView.setVisibility(View.VISIBLE);
				mWorkDaysIcon.setVisibility(View.GONE);
				mOnceIcon.setVisibility(View.GONE);
			}
			updateData();
			break;
		case R.id.weekdays_parent:
			// Turning Workdays on ticks Monday to Friday, clears the weekend and the other
			// presets. updateData then stores week [1,2,3,4,5] with repeat 2.
			mWorkDaysIcon.setVisibility(View.GONE == mWorkDaysIcon.getVisibility() ? View.VISIBLE : View.GONE);
			if (mWorkDaysIcon.getVisibility() == View.VISIBLE) {
				mMonView.setVisibility(View.VISIBLE);
				mTusView.setVisibility(View.VISIBLE);
				mWedView.setVisibility(View.VISIBLE);
				mThuView.setVisibility(View.VISIBLE);
				mFriView.setVisibility(View.VISIBLE);
				mSatView.setVisibility(View.GONE);
				mSunView.setVisibility(View.GONE);
				mEveryDayIcon.setVisibility(View.GONE);
				mOnceIcon.setVisibility(View.GONE);
			}
			updateData();
			break;
		case R.id.once_parent:
			// Turning Once on clears every day and the other presets, so updateData stores an
			// empty week with repeat 1.
			mOnceIcon.setVisibility(View.GONE != mOnceIcon.getVisibility() ? View.GONE : View.VISIBLE);
			if (mOnceIcon.getVisibility() == View.VISIBLE) {
				mMonView.setVisibility(View.GONE);
				mTusView.setVisibility(View.GONE);
				mWedView.setVisibility(View.GONE);
				mThuView.setVisibility(View.GONE);
				mFriView.setVisibility(View.GONE);
				mSatView.setVisibility(View.GONE);
				mSunView.setVisibility(View.GONE);
				mWorkDaysIcon.setVisibility(View.GONE);
				mEveryDayIcon.setVisibility(View.GONE);
			}
			updateData();
			break;
		case R.id.layout1:
			// Each day row flips its own tick, then check() works out which preset now matches.
			mMonView.setVisibility(View.GONE != mMonView.getVisibility() ? View.GONE : View.VISIBLE);
			check();
			break;
		case R.id.layout2:
			mTusView.setVisibility(View.GONE != mTusView.getVisibility() ? View.GONE : View.VISIBLE);
			check();
			break;
		case R.id.layout3:
			mWedView.setVisibility(View.GONE != mWedView.getVisibility() ? View.GONE : View.VISIBLE);
			check();
			break;
		case R.id.layout4:
			mThuView.setVisibility(View.GONE != mThuView.getVisibility() ? View.GONE : View.VISIBLE);
			check();
			break;
		case R.id.layout5:
			mFriView.setVisibility(View.GONE != mFriView.getVisibility() ? View.GONE : View.VISIBLE);
			check();
			break;
		case R.id.layout6:
			mSatView.setVisibility(View.GONE != mSatView.getVisibility() ? View.GONE : View.VISIBLE);
			check();
			break;
		case R.id.layout7:
			mSunView.setVisibility(View.GONE != mSunView.getVisibility() ? View.GONE : View.VISIBLE);
			check();
			break;
		default:
			break;
		}
	}
	/**
	 * Picks the preset that fits the current day ticks. All seven days give Everyday, Monday to
	 * Friday only gives Workdays, and no days give Once. Any other mix, such as Mon and Sat,
	 * clears all three presets. The Schedule is then synced.
	 */
	private void check(){
		
		if(mMonView.getVisibility() == View.VISIBLE && mTusView.getVisibility() == View.VISIBLE && mWedView.getVisibility() == View.VISIBLE
				&& mThuView.getVisibility() == View.VISIBLE && mFriView.getVisibility() == View.VISIBLE && mSatView.getVisibility() == View.VISIBLE && mSunView.getVisibility() == View.VISIBLE ){
			mEveryDayIcon.setVisibility(View.VISIBLE);
			mWorkDaysIcon.setVisibility(View.GONE);
			mOnceIcon.setVisibility(View.GONE);
		}else if (mMonView.getVisibility() == View.VISIBLE && mTusView.getVisibility() == View.VISIBLE && mWedView.getVisibility() == View.VISIBLE
				&& mThuView.getVisibility() == View.VISIBLE && mFriView.getVisibility() == View.VISIBLE && mSatView.getVisibility() == View.GONE && mSunView.getVisibility() == View.GONE){
			mWorkDaysIcon.setVisibility(View.VISIBLE);
			mEveryDayIcon.setVisibility(View.GONE);
			mOnceIcon.setVisibility(View.GONE);
		}else if(mMonView.getVisibility() == View.GONE && mTusView.getVisibility() == View.GONE && mWedView.getVisibility() == View.GONE
				&& mThuView.getVisibility() == View.GONE && mFriView.getVisibility() == View.GONE && mSatView.getVisibility() == View.GONE && mSunView.getVisibility() == View.GONE ){
			mWorkDaysIcon.setVisibility(View.GONE);
			mEveryDayIcon.setVisibility(View.GONE);
			mOnceIcon.setVisibility(View.VISIBLE);
		}else{
			mWorkDaysIcon.setVisibility(View.GONE);
			mEveryDayIcon.setVisibility(View.GONE);
			mOnceIcon.setVisibility(View.GONE);
		}

		updateData();
		
	}

	@Override
	public void onBackPressed() {
		// The back key saves and returns the schedule just like the top-left control, instead of
		// only finishing.
		jumpBackPage();
	}

	public Schedule getSchedule() {
		return mSchedule;
	}

	public void setSchedule(Schedule schedule) {
		this.mSchedule = schedule;
	}

}
