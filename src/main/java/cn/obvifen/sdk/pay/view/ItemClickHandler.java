/*
 * Handles a tap in the amount dialog: it records the tapped position in dialog.selectedIndex,
 * closes the dialog and copies the tapped item's text into the given view, which must be a
 * TextView.
 */
package cn.obvifen.sdk.pay.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class ItemClickHandler implements AdapterView.OnItemClickListener {
	final AmountDialog dialog;
	final View textView;
	ItemClickHandler(AmountDialog dialog, View textView){
		this.dialog = dialog;
		this.textView = textView;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dialog.selectedIndex = position;
		dialog.dismiss();
		((TextView)textView).setText(parent.getAdapter().getItem(position).toString());
	}
}
