/*
 * An abstract horizontal or vertical LinearLayout that holds one main view, either inflated from a
 * layout resource or supplied by the caller, and exposes it as mainView. Different constructors
 * place it full size, at a given size centered vertically with top padding, or below a custom
 * action bar. Two methods swap in a WebView as the main view, one with a thin progress bar above
 * it. Subclasses supply onClick.
 */
package cn.obvifen.sdk.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.obvifen.sdk.common.utils.DisplayUtils;
import cn.obvifen.sdk.common.utils.Logger;

public abstract class BaseView extends LinearLayout implements View.OnClickListener{
	LayoutInflater inflater;
	public View mainView;
	
	/**
	 * Inflates the layout without a parent and stretches it to fill this layout.
	 */
	public BaseView(Context context, int layoutRes){
		super(context);
		inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(layoutRes, null);
		mainView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mainView,new LayoutParams(
				    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Centers horizontally through gravity and vertically through top padding computed from the
	 * screen height.
	 */
	public BaseView(Context context, int layoutRes,int wrapwidth,int wrapheight,int gravity) {
		super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
		inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(layoutRes, null);
		mainView.setLayoutParams(new LayoutParams(wrapwidth,wrapheight));
		
		// UNSPECIFIED specs let the inflated view report its natural size before it is attached.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mainView.measure(widthSpec, heightSpec);
		int measuredHeight = mainView.getMeasuredHeight();
		int measuredWidth = mainView.getMeasuredWidth();
		WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();      
		windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);   
		int dstheight = mDisplayMetrics.heightPixels;
		Logger.logTagged("real view data", wrapwidth+"   ....."+"   "+wrapheight);
		Logger.logTagged("measure data", measuredWidth+"   :"+"   "+measuredHeight);
		
		// gravity 0：按测量高度居中；1：按传入高度居中
		if (dstheight>measuredHeight) {
			// With a 1920-pixel screen and a measured height of 800, gravity 0 pads the top by
			// 560. Padding is added only when the screen is taller than the measured height, and
			// any gravity other than 0 or 1 adds none.
			if (gravity == 0) {
				setPadding(0,(dstheight - measuredHeight)/2, 0, 0);
			}else if (gravity == 1) {
				setPadding(0, (dstheight - wrapheight)/2, 0, 0);
			}
		}
		
		Logger.log("loginView - width="+measuredWidth+",height="+measuredHeight);
		addView(mainView);
		
		
	}

	

	/**
	 * Leaves mainView null; the subclass must set it, for example through setMainViewAsWebView.
	 */
	public BaseView(Context context) {
		super(context);
	}

	public BaseView(Context context, View mainView) {
		super(context);
		this.mainView = mainView;
		this.mainView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(this.mainView,new LayoutParams(
			    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Vertical stack: the action bar wraps its content height and the main view fills the rest.
	 */
	public BaseView(Context context, View customActionBarView, View mainView) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		addView(customActionBarView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		this.mainView = mainView;
		this.mainView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(this.mainView,new LayoutParams(
			    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// 用于在webview 使用进度条
	public void addProgressAndWebView(ProgressBar progressBar, WebView webview) {
		// The bar is 2 dp high and sits above the web view, which then becomes mainView.
		this.setOrientation(LinearLayout.VERTICAL);

		addView(progressBar, new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(getContext(), 2)));
		mainView = webview;
		addView(mainView);
	}

	// 在需要现实进度条的时候调用此方法设置是否显示
	public void setProgressVisible(boolean isVisible) {

	}

	/**
	 * Appends the web view after any existing children; it does not remove a previous main view.
	 */
	public void setMainViewAsWebView(WebView webview) {
		this.setOrientation(LinearLayout.VERTICAL);
		mainView = webview;
		addView(mainView);
	}

}
