/*
 * Robolectric test of the welfare tab: with the service started and the panel open, the tab lists
 * five banners. A tap on a banner's wel_webview opens WebActivity with that banner's url and hides
 * the panel.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvilix.djtj.activity.WebActivity;
import com.melvilix.djtj.floatviewfinal.widget.SDKView;

import org.junit.Test;

public class WelfareTest extends SdkTestBase {

    @Test
    public void tabListsBannersAndTapOpensTheirPage() {
        startService();
        SDKView panel = openPanel();
        View tab = find(panel, "radio4");
        // The tab turns visible some time after the panel opens, so the test waits before clicking
        // it.
        await(() -> tab.getVisibility() == View.VISIBLE);
        tab.performClick();
        RecyclerView rows = find(panel, "recyclerviews");
        await(() -> rows.getChildCount() > 1);
        assertEquals(5, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(1);
        assertEquals("七日登录送坐骑", ((TextView) find(row, "wel_title")).getText().toString());

        find(row, "wel_webview").performClick();
        assertEquals("http://welfare.example/2.html", nextStarted(WebActivity.class).getStringExtra("url"));
        assertEquals(View.GONE, panel.getVisibility());
    }
}
