/*
 * Stand-in for the fortysevendeg SwipeListView library (not available here).
 * A ListView whose row clicks and dismissals reach a BaseSwipeListViewListener. The swipe
 * settings are kept; there is no horizontal swipe gesture.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class SwipeListView extends ListView {

	private int swipeMode;
	private int swipeActionLeft;
	private float offsetLeft;
	private long animationTime;
	private boolean swipeOpenOnLongPress;
	private BaseSwipeListViewListener swipeListener;

	public SwipeListView(Context context) {
		super(context);
		init();
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A row click is a click on its front view.
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int row = position - getHeaderViewsCount();
				if (swipeListener != null && row >= 0) {
					swipeListener.onClickFrontView(row);
				}
			}
		});
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.swipeListener = listener;
	}

	/** Puts the row at this position back in its closed place. */
	public void closeAnimate(int position) {
		View child = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (child != null) {
			child.setTranslationX(0);
		}
	}

	/** Removes the row: the listener's onDismiss gets this position. */
	public void dismiss(int position) {
		if (swipeListener != null) {
			swipeListener.onDismiss(new int[] { position });
		}
	}
}
