/*
 * Shows recharge options as list rows and keeps one selection, stored both as a product ID string
 * and as each item's selected flag. The activity calls selectItem with a row index, which re-flags
 * every item and redraws the list; getSelectedId then returns the chosen product's ID.
 */
package cn.pelderix.meetoftuhao.module.cysaro.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.cysaro.wedgit.adapter.common.TypedListAdapter;
import cn.pelderix.meetoftuhao.module.cysaro.wedgit.adapter.common.holder.ViewHolder;
import cn.pelderix.meetoftuhao.module.calling.data.RechargeItem;

import com.cysaro.host.utils.common.CheckUtils;

public class PayChoiceAdapter extends TypedListAdapter<RechargeItem> {
    /**
     * Empty until selectItem runs, so getSelectedId returns an empty string before any option is
     * chosen.
     */
    private String selectedId = "";

    public PayChoiceAdapter(Context context, @LayoutRes int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindView(final ViewHolder holder, RechargeItem item, final int position) {
        holder.getTextView(R.id.daimends_tv).setText(item.getDiamonds());
        holder.getTextView(R.id.price_tv).setText(item.getPayAmount());
        // The row's enabled state is what reflects the item's selection flag.
        holder.getView(R.id.root_view).setEnabled(item.isSelected());

        TextView tv = holder.getTextView(R.id.content_tv);
        if (!CheckUtils.stringIsEmpty(item.getCopywriting())) {
            tv.setText(item.getCopywriting());
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void selectItem(int index) {
        // Selection matches by product ID rather than by index, so every item sharing that ID is
        // flagged; an index outside the list fails in get.
        selectedId = items.get(index).getProductId();
        for (RechargeItem rechargeItem : getItems()) {
            if (rechargeItem.getProductId().equals(selectedId)) {
                rechargeItem.setSelected(true);
            } else {
                rechargeItem.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }
}
