/*
 * Starts and binds a floating-view service and, on a button tap, checks an app-op through
 * reflection, then either shows the float and launches the app's start activity or sends the user
 * to a permission screen. The ServiceConnection fills mFloatViewService once binding connects, and
 * showFloatingView and hideFloatingView call through that field only while it is non-null.
 * initData requests runtime permissions, starts and binds the service once, and wires the button.
 * onActivityResult repeats the start and bind for request codes 2 to 4, and after the overlay
 * settings screen only if overlays are allowed. onDestroy stops and unbinds through destroy, then
 * unregisters from EventBus.
 */
package com.melvilix.djtj.floatviewfinal.sample;

import android.app.AppOpsManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.melvilix.djtj.base.BaseTActivity;
import com.melvilix.djtj.floatviewfinal.service.FloatViewService;
import com.melvilix.djtj.http.utils.AppUtils;
import com.melvilix.djtj.utils.MiuiUtils;
import com.melvilix.djtj.utils.PermissionUtils;

import java.lang.reflect.Method;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 浮标的开关操作
 */
public class FloatMainActivity extends BaseTActivity implements PermissionUtils.PermissionGrant {
  private final String TAG = this.getClass().getSimpleName();

  private Button mBtnHideFloat;

  /**
   * Set from the binder in onServiceConnected and cleared on disconnect; the click handler may
   * also put a directly constructed instance here while it is still null. Each shown call through
   * it checks for null first.
   */
  private FloatViewService mFloatViewService;

  /**
   * 创建悬浮视窗请求码
   */
  private final static int REQUEST_ALERT_WINDOW = 1;
  /**
   * Passed unchanged to PermissionUtils.requestMultiPermissions, both in initData and again before
   * opening the overlay settings screen.
   */
  private int[] permissions = new int[] { 1, 6, 2, 7 };

