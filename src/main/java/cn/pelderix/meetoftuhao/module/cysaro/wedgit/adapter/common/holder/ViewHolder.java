/*
 * Inflates one list row, stores itself as the row's tag, and caches child views by id so each
 * found id is looked up only once.
 */
package cn.pelderix.meetoftuhao.module.cysaro.wedgit.adapter.common.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** 列表项的视图持有者：缓存按 id 查找到的子 View，并作为条目 View 的 tag */
public class ViewHolder {
	/** 条目 View 的额外配置（TypedListAdapter 默认没有） */
	public interface ViewHolderConfig {
	}

	private final View itemView;
	private final SparseArray<View> views = new SparseArray<>();
	private int position;

	public ViewHolder(Context context, int position, ViewGroup parent, int layoutId, ViewHolderConfig config) {
		this.position = position;
		// Inflated with attachToRoot false, so the parent's layout params apply without the view
		// being added to it.
		itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		itemView.setTag(this);
	}

	public View getItemView() {
		return itemView;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		View view = views.get(id);
		// A missing id caches null, so later calls search for it again.
		if (view == null) {
			view = itemView.findViewById(id);
			views.put(id, view);
		}
		// Unchecked cast: requesting the wrong view type fails at the caller's assignment with
		// ClassCastException.
		return (T) view;
	}

	public TextView getTextView(int id) {
		return getView(id);
	}
}
