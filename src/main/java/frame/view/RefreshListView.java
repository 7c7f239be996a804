/*
 * ListView with a pull-down refresh header and a load-more footer. Negative top padding hides the
 * header. A downward drag that starts at the top of the list reveals it at half the finger
 * distance, and releasing once its full height is shown starts a refresh. Scrolling the last item
 * into view with real items present starts a load. The refreshing and loading flags stop each
 * action from firing again until onRefreshComplete or onLoadMoreComplete clears it, and both
 * features start disabled.
 */
package frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.module.cysaro.wedgit.recyclerview.XListViewFooter;
import cn.pelderix.meetoftuhao.module.cysaro.wedgit.recyclerview.XListViewHeader;

/** 下拉刷新（XListViewHeader）、滑到底部加载更多（XListViewFooter）的 ListView */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoadMore();
	}

	/** 手指移动距离与头部露出高度之比 */
	private static final float PULL_RATIO = 2f;

	private final XListViewHeader header;
	private final XListViewFooter footer;
	private final View headerView;
	private final int headerHeight;
	private final int headerTopPadding;
	private boolean canRefresh;
	private boolean canLoadMore;
	private boolean refreshing;
	private boolean loading;
	private boolean pulling;
	private float downY;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new XListViewHeader(context);
		footer = new XListViewFooter(context);
		headerView = header.getRootView();
		headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footer.getRootView().setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headerTopPadding = headerView.getPaddingTop();
		// UNSPECIFIED specs measure the header at its natural height before it has a parent, so
		// headerHeight is ready for the padding math.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		showHeader(0);
		// Passing false makes the header unselectable; it still counts in getHeaderViewsCount,
		// which onScroll subtracts.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);
	}

	/** 头部露出 visible 像素 */
	private void showHeader(int visible) {
		// The top padding is visible - headerHeight + headerTopPadding; with height 120 and
		// padding 10, visible 0 gives -110 (hidden), 60 gives -50 and 120 gives the original 10.
		headerView.setPadding(headerView.getPaddingLeft(), visible - headerHeight + headerTopPadding,
				headerView.getPaddingRight(), headerView.getPaddingBottom());
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		// Only a change of state touches the footer, so repeated true calls do not add it twice
		// and repeated false calls do not remove it twice.
		if (canLoadMore && !this.canLoadMore) {
			addFooterView(footer.getRootView(), null, false);
		} else if (!canLoadMore && this.canLoadMore) {
			footer.stopRotation();
			removeFooterView(footer.getRootView());
			loading = false;
		}
		this.canLoadMore = canLoadMore;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	/**
	 * The owner must call this when its refresh ends; until then touches skip the pull logic and
	 * onScroll starts no load.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		header.stopRotation();
		showHeader(0);
	}

	public void onLoadMoreComplete() {
		loading = false;
		footer.stopRotation();
	}

	/** 按下落在子项上时 onTouchEvent 收不到 DOWN，在此记下起点 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a refresh runs, every touch falls through to normal list handling.
		if (canRefresh && !refreshing) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Two pixels of finger travel reveal one; for example a 300 px drag gives
					// visible 150.
					int visible = (int) ((ev.getY() - downY) / PULL_RATIO);
					// A pull starts only while the first adapter position is showing and the
					// finger has moved down; once started, moving back up keeps the header at 0
					// until release.
					if (!pulling && getFirstVisiblePosition() == 0 && visible > 0) {
						pulling = true;
					}
					if (pulling) {
						showHeader(Math.max(0, visible));
						header.setRotation(visible * 2f);
						// Consuming the move keeps the list from scrolling during a pull.
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (pulling) {
						pulling = false;
						int pulled = (int) ((ev.getY() - downY) / PULL_RATIO);
						// CANCEL always collapses; UP refreshes only if the reveal reached
						// headerHeight, so a 120 px header needs a drag of at least 240 px.
						if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= headerHeight) {
							startRefresh();
						} else {
							showHeader(0);
						}
						return true;
					}
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		refreshing = true;
		// The header stays fully shown until onRefreshComplete hides it.
		showHeader(headerHeight);
		header.startRotation();
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The position check is true once the last adapter position, footer included, is on
		// screen. The count check needs at least one real row beyond the header and footer, so an
		// empty list never loads.
		if (canLoadMore && !loading && !refreshing && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
			// The flag is set before the listener is called, so scroll events during onLoadMore
			// cannot start a second load.
			loading = true;
			footer.startRotation();
			if (loadListener != null) {
				loadListener.onLoadMore();
			}
		}
	}
}
