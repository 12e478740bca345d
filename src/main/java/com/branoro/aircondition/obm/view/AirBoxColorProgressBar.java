/*
 * Draws a semicircular gauge: a white stroke arc whose length follows the current value, optional
 * dial ticks with a pointer, and optional value, unit and title text at the centre. initConfig
 * reads the XML attributes once. initView then sizes the arc to four fifths of the screen width
 * and builds the paints. setCurrentValues clamps a value, turns it into degrees through k
 * (sweepAngle divided by the maximum) and runs a ValueAnimator that moves currentAngle. onDraw
 * reads currentAngle and curValues on every frame and invalidates itself, so the animation shows
 * even though the listener requests no redraw.
 */
package com.branoro.aircondition.obm.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.branoro.aircondition.obm.R;

/**
 * 表盘进度条
 */
public class AirBoxColorProgressBar extends View {
  //设置表盘的背景圆弧的粗细程度
  private float bgArcWidth = dipToPx(2);
  //设置表盘里面的进度条的粗细程度
  private float progressWidth = dipToPx(10);
  //中间刻度的文字大小
  private float textSize = dipToPx(50);
  //中间刻度下面提示文字的大小
  private float hintSize = dipToPx(15);
  //appearance
  private int diameter = 800;
  /**
   * Width in pixels of the progress stroke; pgRect is inset by half of it on each side, and the
   * dial radii are measured from its inner edge.
   */
  private int outterLength = 100;
  private int mHeight;
  private int mWidth;
  //进度条的渐变着色器
  private SweepGradient sweepGradient;
  //中间进度百分比的字符串的颜色
  private String hintColor = "#ffffff";
  //中间进度百分比的字符串
  private String hintString;
  //圆环的颜色的渐变数组
  private int[] colors = {
      Color.GREEN, Color.YELLOW, Color.RED, Color.RED
  };
  //色环外圈颜色
  int[] progressColors = new int[3];
  /**
   * 速度指针是否可见
   */
  private boolean isShowCurrentSpeed = true;
  //圆形进度条bar画笔2
  Paint progressPaint2;
  //进度文字的画笔
  private Paint vTextPaint;
  //进度刻度画笔
  private Paint degreePaint;
  //大刻度画笔
  private Paint degreePaint1;
  //小刻度画笔
  private Paint degreePaint2;
  //进度提示文字画笔
  private Paint hintPaint;
  //当前风速画笔
  private Paint curSpeedPaint;
  /**
   * 需要加画锯齿的抗锯齿
   */
  private PaintFlagsDrawFilter mDrawFilter;
  //矩形
  RectF pgRect;
  private RectF bgRect;

  //圆心的x坐标
  private float centerX;
  //圆心的y坐标
  private float centerY;
  //整个圆弧所占的角度
  private float sweepAngle = 270f;
  /**
   * 表盘起始角度
   */
  private float startAngle = 135f;
  /**
   * 进度对应的比例
   */
  private float k;
  /**
   * 进度条的最大值
   */
  private float maxValues = 60f;
  /**
   * 进度条的当前值
   */
  private float curValues = 0f;
  /**
   * 当前的角度
   */
  private float currentAngle = 0f;
  /**
   * 最后的角度
   */
  private float lastAngle;
  //刻度长线
  private float longdegree = dipToPx(13);
  //刻度短线
  private float shortdegree = dipToPx(5);
  private final int DEGREE_PROGRESS_DISTANCE = dipToPx(8);
  private String longDegreeColor = "#111111";
  private String shortDegreeColor = "#111111";
  private String bgArcColor = "#111111";
  private ValueAnimator progressAnimator;

  //控制动画时间的长短,默认1秒
  private int aniSpeed = 1000;
  private String titleString;
  private boolean isNeedContent;
  private boolean isNeedUnit;
  private boolean isNeedTitle;
  private boolean isNeedDial;
  //坐标轴的旋转矩阵
  private Matrix rotateMatrix;

  /**
   * This constructor skips initConfig, so it creates progressPaint2 here because initView
   * configures it; the field defaults stay, including the 270-degree sweep and the unset flags, so
   * no text or dial is drawn.
   */
  public AirBoxColorProgressBar(Context context) {
    super(context, null);
    progressPaint2 = new Paint();
    initView();
  }

