/*
 * Supplies the item count, labels and a minimum width to WheelView, which reads the width in
 * onMeasure.
 */
package cn.pelderix.meetoftuhao.view.wheel;

public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);

	/** 期望的最小宽度（像素） */
	int getMaximumLength();
}
