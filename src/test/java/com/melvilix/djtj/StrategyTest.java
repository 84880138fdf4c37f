/*
 * Checks the strategy tab against the gateway's data: the list's header and rows, the download bar
 * a row tap shows, the header's show-all toggle that needs login, and StratetyAdapter used on its
 * own. The first two tests open the tab with openList and read bound rows through find and text.
 * The adapter test builds a RecyclerView by hand and lays it out with shown, which names each
 * visible row so their order can be compared as one string.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvilix.djtj.activity.WebActivity;
import com.melvilix.djtj.adapter.StratetyAdapter;
import com.melvilix.djtj.bean.StratetyBean;
import com.melvilix.djtj.floatviewfinal.widget.SDKView;
import com.melvilix.djtj.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class StrategyTest extends SdkTestBase {

    @Test
    public void tabShowsInfoAndEntriesAndRowTapLeadsToDownloadPage() {
        // Waiting for two child views, the header and one entry, makes getChildAt(1) below the
        // first entry.
        SDKView panel = openList("radio2", 2);
        RecyclerView rows = find(panel, "recyclerview");
        // The same page 1 count that PagingTest expects for this tab.
        assertEquals(21, rows.getAdapter().getItemCount());
        assertEquals("本版特色：开局赠送元宝一万，VIP等级直升五级；每日签到奖励翻倍，书院科举经验加成百分之五十；"
                + "所有门派均可免费切换，背包格子扩充至两百格。", text(panel, "info_desc"));
        View row = rows.getChildAt(1);
        assertEquals("墨客", text(row, "name"));
        assertEquals("书院讲师", text(row, "desc"));
        assertEquals("开局先做主线到二十级，书院每日必去，经验最多。", text(row, "user_content"));
        // The level icon is checked by the drawable resource it was created from, looked up by
        // name.
        assertEquals(app.getResources().getIdentifier("_lv8", "drawable", app.getPackageName()),
                shadowOf(((ImageView) find(row, "lv")).getDrawable()).getCreatedFromResId());

        // A row tap shows the bar, whose button reads as a download button.
        row.performClick();
        View bar = find(panel, "relativelayout");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("下载", text(bar, "btn_open"));
        find(bar, "btn_open").performClick();
        Intent web = nextStarted(WebActivity.class);
        // The button starts WebActivity with the row's download URL and hides the panel.
        assertEquals("http://download.example", web.getStringExtra("url"));
        assertEquals(View.GONE, panel.getVisibility());
        // After 3 s of looper time the bar has hidden itself, and a second tap on the same row
        // shows it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, bar.getVisibility());
        row.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void showAllNeedsLogin() {
        SDKView panel = openList("radio2", 2);
        TextView seeAll = find(panel, "info_seeall");
        TextView info = find(panel, "info_desc");
        seeAll.performClick();
        // Without the loginstatus preference the tap only shows a toast, and the description stays
        // limited to 3 lines.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals("显示全部", seeAll.getText().toString());
        assertEquals(3, info.getMaxLines());

        // Sets the preference directly instead of logging in.
        Util.setBooleanSharedpreference(app, "loginstatus", true);
        seeAll.performClick();
        assertEquals("显示部分", seeAll.getText().toString());
        assertEquals(Integer.MAX_VALUE, info.getMaxLines());
        // A refresh rebinds the header, which stays open: the next tap closes it.
        pull(find(panel, "refreshLayout"), 300);
        await(() -> window(ProgressBar.class) == null);
        assertEquals("显示部分", seeAll.getText().toString());
        seeAll.performClick();
        assertEquals("显示全部", seeAll.getText().toString());
        assertEquals(3, info.getMaxLines());
    }

    /** Lays the list out anew and returns the name (or header text) each row shows. */
    private String shown(RecyclerView rows) {
        // Exact 480 by 2000 specs give the list a size, so it lays out rows without being attached
        // to a window.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        String seen = "";
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A row without a name view is the header, and its info_desc text is shown instead.
            seen += "[" + text(row, find(row, "name") == null ? "info_desc" : "name") + "]";
        }
        return seen;
    }

    /** The adapter without a header shows every entry; a header set later comes first; its own list given back stays. */
    @Test
    public void adapterShowsEveryEntryWithOrWithoutHeader() {
        List<StratetyBean> list = new ArrayList<>();
        // One bean carries both the header info and the entries; the entries become rows.
        list.add(new Gson().fromJson("{\"info\": {\"crackInfo\": \"本版特色\"},"
                + " \"list\": [{\"id\": 1, \"name\": \"墨客\"}, {\"id\": 2, \"name\": \"青衫\"}]}", StratetyBean.class));
        StratetyAdapter adapter = new StratetyAdapter(app, list);
        RecyclerView rows = new RecyclerView(app);
        rows.setLayoutManager(new LinearLayoutManager(app));
        // With no item animator, removed or added rows aren't kept as disappearing children in the
        // next layout.
        rows.setItemAnimator(null);
        rows.setAdapter(adapter);
        // Without a header, every entry is a row and none is taken for the header slot.
        assertEquals("[墨客][青衫]", shown(rows));

        adapter.setHeaderView(LayoutInflater.from(app).inflate(app.getResources()
                .getIdentifier("stratety_header", "layout", app.getPackageName()), rows, false));
        assertEquals("[本版特色][墨客][青衫]", shown(rows));
        // Passing back the same list instance must keep both the header and the entries.
        adapter.setData(list);
        assertEquals("[本版特色][墨客][青衫]", shown(rows));
    }
}
