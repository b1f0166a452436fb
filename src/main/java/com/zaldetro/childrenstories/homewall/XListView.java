package com.zaldetro.childrenstories.homewall;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldetro.childrenstories.R;

/**
 * A ListView with a pull-down header that asks for a refresh and a footer ("查看更多") that asks
 * for more rows, by a click or by pulling up at the bottom of the list.
 */
public class XListView extends ListView {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** Finger movement is divided by this to get the header/footer growth. */
	private static final float OFFSET_RATIO = 1.8f;
	/** Pull-up distance (dp) past which releasing loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** Header height (dp) used when the layout gives none. */
	private static final int DEFAULT_HEADER_HEIGHT = 60;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private View mHeaderInner;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderViewHeight;
	private int mHeaderState = -1;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private View mFooterInner;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterAdded = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderInner = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		mHeaderView.addView(mHeaderInner, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderInner.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderInner.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderInner.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderInner.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderInner.findViewById(R.id.xlistview_header_time);
		setHeaderState(STATE_NORMAL);
		addHeaderView(mHeaderView);

		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterInner = inflater.inflate(R.layout.xlistview_footer, mFooterView, false);
		mFooterView.addView(mFooterInner, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterContent = mFooterInner.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterInner.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterInner.findViewById(R.id.xlistview_footer_hint_textview);
		View.OnClickListener footerClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		};
		mFooterView.setOnClickListener(footerClick);
		mFooterInner.setOnClickListener(footerClick);
		if (mFooterContent != null) {
			mFooterContent.setOnClickListener(footerClick);
		}
		showFooter(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, before the first adapter, after any header the caller added
		if (!mIsFooterAdded) {
			mIsFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
		showFooter(enable);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			if (mHeaderTime != null) {
				mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
			}
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || mListViewListener == null) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		mListViewListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (mEnablePullLoad && !mPullLoading && isAtBottom()
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				updateFooterMargin(-deltaY / OFFSET_RATIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && mListViewListener != null
					&& getHeaderVisibleHeight() > getHeaderHeight()) {
				mPullRefreshing = true;
				setHeaderState(STATE_LOADING);
				mListViewListener.onRefresh();
			}
			resetHeaderHeight();
			if (getFooterBottomMargin() > dp(PULL_LOAD_MORE_DELTA)) {
				startLoadMore();
			}
			setFooterMargin(0);
			if (!mPullLoading && mEnablePullLoad) {
				setFooterState(STATE_NORMAL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtBottom() {
		return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	// ---- header ----

	private int getHeaderHeight() {
		if (mHeaderViewHeight <= 0) {
			View v = mHeaderContent != null ? mHeaderContent : mHeaderInner;
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp != null && lp.height > 0) {
				mHeaderViewHeight = lp.height;
			} else {
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mHeaderViewHeight = v.getMeasuredHeight();
			}
			if (mHeaderViewHeight <= 0) {
				mHeaderViewHeight = dp(DEFAULT_HEADER_HEIGHT);
			}
		}
		return mHeaderViewHeight;
	}

	private int getHeaderVisibleHeight() {
		return mHeaderInner.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderInner.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderInner.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + delta));
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > getHeaderHeight() ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		if (mPullRefreshing) {
			setHeaderVisibleHeight(getHeaderHeight());
		} else {
			setHeaderVisibleHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		mHeaderState = state;
		if (state == STATE_LOADING) {
			setVisible(mHeaderArrow, View.INVISIBLE);
			setVisible(mHeaderProgress, View.VISIBLE);
			setHint(mHeaderHint, R.string.xlistview_header_hint_loading);
		} else {
			setVisible(mHeaderArrow, View.VISIBLE);
			setVisible(mHeaderProgress, View.INVISIBLE);
			if (mHeaderArrow != null) {
				mHeaderArrow.setRotation(state == STATE_READY ? 180f : 0f);
			}
			setHint(mHeaderHint, state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	// ---- footer ----

	private void showFooter(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		mFooterInner.setVisibility(visibility);
		if (mFooterContent != null) {
			mFooterContent.setVisibility(visibility);
		}
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterInner.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterInner.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterInner.setLayoutParams(lp);
	}

	private void updateFooterMargin(float delta) {
		setFooterMargin((int) (getFooterBottomMargin() + delta));
		setFooterState(getFooterBottomMargin() > dp(PULL_LOAD_MORE_DELTA) ? STATE_READY : STATE_NORMAL);
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			setVisible(mFooterHint, View.INVISIBLE);
			setVisible(mFooterProgress, View.VISIBLE);
		} else {
			setVisible(mFooterProgress, View.INVISIBLE);
			setVisible(mFooterHint, View.VISIBLE);
			setHint(mFooterHint, state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private static void setVisible(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	private static void setHint(TextView view, int resId) {
		if (view != null) {
			view.setText(resId);
		}
	}
}
