/*
 * Feeds presents to an AdapterView, drawing each row with its image, name, formatted price and a
 * selection frame. The adapter keeps the caller's list itself, and selection is stored on the
 * Present objects, so setSelectedPosition changes those shared items.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Present;

/** 礼物列表：图片、名称、价格，选中项显示选中框 */
public class PresentAdapter extends BaseAdapter {
	private final Context context;
	private final List<Present> presents;

	public PresentAdapter(Context context, Handler handler, List<Present> presents) {
		this.context = context;
		this.presents = presents;
	}

	@Override
	public int getCount() {
		return presents.size();
	}

	@Override
	public Object getItem(int position) {
		return presents.get(position);
	}

	public Present getPresent(int position) {
		return presents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Selects the item at position and clears every other item, so a position outside the list
	 * clears all of them. It does not notify the list, so the caller must refresh the view to show
	 * the change.
	 */
	public void setSelectedPosition(int position) {
		for (int i = 0; i < presents.size(); i++) {
			presents.get(i).setSelected(i == position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and every field is set again below so nothing from its old
		// item remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.core_present_item, parent, false);
		}
		Present present = presents.get(position);
		SimpleDraweeView image = convertView.findViewById(R.id.core_present_img);
		image.setImageURI(present.getSrc());
		((TextView) convertView.findViewById(R.id.core_present_name)).setText(present.getName());
		((TextView) convertView.findViewById(R.id.core_present_price))
				.setText(context.getString(R.string.core_present_price, String.valueOf(present.getPrice())));
		convertView.findViewById(R.id.core_present_selected).setVisibility(present.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
