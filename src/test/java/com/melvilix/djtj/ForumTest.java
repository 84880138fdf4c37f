/*
 * Drives the forum tab of the panel: openList shows its thread list, rows are read back by view
 * id, and a tap must start ChatDetailActivity with the thread and author ids while the panel goes
 * GONE. Two tests bind one view holder to several positions in turn, as recycling does, so a slot,
 * text or click target left from an earlier bind would fail the asserts.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.melvilix.djtj.activity.ChatDetailActivity;
import com.melvilix.djtj.adapter.ChatAdapter;
import com.melvilix.djtj.bean.ChatBean;
import com.melvilix.djtj.floatviewfinal.widget.SDKView;

import org.junit.Test;

public class ForumTest extends SdkTestBase {

    @Test
    public void tabListsThreadsAndTapOpensThread() {
        SDKView panel = openList("radio3", 1);
        RecyclerView rows = find(panel, "recyclerview");
        // Five threads are listed; the last test adds a sixth with setData and binds it at
        // position 5.
        assertEquals(5, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("墨客", text(row, "item_subjectView_text_name"));
        assertEquals("2024-05-01", text(row, "item_subjectView_text_time"));
        assertEquals("320", text(row, "item_subjectView_text_zanNum"));
        assertEquals("分享一下我的儒门加点心得，配图五张。", text(row, "item_subjectView_text_desc"));

        row.performClick();
        Intent thread = nextStarted(ChatDetailActivity.class);
        assertEquals("1001", thread.getStringExtra("tid"));
        assertEquals("20001", thread.getStringExtra("authorid"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** Visibility letters (V, I, G) of the picture box, its three slots and the "+N" badge. */
    private String slots(View row) {
        String seen = "";
        for (String id : new String[]{"linear_imageContent", "image1", "image2", "image3", "text_picNum"}) {
            // The visibility constants are 0, 4 and 8, so dividing by 4 indexes the string: GONE
            // is 8, and 8 / 4 = 2 gives 'G'.
            seen += "VIG".charAt(find(row, "item_subjectView_" + id).getVisibility() / 4);
        }
        return seen;
    }

    /** One holder bound in turn to the rows of 5, 1, 3, 2 and 0 pictures, as recycling does. */
    @Test
    @SuppressWarnings("unchecked")
    public void pictureSlotsFollowTheAttachmentCount() {
        RecyclerView rows = find(openList("radio3", 1), "recyclerview");
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rows.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
        View row = holder.itemView;
        adapter.bindViewHolder(holder, 0);
        // Five pictures fill all three slots, and the badge counts the two beyond them, 5 - 3 = 2.
        assertEquals("VVVVV", slots(row));
        assertEquals("+2", text(row, "item_subjectView_text_picNum"));
        // Position 3 has one picture, so the second and third slots and the badge must turn
        // INVISIBLE again after the five-picture bind.
        adapter.bindViewHolder(holder, 3);
        assertEquals("VVIII", slots(row));
        adapter.bindViewHolder(holder, 1);
        assertEquals("VVVVI", slots(row));
        adapter.bindViewHolder(holder, 2);
        assertEquals("VVVII", slots(row));
        adapter.bindViewHolder(holder, 4);
        // With no pictures the whole box is GONE, so only the first letter is checked.
        assertEquals('G', slots(row).charAt(0));
    }

    /** A holder bound to thread 1001, then to a thread whose level is a word, shows and opens the latter. */
    @Test
    @SuppressWarnings("unchecked")
    public void threadWithWordLevelFillsItsRow() {
        RecyclerView rows = find(openList("radio3", 1), "recyclerview");
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rows.getAdapter();
        ((ChatAdapter) rows.getAdapter()).setData(new Gson().fromJson("{\"tid\": \"1006\", \"authorid\": \"20006\", \"author\": \"听雨\","
                + " \"level\": \"lv6\", \"intro\": \"求组队。\"}", ChatBean.ThreadlistBean.class));
        // Binding position 0 first leaves the holder carrying thread 1001, so the second bind must
        // replace both the text and the click target.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 5);
        assertEquals("求组队。", text(holder.itemView, "item_subjectView_text_desc"));
        holder.itemView.performClick();
        assertEquals("1006", nextStarted(ChatDetailActivity.class).getStringExtra("tid"));
    }
}