  /**
   * 用来管理服务的生命周期
   */
  private final ServiceConnection mServiceConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
      // Casts to the service's own binder class, so binding some other service with this
      // connection would throw ClassCastException here.
      mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();
    }

    @Override public void onServiceDisconnected(ComponentName name) {
      // Android calls this only when the service's process goes away unexpectedly, not on
      // unbindService.
      mFloatViewService = null;
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature must run before any content is added to the window, so it comes ahead
    // of super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    //获取event实例
    EventBus.getDefault().register(this);
  }

  /**
   * 启动游戏
   */
  private void startGameactivity() {
    // The start activity's class name is resolved at runtime and launched by name;
    // FLAG_ACTIVITY_NEW_TASK lets it start in its own task.
    String mainActivityName = AppUtils.getStartActivityName(this);
    Intent mainActivityIntent = new Intent();
    mainActivityIntent.setClassName(this, mainActivityName);
    mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(mainActivityIntent);
  }

  /**
   * Calls AppOpsManager.checkOp through reflection with op code 24, the uid from
   * Binder.getCallingUid (this app's own uid outside a binder call) and the package name. It
   * returns true only for MODE_ALLOWED. Any failure, such as no service, no such method, or a
   * reflection or cast error, ends in false, so false means either denied or not determinable.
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
   * Shows a toast, asks PermissionUtils for the runtime permissions again, then opens the system
   * overlay-permission screen; the user's return arrives in onActivityResult under
   * REQUEST_ALERT_WINDOW. If anything throws, such as no activity handling the settings action,
   * the user sees only the toast.
   */
  private void requestAlertWindowPermisstion() {
    try {
      Toast.makeText(this,"需要打开悬浮窗权限",Toast.LENGTH_LONG).show();

      PermissionUtils.requestMultiPermissions(this, permissions, this,false);
      Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
      // The package: URI opens the settings screen on this app's own entry.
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
    // Codes 2, 3 and 4 share one start-and-bind path, whatever the resultCode.
    switch (requestCode) {
      case 2:
      case 3:
      case 4:

        Intent intent = new Intent(this, FloatViewService.class);
        startService(intent);
        bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
        break;
      // After the overlay screen, the service is started only on API 23 and up, and only if
      // drawing overlays is now allowed; otherwise nothing happens.
      case REQUEST_ALERT_WINDOW:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (Settings.canDrawOverlays(this)) {

            Intent intent2 = new Intent(this, FloatViewService.class);
            startService(intent2);
            bindService(intent2, mServiceConnection, Service.BIND_AUTO_CREATE);
          }
        }
        break;
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes the activity, but the key event still goes to the superclass and its result is
    // returned.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override protected void initView() {

  }

  @Override protected void initListener() {

  }

  @Override protected void findviewId() {
    // The id is looked up by resource name at runtime instead of through a generated R constant.
    mBtnHideFloat = (Button) findViewById(getResources().getIdentifier("logout_now", "id", getPackageName()));

  }

  @Override protected int getLandLayoutId() {
    // Both orientations resolve the same layout by name.
    return getResources().getIdentifier("floatmain", "layout", getPackageName());
  }

  @Override protected int getPortraitLayoutId() {
    return getResources().getIdentifier("floatmain", "layout", getPackageName());
  }

  @Override protected void onDestroy() {
    Log.e(TAG, "onDestroy");
    // The service is stopped and unbound before super.onDestroy runs.
    destroy();
    super.onDestroy();
    //注销event实例,是个好习惯
    EventBus.getDefault().unregister(this);
  }

  /**
   * Receives String events posted with this tag and does nothing with them.
   */
  @Subscriber(tag = "userloginedfragment")
  public void onEventRemoveActivity(String objectEvent) {
  }

  @Override protected void initData() {
    Button btnShowFloat = (Button) findViewById(getResources().getIdentifier("login_now", "id", getPackageName()));
    // Binding is asynchronous, so mFloatViewService stays null until onServiceConnected runs, even
    // though start and bind happen here before the button can be tapped.
    PermissionUtils.requestMultiPermissions(this, permissions, this, false);
    Intent intentstart = new Intent(this, FloatViewService.class);
    startService(intentstart);
    bindService(intentstart, mServiceConnection, Service.BIND_AUTO_CREATE);

    btnShowFloat.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // If binding has not connected yet, a plain instance fills the field; a later
        // onServiceConnected replaces it with the bound service.
        if (mFloatViewService == null) {
          mFloatViewService = new FloatViewService();
        }

        // From API 23 on, a passed check starts, binds, shows and launches, and a failed one opens
        // overlay settings. Below 23, a passed check does the same; on failure MIUI goes to its
        // permission editor, and any other system proceeds as if allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

          boolean canDrawOverlays = checkAlertWindowsPermission(FloatMainActivity.this);
          if (canDrawOverlays == true) {
            try {
              Intent intent2 = new Intent(FloatMainActivity.this, FloatViewService.class);
              startService(intent2);
              bindService(intent2, mServiceConnection, Service.BIND_AUTO_CREATE);
              // This runs right after bindService, which connects later, so it acts on whatever
              // the field holds at this moment.
              showFloatingView();
              startGameactivity();
            } catch (Exception e) {
            }
          } else {
            requestAlertWindowPermisstion();
          }
          Log.e(TAG, "OnCreate");
        } else {
          boolean canDrawOverlays = checkAlertWindowsPermission(FloatMainActivity.this);
          if (canDrawOverlays == true) {
            Intent intent2 = new Intent(FloatMainActivity.this, FloatViewService.class);
            startService(intent2);
            bindService(intent2, mServiceConnection, Service.BIND_AUTO_CREATE);
            showFloatingView();
            startGameactivity();
          } else {
            if (MiuiUtils.isMIUI()) {
              Toast.makeText(FloatMainActivity.this,"需要打开悬浮窗权限",Toast.LENGTH_LONG).show();
              MiuiUtils.jumpToPermissionsEditorActivity(FloatMainActivity.this);
            } else {
              Intent intent2 = new Intent(FloatMainActivity.this, FloatViewService.class);
              startService(intent2);
              bindService(intent2, mServiceConnection, Service.BIND_AUTO_CREATE);
              showFloatingView();
              startGameactivity();
            }
          }
        }
      }
    });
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
    // Landscape and portrait are swapped before the superclass sees the change: landscape is
    // passed on as portrait, and any other value, including undefined, as landscape.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
    } else {
      newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
    }
    super.onConfigurationChanged(newConfig);
  }

  /**
   * stopService runs first, then unbindService. unbindService throws IllegalArgumentException when
   * the connection is not bound, and the empty catch absorbs it.
   */
  @Override public void destroy() {
    try {
      Intent intent = new Intent(this, FloatViewService.class);
      stopService(intent);
      unbindService(mServiceConnection);
    } catch (Exception e) {
    }
  }

  @Override public void onPermissionSuccessed(int requestCode) {
    // Shows the float on any reported grant, whatever the request code.
    showFloatingView();
  }

  @Override public void onPermissionFailed(int requestCode) {
    Toast.makeText(this, "缺少相关权限可能会影响APP下载及其他功能", Toast.LENGTH_SHORT).show();
  }
}
