/*
 * Adapter view that measures and lays out every adapter item as a child in one row, scrolls by
 * moving its own scroll offset, and turns taps into item clicks. onMeasure rebuilds the children
 * from the adapter. onLayout places them and derives maxScrollX. Drags and setSelection pass
 * through clamp, and flings are bounded by the scroller, so the offset stays between 0 and
 * maxScrollX. A data change triggers a new measure and layout pass, and invalidation removes all
 * children first.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/** 横向列表：子项从左到右排列，间隔 dividerWidth，可拖动/甩动，点击回调 OnItemClickListener */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int dividerWidth;
	/**
	 * Rightmost allowed scroll offset, recomputed in each layout pass; 0 when the content fits.
	 */
	private int maxScrollX;
	private final Scroller scroller;
	private final GestureDetector detector;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any running fling on touch down. Returning true keeps the detector
				// receiving the rest of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, positive when dragging left, so
				// adding it moves the content with the finger.
				scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because the scroll offset grows opposite to finger motion.
				// The bounds 0 to maxScrollX keep the fling inside the content.
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Touch x is in view coordinates, so scrollX is added to compare against the
				// children's laid-out bounds. Example: a tap at x=50 with scrollX=200 tests 250,
				// which matches a child spanning 240 to 360.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						// The child index equals the adapter position because fillChildren keeps
						// exactly one child per item, in order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	private int clamp(int x) {
		// Example: with maxScrollX 300, clamp(-20) gives 0 and clamp(450) gives 300.
		return Math.max(0, Math.min(maxScrollX, x));
	}

	public void setDividerWidth(int width) {
		dividerWidth = width;
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Children from the old adapter are dropped and the offset reset before the new layout
		// pass.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Only positions with a laid-out child are handled, and others are ignored. Left padding
		// is subtracted so the item lands at the padded edge.
		if (position >= 0 && position < getChildCount()) {
			scrollTo(clamp(getChildAt(position).getLeft() - getPaddingLeft()), 0);
		}
	}

	/** 按适配器（复用已有子项）填充子项并测量 */
	private void fillChildren(int heightMeasureSpec) {
		int count = adapter == null ? 0 : adapter.getCount();
		// Surplus children beyond the new count are trimmed from the end first.
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			// The existing child at this index is offered for reuse; if the adapter returns it, it
			// stays in place.
			View child = adapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// Falls back to WRAP_CONTENT when the adapter's view has no layout params.
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, i, lp, true);
			}
			// An unspecified width lets each item take its natural width, while height follows the
			// parent's spec minus vertical padding.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillChildren(heightMeasureSpec);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			maxHeight = Math.max(maxHeight, getChildAt(i).getMeasuredHeight());
		}
		// Width follows the parent's spec; height is the tallest child plus padding, limited by
		// the spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + dividerWidth;
		}
		// After the loop, left includes one divider too many, so it is subtracted. Example: two
		// 100px children, divider 10, no padding: left ends at 220, the content edge is 210, and a
		// width of 150 gives maxScrollX 60.
		int contentRight = getChildCount() == 0 ? 0 : left - dividerWidth + getPaddingRight();
		maxScrollX = Math.max(0, contentRight - getWidth());
		// Re-clamps the current offset, for example after items were removed and the content got
		// shorter.
		scrollTo(clamp(getScrollX()), 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Schedules the next frame until the fling finishes.
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always intercepts, so children never receive touches; item taps come only from
		// onSingleTapUp.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
