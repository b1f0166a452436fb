/*
 * Draws one circle per page of a ViewFlow in the inactive paint, then one circle in the active
 * paint whose position follows the flow's scroll. setViewFlow takes the flow's current width and
 * scroll. onScrolled updates the scroll and width and redraws, while onSwitched only redraws.
 * onMeasure sizes the row from the page count and the radii unless the parent fixes the size.
 * Colours, styles and sizes come from the CircleFlowIndicator XML attributes, read once at
 * construction.
 */
package com.zaldetro.childrenstories.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaldetro.childrenstories.R;

/**
 * A row of circles, one per page of the ViewFlow: the current page's circle in the active
 * style, the others in the inactive style.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	/**
	 * These are the values of the activeType and inactiveType attributes; setupPaint gives any
	 * value other than STYLE_STROKE a filled paint.
	 */
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float mRadius;
	private float mActiveRadius;
	private float mCircleSeparation;
	private boolean mCentered;
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow mViewFlow;
	private int mCurrentScroll = 0;
	private int mFlowWidth = 0;

	public CircleFlowIndicator(Context context) {
		super(context);
		init(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);
		int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
		int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		mActiveRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, mRadius);
		// The default separation is three radii: with the 4 dp radius at density 2 (8 px), it is
		// 24 px.
		mCircleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation,
				2 * mRadius + mRadius);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		a.recycle();
		setupPaint(mPaintActive, activeColor, activeType);
		setupPaint(mPaintInactive, inactiveColor, inactiveType);
	}

	private void setupPaint(Paint paint, int color, int type) {
		paint.setColor(color);
		paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
		paint.setStrokeWidth(1);
	}

	private int getCount() {
		return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		// Width and scroll are read here so that a draw before the first scroll callback still
		// places the active circle.
		mFlowWidth = view == null ? 0 : view.getWidth();
		mCurrentScroll = view == null ? 0 : view.getScrollX();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		mCurrentScroll = h;
		if (mViewFlow != null) {
			mFlowWidth = mViewFlow.getWidth();
		}
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// The step between circle centres is the separation plus the active radius, for example 24
		// + 8 = 32 px.
		float circleSeparation = mCircleSeparation + mActiveRadius;
		float left = getPaddingLeft();
		if (mCentered) {
			// This shifts the row so that count steps sit centred in the content width: width 200
			// with 3 pages of 32 px gives 100 - 48 = 52.
			left += (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
					- (count * circleSeparation) / 2f;
		}
		// The centre line leaves room for the larger radius below the top padding, so neither
		// circle is clipped.
		float cy = getPaddingTop() + Math.max(mRadius, mActiveRadius);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + mRadius + i * circleSeparation, cy, mRadius, mPaintInactive);
		}
		float position;
		// Scroll divided by width gives a fractional page, so the active circle slides between
		// positions: scroll 480 on a 320-wide flow puts it 1.5 steps along.
		if (mFlowWidth > 0) {
			position = (float) mCurrentScroll / mFlowWidth;
		} else {
			// This branch is reached only before a width is known. Count is above zero only with a
			// flow, so mViewFlow is non-null here, and a negative selection is clamped to the
			// first circle.
			position = Math.max(0, mViewFlow.getSelectedItemPosition());
		}
		canvas.drawCircle(left + mRadius + position * circleSeparation, cy, mActiveRadius, mPaintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			return size;
		}
		int count = getCount();
		float circleSeparation = mCircleSeparation + mActiveRadius;
		// The width is padding plus one inactive diameter plus (count - 1) steps, plus 1 to make
		// up for the truncating cast; AT_MOST caps it at the offered size.
		int result = (int) (getPaddingLeft() + getPaddingRight() + 2 * mRadius
				+ (count > 0 ? (count - 1) * circleSeparation : 0) + 1);
		if (mode == MeasureSpec.AT_MOST) {
			result = Math.min(result, size);
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			return size;
		}
		// The height is twice the larger radius plus vertical padding, plus 1 for the truncating
		// cast.
		int result = (int) (2 * Math.max(mRadius, mActiveRadius) + getPaddingTop() + getPaddingBottom() + 1);
		if (mode == MeasureSpec.AT_MOST) {
			result = Math.min(result, size);
		}
		return result;
	}
}
