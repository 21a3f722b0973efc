/*
 * Adapter for the account drop-down: it holds the list of AccountItem rows and, for each row,
 * shows the account name and wires its delete button to a RemoveAccountListener that carries the
 * adapter, account, password and position.
 */
package cn.obvifen.sdk.login.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.obvifen.sdk.common.utils.ResUtil;

/**
 * The account drop-down of LoginView: a name and a delete button per row.
 */
class AccountAdapter extends BaseAdapter {
	final LoginView loginView;
	ArrayList<AccountItem> items;

	AccountAdapter(LoginView loginView, ArrayList<AccountItem> items) {
		this.loginView = loginView;
		this.items = items;
	}

	/**
	 * Replaces the whole list and redraws; the list must not be null, since getCount reads its
	 * size.
	 */
	void setItems(ArrayList<AccountItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no state carries
		// over from another position.
		View row = loginView.inflater.inflate(
				ResUtil.getLayoutId(loginView.context, "obvifen_account_list_item"), null);
		AccountItem item = items.get(position);
		((TextView) row.findViewById(ResUtil.getId(loginView.context, "obvifen_account_name")))
				.setText(item.account);
		row.findViewById(ResUtil.getId(loginView.context, "obvifen_account_dele")).setOnClickListener(
				new RemoveAccountListener(this, item.account, item.password, position));
		return row;
	}
}
