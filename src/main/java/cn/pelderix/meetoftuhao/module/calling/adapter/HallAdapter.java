/*
 * List adapter for anchor rows. setData replaces the adapter's own copy of the list and refreshes
 * the view. getView fills a reused or new row with avatar, name, age, price, live state and sex
 * icon. Row taps go to the listener with the position and the item.
 */
package cn.pelderix.meetoftuhao.module.calling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaro.host.utils.common.imageloader.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.calling.data.AnchorInfo;

/** 大厅主播列表 */
public class HallAdapter extends BaseAdapter {
	public interface HallAdapterListener {
		void onItemClick(int position, AnchorInfo resBean);
	}

	private final Context context;
	/**
	 * The adapter's own list, filled by copying in setData, so later changes to the caller's list
	 * do not reach the adapter.
	 */
	private final List<AnchorInfo> anchors = new ArrayList<>();
	private HallAdapterListener listener;

	public HallAdapter(Context context) {
		this.context = context;
	}

	public void setListener(HallAdapterListener listener) {
		this.listener = listener;
	}

	public void setData(ArrayList<AnchorInfo> data) {
		anchors.clear();
		// A null data list throws here, after the old items were already cleared.
		anchors.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return anchors.size();
	}

	@Override
	public AnchorInfo getItem(int position) {
		return anchors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the data is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set on each bind to keep values from a
		// previous item from showing.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.core_hall_item, parent, false);
		}
		final AnchorInfo anchor = anchors.get(position);
		SimpleDraweeView avatar = convertView.findViewById(R.id.core_hall_avatar);
		ImageLoader.getInstance().displayHeadPhoto(avatar, anchor.getAvatar());
		((TextView) convertView.findViewById(R.id.core_hall_nickname)).setText(anchor.getNickname());
		((TextView) convertView.findViewById(R.id.core_hall_age)).setText(context.getString(R.string.core_hall_age, anchor.getAge()));
		((TextView) convertView.findViewById(R.id.core_hall_price)).setText(context.getString(R.string.core_hall_price, anchor.getSinglePrice()));
		TextView state = convertView.findViewById(R.id.core_hall_live_state);
		// Status 1 counts as online; any other value shows offline and disables the label.
		boolean online = anchor.getLiveStatus() == 1;
		state.setText(online ? R.string.core_hall_online : R.string.core_hall_offline);
		state.setEnabled(online);
		ImageView sex = convertView.findViewById(R.id.core_hall_sex);
		int sexIcon = anchor.getSexIcon(true);
		// An icon id of 0 hides the view; otherwise it is shown and set, so a recycled row never
		// keeps a stale icon.
		sex.setVisibility(sexIcon == 0 ? View.GONE : View.VISIBLE);
		if (sexIcon != 0) {
			sex.setImageResource(sexIcon);
		}
		// A new click listener per bind captures this row's position and anchor. The adapter's
		// listener is read at click time, so one set later still receives taps.
		convertView.setOnClickListener(v -> {
			if (listener != null) {
				listener.onItemClick(position, anchor);
			}
		});
		return convertView;
	}
}
