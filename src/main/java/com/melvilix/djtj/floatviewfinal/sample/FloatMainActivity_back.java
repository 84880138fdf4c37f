/*
 * Acts as an entry screen: each onStart requests runtime permissions and starts and binds the
 * float service. On the first entry in the process it also checks overlay permission through
 * SettingsCompat, then either shows the float and launches the app's start activity or shows a
 * dialog built in initData. The static isFirst flag lasts for the process and is cleared in
 * startGameactivity, which also finishes this activity, so later onStart calls go straight to
 * start, bind, show and launch. onServiceConnected calls showFloatingView itself, so the float
 * appears once binding connects, even when earlier direct calls found no bound service. Returning
 * from the overlay settings request always launches, granted or not.
 */
package com.melvilix.djtj.floatviewfinal.sample;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.melvilix.djtj.base.BaseTActivity;
import com.melvilix.djtj.floatviewfinal.service.FloatViewService;
import com.melvilix.djtj.http.utils.AppUtils;
import com.melvilix.djtj.http.utils.CommentParamsUtil;
import com.melvilix.djtj.utils.PermissionUtils;

import ezy.assist.compat.SettingsCompat;

import java.lang.reflect.Method;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 浮标的开关操作
 */
public class FloatMainActivity_back extends BaseTActivity implements PermissionUtils.PermissionGrant {
  //标记第一次进入
  private static boolean isFirst = true;

  private final String TAG = this.getClass().getSimpleName();
  /**
   * Created once in initData and used to build mAlertDialog.
   */
  AlertDialog.Builder alert;

  private FloatViewService mFloatViewService;
  /**
   * Built in initData; alertDialogShow does nothing while this is null.
   */
  private AlertDialog mAlertDialog;

