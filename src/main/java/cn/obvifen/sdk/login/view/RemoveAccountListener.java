/*
 * Removes one account when its delete control in the dropdown is clicked: the item at the fixed
 * index leaves the adapter's list, the login fields are cleared if they hold that name, the entry
 * is deleted from accountStore and saved to AccountManager with state 0, and the popup closes once
 * no items remain.
 */
package cn.obvifen.sdk.login.view;

import android.view.View;

import cn.obvifen.sdk.login.remote.AccountManager;
import cn.obvifen.sdk.login.remote.AccountRecord;

class RemoveAccountListener implements View.OnClickListener {

	final AccountAdapter adapter;
	final String accountName;
	final String password;
	final int index;

	RemoveAccountListener(AccountAdapter adapter, String accountName,
			String password, int index) {
		super();
		this.adapter = adapter;
		this.accountName = accountName;
		this.password = password;
		this.index = index;
	}

	@Override
	public void onClick(View view) {

		AccountRecord record = new AccountRecord(accountName,
				password, 0);

		// The index is fixed when the listener is made; after a removal, later items shift down by
		// one.
		this.adapter.items.remove(index);
		if (this.adapter.loginView.usernameEdit.getText().toString().trim()
				.equals(record.userName)) {
			this.adapter.loginView.usernameEdit.setText("");
			this.adapter.loginView.passwordEdit.setText("");
		}

		this.adapter.loginView.accountStore.delete(accountName);
		AccountManager.save(record);

		if (this.adapter.items.size() == 0) {
			this.adapter.loginView.dismissAccountDropDown();
		}
		this.adapter.loginView.accountAdapter.notifyDataSetChanged();
	}
}
