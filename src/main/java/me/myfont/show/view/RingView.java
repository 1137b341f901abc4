/*
 * Draws a circular progress ring: a filled circle, a full translucent track, and on top an arc
 * whose sweep is progress / maxProgress of a full turn starting at twelve o'clock. Colors are
 * stored as hex strings and parsed on every draw, so a malformed string fails inside onDraw rather
 * than in its setter. Only the two progress setters request a redraw; the other setters take
 * effect at the next draw.
 */
package me.myfont.show.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import me.myfont.show.util.DensityUtil2;

public class RingView extends View {
	// 进度条最大进度
	private double maxProgress = 100.f;
	// 当前进度
	private double progress = 0.f;
	// 圆环宽度
	private int strokeWidth = 18;// 边框宽度
	// 指定进度环的两边间距
	private int ringSpacing = 2;// 线条与线条之间的间距
	
	private String trackColor = "#66fd777e";
	private String circleColor = "#ffffff";
	private String progressColor = "#fd777e";
	
	private final RectF arcBounds;
	/**
	 * One paint draws both the track and the progress arc, and its color is switched between the
	 * two drawArc calls, so onDraw resets it to the track color first on every pass.
	 */
	private final Paint trackPaint;
	private final Paint circlePaint;
	
	public RingView(Context context) {
		super(context);
		// This replaces the 18 set in the field initializer, so the ring starts 4 dp wide in
		// pixels, while setCircleLineStrokeWidth takes raw pixels.
		strokeWidth = DensityUtil2.dpToPx(context, 4);// 这里默认为4
		/** 固定参数 **/
		arcBounds = new RectF();
		// 画笔参数
		trackPaint = new Paint();
		circlePaint = new Paint();
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = DensityUtil2.dpToPx(context, 4);// 这里默认为4
		/** 固定参数 **/
		arcBounds = new RectF();
		// 画笔参数
		trackPaint = new Paint();
		circlePaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 获得View的大小
		int width = getWidth();
		int height = getHeight();
		// 设置画笔的行为
		trackPaint.setAntiAlias(true);
		circlePaint.setAntiAlias(true);
		// 设置画笔的颜色
		trackPaint.setColor(Color.parseColor(trackColor));
		circlePaint.setColor(Color.parseColor(circleColor));
		// 去掉整张bitmap渲染时的黑色背景
		canvas.drawColor(Color.TRANSPARENT);
		// 设置画笔的Stroke的宽度
		trackPaint.setStrokeWidth(strokeWidth);
		// 设置在View上画弧形的属性
		trackPaint.setStyle(Paint.Style.STROKE);
		// 画弧形要指定矩形区域
		arcBounds.left = strokeWidth / 2;// 调整圆心的位置
		// Insetting by half the stroke keeps the stroke inside the view, e.g. a 12-pixel stroke in
		// a 120-pixel view gives bounds from 6 to 114; an odd stroke is halved by integer
		// division.
		arcBounds.top = strokeWidth / 2;// 调整圆心的位置
		arcBounds.right = width - strokeWidth / 2;
		arcBounds.bottom = height -strokeWidth / 2;
		// 画白色圆
		canvas.drawCircle(width/2, width/2, width/2, circlePaint);
		// 开始从中画圆
		canvas.drawArc(arcBounds, -90, 360, false, trackPaint);
		// 画出进度条
		trackPaint.setColor(Color.parseColor(progressColor));
		// For example, progress 25 of 100 gives 0.25 * 360 = 90 degrees, drawn clockwise from the
		// top to three o'clock.
		canvas.drawArc(arcBounds, -90, 360.0F * (float) (progress / maxProgress), false, trackPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureSize(widthMeasureSpec, true);
		int height = measureSize(heightMeasureSpec, false);
		setMeasuredDimension(width, height); // 记录自身大小
	}

	private int measureSize(int measureSpec, boolean isWidth) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec); // 获取计量类型
		int specSize = MeasureSpec.getSize(measureSpec); // 获取大小
		int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom(); // 获取当前View填充的大小
		// Under EXACTLY the parent's size is used; otherwise the size is padding plus
		// getSuggestedMinimumHeight (for both axes), capped by the spec size under AT_MOST. With
		// wrap_content, no padding and no minimum, the result is 0.
		if (specMode == MeasureSpec.EXACTLY) { // 如果是固定值，直接就设置成该值，如：300dp
			result = specSize;
		} else { // 使用填充大小加上建议的最小高度
			result = padding + getSuggestedMinimumHeight();
			if (specMode == MeasureSpec.AT_MOST) { // 期望大小最大值，我们采用子类大小和父布局之间较小的那个值，防止超出父布局边界
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
	
	/**
	 * 可设置圆环线条的大小
	 * @param strokeWidth
	 */
	public void setCircleLineStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
	
	/**
	 * 获取最大进度值
	 * @return
	 */
	public double getMaxProgress() {
		return maxProgress;
	}
	
	/**
	 * 设置最大进度值
	 * @param maxProgress
	 */
	public void setMaxProgress(double maxProgress) {
		this.maxProgress = maxProgress;
	}
	
	/**
	 * 设置轨道的颜色
	 * @param color
	 */
	public void setColor(String color) {
		this.trackColor = color;
	}
	
	/**
	 * 设置进度条颜色
	 * @param color
	 */
	public void setColorLine(String color) {
		this.progressColor = color;
	}
		
	/**
	 * 设置当下进度
	 * @param progress
	 * attention here : just suitable for UI-Thread
	 */
	public void setProgress(double progress) {
		this.progress = progress;
		
		// invalidate must be called on the UI thread; setProgressNotInUiThread uses
		// postInvalidate, which can be called from any thread.
		invalidate();
	}

	/**
	 * 获得当前进度
	 * @return
	 */
	public double getProgress() {
		return this.progress;
	}
	
	/**
	 * sub thread set progress
	 * @param progress
	 */
	public void setProgressNotInUiThread(double progress) {
		this.progress = progress;
		postInvalidate();
	}

}
