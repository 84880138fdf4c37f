/*
 * Drives the paged lists of the strategy, forum and welfare tabs through the floating panel,
 * checking row counts and the toast that ends paging. openTab must run first: it starts the
 * service, opens the panel and picks the tab, then stores the RecyclerView and the refresh layout
 * in the rows and refresh fields. loadMore, reload and scrollWhileReloading all act on those
 * fields, and each waits until no ProgressBar window is left before the test reads the adapter
 * count or the latest toast. The last test swaps the shared OkHttp client for one whose
 * interceptor fails the first call, and always puts the saved client back.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.melvilix.djtj.floatviewfinal.widget.SDKView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Pull up at the end of a list loads the next page until a page comes back short, then only
 * "没有更多了..." shows; pull down reloads page 1 and enables loading more again.
 */
public class PagingTest extends SdkTestBase {
    /**
     * Compared with the latest toast after a pull up past the final page.
     */
    private static final String NO_MORE = "没有更多了...";

    /**
     * Set by openTab and null until then, so every helper below needs openTab to have run.
     */
    private RecyclerView rows;
    private View refresh;

    private void openTab(String tab, String list) {
        startService();
        SDKView panel = openPanel();
        // A tab button can start hidden (the welfare one waits for the gateway), so a click before
        // it shows would miss.
        await(() -> find(panel, tab).getVisibility() == View.VISIBLE);
        find(panel, tab).performClick();
        rows = find(panel, list);
        refresh = find(panel, "refreshLayout");
        // Waits until the first page is bound and its spinner is gone, so the counts checked later
        // start from page 1.
        await(() -> rows.getChildCount() > 0 && window(ProgressBar.class) == null);
    }

    private void loadMore() {
        // Scrolling to the last adapter position and then idling for layout leaves the list at its
        // end, so the upward drag counts as a pull up and not as a scroll.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A negative dy moves the finger up, and pull then lets 2 s of looper time pass.
        pull(refresh, -300);
        await(() -> window(ProgressBar.class) == null);
    }

    private void reload() {
        // Only at position 0 is a downward drag taken as pull to refresh instead of a scroll.
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(refresh, 300);
        await(() -> window(ProgressBar.class) == null);
    }

    /** Page 1 is not checked for length here: the first pull up fetches page 2, which ends the list. */
    private void checkPaging(int rowsOnPage1, int rowsWithPage2) {
        // With forum's 5 and 5, page 2 adds no rows and still raises no toast; only the next pull
        // up shows the no-more text.
        loadMore();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(rowsWithPage2, rows.getAdapter().getItemCount());
        loadMore();
        assertEquals(NO_MORE, ShadowToast.getTextOfLatestToast());

        // After the reset, a null toast on the next pull up proves the reload turned loading more
        // back on, not just that an old toast was replaced.
        ShadowToast.reset();
        reload();
        assertEquals(rowsOnPage1, rows.getAdapter().getItemCount());
        loadMore();
        assertNull(ShadowToast.getTextOfLatestToast());
        loadMore();
        assertEquals(NO_MORE, ShadowToast.getTextOfLatestToast());
        // Runs after the list has been extended, so the reload it starts must bring the adapter
        // back to page 1's count.
        scrollWhileReloading();
        assertEquals(rowsOnPage1, rows.getAdapter().getItemCount());
    }

    /** Pulls down and scrolls before page 1 answers: the emptied list must not show rows it no longer holds. */
    private void scrollWhileReloading() {
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Both events share one timestamp and no ACTION_UP is sent, so the finger is still down
        // while the list is scrolled.
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE}) {
            // Down at y 10 and a move to y 310 make a 300 px drag down, the same distance reload
            // uses.
            MotionEvent event = MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 310, 0);
            refresh.dispatchTouchEvent(event);
            event.recycle();
        }
        // Scrolling 3000 px makes the RecyclerView bind rows while its data is being replaced by
        // the reload.
        rows.scrollBy(0, 3000);
        await(() -> window(ProgressBar.class) == null);
    }

    @Test
    public void strategyPages() {
        openTab("radio2", "recyclerview");
        // 21 rows on page 1, and 23 once page 2 is added.
        checkPaging(21, 23);
    }

    @Test
    public void forumPages() {
        openTab("radio3", "recyclerview");
        checkPaging(5, 5);
    }

    /** Welfare checks page 1 too: its 5 rows already end the list. */
    @Test
    public void welfarePages() {
        // The welfare list's id is recyclerviews, unlike the other tabs.
        openTab("radio4", "recyclerviews");
        loadMore();
        assertEquals(NO_MORE, ShadowToast.getTextOfLatestToast());
        reload();
        assertEquals(5, rows.getAdapter().getItemCount());
        scrollWhileReloading();
        assertEquals(5, rows.getAdapter().getItemCount());
    }

    /** A page that fails to load is asked for again by the next pull up, not skipped. */
    @Test
    public void forumAsksForAFailedPageAgain() {
        openTab("radio3", "recyclerview");
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        List<String> pages = new ArrayList<>();
        // Records the page query parameter of every request and throws on the first one, which
        // OkHttp reports to the caller as a failed call.
        OkHttpUtils.initClient(client.newBuilder().addInterceptor(chain -> {
            pages.add(chain.request().url().queryParameter("page"));
            if (pages.size() == 1) {
                throw new IOException("offline");
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            loadMore();
            assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
            loadMore();
            // Both requests asked for page 2, so the failed call did not move the page on.
            assertEquals("[2, 2]", pages.toString());
        } finally {
            // Restores the shared client so drain in SdkTestBase and the later tests use the
            // unmodified one.
            OkHttpUtils.initClient(client);
        }
    }
}
