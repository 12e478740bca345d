/*
 * Runs a device self-check screen. A tap on the check button grows the score box and starts two
 * timed animations; for a connected real device it also asks BusinessApi for a check summary and
 * then its details. The response callbacks only store results in fields, and the end or
 * cancellation of the 12-second animation set reads those fields to render the header, error list
 * and score before shrinking the box back. A score is 100 minus 10 per abnormal item, floored at
 * 0. Item counts go to SpHelper and response objects to the shared-preference store, keyed per
 * appliance, so the last result can be shown on entry or when a new check comes back incomplete.
 */
package com.branoro.aircondition.obm.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.adapter.CheckResultAdapter;
import com.branoro.aircondition.obm.tools.SpHelper;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.tools.Utils;
import com.branoro.api.BusinessApi;
import com.branoro.api.interfaces.SharePreferenceInterface;
import com.branoro.api.response.CheckDetailsResponse;
import com.branoro.api.response.CheckDeviceResponse;
import com.branoro.api.shareperference.MideaSharePerference;
import com.branoro.bean.BaseMessage;
import com.branoro.cons.Content;
import com.branoro.json.CheckBean;
import com.branoro.json.CheckDetails;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DeviceCheckActivity extends Activity {

    private static final String TAG = "DeviceCheckActivity";
    /**
     * Prefixes joined with the appliance id: the object keys hold the last CheckBean and
     * CheckDetails, and the number keys hold the last checkNum and normNum written by
     * processCheck.
     */
    private static final String CHECK_BEAN_KEY = "CheckBean_";
    private static final String CHECK_DETAILS_KEY = "CheckDetails_";
    private static final String CHECK_NUM_KEY = "checkNum_";
    private static final String NORM_NUM_KEY = "normNum_";
    private static final int CODE_CHECK = 0x65;
    private static final int CODE_DETAILS = CODE_CHECK + 1;
    private SpHelper spHelper;
    private SharePreferenceInterface mShareInterface;
    private ImageView iv_back;
    private TextView tv_score;
    private TextView tv_msg;
    private RelativeLayout rl_check;
    private RelativeLayout rl_check_box;
    private TextView ck_text;
    private ProgressBar progressBar;
    private ListView list_scan;
    private LinearLayout ll_header;
    private CheckResultAdapter adapter;
    /**
     * Measured box height, read once in onWindowFocusChanged and 0 until then; both height
     * animations run between it and it plus addLength.
     */
    private int height_default;
    /**
     * Latest progress value in 0..1000, written by the progress listener and read by the line
     * listener, so the line position follows progress.
     */
    private int percent;

    private TextView tv_params;
    private TextView tv_items;
    private TextView tv_info;
    /**
     * Only points[0] is used: it is how far view_anim is shifted left at rest and the span of its
     * sweep.
     */
    private int[] points;

    /**
     * Added to the box height in pixels during a scan, since LayoutParams.height is in pixels.
     */
    private int addLength = 134;
    /**
     * Passed to TextView.setTextSize(float) through the "textSize" property, so these sizes are in
     * sp.
     */
    private float tv_default_size = 55;
    private float tv_end_size = 75;
    /**
     * Milliseconds: the progress animation lasts progressDuration, and the line animation starts
     * progressSecondDelay later and is shortened by the same amount, so both end together at 12000
     * ms.
     */
    private int progressDuration = 12000;
    private int progressSecondDelay = 1000;
    private View view_anim;
    /**
     * Toggled by the check button; response callbacks write the cache only while it is still true.
     */
    private boolean isChecking = false;
    private CheckBean checkBean;
    private CheckDetails checkDetails;
    /**
     * scores is the score of the current or restored result, and lastScores the one last committed
     * by processHeader, shown again when a scan is cancelled; checkNum 12 with normNum 9 gives 100
     * - 10*3 = 70.
     */
    private int scores = 100;
    private int lastScores = 100;
    private AnimatorSet asCheck;
    /**
     * Set on cancel so processHeader restores lastScores instead of committing a partial score.
     */
    private boolean isPause;
    private String checkDate;
    /**
     * Text for the latest non-zero response code; onProcessEnd shows it as a toast.
     */
    private String errorMsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        initView();
        setListener();
    }

    private void initView() {
        spHelper = SpHelper.init(this);
        mShareInterface = MideaSharePerference.getInstance(this);
        ck_text = (TextView) findViewById(R.id.ck_text);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        rl_check = (RelativeLayout) findViewById(R.id.rl_check);
        rl_check_box = (RelativeLayout) findViewById(R.id.rl_check_box);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        list_scan = (ListView) findViewById(R.id.list_scan);
        ll_header = (LinearLayout) View.inflate(this, R.layout.layout_check_header, null);
        view_anim = findViewById(R.id.view_anim);
        tv_params = (TextView) ll_header.findViewById(R.id.tv_params);
        tv_items = (TextView) ll_header.findViewById(R.id.tv_items);
        tv_info = (TextView) ll_header.findViewById(R.id.tv_info);
        list_scan.addHeaderView(ll_header);
        adapter = new CheckResultAdapter(this);
        list_scan.setAdapter(adapter);
        points = new Utils(this).getWin();

        view_anim.setVisibility(View.VISIBLE);
        // Parks the sweeping line off to the left before any scan; startAnimationChecking moves it
        // from here toward 0.
        view_anim.setTranslationX(-points[0]);
        updateCheckMsg();
        // Fills header, score and error list from cached values, so a result shows before any scan
        // runs.
        processLastCheck();
    }

    private void updateCheckMsg() {
        String applianceId = "";
        if (Content.currDevice != null) {
            applianceId = Content.currDevice.getApplianceId();
        }
        long currentTime = spHelper.getLongValue("checkTime_" + applianceId, 0);
        if (currentTime == 0) {
            tv_msg.setText("");
        } else {
            tv_msg.setText("");
        }
    }

    private void setListener() {

        rl_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One button both starts and cancels a scan.
                isChecking = !isChecking;
                view_anim.setVisibility(View.VISIBLE);
                view_anim.setTranslationX(-points[0]);
                if (isChecking) {
                    if (adapter != null) {
                        // An empty error list clears the previous result while the new scan runs.
                        List<CheckDetails.DetailsInner> errorList = new ArrayList<>();
                        adapter.setErrorList(errorList);
                        adapter.notifyDataSetChanged();
                    }
                    startAnimationCheck();
                    ck_text.setText(R.string.Cancel);
                    // In virtual mode only the animation runs and no request is made, so
                    // onProcessEnd works from whatever checkBean and checkDetails hold from
                    // earlier.
                    if (!Content.isVirtual) {
                        if (Content.currDevice == null) {
                            Toast.makeText(DeviceCheckActivity.this, R.string.Deviceisnotconnected,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        executeCheck();
                    }
                } else {
                    // Cancelling an AnimatorSet also calls onAnimationEnd on its listeners, so
                    // asCheck's end listener reaches processHeader through onFinishAll, and
                    // isPause tells it to restore lastScores.
                    isPause = true;
                    if (asCheck != null) {
                        asCheck.cancel();
                    }
                    endAnimationCheck();
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Results are reset first so onProcessEnd cannot mix this scan with an earlier one; the
     * details request is made only from a successful summary callback.
     */
    private void executeCheck() {
        checkBean = null;
        checkDetails = null;
        errorMsg = null;
        scores = 100;
        BusinessApi.getInstance().checkDevice(Content.currDevice.getApplianceId(), new CheckDeviceResponse() {

            @Override
            public void receiveData(BaseMessage msg, CheckBean bean) {
                if (msg.getCode() != 0) {
                    errorMsg = StringUtils.errorCodeToString(msg.getCode());
                    L.d(TAG, "errorCode:" + msg.getCode() + " errorMsg:" + errorMsg);
                    // No details request follows an error; checkBean stays null, so onProcessEnd
                    // falls back to processLastCheck.
                    processError();
                    return;
                }

                checkBean = bean;
                // Counts arrive as strings. The score is computed at once so the progress listener
                // can cap the rising score while the animation still runs; checkNum 25 with
                // normNum 10 gives 100 - 150 = -50, clamped to 0.
                int checkNumInt = Integer.parseInt(checkBean.result.checkNum);
                int normNumInt = Integer.parseInt(checkBean.result.normNum);
                scores = 100;
                // each abnormal item costs 10 points
                scores -= 10 * (checkNumInt - normNumInt);
                if (scores < 0) {
                    scores = 0;
                }
                if (isChecking) {
                    // Skipped once the scan is cancelled, so the cached result from the last
                    // completed scan stays.
                    mShareInterface.updateObject(CHECK_BEAN_KEY + Content.currDevice.getApplianceId(), checkBean);
                }

                getCheckDetail();
            }
        });
    }

    /**
     * Stores details only in checkDetails and the cache; the list is filled later by
     * processDetails when the animation ends. A failure only sets errorMsg, which onProcessEnd
     * shows.
     */
    public void getCheckDetail() {
        final String applianceId = Content.currDevice.getApplianceId();
        BusinessApi.getInstance().getCheckDetails(applianceId, new CheckDetailsResponse() {
            @Override
            public void receiveData(BaseMessage msg, CheckDetails bean) {
                if (msg.getCode() != 0) {
                    errorMsg = StringUtils.errorCodeToString(msg.getCode());
                    return;
                }
                checkDetails = bean;

                if (isChecking) {
                    mShareInterface.updateObject(CHECK_DETAILS_KEY + applianceId, checkDetails);
                }
            }
        });
    }


    private void startAnimationCheck() {

        // Background and score are reset before the box grows, so each scan starts from bg_check
        // and 100 whatever an earlier result painted.
        rl_check_box.setBackgroundColor(getResources().getColor(R.color.bg_check));
        tv_score.setText("100");

        /** 更换高度 */
        int startHeight = height_default;
        int endHeight = startHeight + addLength;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (Integer) animation.getAnimatedValue();
                // Layout params are rebuilt every frame with full width; the height given to the
                // constructor is replaced by the animated h.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, height_default);
                params.height = h;
                rl_check_box.setLayoutParams(params);
            }
        });

        /** tv_score字体大小 */
        ObjectAnimator tv_score_anim = ObjectAnimator.ofFloat(tv_score, "textSize",
                new float[]{tv_default_size, tv_end_size});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(800);
        animatorSet.playTogether(valueAnimator, tv_score_anim);
        animatorSet.start();

        // Added after start(); it still fires, because the 800 ms run cannot end before this line
        // runs. A scan cancelled while the box grows ends here, as a cancelled scan does.
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator arg0) {
                if (isChecking) {
                    startAnimationChecking();
                } else {
                    processHeader();
                }
            }
        });
    }

    private void startAnimationChecking() {
        progressBar.setVisibility(View.VISIBLE);
        // Bar max and both animators use 0..1000, so percent / 10 gives a whole percentage 0..100
        // for the text.
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        progressBar.setMax(1000);
        ValueAnimator progressAnim = ValueAnimator.ofInt(0, 1000);
        int duration = progressDuration;
        progressAnim.setDuration(duration);
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                percent = (Integer) animation.getAnimatedValue();
                progressBar.setSecondaryProgress(percent);
                tv_msg.setText(getString(R.string.scanning_filter) + percent / 10 + "%");
                int tempScore = percent / 10;
                // The shown score counts up with progress and stops at scores; a score of 0 shows
                // 0 throughout.
                if (scores != 0) {
                    // With scores 70, the text climbs 0..70 and then holds at 70 while the
                    // percentage runs on to 100.
                    if (tempScore <= scores) {
                        tv_score.setText(tempScore + "");
                    } else {
                        tv_score.setText(scores + "");
                    }
                } else {
                    tv_score.setText(scores + "");
                }
            }
        });
        ValueAnimator lineAnim = ValueAnimator.ofInt(0, 1000);
        lineAnim.setInterpolator(new AccelerateInterpolator());
        lineAnim.setDuration(duration - progressSecondDelay);
        // One multiplier of 2, 3 or 4 is drawn per scan; it sets how often the line wraps as it
        // sweeps.
        final int[] points_from = {2, 3, 4};
        Random random = new Random();
        final int pointWay = random.nextInt(3);
        lineAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int i = (Integer) animation.getAnimatedValue();
                i *= points_from[pointWay];
                // j counts how many whole percent values fit in the scaled i; for j of 1 to 4,
                // subtracting j*percent leaves the remainder, and other j leave i as is. With i
                // 500, multiplier 3 and percent 600: 1500, j 2, i 300, and finalPoint = (0.3 - 1)
                // * points[0] = -0.7 * points[0].
                int j = i / percent;
                switch (j) {
                    case 1:
                        i -= percent;
                        break;
                    case 2:
                        i -= percent * 2;
                        break;
                    case 3:
                        i -= percent * 3;
                        break;
                    case 4:
                        i -= percent * 4;
                        break;
                }
                // i of 0 puts the line at -points[0]; i of 1000 puts it at 0.
                float finalPoint = (i / 1000f - 1) * (points[0]);
                view_anim.setTranslationX(finalPoint);
            }
        });
        // This call replaces the AccelerateInterpolator set above, so the line eases in and out.
        lineAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        lineAnim.setStartDelay(progressSecondDelay);

        asCheck = new AnimatorSet();
        asCheck.playTogether(progressAnim, lineAnim);
        asCheck.start();

        // Runs on both natural end and cancel: hides bar and line, clears isChecking, then renders
        // results.
        asCheck.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator arg0) {
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                progressBar.setVisibility(View.GONE);
                view_anim.setVisibility(View.GONE);
                isChecking = false;
                onFinishAll();
            }
        });
    }

    /**
     * Reverses startAnimationCheck: the box shrinks from height_default plus addLength back to
     * height_default, and the score text goes from the end size back to the default size.
     */
    private void endAnimationCheck() {
        /** 更换高度 */
        int startHeight_end = height_default;
        int endHeight_end = startHeight_end + addLength;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(endHeight_end, startHeight_end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, height_default);
                params.height = h;
                rl_check_box.setLayoutParams(params);
            }
        });

        /** tv_score字体大小 */
        ObjectAnimator tv_score_end = ObjectAnimator.ofFloat(tv_score, "textSize", new float[]{tv_end_size,
                tv_default_size});

        /** 背景颜色 */
        ObjectAnimator oa_check_box_end = ofArgb(rl_check_box, "backgroundColor",
                getResources().getColor(R.color.bg_check), Color.parseColor("#ffff5b00"));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(800);
        // The background is animated only when both the current and the last committed score
        // differ from 100; otherwise it keeps the colour set earlier.
        if (scores == 100 || lastScores == 100) {
            animatorSet.playTogether(valueAnimator, tv_score_end);
        } else {
            animatorSet.playTogether(valueAnimator, tv_score_end, oa_check_box_end);
        }
        animatorSet.start();
    }

    private void onFinishAll() {
        // Results are rendered before the box shrinks.
        onProcessEnd();
        endAnimationCheck();
    }

    /**
     * Order matters: processCheck stores counts before processHeader commits score and time. When
     * either response is missing, processLastCheck runs last, recomputes scores from stored
     * counts, reloads cached details, and overrides the shown score when that score is not 100.
     */
    private void onProcessEnd() {
        if (!TextUtils.isEmpty(errorMsg)) {

            processError();
        }
        if (checkBean != null) {

            processCheck();
        }
        processHeader();
        if (checkDetails != null) {

            processDetails();
        }
        if (checkBean == null || checkDetails == null) {
            processLastCheck();
        }
    }

    private void processError() {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps items whose status is not 1; a null or empty result gives an empty list, which clears
     * the list view.
     */
    private void processDetails() {
        List<CheckDetails.DetailsInner> errorList = new ArrayList<>();
        List<CheckDetails.DetailsInner> nodes;
        if (checkDetails != null && checkDetails.result != null && checkDetails.result.size() > 0) {
            nodes = checkDetails.result;
            for (CheckDetails.DetailsInner node : nodes) {
                int statusInt = Integer.parseInt(node.status);
                // status 1 means the item is normal
                if (1 != statusInt) {
                    errorList.add(node);
                }
            }
        }
        adapter.setErrorList(errorList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the header from the fresh summary and saves both counts under per-appliance keys for
     * processLastCheck.
     */
    private void processCheck() {
        int checkNumInt = Integer.parseInt(checkBean.result.checkNum);
        int normNumInt = Integer.parseInt(checkBean.result.normNum);
        boolean isNormal = (checkNumInt - normNumInt) == 0;
        tv_items.setText(checkNumInt + "");
        if (isNormal) {
            tv_params.setText(R.string.Normal);
            tv_info.setText(R.string.Normal);
        } else {
            tv_params.setText(R.string.Abnormal);
            tv_info.setText(R.string.Abnormal);
        }
        String applianceId = "";
        if (Content.currDevice != null) {
            applianceId = Content.currDevice.getApplianceId();
        }
        spHelper.setIntValue(CHECK_NUM_KEY + applianceId, checkNumInt);
        spHelper.setIntValue(NORM_NUM_KEY + applianceId, normNumInt);
    }


    /**
     * Rebuilds the display from stored counts and cached objects with the same scoring. Both
     * counts share one default, so an appliance with nothing stored gives 0 abnormal items and a
     * score of 100.
     */
    private void processLastCheck() {
        String applianceId = "";
        if (Content.currDevice != null) {
            applianceId = Content.currDevice.getApplianceId();
        }
        int checkNumInt = spHelper.getIntValue(CHECK_NUM_KEY + applianceId, 104);
        int normNumInt = spHelper.getIntValue(NORM_NUM_KEY + applianceId, 104);
        scores = 100;
        int abnormalCount = (checkNumInt - normNumInt);
        scores -= 10 * abnormalCount;
        if (scores < 0) {
            scores = 0;
        }
        boolean isNormal = abnormalCount == 0;
        tv_items.setText(checkNumInt + "");
        if (isNormal) {
            tv_params.setText(R.string.Normal);
            tv_info.setText(R.string.Normal);
        } else {
            tv_params.setText(R.string.Abnormal);
            tv_info.setText(R.string.Abnormal);
        }
        // Used only to decide whether a perfect score also shows the progress message.
        CheckBean lastCheckBean = (CheckBean) mShareInterface.getObject(CHECK_BEAN_KEY + applianceId);
        if (scores != 100) {
            tv_score.setText(scores + "");
            tv_msg.setText(R.string.device_abnormal_please_check);
            rl_check_box.setBackgroundColor(0xffff5b00);
            progressBar.setVisibility(View.GONE);
        } else if (scores == 100 && lastCheckBean != null) {
            tv_msg.setText(getString(R.string.scanning_filter) +  scores + "%");
        }
        // Writes the checkDetails field itself, so a later onProcessEnd in virtual mode sees these
        // cached details.
        checkDetails = (CheckDetails) mShareInterface.getObject(CHECK_DETAILS_KEY + applianceId);
        if (checkDetails != null) {
            processDetails();
        }
    }

    /**
     * On cancel it restores lastScores and leaves lastScores and the stored time unchanged.
     * Otherwise it commits scores as lastScores and records the current time under the
     * "checkTime_" key that updateCheckMsg reads.
     */
    private void processHeader() {
        updateCheckMsg();
        if (isPause) {
            ck_text.setText(R.string.check);
            tv_score.setText(lastScores + "");
            isPause = false;
            updateCheckMsg();
        } else {
            ck_text.setText(R.string.check);
            tv_score.setText(scores + "");
            lastScores = scores;
            String applianceId = "";
            if (Content.currDevice != null) {
                applianceId = Content.currDevice.getApplianceId();
            }
            spHelper.setLongValue("checkTime_" + applianceId, System.currentTimeMillis());


            if (scores != 100) {
                tv_msg.setText(R.string.device_abnormal_please_check);
            } else {
                tv_msg.setText(getString(R.string.scanning_filter) + scores + "%");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Layout is measured by the time the window gains focus, so the measured height is read
        // here, once: later the box may be grown by a scan.
        if (height_default == 0) {
            height_default = rl_check_box.getMeasuredHeight();
        }
    }

    /**
     * Blends two packed ARGB ints channel by channel, so fractions never carry bits across
     * channels; at fraction 0.5, a red channel going 0x00 to 0xFF gives 0 + (int) 127.5 = 127.
     */
    private class ArgbEvaluator implements TypeEvaluator {
        /**
         * This function returns the calculated in-between value for a color
         * interpolation. This will be invoked as needed by the animator
         * to calculate values for a color animation.
         *
         * @param fraction   The fraction from the starting to the ending value.
         * @param startValue The starting value.
         * @param endValue   The ending value.
         * @return A linear interpolation between the starting and ending
         * color.
         */
        @Override
        public Object evaluate(float fraction, Object startValue,
                               Object endValue) {
            int startA, startR, startG, startB, endA, endR, endG, endB;
            startA = (Integer) startValue >> 24 & 0xFF;
            startR = (Integer) startValue >> 16 & 0xFF;
            startG = (Integer) startValue >> 8 & 0xFF;
            startB = (Integer) startValue & 0xFF;

            endA = (Integer) endValue >> 24 & 0xFF;
            endR = (Integer) endValue >> 16 & 0xFF;
            endG = (Integer) endValue >> 8 & 0xFF;
            endB = (Integer) endValue & 0xFF;

            return ((startA + (int) (fraction * (endA - startA))) << 24)
                    | ((startR + (int) (fraction * (endR - startR))) << 16)
                    | ((startG + (int) (fraction * (endG - startG))) << 8)
                    | ((startB + (int) (fraction * (endB - startB))));
        }
    }

    /**
     * ObjectAnimator.ofInt with ArgbEvaluator animates an int colour property, such as
     * backgroundColor through setBackgroundColor.
     */
    private ObjectAnimator ofArgb(Object object, String property,
                                  int... values) {
        ObjectAnimator animator = ObjectAnimator.ofInt(object, property, values);
        animator.setEvaluator(new ArgbEvaluator());
        return animator;
    }
}
