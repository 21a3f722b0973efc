/*
 * Payment screen. The static start() stores the game's callback and opens this activity with a
 * PaymentInfo. onCreate then lists four channels with pay types 1 to 4. Choosing a row swaps the
 * view under the title bar for that channel's view; current is null while the list shows and is
 * set while a channel view shows. Back and onActivityResult use current to decide between
 * returning to the list and passing the payment page's answer on. A paid order ends in callback(),
 * which shows a dialog that cannot be cancelled.
 */
package cn.obvifen.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.pay.alipay.AlipayChargeView;
import cn.obvifen.sdk.pay.card.CardPayController;
import cn.obvifen.sdk.pay.entity.ChargeItem;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.entity.PaymentInfo;
import cn.obvifen.sdk.pay.tenpay.TenpayController;
import cn.obvifen.sdk.pay.unionpay.UnionPayHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay screen: lists the pay channels for the game's payment and opens the chosen channel's
 * detail view below its title bar; a paid order ends in the success dialog.
 */
public class PayActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so it is shared across the whole process: each call to start() replaces the callback
	 * of any earlier payment.
	 */
	private static QdPayCallback callback;

	public List<ChargeItem> chargeLists = new ArrayList<ChargeItem>();
	public PaymentInfo cppayment;
	public Dialog successDialog;

	private ViewGroup content;
	private TextView titleTv;
	private BasePayView current;

	/** quantity is the amount in yuan; goodID names the product. */
	public static void start(Context context, String productID, String goodID, int quantity, String extraData,
			String serverID, String roleID, QdPayCallback cb) {
		// The callback is stored before the activity starts, so getCallback() already returns it
		// while PayActivity is being created.
		callback = cb;
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("payment", new PaymentInfo(productID, goodID, quantity, extraData));
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an Activity requires a new task, so
			// this flag is added only in that case.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static QdPayCallback getCallback() {
		return callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(this, "obvifen_pay_activity"));
		cppayment = (PaymentInfo) getIntent().getSerializableExtra("payment");
		// The third argument is the pay type that showDetail switches on, and the fourth is the
		// drawable name of the row icon.
		chargeLists.add(new ChargeItem("alipay", "支付宝", 1, "obvifen_zhifubao"));
		chargeLists.add(new ChargeItem("tenpay", "财付通", 2, "obvifen_caifutong"));
		chargeLists.add(new ChargeItem("uppay", "银联", 3, "obvifen_yinlian"));
		chargeLists.add(new ChargeItem("cardpay", "充值卡", 4, "obvifen_szf"));
		titleTv = findViewById(ResUtil.getId(this, "obvifen_pay_title"));
		findViewById(ResUtil.getId(this, "obvifen_pay_back")).setOnClickListener(this);
		// The container is the parent of the title bar; show() keeps its first child and replaces
		// whatever sits at index 1.
		content = (ViewGroup) findViewById(ResUtil.getId(this, "obvifen_title_bar")).getParent();
		showList();
	}

	private View inflate(String layout) {
		return LayoutInflater.from(this).inflate(ResUtil.getLayoutId(this, layout), null);
	}

	private void show(View view) {
		// This assumes exactly one fixed child comes before the swapped view. Only index 1 is
		// removed, so each call leaves exactly one content view.
		if (content.getChildCount() > 1) {
			content.removeViewAt(1);
		}
		content.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void showList() {
		// Resetting current marks list mode, so the next back press leaves the activity.
		current = null;
		titleTv.setText(cppayment.getDescription());
		View listView = inflate("obvifen_pay_paylist_view");
		ViewGroup list = listView.findViewById(ResUtil.getId(this, "obvifen_paylist"));
		for (ChargeItem item : chargeLists) {
			View row = inflate("obvifen_pay_paylist_adaper");
			((ImageView) row.findViewById(ResUtil.getId(this, "obvifen_pay_paylist_iv")))
					.setImageResource(ResUtil.getDrawableId(this, item.getIcon()));
			((TextView) row.findViewById(ResUtil.getId(this, "obvifen_pay_paylist_tv"))).setText(item.getName());
			// The tag carries the ChargeItem that onClick reads back when the row is tapped.
			row.setTag(item);
			row.setOnClickListener(this);
			list.addView(row);
		}
		show(listView);
	}

	private void showDetail(ChargeItem item) {
		// Any pay type other than 1, 2 or 3 falls to the card view. Example: cardpay with type 4
		// takes the default branch.
		switch (item.getPayType()) {
		case 1:
			current = new AlipayChargeView(this, 1);
			break;
		case 2:
			current = new TenpayController(this, 2);
			break;
		case 3:
			current = new UnionPayHost(this, 3);
			break;
		default:
			current = new CardPayController(this, 4);
		}
		titleTv.setText(item.getName());
		// current is set before its view is shown, so a back press or activity result is routed to
		// this channel.
		show(current.createView());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResUtil.getId(this, "obvifen_pay_back")) {
			onBackPressed();
		} else {
			// Every other clicked view must be a list row carrying a ChargeItem tag, or the cast
			// fails.
			showDetail((ChargeItem) v.getTag());
		}
	}

	@Override
	public void onBackPressed() {
		// From a channel view, back returns to the list instead of closing the screen.
		if (current != null) {
			showList();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and resultCode are not checked; any result that carries data is sent to the
		// current channel view. On the list, or without data, it is dropped.
		if (current != null && data != null) {
			current.onPayResult(data.getStringExtra(WebViewActivity.PAY_RESULT));
		}
	}

	/** Shows the success dialog; its button hands info to the game's callback. */
	public void callback(PayCallbackInfo info) {
		View view = inflate("obvifen_pay_success_dialog");
		((TextView) view.findViewById(ResUtil.getId(this, "obvifen_paysuccess_des"))).setText(info.desc);
		view.findViewById(ResUtil.getId(this, "obvifen_paysuccess_comfirm"))
				.setOnClickListener(new PaySuccessClickListener(this, info));
		successDialog = new Dialog(this);
		successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		successDialog.setContentView(view);
		// With cancelable false the back key and outside touches do not close the dialog; it is
		// left to the confirm button's PaySuccessClickListener.
		successDialog.setCancelable(false);
		successDialog.show();
	}
}
