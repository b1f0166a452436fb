/*
 * Shows the adapter's pages as children laid side by side, each one view-width wide, and moves
 * between them by changing the scroll offset. A swipe drags the offset directly. On release,
 * snapToPage picks a neighbouring page from the fling speed or the drag distance and starts a
 * Scroller animation, which computeScroll advances frame by frame. A main-looper Runnable can
 * advance one page per time span. bindPages rebuilds all children on each adapter change, and
 * mCurrent is the index that layout, touch, selection and notifySwitched all share.
 */
package com.zaldetro.childrenstories.widget;

import java.util.ArrayList;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.zaldetro.childrenstories.R;

/**
 * Shows one page of its adapter at a time, full width, and moves between the pages by a
 * horizontal swipe or by a timer. All pages are kept as children, laid out side by side; the
 * view scrolls to the current one. Positions are taken modulo the adapter's count.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling threshold in pixels per second, since onTouchEvent computes velocity with units of
	 * 1000; a faster release moves one page whatever the drag distance.
	 */
	private static final int SNAP_VELOCITY = 600;
	/**
	 * Length in milliseconds of the animated settle that snapToPage starts.
	 */
	private static final int SNAP_DURATION = 400;

	/**
	 * Told of each page change with the child at the new index, which is null when no such child
	 * exists, and with that index.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private DataSetObserver mDataSetObserver;
	/**
	 * Any value above zero makes snapToPage wrap past either end instead of stopping at the first
	 * or last page.
	 */
	private int mSideBuffer = 0;
	/**
	 * Index of the current page, used as adapter position, as child index and, times the width, as
	 * scroll offset.
	 */
	private int mCurrent = 0;
	private long mTimeSpan = 3000;
	private boolean mAutoFlow = false;
	private FlowIndicator mIndicator;
	private ViewSwitchListener mViewSwitchListener;

	/**
	 * Runs the settle animation; onLayout and the touch code check isFinished so they do not fight
	 * a running animation.
	 */
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	/**
	 * mLastMotionX is the x of the last handled event, so each move scrolls by the change since
	 * then; mDownX is the x at touch down, for the slop and half-width tests.
	 */
	private float mLastMotionX;
	private float mDownX;
	/**
	 * Set once a move passes the touch slop and cleared when the gesture ends; while set, auto
	 * flow skips its advance and onLayout leaves the scroll alone.
	 */
	private boolean mDragging = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself after each run, so it repeats every mTimeSpan; checking mAutoFlow first stops
	 * a run that was queued before stopAutoFlowTimer.
	 */
	private final Runnable mAutoFlowRunnable = new Runnable() {
		public void run() {
			if (!mAutoFlow) {
				return;
			}
			int count = getViewsCount();
			if (count > 1 && !mDragging) {
				// Wraps to 0 itself, so with three pages it goes 0, 1, 2, 0 even when the flow is
				// not circular and snapToPage would clamp.
				snapToPage(mCurrent + 1 >= count ? 0 : mCurrent + 1, true);
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 0);
		a.recycle();
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		// Distance in pixels a finger must travel before a touch counts as a drag, scaled for the
		// screen density.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing first keeps repeated starts from queuing a second runnable that would double
		// the pace.
		mHandler.removeCallbacks(mAutoFlowRunnable);
		mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
	}

	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		mHandler.removeCallbacks(mAutoFlowRunnable);
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		if (mIndicator != null) {
			mIndicator.setViewFlow(this);
		}
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	public int getViewsCount() {
		// A null adapter counts as zero pages, which the touch and snap paths treat as nothing to
		// do.
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public int getSelectedItemPosition() {
		return getViewsCount() > 0 ? mCurrent : INVALID_POSITION;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Detaches the observer from the previous adapter so its changes no longer rebuild this
		// view.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		// Clearing here keeps the old adapter's views from reaching the new adapter as convert
		// views in bindPages.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			// One observer is made lazily and reused across adapters; change and invalidation both
			// rebuild every page.
			if (mDataSetObserver == null) {
				mDataSetObserver = new DataSetObserver() {
					@Override
					public void onChanged() {
						bindPages();
					}

					@Override
					public void onInvalidated() {
						bindPages();
					}
				};
			}
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		bindPages();
		if (getViewsCount() > 0) {
			notifySwitched();
		}
	}

	@Override
	public View getSelectedView() {
		int count = getViewsCount();
		if (count == 0 || mCurrent >= getChildCount()) {
			return null;
		}
		return getChildAt(mCurrent);
	}

	@Override
	public void setSelection(int position) {
		int count = getViewsCount();
		if (count == 0) {
			// kept until the adapter has pages
			mCurrent = position;
			return;
		}
		// Stops a running settle so it does not carry on after the jump; e.g. position -1 with 4
		// pages gives mCurrent 3 and scrollX 3 × width.
		mScroller.forceFinished(true);
		mCurrent = mod(position, count);
		scrollTo(mCurrent * getWidth(), 0);
		notifySwitched();
		invalidate();
	}

	/** (Re)creates the page views from the adapter, reusing the old ones as convert views. */
	private void bindPages() {
		// Old children are collected before removal so position i gets the view formerly at child
		// i as its convert view; with 5 old and 3 new, the last two are dropped.
		ArrayList<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = getViewsCount();
		for (int i = 0; i < count; i++) {
			View convertView = i < old.size() ? old.get(i) : null;
			View child = mAdapter.getView(i, convertView, this);
			if (child == null) {
				continue;
			}
			// A view still held by another parent is detached first, as adding a view that has a
			// parent throws.
			if (child.getParent() != null && child.getParent() != this) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// Adding with layout requests suppressed avoids one layout pass per child; a single
			// requestLayout follows the loop.
			addViewInLayout(child, -1, lp, true);
		}
		if (count > 0) {
			// Folds a selection stored while there were no pages, or one past a shrunk count, into
			// range: 7 with 5 pages becomes 2.
			mCurrent = mod(mCurrent, count);
		}
		requestLayout();
		invalidate();
	}

	private static int mod(int position, int count) {
		// Java's % keeps the dividend's sign, hence the second pass: mod(-1, 4) = (-1 + 4) % 4 =
		// 3, mod(6, 4) = (2 + 4) % 4 = 2; count must not be zero.
		return ((position % count) + count) % count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child heights follow their own layout height; widths are forced to this view's width
			// so each page fills one screen.
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
			int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
					? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			child.measure(childWidthSpec, childHeightSpec);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			width = maxWidth;
		}
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			height = maxHeight;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, maxHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children go left to right one width apart: at width 480, child 2 spans 960 to 1440.
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + width, child.getMeasuredHeight());
			left += width;
		}
		// Realigns to the current page after a size change, but only when no animation or drag
		// owns the scroll position.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurrent * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getViewsCount() == 0) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDownX = ev.getX();
			// A touch landing during a settle is intercepted at once, so the user can catch the
			// page mid-scroll.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return mDragging;
	}

	private void startDrag(float x) {
		mDragging = true;
		// Restarting from the current x keeps the slop distance out of the first scroll step; the
		// parent is asked not to intercept so it does not take the swipe.
		mLastMotionX = x;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int count = getViewsCount();
		if (count == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mDownX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				startDrag(x);
			}
			if (mDragging) {
				// A finger moving left gives positive dx, toward later pages; the target is
				// clamped, e.g. 3 pages at width 480 allow 0 to 960, even when circular.
				int dx = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int max = (count - 1) * getWidth();
				int target = Math.max(0, Math.min(max, getScrollX() + dx));
				scrollTo(target, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				int width = getWidth();
				int next;
				// Speed is tested before distance; a slow 300 px leftward drag at width 480
				// exceeds 240 and goes to the next page.
				if (velocityX > SNAP_VELOCITY) {
					next = mCurrent - 1;
				} else if (velocityX < -SNAP_VELOCITY) {
					next = mCurrent + 1;
				} else if (mDownX - x > width / 2) {
					next = mCurrent + 1;
				} else if (x - mDownX > width / 2) {
					next = mCurrent - 1;
				} else {
					next = mCurrent;
				}
				snapToPage(next, true);
			} else {
				// A tap without a drag still settles on the current page, undoing any partial
				// offset.
				snapToPage(mCurrent, true);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToPage(mCurrent, true);
			endDrag();
			break;
		}
		return true;
	}

	private void endDrag() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** Moves to the page; past either end it wraps round when the flow is circular. */
	private void snapToPage(int page, boolean animate) {
		int count = getViewsCount();
		if (count == 0) {
			return;
		}
		// Out of range pages wrap when circular, e.g. -1 with 5 pages becomes 4, and otherwise
		// clamp to 0 or 4.
		boolean circular = mSideBuffer > 0;
		if (page < 0) {
			page = circular ? count - 1 : 0;
		} else if (page >= count) {
			page = circular ? 0 : count - 1;
		}
		// Taken before mCurrent is overwritten, so listeners hear only of real page changes.
		boolean changed = page != mCurrent;
		mCurrent = page;
		// Measured from the live scroll position, so a release mid-drag animates only the rest:
		// scrollX 300 to page 1 at width 480 gives dx 180.
		int dx = page * getWidth() - getScrollX();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (animate && dx != 0) {
			mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
		} else {
			scrollTo(page * getWidth(), 0);
		}
		invalidate();
		if (changed) {
			notifySwitched();
		}
	}

	@Override
	public void computeScroll() {
		// True while the animation runs; each frame scrolls to the interpolated x and asks for
		// another draw until it ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		// Receives every scroll change, drag steps and animation frames alike.
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	private void notifySwitched() {
		View view = getSelectedView();
		if (mIndicator != null) {
			mIndicator.onSwitched(view, mCurrent);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(view, mCurrent);
		}
	}
}
