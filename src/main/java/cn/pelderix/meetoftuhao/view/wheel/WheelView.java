/*
 * Draws adapter labels in a vertical column around a highlighted centre row and lets the user drag
 * or fling them. Drags and fling frames both go through scrollWheel. It keeps a pixel offset and
 * turns each full row height of it into a change of currentItem. When the finger lifts or a fling
 * ends, settle rounds the leftover offset to the nearest row. In cyclic mode the indices wrap
 * around; otherwise the wheel stops at the first and last items.
 */
package cn.pelderix.meetoftuhao.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/** 竖直滚轮选择器：中间一项为当前值 */
public class WheelView extends View {
	/**
	 * The number of rows that fit in the measured height.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private int itemColor = Color.GRAY;
	private int valueColor = Color.BLACK;
	/**
	 * Text sizes in pixels. valueSize also sets the row height, so changing it needs a new layout.
	 */
	private int itemSize = 32;
	private int valueSize = 40;
	/** 当前项相对中心的偏移，正值为向下拖动 */
	private float offset;
	/**
	 * The last scroller position, so computeScroll passes on only the change since the previous
	 * frame.
	 */
	private int lastFlingY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector detector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling so the finger takes over at once.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the current one, so it is negated:
				// dragging down gives a positive dy.
				scrollWheel(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastFlingY = 0;
				// The fling starts from 0 with bounds so wide they never stop it. The list ends
				// are enforced in scrollWheel instead.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter starts again at the first item. requestLayout is needed because the width
		// comes from the adapter.
		currentItem = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		currentItem = index;
		// Drops any partial drag so the new item is drawn centred.
		offset = 0;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setItemColor(int color) {
		itemColor = color;
		invalidate();
	}

	public void setValueColor(int color) {
		valueColor = color;
		invalidate();
	}

	public void setItemSize(int px) {
		itemSize = px;
		invalidate();
	}

	public void setValueSize(int px) {
		valueSize = px;
		requestLayout();
		invalidate();
	}

	private int itemHeight() {
		// Row height is twice the selected text size: 40 px text gives 80 px rows and a 400 px
		// tall wheel.
		return valueSize * 2;
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** 移动 steps 项（正值向后），非循环时停在两端 */
	private void moveBy(int steps) {
		int target = currentItem + steps;
		int count = count();
		if (cyclic) {
			// The double modulo keeps the result non-negative: with 10 items, 0 + (-3) gives ((-3
			// % 10) + 10) % 10 = 7.
			target = ((target % count) + count) % count;
		} else {
			// Clamps to the first and last items when not cyclic.
			target = Math.max(0, Math.min(count - 1, target));
		}
		currentItem = target;
	}

	private void scrollWheel(float dy) {
		if (count() == 0) {
			return;
		}
		int h = itemHeight();
		offset += dy;
		// The cast truncates toward zero, so only whole rows move and the remainder keeps its
		// sign: offset 170 with 80 px rows gives 2 steps and leaves 10.
		int steps = (int) (offset / h);
		if (steps != 0) {
			// A positive offset means a downward drag, which brings earlier items to the centre,
			// hence the negated step.
			moveBy(-steps);
			offset -= steps * h;
		}
		// At either end of a non-cyclic list, the overshoot is dropped and any fling is stopped,
		// so the wheel cannot be pulled past the first or last item.
		if (!cyclic && ((currentItem == 0 && offset > 0) || (currentItem == count() - 1 && offset < 0))) {
			offset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** 停下后对齐到最近的一项 */
	private void settle() {
		// Rounds to the nearest row: an offset of 50 with 80 px rows moves back one item, and an
		// offset of 30 moves none.
		int steps = Math.round(offset / itemHeight());
		if (steps != 0) {
			moveBy(-steps);
		}
		offset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0) {
			return false;
		}
		detector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Snaps only when no fling is running; a fling started by this gesture settles in
		// computeScroll when it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			settle();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Runs on each frame while the scroller is active.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollWheel(y - lastFlingY);
			lastFlingY = y;
			if (scroller.isFinished()) {
				settle();
			} else {
				// Asks for another frame until the scroller finishes.
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is the adapter's minimum plus padding, and the height is five rows plus
		// padding; the parent's measure specs can change both.
		int minWidth = adapter == null ? 0 : adapter.getMaximumLength();
		setMeasuredDimension(resolveSize(minWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		if (count == 0) {
			return;
		}
		int h = itemHeight();
		float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
		float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
		// Draws rows -3 to +3, one past each visible edge, so labels sliding in during a drag are
		// already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			boolean isValue = i == 0;
			paint.setColor(isValue ? valueColor : itemColor);
			paint.setTextSize(isValue ? valueSize : itemSize);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting half of ascent plus descent moves the baseline so the text sits
			// vertically centred on its row, shifted by the drag offset.
			float y = centerY + i * h + offset - (fm.ascent + fm.descent) / 2;
			canvas.drawText(adapter.getItem(index), centerX, y, paint);
		}
		paint.setColor(itemColor);
		// These lines mark the top and bottom of the centre row, half a row above and below
		// centerY.
		canvas.drawLine(getPaddingLeft(), centerY - h / 2f, getWidth() - getPaddingRight(), centerY - h / 2f, paint);
		canvas.drawLine(getPaddingLeft(), centerY + h / 2f, getWidth() - getPaddingRight(), centerY + h / 2f, paint);
	}
}
