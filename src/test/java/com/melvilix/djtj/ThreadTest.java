/*
 * Robolectric tests of the forum thread screen and its picture grid. The first test taps a thread
 * in the floating panel's list and builds ChatDetailActivity from the intent that tap started. It
 * then checks the post row, its pictures and its floor rows, and that closing the screen brings
 * the hidden panel back. The second test starts the screen from a tid extra, checks that a pull
 * reloads it, and checks that a tid with no posts gives a toast. The third lays out MutilImageView
 * at a fixed width to read its margins and heights.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilix.djtj.activity.ChatDetailActivity;
import com.melvilix.djtj.floatviewfinal.widget.SDKView;
import com.melvilix.djtj.widget.MutilImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ThreadTest extends SdkTestBase {

    /** Scrolls the list to the row at position and returns it, or null while it has no holder yet. */
    private View row(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        // Idling the main looper lets the RecyclerView run the layout that scrollToPosition only
        // requested; before that, the row at that position has no holder yet.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void forumTapShowsPostWithPicturesAndFloorsAndCloseBringsPanelBack() {
        SDKView panel = openList("radio3", 1);
        RecyclerView threads = find(panel, "recyclerview");
        threads.getChildAt(0).performClick();
        // Building the activity from the captured intent gives it whatever extras the thread row
        // put there, so it loads that thread.
        Intent intent = nextStarted(ChatDetailActivity.class);
        ChatDetailActivity activity = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        RecyclerView rows = find(screen, "recyclerview");
        // Three items: the post at position 0 and two floors after it.
        await(() -> rows.getAdapter().getItemCount() == 3);

        assertEquals("交友详情", text(screen, "title_text"));
        assertEquals("下载", text(screen, "btn_open"));
        View post = row(rows, 0);
        assertEquals("墨客", text(post, "header_subject_detail_text_userName"));
        assertEquals("儒门加点心得", text(post, "header_subject_detail_text_title"));
        assertEquals("主加智力，辅加体质，二十级前不用洗点。", text(post, "header_subject_detail_text_desc"));
        ViewGroup pictures = find(post, "header_subject_detail_pic");
        assertEquals(5, pictures.getChildCount());
        // five pictures: three in the first row, two wider ones under them
        assertEquals(0, pictures.getChildAt(2).getTop());
        assertTrue(pictures.getChildAt(3).getTop() > 0);
        assertTrue(pictures.getChildAt(3).getWidth() > pictures.getChildAt(2).getWidth());
        // Floor labels run one ahead of the adapter position: position 1 shows 2楼 and position 2
        // shows 3楼.
        assertEquals("青衫", text(row(rows, 1), "item_subjectDetail_text_userName"));
        assertEquals("学到了，感谢分享。", text(row(rows, 1), "item_subjectDetail_text_commentMsg"));
        assertEquals("2楼", text(row(rows, 1), "item_subjectDetail_text_lou"));
        assertEquals("3楼", text(row(rows, 2), "item_subjectDetail_text_lou"));

        // Opening the detail screen has already hidden the panel; the shutdown button must make it
        // visible again and finish the activity.
        assertEquals(View.GONE, panel.getVisibility());
        find(screen, "title_shutdown").performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshReloadsTheThreadAndAnUnknownThreadIsToasted() {
        ChatDetailActivity activity = Robolectric.buildActivity(ChatDetailActivity.class,
                new Intent(app, ChatDetailActivity.class).putExtra("tid", "1002")).setup().get();
        View screen = activity.getWindow().getDecorView();
        RecyclerView rows = find(screen, "recyclerview");
        await(() -> rows.getAdapter().getItemCount() == 2);
        TextView title = find(row(rows, 0), "header_subject_detail_text_title");
        // Blanking the title lets the wait below tell a rebound row from the old one, so the wait
        // can only pass once the refresh has bound the post again.
        title.setText("");
        pull(find(screen, "refreshLayout"), 300);
        await(() -> {
            View post = row(rows, 0);
            return post != null && "书院答题题库".equals(text(post, "header_subject_detail_text_title"));
        });
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(3, ((ViewGroup) find(row(rows, 0), "header_subject_detail_pic")).getChildCount());

        // Only the toast matters here, so the activity is set up but not kept; the expected text
        // is the sub_msg Gateway gives bbs/npl for a tid missing from its content.
        Robolectric.buildActivity(ChatDetailActivity.class,
                new Intent(app, ChatDetailActivity.class).putExtra("tid", "999")).setup();
        await(() -> "帖子不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Shows the urls in the grid, 300 px wide, and returns it. */
    private MutilImageView laidOut(MutilImageView grid, String... urls) {
        grid.setImageList(Arrays.asList(urls));
        // A raw 0 height spec is UNSPECIFIED with size 0, so the grid picks its own height from
        // its pictures while its width is held at exactly 300.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 300, grid.getMeasuredHeight());
        return grid;
    }

    /** The picture grid takes every size its layout sets, and the default of each one left out. */
    @Test
    public void pictureGridTakesItsSizesFromTheLayout() {
        String[] names = {"marginLeftAndRight", "oneImageHeight", "perMargin"};
        String[] sizes = {"10px", "90px", "6px"};
        org.robolectric.android.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        for (int i = 0; i < names.length; i++) {
            // Attribute ids are looked up by name in the app's own package. Sizes given in px are
            // not scaled by density, so the checks can use them as they stand: left margin 10, gap
            // 6, one-picture height 90.
            attrs.addAttribute(app.getResources().getIdentifier(names[i], "attr", app.getPackageName()), sizes[i]);
        }
        MutilImageView grid = laidOut(new MutilImageView(app, attrs.build()), "a", "b");
        assertEquals(10, grid.getChildAt(0).getLeft());
        assertEquals(6, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
        assertEquals(90, laidOut(grid, "a").getMeasuredHeight());

        float dp = app.getResources().getDisplayMetrics().density;
        grid = laidOut(new MutilImageView(app, Robolectric.buildAttributeSet().build()), "a", "b");
        // With no attributes the defaults are in dp: a 2 dp gap and a 164 dp single-picture
        // height, rounded; at density 1.5 that is 3 px and 246 px.
        assertEquals(Math.round(2 * dp), grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
        assertEquals(Math.round(164 * dp), laidOut(grid, "a").getMeasuredHeight());
    }
}