  public AirBoxColorProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    initConfig(context, attrs);
    initView();
  }

  public AirBoxColorProgressBar(Context context, final AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initConfig(context, attrs);
    initView();
  }

  /**
   * 读取自定义属性
   */
  private void initConfig(Context context, AttributeSet attrs) {
    // Attributes are read from the ShSwitchView styleable; the middle and end colors fall back to
    // the start color, so setting only the start gives a single-color array.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShSwitchView);
    int colorStart = typedArray.getColor(R.styleable.ShSwitchView_abStartColor, Color.GREEN);
    int colorMid = typedArray.getColor(R.styleable.ShSwitchView_abMiddleColor, colorStart);
    int colorEnd = typedArray.getColor(R.styleable.ShSwitchView_abEndColor, colorStart);
    colors = new int[] { colorStart, colorMid, colorEnd, colorEnd };
    progressPaint2 = new Paint();

    // The XML default of 150 degrees replaces the 270 given in the field declaration.
    sweepAngle = typedArray.getInteger(R.styleable.ShSwitchView_abSweepAngle, 150);

    bgArcWidth = typedArray.getDimension(R.styleable.ShSwitchView_abBgArcWidth, dipToPx(2));

    progressWidth = typedArray.getDimension(R.styleable.ShSwitchView_abProgressWidth, dipToPx(10));

    isNeedTitle = typedArray.getBoolean(R.styleable.ShSwitchView_abShowTitle, false);

    isNeedContent = typedArray.getBoolean(R.styleable.ShSwitchView_abShowContent, false);

    isNeedUnit = typedArray.getBoolean(R.styleable.ShSwitchView_abShowUnit, false);

    isNeedDial = typedArray.getBoolean(R.styleable.ShSwitchView_abShowDial, false);

    hintString = typedArray.getString(R.styleable.ShSwitchView_abUnit);

    titleString = typedArray.getString(R.styleable.ShSwitchView_abTitle);

    curValues =  typedArray.getFloat(R.styleable.ShSwitchView_abCurrentValue, 0f);

    maxValues =  typedArray.getFloat(R.styleable.ShSwitchView_abMaxValue, 60f);

    // maxValues is already read at this point, so the clamp uses the XML maximum, and k is set
    // before the current value is turned into an angle.
    setMaxValues(maxValues);
    setCurrentValues(curValues);

    typedArray.recycle();
  }

  /**
   * Both measure specs are ignored: width is diameter plus stroke width, and height is half the
   * diameter plus stroke width plus 50 pixels, enough for the upper half of the circle. Example:
   * diameter 864 gives 964 by 582.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    //warning 不能使用wrap_content
    setMeasuredDimension(diameter + outterLength, diameter / 2 + outterLength + 50);
  }

  /**
   * Example: a 1080-pixel-wide screen gives diameter 864; with outterLength 100, pgRect spans 49
   * to 913 on both axes, the centre is 481, and the stroke's middle lies at radius 432.
   */
  public void initView() {
    // pgRect and the centre are computed here and again by setDiameter. Later changes to
    // outterLength do not move them.
    diameter = (getScreenWidth() * 4) / 5;
    pgRect = new RectF();
    pgRect.top = outterLength / 2 - 1;
    pgRect.left = outterLength / 2 - 1;
    pgRect.right = (diameter + (outterLength / 2)) - 1;
    pgRect.bottom = (diameter + (outterLength / 2)) - 1;
    centerX = (pgRect.right + pgRect.left) / 2;
    // centerY is computed from left and right like centerX, so the two are equal; the drawing code
    // uses centerX for both coordinates.
    centerY = (pgRect.right + pgRect.left) / 2;

    // 刻度线
    degreePaint = new Paint();
    degreePaint.setColor(Color.parseColor(longDegreeColor));
    degreePaint1 = new Paint();
    degreePaint1.setAntiAlias(true);
    degreePaint1.setStyle(Paint.Style.STROKE);
    degreePaint1.setStrokeWidth(dipToPx(3));
    degreePaint1.setColor(Color.argb(200, 255, 255, 255));
    degreePaint2 = new Paint();
    degreePaint2.setAntiAlias(true);
    degreePaint2.setStyle(Paint.Style.STROKE);
    degreePaint2.setStrokeWidth(dipToPx(1.5f));
    degreePaint2.setColor(Color.argb(200, 255, 255, 255));

    // 文字相关
    vTextPaint = new Paint();
    vTextPaint.setTextSize(textSize);
    vTextPaint.setColor(Color.WHITE);
    vTextPaint.setTextAlign(Paint.Align.CENTER);

    hintPaint = new Paint();
    hintPaint.setTextSize(hintSize);
    hintPaint.setColor(Color.parseColor(hintColor));
    hintPaint.setTextAlign(Paint.Align.CENTER);

    curSpeedPaint = new Paint();
    curSpeedPaint.setTextSize(curSpeedSize);
    curSpeedPaint.setColor(Color.parseColor(hintColor));
    curSpeedPaint.setTextAlign(Paint.Align.CENTER);
    //抗锯齿
    mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    // The stroke is centred on pgRect, so it covers radii from diameter/2 minus half its width to
    // diameter/2 plus half; the dial's thin ticks span exactly this band.
    progressPaint2.setStrokeWidth(outterLength);
    progressPaint2.setColor(Color.WHITE);
    progressPaint2.setStyle(Paint.Style.STROKE);

    // Gradient stops used in onDraw: two transparent, then opaque white, so the arc fades in
    // toward its leading end.
    progressColors[0] = Color.argb(0, 255, 255, 255);
    progressColors[1] = Color.argb(0, 255, 255, 255);
    progressColors[2] = Color.argb(255, 255, 255, 255);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    //画笔抗锯齿两个入参控制
    canvas.setDrawFilter(mDrawFilter);
    //画刻度板
    if (isNeedDial) {
      // Dial angles use the mathematical convention (counterclockwise with y up, hence centerX
      // minus the sine term). With a 150-degree sweep the first tick sits at 15 degrees, and each
      // of the 200 steps adds 0.75 degrees, ending at 165.
      float edgeAngle = (float) ((180 - sweepAngle) / 2 / 180f * Math.PI);

      float lineAngle = (float) (sweepAngle / 180f * Math.PI / 200);

      // b1 to b2 is the stroke band; major and minor marks end 20 pixels inside its inner edge,
      // major marks being 40 pixels long and minor ones 20.
      float b1 = diameter / 2 - outterLength / 2;
      float b2 = diameter / 2 + outterLength / 2;

      float bLong = diameter / 2 - outterLength / 2 - 60.0f;
      float eLong = diameter / 2 - outterLength / 2 - 20.0f;

      float bShort = diameter / 2 - outterLength / 2 - 40.0f;

      degreePaint.setStrokeWidth(dipToPx(1));
      degreePaint.setColor(Color.argb(127, 255, 255, 255));

      // Runs 201 times, each drawing a thin mark across the band; i divisible by 50 (five values)
      // adds a major mark, and the other sixteen multiples of 10 add a minor one.
      for (int i = 0; i <= 200; i += 1) {
        float x1 = (float) Math.cos(edgeAngle) * b1 + centerX;
        float y1 = centerX - (float) Math.sin(edgeAngle) * (b1);
        canvas.drawLine(x1, y1, b2 * (float) Math.cos(edgeAngle) + centerX,
            centerX - b2 * (float) Math.sin(edgeAngle), degreePaint);
        if (i % 50 == 0) {
          canvas.drawLine((float) Math.cos(edgeAngle) * bLong + centerX, centerX - (float)
                  Math.sin(edgeAngle) * (bLong), eLong * (float) Math.cos(edgeAngle) + centerX,
              centerX - eLong * (float) Math.sin(edgeAngle), degreePaint1);
        } else if (i % 10 == 0) {
          canvas.drawLine((float) Math.cos(edgeAngle) * (bShort) + centerX, centerX - (float)
                  Math.sin(edgeAngle) * (bShort), eLong * (float) Math.cos(edgeAngle) + centerX,
              centerX - eLong * (float) Math.sin(edgeAngle), degreePaint2);
        }

        edgeAngle += lineAngle;
      }

      //画刻度线 代表上面的刻度板中 -- 的线描为白色
      degreePaint.setColor(Color.argb(255, 255, 255, 255));
      degreePaint.setStrokeWidth(dipToPx(1.5f));
      // The pointer angle runs opposite to the ticks: currentAngle 0 gives sweepAngle/2 + 90, the
      // left end (165 degrees for a 150 sweep), and a full sweep reaches 15 degrees on the right,
      // where the progress arc ends.
      float curAngle = (float) ((sweepAngle / 2 + 90 - currentAngle) / 180f * Math.PI);
      //实线起始坐标的起始点
      float b3 = diameter / 2 - outterLength / 2 - 10.0f;
      //实线起始坐标的终点
      float b4 = diameter / 2 + outterLength / 2 + 10.0f;

      canvas.drawLine(centerX + b3 * (float) Math.cos(curAngle), centerX - b3 * (float) Math.sin
              (curAngle), centerX + b4 * (float) Math.cos(curAngle), centerX - b4 * (float) Math
              .sin(curAngle),
          degreePaint);

      // Half-lengths of the short cross bars drawn perpendicular to the pointer at both of its
      // ends; the offset direction (sin, cos) is at right angles to the pointer's screen direction
      // (cos, -sin).
      float b5 = 5;

      float kb5 = 5;
      //箭头的x,y坐标
      float arrowX1 = centerX + b3 * (float) Math.cos(curAngle);
      float arrowY1 = centerX - b3 * (float) Math.sin(curAngle);
      canvas.drawLine(arrowX1 + b5 * (float) Math.sin(curAngle),
          arrowY1 + kb5 * (float) Math.cos(curAngle),
          arrowX1 - b5 * (float) Math.sin(curAngle),
          arrowY1 - kb5 * (float) Math.cos(curAngle),
          degreePaint);

      float arrowX2 = centerX + b4 * (float) Math.cos(curAngle);
      float arrowY2 = centerX - b4 * (float) Math.sin(curAngle);

      canvas.drawLine(arrowX2 + b5 * (float) Math.sin(curAngle),
          arrowY2 + kb5 * (float) Math.cos(curAngle),
          arrowX2 - b5 * (float) Math.sin(curAngle),
          arrowY2 - kb5 * (float) Math.cos(curAngle),
          degreePaint);
    }

    //画渐变圆
    sweepGradient = new SweepGradient(centerX, centerX, progressColors,
        new float[] { 0f, (360 - currentAngle) / 360, 1f });
    // 根据进度画圆弧
    Matrix matrix = new Matrix();
    // The gradient is rebuilt each frame. The stop at (360 - currentAngle)/360 keeps all but the
    // last currentAngle degrees transparent, and the rotation moves the gradient's origin to the
    // arc's end. Example: sweep 150 and currentAngle 60 rotate by -105, so color ramps from
    // transparent at -165 (arc start) to white at -105 (arc end).
    matrix.setRotate(-(sweepAngle / 2 + 90F - currentAngle), centerX, centerX);
    sweepGradient.setLocalMatrix(matrix);
    progressPaint2.setShader(sweepGradient);

    // Canvas angles run clockwise with y down, so -165 for a 150 sweep is the left end, and the
    // arc grows clockwise over the top by currentAngle degrees.
    canvas.drawArc(pgRect, -(sweepAngle / 2 + 90), currentAngle, false, progressPaint2);

    //画中间数字
    if (isNeedContent) {
      // Rounds to a whole number, so 23.6 shows as 24; while animating, curValues follows
      // currentAngle / k, so the figure counts along with the arc.
      String contentStr = String.format("%.0f", curValues);
      canvas.drawText(contentStr, centerX, centerY, vTextPaint);
    }
    //画单位
    if (isNeedUnit) {
      // The unit baseline sits 0.4 of the value text size below the centre, and the title below
      // sits one full text size above it.
      canvas.drawText(hintString, centerX, centerY + textSize * 0.4f, hintPaint);
    }
    //画速度标题
    if (isNeedTitle) {
      canvas.drawText(titleString, centerX, centerY - textSize, curSpeedPaint);
    }

    // Requests the next frame after each draw; because the animator listener only updates fields,
    // this continuous redraw is what shows the animation.
    invalidate();
  }

  /**
   * 标题文字的大小
   */
  private float curSpeedSize = dipToPx(13);

  /**
   * 设置当前最大值
   */
  public void setMaxValues(float maxValues) {
    this.maxValues = maxValues;
    // Degrees per unit: a 150-degree sweep with maximum 60 gives 2.5. The shown angle is not
    // remapped, so setCurrentValues must follow for the arc to use the new scale.
    k = sweepAngle / maxValues;
  }

  /**
   * 设置当前值
   **/
  public void setCurrentValues(float currentValues) {
    // Out-of-range values are clamped: with maximum 60, 75 becomes 60 and -3 becomes 0.
    if (currentValues > maxValues) {
      currentValues = maxValues;
    }
    if (currentValues < 0f) {
      currentValues = 0f;
    }
    this.curValues = currentValues;

    // The animation starts from the angle now shown, so a call during a running animation
    // continues from where it stopped. Example: k 2.5 and value 24 animate to 60 degrees over
    // aniSpeed milliseconds.
    lastAngle = currentAngle;
    setAnimation(lastAngle, curValues * k, aniSpeed);
  }

  /**
   * 设置背景圆弧的宽度
   */
  public void setBgArcWidth(int bgArcWidth) {
    this.bgArcWidth = bgArcWidth;
  }

  /**
   * 设置进度的宽度
   */
  public void setProgressWidth(int progressWidth) {
    this.progressWidth = progressWidth;
  }

  /**
   * 设置字体的大小
   *
   * @param textSize
   */
  public void setTextSize(int textSize) {
    // Takes pixels, unlike the dp-based defaults; textSize also sets how far the unit and title
    // lines sit from the centre in onDraw.
    this.textSize = textSize;
    vTextPaint.setTextSize(textSize);
  }

  public void setHintSize(int hintSize) {
    this.hintSize = hintSize;
    hintPaint.setTextSize(hintSize);
  }

  /**
   * 设置单位
   */
  public void setUnit(String unit) {
    this.hintString = unit;
    invalidate();
  }

  /**
   * 中间刻度背景直径
   */
  public void setDiameter(int length) {
    // onMeasure and the dial radii read diameter; the arc rect and the centre follow it here as
    // in initView, and the view is measured again.
    diameter = dipToPx(length);
    // length is in dp; only right and bottom move, so left and top keep the inset from initView.
    pgRect.right = pgRect.bottom = (diameter + (outterLength / 2)) - 1;
    centerX = centerY = (pgRect.right + pgRect.left) / 2;
    requestLayout();
  }

  /**
   * 设置标题
   */
  private void setTitle(String titleString) {
    this.titleString = titleString;
  }

  /**
   * 是否需要表盘标题
   */
  private void setIsNeedTitle(boolean isNeedTitle) {
    this.isNeedTitle = isNeedTitle;
  }

  /**
   * 是否需要单位
   */
  private void setIsNeedUnit(boolean isNeedUnit) {
    this.isNeedUnit = isNeedUnit;
  }

  /**
   * 是否需要表盘
   */
  private void setIsNeedDial(boolean isNeedDial) {
    this.isNeedDial = isNeedDial;
  }

  /**
   * 带动画的进度条
   */
  private void setAnimation(float last, float current, int length) {
    // Cancelling the previous animator stops its listener from overwriting currentAngle once the
    // new one runs.
    if (progressAnimator != null) {
      progressAnimator.cancel();
    }
    progressAnimator = ValueAnimator.ofFloat(last, current);
    progressAnimator.setDuration(length);
    progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        currentAngle = (float) animation.getAnimatedValue();
        // Keeps the number in step with the arc: at k 2.5, an angle of 30 shows 12.
        curValues = currentAngle / k;
      }
    });
    progressAnimator.start();
  }

  //dip 转换成px
  private int dipToPx(float dip) {
    float density = getContext().getResources().getDisplayMetrics().density;
    // Rounds half away from zero: 2 dp at density 2.75 is 5.5, giving 6. Field initializers call
    // this, and it works there because super() has already set the context.
    return (int) (dip * density + (dip >= 0 ? 0.5f : -0.5f));
  }

  //获取屏幕的宽度
  private int getScreenWidth() {
    WindowManager windowManager =
        (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(outMetrics);
    // Full display width in pixels, independent of the size of the view's parent.
    return outMetrics.widthPixels;
  }

}
