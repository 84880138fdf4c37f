/*
 * Base of the SDK's Robolectric tests: it starts one gateway for the whole JVM, points the SDK's
 * URLs at it, clears process-wide state before each test and waits out background work after it.
 * The static block runs when the first test class is initialized, setting the properties before
 * the tests reach SDK code. The helpers find views by resource id name and windows through the
 * shadow window manager, and they drive the main looper by hand. await polls the looper while
 * gateway answers arrive from OkHttp threads, pull sends a drag and then idles 2 s, and lastSent
 * swaps the shared OkHttp client only for the steps it runs.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.melvilix.djtj.floatviewfinal.service.FloatViewService;
import com.melvilix.djtj.floatviewfinal.widget.FloatView;
import com.melvilix.djtj.floatviewfinal.widget.SDKView;
import com.melvilix.djtj.stubs.gateway.Gateway;
import com.melvilix.djtj.utils.BitmapLoader;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK under Robolectric against the gateway stand-in, which the setting djtj.base_url
 * points the SDK at before any of its classes load.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Started once per JVM on port 0, so the system picks a free port, and baseUrl carries that
     * port.
     */
    protected static final Gateway GATEWAY;

    static {
        try {
            GATEWAY = Gateway.start(0);
        } catch (java.io.IOException e) {
            // A failed start turns class initialization into an error, so every test of every
            // subclass fails instead of running with no gateway.
            throw new ExceptionInInitializerError(e);
        }
        // Both SDK URLs point at the same gateway.
        System.setProperty("djtj.base_url", GATEWAY.baseUrl());
        System.setProperty("djtj.search_url", GATEWAY.baseUrl());
    }

    protected Application app;

    @Before
    public void setUpSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // EventBus is a process-wide singleton: start each test without the last one's subscribers.
        Field subscribers = EventBus.class.getDeclaredField("mSubscribers");
        subscribers.setAccessible(true);
        ((List<?>) subscribers.get(EventBus.getDefault())).clear();
    }

    /**
     * Lets the requests and image loads that the test started answer inside it: an answer posted
     * after the test would run in the next test's looper, on this test's windows.
     */
    @After
    public void drain() throws Exception {
        Field field = BitmapLoader.class.getDeclaredField("EXECUTOR");
        field.setAccessible(true);
        // Reads the image loader's executor from its private static EXECUTOR field.
        ThreadPoolExecutor images = (ThreadPoolExecutor) field.get(null);
        okhttp3.Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Quiet means no OkHttp call is running or queued and no image task is active or waiting.
        BooleanSupplier quiet = () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0
                && images.getActiveCount() == 0 && images.getQueue().isEmpty();
        // An idle can start new work (an answer that fires another request or image load), so the
        // loop repeats until it is still quiet after the idle.
        do {
            await(quiet);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!quiet.getAsBoolean());
    }

    /** Runs the main looper until the condition holds: gateway answers arrive from other threads. */
    protected static void await(BooleanSupplier condition) {
        // 10 s of wall-clock time, not looper time, since the answers come from real threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once the deadline passes without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to post before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the steps and returns the last request they sent to the gateway method, e.g. "user/d". */
    protected static okhttp3.Request lastSent(String method, Runnable steps) {
        List<okhttp3.Request> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        okhttp3.OkHttpClient saved = OkHttpUtils.getInstance().getOkHttpClient();
        // Records every request and passes it on unchanged.
        OkHttpUtils.initClient(saved.newBuilder().addInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }).build());
        try {
            steps.run();
        } finally {
            // Restored in finally, so a failing step doesn't leave the recording client installed.
            OkHttpUtils.initClient(saved);
        }
        okhttp3.Request last = null;
        for (okhttp3.Request request : sent) {
            // Keeps the latest request whose path ends in a slash and the method: for user/p a
            // path ending in /user/p matches but one ending in /user/pp does not.
            last = request.url().encodedPath().endsWith("/" + method) ? request : last;
        }
        // Fails when no matching request was sent.
        assertTrue(method + " not sent", last != null);
        return last;
    }

    /** Creates FloatViewService and lets bindService hand it out, as the system does. */
    protected FloatViewService startService() {
        FloatViewService service = Robolectric.buildService(FloatViewService.class).create().get();
        // Registers the service's binder, so a later bindService for FloatViewService is answered
        // with this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatViewService.class), service.onBind(null));
        return service;
    }

    /** The first window of the given type that the SDK added to the window manager. */
    protected <T extends View> T window(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Returns the first match in getViews order, and null when no window of the type is
        // attached.
        for (View view : wm.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** Taps the ball and returns the panel it opens. */
    protected SDKView openPanel() {
        window(FloatView.class).performClick();
        // The idle lets the ball's click handling finish showing the panel before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return window(SDKView.class);
    }

    /** Opens the panel's tab and waits until its list shows at least that many rows. */
    protected SDKView openList(String tab, int rows) {
        startService();
        SDKView panel = openPanel();
        find(panel, tab).performClick();
        android.support.v7.widget.RecyclerView list = find(panel, "recyclerview");
        // Counts laid-out child views, not adapter items, so the rows must already be bound.
        await(() -> list.getChildCount() >= rows);
        return panel;
    }

    /** The text of the TextView of the given id name inside root. */
    protected String text(View root, String id) {
        return ((android.widget.TextView) find(root, id)).getText().toString();
    }

    /** The view of the given id name inside root. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T find(View root, String name) {
        // The id is resolved by name at run time; a name with no resource resolves to 0.
        return (T) root.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    /** Drags a finger dy pixels down (up when negative) over the view, then lets 2 s pass. */
    protected static void pull(View view, float dy) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events are stamped 50 ms apart: down at the view's centre, then move and up both at
            // the centre plus dy, so with dy of -300 the finger ends 300 px above where it
            // started.
            android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t + i * 50, actions[i], x, i == 0 ? y : y + dy, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // 2 s of looper time lets the refresh and its delayed callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** The next activity started (from any context) of the given class, or null. */
    protected android.content.Intent nextStarted(Class<?> activity) {
        android.content.Intent intent;
        // Each call consumes one started intent, so non-matching intents before the match are
        // dropped.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
