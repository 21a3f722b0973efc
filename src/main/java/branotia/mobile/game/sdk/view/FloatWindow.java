/*
 * Manages one floating overlay button that the user can drag, which snaps to the nearer screen
 * side and dims when idle. getInstance keeps a single instance; setIcons builds the view, addBtn
 * puts it into the WindowManager and show makes it visible, and destroy removes it so a later
 * setIcons rebuilds it. Touches move the button, short taps reach onClick and longer drags start
 * the edge snap in locateBtn. A MenuHandler drives the idle stages: 5 s after show or a snap the
 * button takes a side icon (SLEEP), 2 s later it drops to 0.3 alpha (DEEPSLEEP), and any touch
 * cancels these and wakes it.
 */
package branotia.mobile.game.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import branotia.mobile.game.sdk.callback.OnFloatViewClickCallBack;
import branotia.mobile.game.sdk.model.SdkManager;
import branotia.mobile.game.sdk.model.UserInfo;
import branotia.mobile.game.sdk.ui.H5WebActivity;
import branotia.mobile.game.sdk.utils.DensityUtils;
import branotia.mobile.game.sdk.utils.logger.Logger;

/**
 * A floating button shown on top of other applications.
 * <p>
 * Use {@link #addBtn()} and {@link #show()} to display the button,
 * and {@link #destroy()} to remove it.
 */
