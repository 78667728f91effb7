/*
 * Adds a collapsible header and a load-more footer to ListView. onTouchEvent grows the header
 * while the list is at its top, and on release either starts a refresh or collapses it. The footer
 * is triggered by a tap or by an idle scroll that ends on the last position. mPullRefreshing and
 * mPullLoading stay true until the caller calls stopRefresh, stopLoadMore or setNoData, and they
 * block a second request meanwhile.
 */
package com.bm.xiaoyuan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.xiaoyuan.R;

/**
 * ListView with pull-to-refresh (its own header, vw_header) and load-more (footer vw_footer).
 * Pulling the header down past its height and letting go calls onRefresh; a tap on the footer,
 * or stopping a scroll at the last row when auto load is on, calls onLoadMore.
 */
public class XListView extends ListView {
	/**
	 * The pull distance is divided by this value, so a 90-pixel finger move grows the header by
	 * 50.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no previous Y is known. onTouchEvent fills it from the first event it sees.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;
	private OnListViewScrollListener mScrollListener;

	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintText;
	private TextView mHeaderTimeText;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	// the pull took this gesture: the list must not see it as a tap
	private boolean mPulled;

	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintText;
	private boolean mEnablePullLoad;
	private boolean mEnableAutoLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with the list as parent, without attaching, gives the header its XML layout
		// params, which the next lines read.
		View header = inflater.inflate(R.layout.vw_header, this, false);
		mHeaderContent = header.findViewById(R.id.header_content);
		mHeaderArrow = (ImageView) header.findViewById(R.id.header_arrow);
		mHeaderProgressBar = (ProgressBar) header.findViewById(R.id.header_progressbar);
		mHeaderHintText = (TextView) header.findViewById(R.id.header_hint_text);
		mHeaderTimeText = (TextView) header.findViewById(R.id.header_hint_time);
		// The full header height is read from the XML before setHeaderHeight collapses it. It is
		// the threshold for starting a refresh.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		// The false argument keeps the header from being selectable as a list item.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.vw_footer, this, false);
		mFooterProgressBar = (ProgressBar) footer.findViewById(R.id.footer_progressbar);
		mFooterHintText = (TextView) footer.findViewById(R.id.footer_hint_text);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer stays empty until setPullLoadEnable(true).
		setPullLoadEnable(false);

		// The list's own scroll listener is set through super. A later call to setOnScrollListener
		// would replace it and end auto load.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad
						&& getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterHintText.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Enabling or disabling resets the footer text, including after setNoData.
		mFooterHintText.setText("查看更多");
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setRefreshTime(String time) {
		mHeaderTimeText.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setListener(OnListViewScrollListener listener) {
		mScrollListener = listener;
	}

	public boolean isRefreshing() {
		return mPullRefreshing;
	}

	public boolean isLodingMore() {
		return mPullLoading;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		// Collapses the header. This must be called after onRefresh is handled, or the header
		// stays open and further pulls are ignored.
		setHeaderHeight(0);
		mHeaderHintText.setText("下拉刷新");
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.INVISIBLE);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterHintText.setText("查看更多");
	}

	/** The last load brought nothing: says so in the footer and loads no more. */
	public void setNoData() {
		mPullLoading = false;
		// Clearing mEnablePullLoad makes startLoadMore ignore taps and auto load until
		// setPullLoadEnable(true).
		mEnablePullLoad = false;
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterHintText.setVisibility(View.VISIBLE);
		mFooterHintText.setText("没有更多数据了");
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderHintText.setText("正在刷新...");
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A load that is already in progress blocks duplicate requests from quick taps or repeated
		// idle scrolls.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterHintText.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights from pushing up are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used, so the list's own movement does not distort the
			// delta.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mScrollListener != null) {
				mScrollListener.scrolling(deltaY);
			}
			int visible = mHeaderContent.getLayoutParams().height;
			// Pulling works only with the first position showing. It continues while the header is
			// open, even if the finger now moves up, so pushing up shrinks the header first.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				// From a closed header, an 18-pixel move down gives 0 + 18 / 1.8 = 10.
				int height = (int) (visible + deltaY / OFFSET_RADIO);
				setHeaderHeight(height);
				mHeaderHintText.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				mHeaderArrow.setRotation(height > mHeaderHeight ? 180 : 0);
				mPulled = true;
				// The event is consumed, so the list does not also scroll.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// Releasing past the full height starts a refresh. A shorter pull collapses the header
			// unless a refresh is already running.
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
				mHeaderArrow.setRotation(0);
				startRefresh();
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			if (mPulled) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// super receives a CANCEL in place of the UP, so releasing a pull does not click
				// the row under the finger.
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnListViewScrollListener {
		void scrolling(float distance);
	}
}
