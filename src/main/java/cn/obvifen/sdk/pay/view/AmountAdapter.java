/*
 * Supplies amount strings to an AdapterView, one inflated row per entry showing that entry's text,
 * with layout and view ids looked up by name through the owning dialog's context.
 */
package cn.obvifen.sdk.pay.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;

import java.util.List;

/**
 * The list is stored as given, so later changes to it appear once the view asks the adapter again.
 */
class AmountAdapter extends BaseAdapter {
	final AmountDialog dialog;
	private List<String> items;

	public AmountAdapter(AmountDialog dialog, List<String> items) {
		this.dialog =  dialog;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Positions double as ids, so an id follows the slot, not the amount in it.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is a row this adapter produced earlier, so it is reused when present and
		// inflated only when null; the text view is looked up again on each call.
		LinearLayout gridItem = (LinearLayout) convertView;
		if (gridItem == null) {
			gridItem = (LinearLayout) LayoutInflater.from(dialog.context).inflate(ResUtil.getLayoutId(dialog.context, "obvifen_pay_amount_adaper"), null);
		}
		TextView gridItemText = gridItem.findViewById(ResUtil.getId(dialog.context, "obvifen_pay_amount_tv"));
		gridItemText.setText(items.get(position) + "");
		return gridItem;
	}

}
