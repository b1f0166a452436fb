/*
 * Stand-in for the fortysevendeg SwipeListView library (not available here).
 * The listener of a SwipeListView; override what is needed.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	/** Rows removed, highest position first. */
	public void onDismiss(int[] reverseSortedPositions) {
	}

	/** A row (its front view) was clicked. */
	public void onClickFrontView(int position) {
	}
}