  /**
   * 创建悬浮视窗请求码
   */
  private final static int REQUEST_ALERT_WINDOW = 1;
  /**
   * Passed unchanged to PermissionUtils.requestMultiPermissions in onStart and
   * requestAlertWindowPermisstion.
   */
  private int[] permissions =
      new int[] { 1, 4, 6, 2, 7 };
  /**
   * Shared intent: set on onStart's first-entry path and in onActivityResult, then reused by the
   * lower-API branches of onStart.
   */
  Intent intent;
  /**
   * 用来管理服务的生命周期
   */
  private final ServiceConnection mServiceConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
      mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();
      // Showing here makes the float appear once the binding is live, since the direct
      // showFloatingView calls in onStart run before any connection exists.
      showFloatingView();
    }

    // Leaves mFloatViewService as it was.
    @Override public void onServiceDisconnected(ComponentName name) {
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    //获取event实例
    EventBus.getDefault().register(this);
  }

  /**
   * Shows the permission dialog only if initData has already built it.
   */
  private void alertDialogShow() {
    if (mAlertDialog != null) {
      mAlertDialog.show();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    Log.e(TAG, "onPause");
  }

  @Override protected void onStart() {
    // Runs on every onStart, including each return to this activity, such as coming back from a
    // settings screen.
    PermissionUtils.requestMultiPermissions(this, permissions, this, false);
    //权限判断
    SettingsCompat.canDrawOverlays(this);
    // On the first entry, start, bind and show happen before the version check, so the service
    // runs even when the dialog is shown instead of launching.
    if (isFirst == true) {
      if (mFloatViewService == null) {
        // A plain instance fills the field until onServiceConnected replaces it with the bound
        // service.
        mFloatViewService = new FloatViewService();
      }

      intent = new Intent(this, FloatViewService.class);
      startService(intent);
      bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
      showFloatingView();

      // This branch covers API 24 and up only; API 23 falls into the JELLY_BEAN_MR2 branch below.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
        //判断权限是否已经打开
        if (isFirst == true) {
          // With permission, the service is started and bound again and the app is launched, which
          // clears isFirst and finishes this activity. Without it, the dialog appears and isFirst
          // stays true, so the next onStart checks again.
          boolean hasPermission = SettingsCompat.canDrawOverlays(this);
          if (hasPermission == true) {
            intent = new Intent(this, FloatViewService.class);
            startService(intent);
            bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
            showFloatingView();
            startGameactivity();
          } else {
            alertDialogShow();
          }
        }
      } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
        //判断权限是否已经打开
        boolean hasPermission = SettingsCompat.canDrawOverlays(this);
        // This branch reuses the intent field built at the top of the first-entry path.
        if (hasPermission == true) {
          if (mFloatViewService == null) {
            mFloatViewService = new FloatViewService();
          }
          startService(intent);
          bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
          showFloatingView();
          startGameactivity();
        } else {
          alertDialogShow();
        }
      } else {
        // Below API 19 no permission is checked, and the app proceeds straight to launch.
        if (mFloatViewService == null) {
          mFloatViewService = new FloatViewService();
        }
        startService(intent);
        bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
        showFloatingView();
        startGameactivity();
      }
    } else {
      // Later entries skip all permission checks and launch at once; startGameactivity finishes
      // this activity again.
      Intent intent2 = new Intent(this, FloatViewService.class);
      startService(intent2);
      bindService(intent2, mServiceConnection, Service.BIND_AUTO_CREATE);
      showFloatingView();
      startGameactivity();
    }

    // Runs after every branch, even those that already requested finish() through
    // startGameactivity.
    showFloatingView();
    super.onStart();
    Log.e(TAG, "onStart");
  }

  @Override protected void onRestart() {
    super.onRestart();
    Log.e(TAG, "onRestart");
  }

  @Override protected void onResume() {
    super.onResume();
    Log.e(TAG, "onResume");
  }

  /**
   * The overlay state is read once, before the version split. With permission on API 23 and up, or
   * 19 to 22, it starts, binds, shows and launches. Without it, API 23 and up both issues the
   * REQUEST_ALERT_WINDOW settings request and calls SettingsCompat.manageDrawOverlays, while 19 to
   * 22 show a toast and open overlay settings.
   */
  private void openPermisstion() {
    boolean hasPermission = SettingsCompat.canDrawOverlays(this);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      SettingsCompat.canWriteSettings(this);
      if (hasPermission == true) {
        Intent intent = new Intent(this, FloatViewService.class);
        startService(intent);
        bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
        showFloatingView();
        startGameactivity();
      } else {
        //悬浮窗权限打开
        requestAlertWindowPermisstion();
        //悬浮窗权限打开(可用)
        SettingsCompat.manageDrawOverlays(this);
      }
    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
      boolean hasOverlayPermission = SettingsCompat.canDrawOverlays(this);
      if (hasOverlayPermission == true) {
        Intent intent = new Intent(this, FloatViewService.class);
        startService(intent);
        bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
        showFloatingView();
        startGameactivity();
      } else {
        ToastShow("悬浮窗权限未打开，需要打开悬浮窗权限");
        SettingsCompat.manageDrawOverlays(this);
      }
    } else {
      // Below API 19 the overlay and write-settings flags are set through SettingsCompat, and the
      // app proceeds without checking.
      SettingsCompat.setDrawOverlays(this, true);
      SettingsCompat.setWriteSettings(this, true);
      Intent intent = new Intent(this, FloatViewService.class);
      startService(intent);
      bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
      showFloatingView();
      startGameactivity();
    }
  }

  /**
   * 启动游戏
   */
  private void startGameactivity() {
    String mainActivityName = AppUtils.getStartActivityName(this);
    Intent mainActivityIntent = new Intent();
    mainActivityIntent.setClassName(this, mainActivityName);
    mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(mainActivityIntent);
    // Clearing the static flag sends every later onStart in this process down the short path;
    // finish() then closes this activity, leaving the launched one.
    isFirst = false;
    finish();
  }

  /**
   * checkOp is reached through reflection with op code 24, the calling uid and the package name.
   * It returns true only for MODE_ALLOWED; any exception or other mode gives false.
   */
  public boolean checkAlertWindowsPermission(Context context) {
    try {
      Object object = context.getSystemService("appops");
      if (object == null) {
        return false;
      }
      Method method = object.getClass()
          .getMethod("checkOp", new Class[] { int.class, int.class, String.class });
      if (method == null) {
        return false;
      }
      Object mode = method.invoke(object,
          new Object[] { 24, Binder.getCallingUid(), context.getPackageName()
          });
      if (((Integer) mode).intValue() == AppOpsManager.MODE_ALLOWED) {
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Toasts, asks for the runtime permissions again, then opens the system overlay-permission
   * screen for this package under REQUEST_ALERT_WINDOW. If anything throws, only the toast
   * remains.
   */
  private void requestAlertWindowPermisstion() {
    try {
      Toast.makeText(this, "需要打开悬浮窗权限", Toast.LENGTH_LONG).show();

      PermissionUtils.requestMultiPermissions(this, permissions, this, false);
      Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
      Uri uri = Uri.parse("package:" + getPackageName());
      intent.setData(uri);
      startActivityForResult(intent, REQUEST_ALERT_WINDOW);
    } catch (Exception e) {

    }
  }

  @Override public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
    return super.shouldShowRequestPermissionRationale(permission);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Codes 2, 3 and 4 only start and bind, whatever the resultCode.
    switch (requestCode) {
      case 2:
      case 3:
      case 4:

        Intent intent2 = new Intent(this, FloatViewService.class);
        startService(intent2);
        bindService(intent2, mServiceConnection, Service.BIND_AUTO_CREATE);
        break;
      case REQUEST_ALERT_WINDOW:
        // On API 23 and up with overlays allowed, this adds an extra start and bind. The lines
        // after it start, bind, show and launch in every case, granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (Settings.canDrawOverlays(this)) {

            intent = new Intent(this, FloatViewService.class);
            startService(intent);
            bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
          }
        }
        intent = new Intent(this, FloatViewService.class);
        startService(intent);
        bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
        showFloatingView();
        startGameactivity();
        break;
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only logs the key code and action; back handling is left to the superclass.
    Log.e(TAG, " KEYCODE =" + keyCode + " KEYEVENT =" + event.getAction());
    return super.onKeyDown(keyCode, event);
  }

  @Override protected void initView() {

  }

  @Override protected void initListener() {

  }

  @Override protected void findviewId() {
  }

  @Override protected int getLandLayoutId() {
    return getResources().getIdentifier("floatmain", "layout", getPackageName());
  }

  @Override protected int getPortraitLayoutId() {
    return getResources().getIdentifier("floatmain", "layout", getPackageName());
  }

  @Override protected void onDestroy() {
    Log.e(TAG, "onDestroy");
    super.onDestroy();
    //注销event实例,是个好习惯
    EventBus.getDefault().unregister(this);
  }

  @Subscriber(tag = "userloginedfragment")
  public void onEventRemoveActivity(String objectEvent) {
  }

  @Override protected void initData() {
    if (alert == null) {
      alert = new AlertDialog.Builder(this);
    }
    // The title is read through CommentParamsUtil.gettxtGameID from gameName.txt.
    alert.setTitle(CommentParamsUtil.gettxtGameID(FloatMainActivity_back.this, "gameName.txt"));
    // Not cancelable, so back or a tap outside does not dismiss it; the user has to pick a button.
    alert.setCancelable(false);
    alert.setMessage("发现您尚未开启“显示悬浮窗”权限，会导致悬浮球无法正常展现");
    alert.setIcon(getResources().getIdentifier("bazhanglogs", "drawable", getPackageName()));
    // Opens overlay settings without launching. The activity stays and isFirst stays true, so the
    // onStart on return runs the checks again.
    alert.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        //跳转到系统悬浮窗权限设置
        SettingsCompat.manageDrawOverlays(FloatMainActivity_back.this);
        Log.e(TAG, "点击开启了权限");
      }
    });
    alert.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // Launches without the permission, which clears isFirst and finishes this activity.
        startGameactivity();
      }
    });
    mAlertDialog = alert.create();
  }

  public void showFloatingView() {
    // Does nothing while no service object is held.
    if (mFloatViewService != null) {
      mFloatViewService.showFloat();
    }
  }

  public void hideFloatingView() {
    if (mFloatViewService != null) {
      mFloatViewService.hideFloat();
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    // Landscape and portrait are swapped before the superclass sees the change; any non-landscape
    // value, including undefined, is passed on as landscape.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
    } else {
      newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
    }
    super.onConfigurationChanged(newConfig);
  }

  /**
   * unbindService throws IllegalArgumentException if the connection is not bound, and the empty
   * catch absorbs it after stopService has already run.
   */
  @Override public void destroy() {
    try {
      // Its own intent, as the intent field stays null on the not-first path of onStart.
      stopService(new Intent(this, FloatViewService.class));
      unbindService(mServiceConnection);
    } catch (Exception e) {
    }
  }

  @Override public void onPermissionSuccessed(int requestCode) {
    // Shows the float on any reported grant, whatever the request code.
    showFloatingView();
  }

  @Override public void onPermissionFailed(int requestCode) {
    // A denial only shows a toast; the flow in onStart carries on regardless.
    Toast.makeText(this, "缺少相关权限可能会影响APP下载及其他功能", Toast.LENGTH_SHORT).show();
  }
}
