/*
 * Custom view that draws progress as a circle sized to the smaller of its padded width and height,
 * centred along the longer side. Its settings come from the CircleProgressBar styleable
 * attributes, with density-scaled defaults (4dp stroke, 2dp gap) and a colour resource that has a
 * fixed fallback. setProgress and setMax clamp their values and trigger a redraw from any thread;
 * Async's progress updates call setProgress.
 */
package com.zaldetro.childrenstories.down;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaldetro.childrenstories.R;

/**
 * A round download progress: the share done is drawn as an arc from the top, clockwise. With
 * fill set, the done share is a filled sector inside a thin full ring, Inside_Interval away from
 * it.
 */
public class CircleProgress extends View {

	private static final int DEFAULT_MAX = 100;
	private static final int FALLBACK_COLOR = Color.rgb(0x3f, 0xa9, 0xf5);

	/**
	 * After construction and after every setMax, max stays positive, so the sweep division in
	 * onDraw never divides by zero.
	 */
	private int max = DEFAULT_MAX;
	private int progress = 0;
	private boolean fill = false;
	private float paintWidth;
	private int paintColor;
	private float insideInterval;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Defaults are in pixels: on a density-2 screen, 4 * 2 gives an 8 px stroke and 2 * 2
		// gives a 4 px gap.
		float density = context.getResources().getDisplayMetrics().density;
		paintWidth = 4 * density;
		insideInterval = 2 * density;
		paintColor = defaultColor(context);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
			try {
				max = a.getInt(R.styleable.CircleProgressBar_max, DEFAULT_MAX);
				fill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);
				paintWidth = readSize(a, R.styleable.CircleProgressBar_Paint_Width, paintWidth);
				paintColor = a.getColor(R.styleable.CircleProgressBar_Paint_Color, paintColor);
				insideInterval = readSize(a, R.styleable.CircleProgressBar_Inside_Interval, insideInterval);
			} catch (RuntimeException e) {
				// a badly typed attribute keeps the defaults read so far
			} finally {
				a.recycle();
			}
		}
		// A zero or negative max from XML falls back to 100.
		if (max <= 0)
			max = DEFAULT_MAX;
	}

	private static int defaultColor(Context context) {
		try {
			// A missing colour resource yields the fixed fallback colour instead of throwing.
			return context.getResources().getColor(R.color.CircleProgressPaint);
		} catch (Resources.NotFoundException e) {
			return FALLBACK_COLOR;
		}
	}

	/**
	 * A size given as a dimension or as a plain number of pixels.
	 */
	private static float readSize(TypedArray a, int index, float def) {
		TypedValue v = a.peekValue(index);
		if (v == null)
			return def;
		if (v.type == TypedValue.TYPE_DIMENSION)
			return a.getDimension(index, def);
		// A plain integer is taken as raw pixels with no density scaling: "6" gives 6 px, while
		// "6dp" on a density-2 screen gives 12 px.
		if (v.type >= TypedValue.TYPE_FIRST_INT && v.type <= TypedValue.TYPE_LAST_INT)
			return v.data;
		if (v.type == TypedValue.TYPE_FLOAT)
			return v.getFloat();
		// Strings, colours and any other value types keep the default.
		return def;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		// Non-positive values are ignored, and the current max stays in place.
		if (max <= 0)
			return;
		this.max = max;
		// Shrinking max also pulls progress down, so the sweep never exceeds 360 degrees.
		if (progress > max)
			progress = max;
		refresh();
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Clamped to 0..max.
	 */
	public void setProgress(int progress) {
		if (progress < 0)
			progress = 0;
		if (progress > max)
			progress = max;
		this.progress = progress;
		refresh();
	}

	private void refresh() {
		// invalidate may only be called on the UI thread; postInvalidate queues the redraw from
		// any other thread.
		if (Looper.myLooper() == Looper.getMainLooper())
			invalidate();
		else
			postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(w, h);
		if (size <= 0)
			return;
		// Centres the square: with w 200 and h 100, size is 100 and left is shifted 50 px in from
		// the left padding.
		float left = getPaddingLeft() + (w - size) / 2f;
		float top = getPaddingTop() + (h - size) / 2f;
		// For example, progress 25 of max 100 gives a 90-degree sweep from 12 o'clock to 3
		// o'clock, because the arc starts at -90.
		float sweep = 360f * progress / max;
		// A stroke is centred on its path, so the oval is inset by half the stroke width to keep
		// the line inside the view.
		float half = paintWidth / 2f;

		paint.setColor(paintColor);
		if (fill) {
			// thin full ring, then the done share as a sector inside it
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(paintWidth);
			oval.set(left + half, top + half, left + size - half, top + size - half);
			canvas.drawArc(oval, 0, 360, false, paint);

			float inset = paintWidth + insideInterval;
			// Skipped when the ring and gap leave no room; for example, size 20 with width 8 and
			// interval 4 gives an inset of 12, and 20 - 24 is negative.
			if (size - 2 * inset > 0) {
				paint.setStyle(Paint.Style.FILL);
				oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
				// useCenter true joins the arc ends to the centre, which turns the arc into a
				// filled pie slice.
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(paintWidth);
			oval.set(left + half, top + half, left + size - half, top + size - half);
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}

}
