/*
 * Builds the floating ball: it inflates pj_widget_float_view, prepares overlay window parameters
 * by API level and adds itself as a window straight from the constructor. A tap posts an EventBus
 * event tagged ShowSDK. show, hide and destroy attach, toggle or detach the window, and onEvent
 * brings it back. A failed add is swallowed so a later show can try again.
 */
package com.melvilix.djtj.floatviewfinal.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melvilix.djtj.floatviewfinal.utils.ResourceUtils;

import org.simple.eventbus.EventBus;

/**
 * The floating ball: a small window at the left edge of the screen. A tap posts "ShowSDK", which
 * FloatViewService answers by opening the panel.
 */
public class FloatView extends FrameLayout {
    private WindowManager mWindowManager;
    /**
     * Filled once in the constructor and reused by every show, so each add keeps the same type,
     * gravity and size.
     */
    private WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    public FloatView(Context context) {
        super(context);
        inflate(context, ResourceUtils.getLayoutId(context, "pj_widget_float_view"), this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty string is only the payload; subscribers select this event by the
                // ShowSDK tag.
                EventBus.getDefault().post("", "ShowSDK");
            }
        });
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Same window type as SDKView picks for the API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            // Covers API 19 to 24 only; API 25 matches neither branch and, like anything below 19,
            // takes TYPE_PHONE.
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        // With FLAG_NOT_FOCUSABLE the window takes no key input, so keys such as back go to the
        // window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Pinned to the left edge and centred vertically; no x or y offset is ever set.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        show();
    }

    /**
     * Adds the window when it is not on screen yet, as after a late overlay grant.
     */
    public void show() {
        // getParent stays null until addView succeeds, so the window is added once, and a failed
        // add is tried again on the next show.
        if (getParent() == null) {
            try {
                // Throws without the overlay permission, as SDKView's addView may.
                mWindowManager.addView(this, params);
            } catch (Exception ex) {
            }
        }
        // Runs even when the add failed, so the view can be VISIBLE while nothing is on screen.
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * The panel was closed: the ball comes back.
     */
    public void onEvent(String str) {
        // Ignores its argument; any string delivered here shows the ball again.
        show();
    }

    public void destroy() {
        // Only detaches the window; it neither changes visibility nor clears any registration.
        try {
            // removeView throws when the window was never added.
            mWindowManager.removeView(this);
        } catch (Exception ex) {
        }
    }
}
