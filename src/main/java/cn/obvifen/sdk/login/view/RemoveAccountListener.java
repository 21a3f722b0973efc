package cn.obvifen.sdk.login.view;

import android.view.View;

import cn.obvifen.sdk.login.remote.AccountManager;
import cn.obvifen.sdk.login.remote.AccountRecord;

class RemoveAccountListener implements View.OnClickListener {

	final AccountAdapter view;
	final String accountName;
	final String password;
	final int index;

	RemoveAccountListener(AccountAdapter accountadapter, String name,
			String password, int index) {
		super();
		view = accountadapter;
		this.accountName = name;
		this.password = password;
		this.index = index;
	}

	@Override
	public void onClick(View view) {

		AccountRecord record = new AccountRecord(accountName,
				password, 0);

		this.view.items.remove(index);
		if (this.view.loginView.usernameEdit.getText().toString().trim()
				.equals(record.userName)) {
			this.view.loginView.usernameEdit.setText("");
			this.view.loginView.passwordEdit.setText("");
		}

		this.view.loginView.accountStore.delete(accountName);
		AccountManager.save(record);

		if (this.view.items.size() == 0) {
			this.view.loginView.dismissAccountDropDown();
		}
		this.view.loginView.accountAdapter.notifyDataSetChanged();
	}
}
