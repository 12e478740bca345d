/*
 * Draws up to three concentric rings over the image that grow from minRadius to maxRadius and fade
 * as they grow. startAnimatorSet builds three ObjectAnimators once and reuses them; they drive
 * floatRadius1 to floatRadius3 through the public setters, start 300 ms apart and repeat every 900
 * ms. Each setter invalidates, and onDraw paints the rings only while isAnimation is set.
 * stopAnimatorSet ends the set and hides the rings.
 */
package com.branoro.aircondition.obm.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.branoro.aircondition.obm.R;

public class CircleWaveView extends ImageView {

    static public final int ANIMATOR_TIME = 900 ;
    private float centerX, centerY, minRadius, maxRadius,lineWidth;
    private float floatRadius1, floatRadius2, floatRadius3;
    private boolean isAnimation = false;
    private Paint paintWave;
    private AnimatorSet animatorSet;

    public CircleWaveView(Context context) {
        this(context, null);
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWaveView(Context context,  AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Radii are half of the dimension resources, which therefore give ring diameters.
        minRadius =  getResources().getDimension(R.dimen.height_160dp)/2;
        lineWidth=getResources().getDimension(R.dimen.height_1dp);
        maxRadius = getResources().getDimension(R.dimen.height_205dp)/2;

        paintWave = new Paint();
        paintWave.setColor( getResources().getColor(R.color.air_device_ac));
        paintWave.setAntiAlias(true);
        paintWave.setStyle(Paint.Style.STROKE);
        paintWave.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rings are centred on the view; before the first size change the centre is 0,0.
        centerX = w / 2f;
        centerY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isAnimation) {
            drawCircle(floatRadius1, canvas);
            drawCircle(floatRadius2, canvas);
            drawCircle(floatRadius3, canvas);
        }
    }

    /**
     * 画动画圆
     * */
    private void drawCircle(float radius, Canvas canvas) {
        // Opacity falls linearly with radius: a ring at half of maxRadius gets 127, and one at
        // maxRadius gets 0 and is skipped.
        int alpha = (int) ((1f - radius / maxRadius) * 255f);
        if (alpha <= 0) {
            return;
        }
        // Alpha is set per ring on the shared paint, replacing the alpha of any color passed to
        // setWaveColor.
        paintWave.setAlpha(alpha);
        canvas.drawCircle(centerX, centerY, radius, paintWave);
    }

    /**
     * ObjectAnimator finds this setter from the property name floatRadius1, so renaming it stops
     * the animation.
     */
    public void setFloatRadius1(float floatRadius1) {
        this.floatRadius1 = floatRadius1;
        invalidate();
    }

    public void setFloatRadius2(float floatRadius2) {
        this.floatRadius2 = floatRadius2;
        invalidate();
    }

    public void setFloatRadius3(float floatRadius3) {
        this.floatRadius3 = floatRadius3;
        invalidate();
    }

    public void  setWaveColor(int color){
        paintWave.setColor(color);
    }
    /**
     * 启动动画
     * */
    public void startAnimatorSet() {
        // Later calls restart the same animators instead of creating new ones.
        if (animatorSet == null) {
            ObjectAnimator animator1 = createAnim("floatRadius1", 0L);
            ObjectAnimator animator2 = createAnim("floatRadius2", 300L);
            ObjectAnimator animator3 = createAnim("floatRadius3", 600L);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animator1, animator2, animator3);
        }
        isAnimation = true;
        animatorSet.start();
    }

    /**
     * 初始化动画
     * */
    private ObjectAnimator createAnim(String propertyName, long delayTime) {
        // Animates this view's named property linearly from minRadius to maxRadius, jumping back
        // to minRadius after each 900 ms pass.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, propertyName,
                minRadius, maxRadius);
        animator.setDuration(ANIMATOR_TIME);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setStartDelay(delayTime);
        return animator;
    }

    /**
     * 停止动画
     * */
    public void stopAnimatorSet() {
        if (animatorSet != null) {
            // isAnimation is cleared only when a set exists, so stopping before any start changes
            // nothing.
            animatorSet.end();
            isAnimation = false;
        }
    }

}
