/*
 * Walks the panel's More tab and the activities it opens. more() starts the service, opens the
 * panel on that tab and keeps the panel in a field. Tests use that field to check that opening an
 * activity hides the panel and closing one shows it again. open() taps an entry, checks the class
 * and NEW_TASK flag of the next started activity, and builds that activity from the same intent so
 * its extras reach it. Feedback needs a login done on the user tab in between.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilix.djtj.activity.FAQActivity;
import com.melvilix.djtj.activity.FeedBackActivity;
import com.melvilix.djtj.activity.WebActivity;
import com.melvilix.djtj.floatviewfinal.widget.FloatView;
import com.melvilix.djtj.floatviewfinal.widget.SDKView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The More tab and the screens it opens: FAQ, feedback, and the web page. */
public class MoreTest extends SdkTestBase {

    /**
     * Set by more() or directly, and read by each test for its visibility after a screen opens or
     * closes.
     */
    private SDKView panel;

    /** Opens the panel on the More tab. */
    private View more() {
        startService();
        panel = openPanel();
        find(panel, "radio5").performClick();
        View more = ((android.view.ViewGroup) find(panel, "fragmentContent")).getChildAt(0);
        assertEquals("更多", ((TextView) find(panel, "title_text")).getText().toString());
        return more;
    }

    /** Taps the entry and returns the activity it starts, built from that intent. */
    private <T extends Activity> T open(View entry, Class<T> type) {
        entry.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Each entry must start its activity in a new task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void moreOpensFaqAndFeedbackAndCloses() {
        View more = more();
        open(find(more, "FAQ_ll"), FAQActivity.class);
        assertEquals(View.GONE, panel.getVisibility());
        // The panel is shown again by hand, so the second GONE can only come from the feedback
        // entry.
        panel.setVisibility(View.VISIBLE);
        open(find(more, "feedback_ll"), FeedBackActivity.class);
        assertEquals(View.GONE, panel.getVisibility());

        find(more, "close_app").performClick();
        // Closing the app removes both the ball and the panel windows.
        assertNull(window(FloatView.class));
        assertNull(window(SDKView.class));
    }

    @Test
    public void faqListsQuestionsAndTogglesAnswers() {
        FAQActivity faq = open(find(more(), "FAQ_ll"), FAQActivity.class);
        RecyclerView list = find(faq.getWindow().getDecorView(), "faq_question");
        // Waits for at least two laid-out rows as well as four items, since the second row is
        // tapped below.
        await(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 1);
        View row = list.getChildAt(0);
        assertEquals("忘记密码怎么办？", ((TextView) find(row, "tv_question_name")).getText().toString());
        TextView answer = find(row, "tv_question_content");
        assertEquals(View.GONE, answer.getVisibility());
        find(row, "tv_question_ll").performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("在登录页点击忘记密码，用注册手机号接收验证码后重设密码。", answer.getText().toString());
        // Another row opens on its first tap while this one stays open.
        View next = list.getChildAt(1);
        find(next, "tv_question_ll").performClick();
        assertEquals(View.VISIBLE, find(next, "tv_question_content").getVisibility());
        // A second tap on the first row closes its answer again.
        find(row, "tv_question_ll").performClick();
        assertEquals(View.GONE, answer.getVisibility());

        find(faq.getWindow().getDecorView(), "title_return").performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Closing the FAQ screen brings the panel back and finishes the activity.
        assertTrue(faq.isFinishing());
    }

    @Test
    public void feedbackNeedsLoginThenSubmits() {
        View more = more();
        FeedBackActivity guest = open(find(more, "feedback_ll"), FeedBackActivity.class);
        GridView types = find(guest.getWindow().getDecorView(), "feedback_feedbackGridView");
        await(() -> types.getAdapter().getCount() == 4);
        find(guest.getWindow().getDecorView(), "feedback_feedbackBtn").performClick();
        // The types load for a guest, but sending is refused until a login.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        guest.finish();

        // Log in on the user tab, as a player would, then come back to feedback.
        panel.setVisibility(View.VISIBLE);
        find(panel, "radio1").performClick();
        ((EditText) find(panel, "usernamEt")).setText("13800138000");
        ((EditText) find(panel, "passwordEt")).setText("123456");
        find(panel, "loginBtn").performClick();
        // The login answer comes back later, so the test waits for its toast before switching
        // tabs.
        await(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        find(panel, "radio5").performClick();

        FeedBackActivity form = open(find(more, "feedback_ll"), FeedBackActivity.class);
        View root = form.getWindow().getDecorView();
        GridView grid = find(root, "feedback_feedbackGridView");
        await(() -> grid.getAdapter().getCount() == 4);
        // The grid grows to show every type: 4 in rows of 3 is two rows, all laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 600, grid.getMeasuredHeight());
        assertEquals(4, grid.getChildCount());
        View second = grid.getChildAt(1);
        second.performClick();
        assertTrue(second.isSelected());
        grid.getChildAt(2).performClick();
        // Tapping the third type clears the second's selection.
        assertTrue(!second.isSelected());

        find(root, "feedback_feedbackBtn").performClick();
        // With no text typed, submitting stops at the empty-content toast.
        await(() -> "请输入反馈内容".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) find(root, "feedback_problemEditText")).setText("副本掉线");
        find(root, "feedback_feedbackBtn").performClick();
        await(() -> "反馈成功，感谢您的支持".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A successful send shows the panel again and finishes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void webPageLoadsUrlShowsProgressAndCloses() {
        startService();
        panel = openPanel();
        // The panel is hidden first, so seeing it VISIBLE after the close proves the web screen
        // restored it.
        panel.setVisibility(View.GONE);
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", "http://welfare.example/2.html");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        View root = web.getWindow().getDecorView();
        WebView page = find(root, "webview");
        // The url extra is loaded as given, with JavaScript enabled.
        assertEquals("http://welfare.example/2.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // The web screen hides its back button and is left through title_shutdown instead.
        assertEquals(View.INVISIBLE, find(root, "title_return").getVisibility());
        // A download no installed app opens leaves the page as it is.
        shadowOf(app).checkActivities(true);
        shadowOf(page).getDownloadListener().onDownloadStart("http://welfare.example/a.apk", "", "", "application/vnd.android.package-archive", 1);
        shadowOf(app).checkActivities(false);

        ProgressBar bar = find(root, "progressBar");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        // The bar shows while loading, taking the reported percent, and is hidden at 100.
        assertEquals(View.GONE, bar.getVisibility());

        find(root, "title_shutdown").performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(web.isFinishing());
    }
}
