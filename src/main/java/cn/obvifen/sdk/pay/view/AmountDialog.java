/*
 * Builds a title-less dialog holding a list of amount strings. AmountAdapter draws the rows and
 * ItemClickHandler handles a pick. Both are given this dialog so they can reach its fields.
 */
package cn.obvifen.sdk.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import cn.obvifen.sdk.common.utils.ResUtil;

import java.util.List;

/**
 * Lets the player pick an amount; the picked row's text goes into textView.
 */
public class AmountDialog extends Dialog {
	final Context context;
	/**
	 * -1 means no row has been picked yet.
	 */
	int selectedIndex = -1;

	public AmountDialog(Context context, List<String> items, View textView) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "obvifen_pay_amount_dialog"), null);
		ListView list = view.findViewById(ResUtil.getId(context, "obvifen_pay_amount_select"));
		list.setAdapter(new AmountAdapter(this, items));
		list.setOnItemClickListener(new ItemClickHandler(this, textView));
		setContentView(view);
	}
}
