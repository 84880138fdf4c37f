/*
 * A floating window that hosts the user panel. init builds WindowManager parameters sized to half
 * the screen plus 120 px, inflates a layout with a title bar, a content FrameLayout and five radio
 * tabs, and adds itself to the window manager. Tabs and most EventBus subscribers swap the single
 * child of containerView, usually reusing panels created earlier, and rebind title_return to lead
 * back to a suitable panel. A network query decides, through mHandler, whether the fourth tab
 * appears. A Timer, a TimerTask and mTimerHandler together fade the window to 0.7 alpha, and
 * destroy unregisters from EventBus, removes the window and stops the timer.
 */
package com.melvilix.djtj.floatviewfinal.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilix.djtj.bean.IsWelFareBean;
import com.melvilix.djtj.floatviewfinal.utils.ResourceUtils;
import com.melvilix.djtj.http.utils.OkhttpRequestUtil;
import com.melvilix.djtj.http.utils.ServiceInterface;
import com.melvilix.djtj.http.utils.TCallbackLoading;
import com.melvilix.djtj.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SDKView extends RelativeLayout {


    private static final String TAG = "SDKView";


    private WindowManager mWindowManager;


    private WindowManager.LayoutParams mWmParams;

    private int mScreenWidth;

    private int mScreenHeight;


    private boolean mIsRight;

    private StratetyView mStratetyView;

    private Context mContext;

    private RadioGroup radioGroup;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private RadioButton radio4;
    private RadioButton radio5;
    private TextView title_tv;
    private ImageView title_return;
    private ImageView title_shutdown;
    private UserLoginView mLoginview;
    private ChatView mChatView;
    private WelFareView mWelFareView;
    private View mRootView;
    private ImageView title_clear;
    /**
     * Set by timerForHide and cleared by the first HIDE message handled after that, so the fade to
     * 0.7 alpha happens once for each timerForHide call.
     */
    private boolean mCanHide;
    private UserRegisterView userRegisterView;
    private ForgetPWDView forgetPWDView;
    private MoreView moreView;
    private FrameLayout containerView;
    private ChangePWD changepwd;
    private LoginedView loginedView;
    /**
     * Result of the welfare query. It starts at 2, takes the server's is_show on success, and
     * becomes 0 on failure or empty data; only 1 makes the fourth tab visible.
     */
    private int mIs_show = 2;
    private boolean mShowLoader = true;
    private ProtocolView protocol;

    public SDKView(Context context) {
        super(context);
        init(context);
        // Registering lets the @Subscriber methods below receive what other panels post on their
        // tags.
        EventBus.getDefault().register(this);
    }

    public SDKView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public SDKView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Any exception during window setup is caught and dropped. A failure can leave this view
        // unattached and mTimer null.
        try {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
//      获取屏幕信息
            mWindowManager.getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            mWmParams = new WindowManager.LayoutParams();
            mWmParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
//       设置LayoutParams(全局变量）相关参数
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    } else {
                        mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else {
                    mWmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else {
                mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            mWmParams.format = PixelFormat.RGBA_8888;
            mWmParams.alpha = 1.0f;
            mWmParams.flags = WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            // FLAG_NOT_TOUCH_MODAL passes touches outside this window's bounds to the windows
            // behind it, while touches inside still come here.
            mWmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            // The height is read again from the display before use, and y is half of it; a 1920 px
            // high screen gives y = 960.
            mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
            mWmParams.x = 0;
            mWmParams.y = mScreenHeight / 2;

            setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // In portrait the window is full width and half the height plus 120 px, so a 1920 px
            // high screen gives 1080. In landscape it is pinned top-left at full height and half
            // the width plus 120 px, so a 1920 px wide screen gives 1080.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mWmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mWmParams.height = mScreenHeight / 2 + 120;
            } else {
                mWmParams.gravity = Gravity.TOP | Gravity.LEFT;
                mWmParams.width = mScreenWidth / 2 + 120;
                mWmParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // The inflated panel becomes this view's only child, and then this view is added as
            // its own window using mWmParams.
            addView(createView(mContext));

            mWindowManager.addView(this, mWmParams);
            // The timer is created only after the window was added; timerForHide schedules nothing
            // while mTimer is null.
            mTimer = new Timer();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are only logged here; the window size chosen in init stays as it
        // was.
        Log.e(TAG, "SDKViewonConfigurationChanged" + (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT));
    }

    private View createView(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so the layout params on its root element are
        // ignored when it is added to this view.
        mRootView = inflater.inflate(ResourceUtils.getLayoutId(context, "bzsdk_activity_landscape"), null);
        Log.e(TAG, "createView =" + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? ResourceUtils.getLayoutId(context, "bzsdk_activity") : ResourceUtils.getLayoutId(context, "bzsdk_activity_landscape")) + "bzsdk_activity=" + ResourceUtils.getLayoutId(context, "bzsdk_activity") + "bzsdk_activity_landscape =" + ResourceUtils.getLayoutId(context, "bzsdk_activity_landscape"));
        mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        containerView = (FrameLayout) mRootView.findViewById(ResourceUtils.getId(context, "fragmentContent"));
        title_tv = (TextView) mRootView.findViewById(ResourceUtils.getId(context, "title_text"));
        title_return = (ImageView) mRootView.findViewById(ResourceUtils.getId(context, "title_return"));
        title_shutdown = (ImageView) mRootView.findViewById(ResourceUtils.getId(context, "title_shutdown"));
        title_clear = (ImageView) mRootView.findViewById(ResourceUtils.getId(context, "title_clear"));

        radioGroup = (RadioGroup) mRootView.findViewById(ResourceUtils.getId(context, "radioGroup"));
        radio1 = (RadioButton) mRootView.findViewById(ResourceUtils.getId(context, "radio1"));
        radio2 = (RadioButton) mRootView.findViewById(ResourceUtils.getId(context, "radio2"));
        radio3 = (RadioButton) mRootView.findViewById(ResourceUtils.getId(context, "radio3"));
        radio4 = (RadioButton) mRootView.findViewById(ResourceUtils.getId(context, "radio4"));
        radio5 = (RadioButton) mRootView.findViewById(ResourceUtils.getId(context, "radio5"));
        // performClick runs before any tab listener is set, so it only checks the first tab and
        // switches no panel; the starting panel is chosen just below.
        radio1.performClick();
        // Starts the welfare query; the fourth tab appears only if the reply later reports is_show
        // 1.
        getdata();
        // The saved "loginstatus" flag picks the first panel: a new LoginedView when logged in,
        // otherwise the login view, created on first use.
        if (Util.getBooleanSharedpreference(mContext, "loginstatus", false)) {
            containerView.removeAllViews();
            loginedView = new LoginedView(context);
            containerView.addView(loginedView);
            title_tv.setText("用户");
        } else {
            if (mLoginview == null) {
                mLoginview = new UserLoginView(context);
                title_tv.setText("用户");
            }
            containerView.removeAllViewsInLayout();
            containerView.addView(mLoginview);
        }
        // Hides this window and posts an empty string on "tjsdkloginactivity2"; the clear icon
        // below posts a different, non-empty string on the same tag.
        title_shutdown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(View.GONE);
                EventBus.getDefault().post("", "tjsdkloginactivity2");

            }
        });


        title_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post("关闭", "tjsdkloginactivity2");
            }
        });
        // Each tab clears containerView and shows one panel, creating it on first use and reusing
        // it afterwards. It then gives title_return an empty listener, so back does nothing on a
        // top-level tab.
        radio1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                title_tv.setText("用户");
                containerView.removeAllViews();
                // Login state is read again on every click, so logging in or out elsewhere changes
                // which panel this tab shows.
                if(Util.getBooleanSharedpreference(mContext,"loginstatus",false)){
                    if(loginedView == null)
                        loginedView = new LoginedView(context);
                    containerView.addView(loginedView);
                }else{
                    if (mLoginview == null) {
                        mLoginview = new UserLoginView(context);
                        title_tv.setText("用户");
                    }
                    containerView.addView(mLoginview);
                }
                title_return.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        });

        radio2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                title_tv.setText("攻略");
                containerView.removeAllViews();
                if (mStratetyView == null) {
                    mStratetyView = new StratetyView(context);
                }
                containerView.addView(mStratetyView);
                title_return.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        });

        radio3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                title_tv.setText("交友");
                containerView.removeAllViews();
                if (mChatView == null) {
                    mChatView = new ChatView(context);
                }
                containerView.addView(mChatView);
                title_return.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        });

        radio4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                title_tv.setText("福利");
                containerView.removeAllViews();
                if (mWelFareView == null) {
                    mWelFareView = new WelFareView(context);
                }
                containerView.addView(mWelFareView);

                title_return.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        });

        radio5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                title_tv.setText("更多");
                containerView.removeAllViews();
                if (moreView == null)
                    moreView = new MoreView(context);
                containerView.addView(moreView);
                title_return.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        });
        return mRootView;
    }


    private void getdata() {
        Map<String, Object> params = new HashMap<>();
        // A GET to the welfare endpoint with an empty parameter map; the callback only updates
        // mIs_show and may reveal the fourth tab.
        OkhttpRequestUtil.get(mContext, ServiceInterface.pjsdk_gsfl, params, false, new 
TCallbackLoading<IsWelFareBean>(mContext, IsWelFareBean.class) {

            @Override
            public void onSuccess(IsWelFareBean response, int id) {
                // A null response leaves mIs_show at its previous value.
                if (response != null) {
                    mIs_show = response.getIs_show();
                    if (mIs_show == 1) {
                        // The tab change goes through mHandler, so it runs on the looper thread
                        // that built this view rather than inside the network callback.
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                mIs_show = 0;
            }

            @Override
            public void onNoData(int code, String errorMsg) {
                mIs_show = 0;
            }

        });

    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread constructing
     * SDKView. Message 0 makes the fourth tab visible and asks for a new layout and a redraw.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    radio4.setVisibility(View.VISIBLE);
                    requestLayout();
                    postInvalidate();
                    break;
            }
        }
    };

    /**
     * 使悬浮窗半透明
     */
    private final static int HANDLER_TYPE_HIDE_SDK = 100;
    /**
     * 取消播放动画
     */
    private final static int HANDLER_TYPE_CANCEL_ANIM = 101;

    /**
     * 设置一个定时任务，延迟一定时间使按钮透明化
     */
    private Timer mTimer;

    private TimerTask mTimerTask;

    /**
     * A HIDE message fades the window to 0.7 alpha only while mCanHide is set, and it clears the
     * flag. Later ticks from the timer then do nothing until timerForHide runs again. CANCEL_ANIM
     * only clears mShowLoader.
     */
    final Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == HANDLER_TYPE_HIDE_SDK) {
                if (mCanHide) {
                    mCanHide = false;
                    mWmParams.alpha = 0.7f;
                    mWindowManager.updateViewLayout(SDKView.this, mWmParams);
                }

            } else if (msg.what == HANDLER_TYPE_CANCEL_ANIM) {
                mShowLoader = false;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Hides the view, queues a HIDE message and cancels any pending task. The message changes
     * alpha only if timerForHide had set mCanHide.
     */
    public void hide() {
        setVisibility(View.GONE);
        Message message = mTimerHandler.obtainMessage();
        message.what = HANDLER_TYPE_HIDE_SDK;
        mTimerHandler.sendMessage(message);
        removeTimerTask();
    }


    private void removeTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Both container helpers do nothing while createView has not yet set containerView.
     */
    public void removeContainerView(){
        if (containerView != null)
            containerView.removeAllViews();
    }
    public void addContainerView(View view){
        if (containerView != null)
            containerView.addView(view);
    }
    public void destroy() {
        // Unregistering first stops events from swapping panels during teardown. The view is then
        // hidden, the window detached, the task cancelled and the Timer thread stopped. mTimer is
        // set to null, so timerForHide can no longer schedule.
        EventBus.getDefault().unregister(this);
        this.hide();
        this.removeFloatView();
        this.removeTimerTask();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        try {
            mTimerHandler.removeMessages(1);
        } catch (Exception e) {
        }
    }

    private void removeFloatView() {
        try {
            // Failures, such as removing a view that was never added because init failed, are
            // printed and ignored.
            mWindowManager.removeView(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void show() {
        // Only changes visibility; the window stays attached while hidden, so showing it needs no
        // new addView.
        if (this.getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    private void timerForHide() {
        // Sets mCanHide and replaces any earlier task. The new task sends HIDE after 6000 ms and
        // then every 3000 ms. The first HIDE fades the window and clears mCanHide, so the later
        // ticks do nothing.
        mCanHide = true;
        if (mTimerTask != null) {
            try {
                mTimerTask.cancel();
                mTimerTask = null;
            } catch (Exception e) {
            }
        }

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mTimerHandler.obtainMessage();
                message.what = HANDLER_TYPE_HIDE_SDK;
                mTimerHandler.sendMessage(message);
            }
        };

        try {
            if (mCanHide && mTimer != null) {
                mTimer.schedule(mTimerTask, 6000, 3000);
            }
        } catch (Exception e) {
        }
    }

    //注册事件
    @Subscriber(tag = "userloginfragment")
    public void onShowRegister(int i) {
        // Any int posted on "userloginfragment" shows the register panel, created once. Back then
        // leads to the login panel, created if needed.
        removeContainerView();
        title_tv.setText("注册");
        if (userRegisterView == null) {
            userRegisterView = new UserRegisterView(mContext);
        }
        containerView.addView(userRegisterView);

        title_return.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeContainerView();
                if (mLoginview == null) {
                    mLoginview = new UserLoginView(mContext);
                }
                title_tv.setText("用户");
                postInvalidate();
                containerView.addView(mLoginview);
            }
        });
    }

    //找回密码
    @Subscriber(tag = "userforgetpwdfragment")
    public void onShowForgetPWD(int i) {
        // Any int posted on "userforgetpwdfragment" opens the reset-password panel. Back then
        // returns to the login panel, creating it if needed.
        title_tv.setText("找回密码");
        removeContainerView();
        if (forgetPWDView == null) {
            forgetPWDView = new ForgetPWDView(mContext);
        }
        containerView.addView(forgetPWDView);
        title_return.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                title_tv.setText("用户");
                removeContainerView();
                if (mLoginview == null) {
                    mLoginview = new UserLoginView(mContext);
                }
                title_tv.setText("用户");
                containerView.addView(mLoginview);
            }
        });
    }


    //显示
    @Subscriber(tag = "sdkshow")
    public void onShowEvent(int i) {
        // Only 200 on "sdkshow" makes the window visible; any other value is ignored.
        if (i == 200) {
            setVisibility(View.VISIBLE);
        }
    }

    //关闭-更多
    @Subscriber(tag = "morefragment")
    public void onMoreViewEvent(int i) {
        // 500 and 501 are the codes MoreView posts after starting the FAQ or feedback activity;
        // either one hides this window.
        if (i == 500 || i == 501) {
            setVisibility(View.GONE);
        }
    }

    @Subscriber(tag = "userloginedfragment")
    public void onShowLogined(int i) {
        // This method and onChangePWD share the "userloginedfragment" tag, so both receive every
        // int posted there, and 700 selects this one. It builds a new LoginedView each time,
        // replacing the stored one.
        if (i == 700) {
            removeContainerView();
            loginedView = new LoginedView(mContext);
            containerView.addView(loginedView);
            title_return.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    @Subscriber(tag = "userloginedfragment")
    public void onChangePWD(int i) {
        // 300 opens a new ChangePWD panel. Its back button returns to the stored logged-in panel,
        // creating one if none exists.
        if (i == 300) {
            removeContainerView();
            changepwd = new ChangePWD(mContext);
            containerView.addView(changepwd);
            title_tv.setText("用户");
            title_return.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    containerView.removeAllViews();
                    if(loginedView == null)
                        loginedView = new LoginedView(mContext);
                    containerView.addView(loginedView);
                }
            });
        }
    }

    @Subscriber(tag = "showloginview")
    public void onShowLoginView(int i) {
        // 208 shows the login panel, created once. Its back button only resets the title text.
        if (i == 208) {
            removeContainerView();
            if (mLoginview == null) {
                mLoginview = new UserLoginView(mContext);
            }
            containerView.addView(mLoginview);
            title_tv.setText("用户");
            title_return.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    title_tv.setText("用户");

                }
            });
        }
    }

    @Subscriber(tag = "showprotocol")
    public void onShowProcotolView(int i) {
        // 505 shows the protocol text in a ProtocolView that is created once and reused.
        if (i == 505) {
            removeContainerView();
            if (protocol == null)
                protocol = new ProtocolView(mContext);
            title_tv.setText("用户协议");
            containerView.addView(protocol);
            title_return.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posting to "userloginfragment" reopens registration through onShowRegister, so back
                    // from the protocol leads there.
                    EventBus.getDefault().post(100, "userloginfragment");
                }
            });
        }
    }
}
