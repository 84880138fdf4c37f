/*
 * Runs a floating ball (FloatView) and an SDK panel (SDKView) from a service and switches which of
 * the two is on screen. On creation it subscribes to EventBus, gives itself to
 * FloatActionController as the show/hide callback, and registers the Home-key receiver before it
 * builds the ball. EventBus tags drive the rest: "ShowSDK" swaps the ball for the panel, and
 * "tjsdkloginactivity2" carrying "关闭" tears both down. destroyFloat is the single teardown path,
 * and onDestroy runs it before leaving EventBus.
 */
package com.melvilix.djtj.floatviewfinal.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.melvilix.djtj.floatviewfinal.receive.HomeWatcherReceiver;
import com.melvilix.djtj.floatviewfinal.utils.FloatActionController;
import com.melvilix.djtj.floatviewfinal.utils.FloatCallBack;
import com.melvilix.djtj.floatviewfinal.widget.FloatView;
import com.melvilix.djtj.floatviewfinal.widget.SDKView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FloatViewService extends Service implements FloatCallBack {
    private static final String TAG = "FloatViewService";
    private FloatView mFloatView;
    private SDKView mDialogView;
    /**
     * Static, so other classes can read it. The first ShowSDK event sets it to true, and this
     * class never clears it.
     */
    public static boolean SHOW = false;

    private HomeWatcherReceiver mHomeKeyReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns this same service instance.
        return new FloatViewServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // Lets FloatActionController call show() and hide() below on this service.
        FloatActionController.getInstance().registerCallBack(this);
        FloatActionController.getInstance().startFloatService(this);

        // 注册广播接收者
        mHomeKeyReceiver = new HomeWatcherReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The system sends this broadcast when it closes dialogs, for example on a Home key press.
        // destroyFloat unregisters the receiver.
        registerReceiver(mHomeKeyReceiver, homeFilter);
        mFloatView = new FloatView(this);
    }

    /**
     * 显示FloatView
     */
    public void showFloat() {
        // Unlike show(), this also hides the panel, so only the ball is on screen. hideFloat does
        // the reverse.
        if (mFloatView != null) {
            mFloatView.show();
            if (mDialogView != null) {
                mDialogView.hide();
            }
        }
    }

    /**
     * 隐藏FloatView
     */
    public void hideFloat() {
        if (mFloatView != null) {
            mFloatView.hide();
            if (mDialogView != null) {
                mDialogView.show();
            }
        }
    }

    /**
     * 销毁FloatView
     */
    public void destroyFloat() {
        if (mFloatView != null) {
            mFloatView.destroy();
            if (mDialogView != null) {
                mDialogView.destroy();
            }
        }
        // 接收者只注销一次
        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
            mHomeKeyReceiver = null;
        }
        // After this, show(), hide() and both event handlers find no view and do nothing.
        mFloatView = null;
        mDialogView = null;
    }

    /**
     * 屏幕方向改变时通知我
     *
     * @param newConfig 最新的配置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "FloatViewServiceonConfigurationChanged");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroyFloat may already have run from the close event. Its null checks and cleared
        // fields make this second call skip every step.
        destroyFloat();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void show() {
        // Only toggles the ball and leaves the panel as it is.
        if (mFloatView != null) {
            mFloatView.show();
        }
    }

    @Override
    public void hide() {
        if (mFloatView != null) {
            mFloatView.hide();
        }
    }

    @Subscriber(tag = "tjsdkloginactivity2")
    public void onEvent(String str) {
        if (mFloatView == null) {
            return;
        }
        // The ball gets an empty string on every event with this tag, before the close check runs.
        mFloatView.onEvent("");
        // The posted value must not be null, since equals is called on it.
        if (str.equals("关闭")) {
            destroyFloat(); // 移除悬浮窗
        }
    }


    @Subscriber(tag = "ShowSDK")
    public void onEventShow(String str) {
        // SHOW is set just before the check, so the branch runs until the close destroyed the
        // ball. The panel is created on the first event and reused, then shown again, on later ones.
        SHOW = true;
        if (SHOW && mFloatView != null) {
            mFloatView.hide();
            if (mDialogView == null) {
                mDialogView = new SDKView(FloatViewService.this);
            } else {
                mDialogView.show();
            }
        }
    }


    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

}
