/*
 * Base ListView adapter that keeps items in a list, inflates one layout per row (or one per view
 * type) through ViewHolder, and leaves filling each row to the subclass's bindView. getView either
 * builds a new holder or reuses the one attached to a recycled view, then calls bindView for every
 * row shown.
 */
package cn.pelderix.meetoftuhao.module.cysaro.wedgit.adapter.common;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.pelderix.meetoftuhao.module.cysaro.wedgit.adapter.common.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class TypedListAdapter<T> extends BaseAdapter {
    protected List<T> items;
    /**
     * When set, each item must implement ViewTypeProvider and its view type indexes this array to
     * choose the row layout; when null, the single layoutId is used and BaseAdapter's one view
     * type applies.
     */
    private int[] layoutIds; // view types
    private Context context;
    private int layoutId;

    public TypedListAdapter(Context context,
                            List<T> items,
                            @LayoutRes int layoutId) {
        this.context = context;
        if (items == null) {
            this.items = new ArrayList<T>();
        } else {
            // A non-null list is kept as given, not copied, so later changes to it show up after
            // notifyDataSetChanged.
            this.items = items;
        }
        this.layoutId = layoutId;
    }

    public TypedListAdapter(Context context,
                            @LayoutRes int layoutId) {
        this(context, null, layoutId);
    }

    public List<T> getItems() {
        return items;
    }

    public void replaceItems(List<T> newItems) {
        // copied first, since newItems may be the list this adapter holds
        List<T> copy = new ArrayList<T>(newItems);
        this.items.clear();
        this.items.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return layoutIds != null ? layoutIds.length : super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return layoutIds != null ? ((ViewTypeProvider) getItem(position)).getViewType() : super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Row position serves as the ID, so IDs do not follow an item across replaceItems.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            int viewType = getItemViewType(position);
            viewHolder = new ViewHolder(
                    context,
                    position,
                    parent,
                    layoutIds == null ? layoutId : layoutIds[viewType],
                    createHolderConfig()
            );
            convertView = viewHolder.getItemView();
        } else {
            // A recycled row keeps its holder as the view's tag; only its position is updated
            // before rebinding.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.setPosition(position);
        }

        bindView(viewHolder, getItem(position), position);
        return convertView;
    }

    public ViewHolder.ViewHolderConfig createHolderConfig() {
        return null;
    }

    /**
     * Runs on every getView, for new and recycled rows alike, so any view state not set here
     * carries over from the row's previous item.
     */
    public abstract void bindView(ViewHolder viewHolder, T item, int position);

}