public class FloatWindow implements SensorEventListener, View.OnClickListener,
        View.OnTouchListener {

    /**
     * Message codes for MenuHandler: MSG_ACTION clears pending sleep messages, while MSG_SLEEP and
     * MSG_DEEPSLEEP run sleepMenu and deepSleepMenu.
     */
    private static final int MSG_ACTION = 0x00;
    private static final int MSG_SLEEP = 0x01;
    private static final int MSG_DEEPSLEEP = 0x02;
    /**
     * Screen edge the button last settled at; sleepMenu uses it to pick the left or right sleep
     * icon.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public boolean isVisible = true;
    public boolean isSensorEnable = true;
    private Handler mHandler;
    private WindowManager mWManager;
    private WindowManager.LayoutParams mBtnLp;
    private ImageView mBtn;
    private SensorManager mSensorManager;
    /**
     * mCenterX is the button's left x when centred horizontally; mWidth and mHeight are screen
     * pixels read in initView; x and y hold the touch offset inside the button during a drag.
     */
    private int mCenterX, mWidth, mHeight, x, y, mIconNor, mIconSleepL,
            mIconSleepR;
    private int mAlign = LEFT;

    /**
     * Raw screen coordinates at touch down and up, used to tell a tap from a drag.
     */
    private float startX, startY, lastX, lastY;

    public static final int STATE_CLOSE = 0;
    public static final int STATE_OPEN = 1;
    public static final int STATE_MOVING = 2;
    public static final int STATE_NOT_INIT = 3;
    public static final int STATE_HIDE = 4;
    public static final int STATE_DEEPSLEEP = 5;
    public static final int STATE_SLEEP = 6;
    /**
     * CLOSE is the idle awake state, OPEN lasts only inside addBtn, MOVING covers the edge snap,
     * SLEEP and DEEPSLEEP are the idle stages, and NOT_INIT follows destroy.
     */
    public int mState = STATE_CLOSE;// 0:stop, 1:out, 2:moving, 3:not init

    private static FloatWindow mFloatWindow = null;
    private Context mContext;
    private boolean isAdd = false;//是否已添加view
    /**
     * Set and cleared together with isAdd; sleepMenu and deepSleepMenu check it so late timer
     * messages do not touch a removed view.
     */
    private boolean isAttached = false;//view是否已经add到了windows，使用更新show时是否已add
    private String buoy_iocn;
    private String buoy_icon_left;
    private String buoy_icon_right;
    /**
     * When true, the three URLs from setHttpIcon replace the resource icons and are loaded with
     * Picasso.
     */
    private boolean isUseHttpIcon = false;
    OnFloatViewClickCallBack onFloatViewClickCallBack;

    private FloatWindow(Context context) {
        // MenuHandler binds to the Looper of the thread that calls getInstance first, so that
        // thread needs a Looper, normally the main thread.
        mHandler = new MenuHandler(this);
        mContext = context;
    }

    private void initView(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mWManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);//获取系统窗口事件

        DisplayMetrics dm = new DisplayMetrics();//屏幕像素
        mWManager.getDefaultDisplay().getMetrics(dm);// 系统默认显示

        //按钮属性
        mCenterX = dm.widthPixels / 2 - DensityUtils.dp2px(context, 30);
        // Screen size is captured only here, so later changes in display size are not reflected in
        // the snap limits.
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        mBtn = new ImageView(context);

        // Starts hidden until show makes it visible.
        mBtn.setVisibility(View.GONE);
        mBtn.setOnTouchListener(this);
        mBtn.setOnClickListener(this);

        mBtnLp = new WindowManager.LayoutParams();
        // An overlay window type, so the button sits above other applications' windows.
        mBtnLp.type = WindowManager.LayoutParams.TYPE_PHONE;
        mBtnLp.format = PixelFormat.RGBA_8888;
        // Not focusable so key input stays with the window below, and not touch-modal so touches
        // outside the button pass to windows behind it.
        mBtnLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        mBtnLp.width = DensityUtils.dp2px(context, 60);
        mBtnLp.height = DensityUtils.dp2px(context, 60);
        // With TOP|LEFT gravity, x and y are the button's top-left offset from the screen's
        // top-left, which the drag and snap code relies on.
        mBtnLp.gravity = Gravity.TOP | Gravity.LEFT;
        mBtnLp.x = 0;
        // Starts at the left edge, centred vertically: half the screen height minus half the 60 dp
        // height.
        mBtnLp.y = mHeight / 2 - DensityUtils.dp2px(context, 30);
    }

    /**
     * Get the shared instance of this class
     *
     * @param context
     * @return the shared instance
     */
    public synchronized static FloatWindow getInstance(Context context) {
        // Only the first call's context is kept; contexts passed later are ignored.
        if (null == mFloatWindow) {
            synchronized (FloatWindow.class) {
                mFloatWindow = new FloatWindow(context);
            }
        }
        return mFloatWindow;
    }

    /**
     * Initialize the button and set its icons.
     *
     * @param iconNormal     icon shown while the button is awake
     * @param iconSleepLeft  icon shown while sleeping on the left side
     * @param iconSleepRight icon shown while sleeping on the right side
     */
    public FloatWindow setIcons(int iconNormal, int iconSleepLeft, int iconSleepRight) {
        // Builds the view on first use and again after destroy cleared mBtn; addBtn and show do
        // nothing until this has run.
        if (mBtn == null) {
            initView(mContext);
        }
        this.mIconNor = iconNormal;
        this.mIconSleepL = iconSleepLeft;
        this.mIconSleepR = iconSleepRight;
        mBtn.setImageResource(mIconNor);
        return this;
    }

    public void setUseHttpIcon(boolean useHttpIcon) {
        this.isUseHttpIcon = useHttpIcon;
    }

    public void setHttpIcon(String buoy_iocn, String buoy_icon_left, String buoy_icon_right) {
        this.buoy_iocn = buoy_iocn;
        this.buoy_icon_left = buoy_icon_left;
        this.buoy_icon_right = buoy_icon_right;
        // The normal icon is loaded here only if setUseHttpIcon(true) came first; the side icons
        // are loaded later by sleepMenu.
        if (!TextUtils.isEmpty(buoy_iocn) && isUseHttpIcon) {
            Picasso.with(mContext).load(buoy_iocn).into(mBtn);
        }
    }

    /**
     * Add the button to the window manager if it exists and is closed and not added yet,
     * or if it is in {@link #STATE_NOT_INIT}.
     */
    public synchronized void addBtn() {
        // STATE_NOT_INIT is the state destroy leaves, which lets a rebuilt button be added again.
        if (mBtn != null && ((mState == STATE_CLOSE && !isAdd) || mState == STATE_NOT_INIT)) {
            mState = STATE_OPEN;
            mWManager.addView(mBtn, mBtnLp);
            // The accelerometer callbacks below are empty, so this registration does not change
            // the button.
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            isAdd = true;
            isAttached = true;
            // Here show finds isAdd already true, so it skips addBtn, moves the state from OPEN to
            // CLOSE and starts the 5 s sleep timer.
            show();
        }
    }

    /**
     * set onClick call back
     *
     * @param onFloatViewClickCallBack
     */
    public void setOnFloatViewClickCallBack(OnFloatViewClickCallBack onFloatViewClickCallBack) {
        this.onFloatViewClickCallBack = onFloatViewClickCallBack;
    }

    /**
     * Show the button
     *
     * @return this
     */
    public synchronized FloatWindow show() {
        Logger.log("FloatWindow ---> show");
        if (mBtn != null) {
            // Adding the button also runs show once from inside addBtn.
            if (!isAdd) {
                addBtn();
            }
            if (mBtn != null && isAdd) {
                // Restores full alpha and the normal icon if the button was sleeping; has no
                // effect in other states.
                weakUpMenu();
                mState = STATE_CLOSE;
                mBtn.setVisibility(View.VISIBLE);
                isVisible = true;
                // Starts the idle countdown that leads to sleepMenu.
                mHandler.sendEmptyMessageDelayed(MSG_SLEEP, 5000);
            }
        }
        return this;
    }

    /**
     * Hide the button
     *
     * @return this
     */
    public synchronized FloatWindow hide() {
        Logger.log("FloatWindow ---> hide");
        if (mBtn != null) {
            // Only visibility changes; the view stays in the window and any queued sleep messages
            // still run.
            mBtn.setVisibility(View.GONE);
            isVisible = false;
        }
        return this;
    }

    /**
     * Remove the button and unregister the sensor listener
     */
    public synchronized void destroy() {
        Logger.log("FloatWindow ---> destroy");
        if (mState != STATE_NOT_INIT && mBtn != null && isAdd) {
            // Clears pending sleep messages; the handler processes this later, which is why
            // sleepMenu and deepSleepMenu also check isAttached.
            mHandler.sendEmptyMessage(MSG_ACTION);
            mState = STATE_NOT_INIT;
            mWManager.removeView(mBtn);
            // A null mBtn makes addBtn and show no-ops until setIcons rebuilds the view, and ends
            // a running snap loop.
            mBtn = null;
            isAdd = false;
            isAttached = false;
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Slides the button to the nearer edge, one step of mWidth/10 per posted frame; e.g. on a 1080
     * px screen with a 180 px button (mCenterX 450), a release at x 300 steps to 192, 84, -24,
     * then x ≤ 0 ends the loop with mAlign LEFT.
     */
    private void locateBtn() {
        mState = STATE_MOVING;
        mBtn.post(new Runnable() {
            public void run() {
                if (mBtn == null) {
                    return;
                }
                // The loop continues while x lies strictly between the left edge and mCenterX, or
                // between mCenterX and the right limit mWidth minus the button width; the last
                // step may overshoot past either edge.
                if (mBtnLp.x <= mCenterX && mBtnLp.x > 0) {
                    mAlign = LEFT;
                    mBtnLp.x -= mWidth / 10;
                    mWManager.updateViewLayout(mBtn, mBtnLp);
                    mBtn.post(this);
                } else if (mBtnLp.x > mCenterX
                        && mBtnLp.x < (mWidth - mBtnLp.width)) {
                    mAlign = RIGHT;
                    mBtnLp.x += mWidth / 10;
                    mWManager.updateViewLayout(mBtn, mBtnLp);
                    mBtn.post(this);
                } else {
                    // An edge is reached or passed: record the side, leave MOVING so taps work
                    // again, and restart the sleep countdown.
                    if (mBtnLp.x <= mCenterX) {
                        mAlign = LEFT;
                    } else if (mBtnLp.x > mCenterX) {
                        mAlign = RIGHT;
                    }
                    mState = STATE_CLOSE;
                    mHandler.sendEmptyMessageDelayed(MSG_SLEEP, 5000);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels pending sleep messages so the button stays awake while touched.
                mHandler.sendEmptyMessage(MSG_ACTION);
                // Finger offset within the button, so dragging keeps the same point of the button
                // under the finger.
                x = (int) event.getX();
                y = (int) event.getY();

                startX = event.getRawX();
                startY = event.getRawY();

                weakUpMenu();
                break;
            case MotionEvent.ACTION_MOVE:
                mHandler.sendEmptyMessage(MSG_ACTION);
                // Raw coordinates minus the offset give the new top-left position; no bounds are
                // applied while dragging.
                mBtnLp.x = (int) event.getRawX() - x;
                mBtnLp.y = (int) event.getRawY() - y;
                mWManager.updateViewLayout(mBtn, mBtnLp);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Straight-line distance between the down and up points; 15 px or less counts as a
                // tap, e.g. a 9 px by 12 px move gives exactly 15 and still clicks.
                double movedSpace = Math.sqrt((lastX - startX)
                        * (lastX - startX) + (lastY - startY)
                        * (lastY - startY));
                if (movedSpace <= 15) {
                    v.performClick();
                } else {
                    locateBtn();
                }
                break;
            default:
                break;
        }
        // Consuming every event stops the view's own click detection, so clicks only come from
        // performClick above.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while the edge snap is running.
        if (mState != STATE_MOVING && view.equals(mBtn)) {
            if (onFloatViewClickCallBack == null) {
                // With no callback set, opens the buoy page in H5WebActivity; username and token
                // are appended as path segments only when both are non-empty.
                String url = SdkManager.getInstance().getConfig().getBuoyUrl();
                UserInfo info = SdkManager.getInstance().getUser();
                if (info != null && !TextUtils.isEmpty(info.getUsername())
                        && !TextUtils.isEmpty(info.getToken())) {
                    url += "username/" + info.getUsername() + "/token/" + info.getToken();
                }
                Intent intent = new Intent(mContext, H5WebActivity.class);
                // Required because mContext need not be an Activity when starting an activity from
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", url);
                mContext.startActivity(intent);
            } else {
                onFloatViewClickCallBack.onClick(mBtn);
            }
        }
    }

    private synchronized void deepSleepMenu() {
        // Only a button still in SLEEP goes deeper; a wake-up during the 2 s gap sets CLOSE, and
        // this step then does nothing.
        if (mState != STATE_SLEEP || !isAttached)
            return;

        mBtnLp.alpha = 0.3f;
        mWManager.updateViewLayout(mBtn, mBtnLp);
        mState = STATE_DEEPSLEEP;
    }

    private synchronized void sleepMenu() {
        if (!isAttached)
            return;

        // The side icon is swapped in only from CLOSE; from other states the state still becomes
        // SLEEP and deep sleep is still scheduled.
        if (mState == STATE_CLOSE) {
            if (mAlign == LEFT) {
                if (!isUseHttpIcon) {
                    mBtn.setImageResource(mIconSleepL);
                } else {
                    if (!TextUtils.isEmpty(buoy_icon_left)) {
                        Picasso.with(mContext).load(buoy_icon_left).into(mBtn);
                    }
                }
            } else {
                if (!isUseHttpIcon) {
                    mBtn.setImageResource(mIconSleepR);
                } else {
                    if (!TextUtils.isEmpty(buoy_icon_right)) {
                        Picasso.with(mContext).load(buoy_icon_right).into(mBtn);
                    }
                }
            }
        }
        mState = STATE_SLEEP;
        mHandler.sendEmptyMessageDelayed(MSG_DEEPSLEEP, 2000);
    }

    private synchronized void weakUpMenu() {
        // Nothing to undo unless the button is sleeping.
        if (mState != STATE_DEEPSLEEP && mState != STATE_SLEEP) {
            return;
        }

        mBtnLp.alpha = 1.0f;
        if (!isUseHttpIcon) {
            mBtn.setImageResource(mIconNor);
        } else {
            if (!TextUtils.isEmpty(buoy_iocn)) {
                Picasso.with(mContext).load(buoy_iocn).into(mBtn);
            }
        }

        mWManager.updateViewLayout(mBtn, mBtnLp);
        mState = STATE_CLOSE;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Holds the FloatWindow through a weak reference, so queued messages alone do not keep it
     * reachable.
     */
    static class MenuHandler extends Handler {

        WeakReference<FloatWindow> ref;

        public MenuHandler(FloatWindow view) {
            ref = new WeakReference<FloatWindow>(view);

        }

        @Override
        public void handleMessage(Message msg) {
            FloatWindow view = ref.get();
            switch (msg.what) {
                case MSG_ACTION:
                    removeMessages(MSG_SLEEP);
                    removeMessages(MSG_DEEPSLEEP);
                    break;
                case MSG_SLEEP:
                    view.sleepMenu();
                    break;
                case MSG_DEEPSLEEP:
                    view.deepSleepMenu();
                    break;
            }
        }
    }

}
