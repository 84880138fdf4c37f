/*
 * Exercises helpers that have no screen of their own: the multipart body of OkHttpRequestParams,
 * the parsing of update and gift replies, asset copying and start-activity lookup, GsonUtil's
 * fallbacks on bad JSON, and the BaseView, SlideView and SwitchView widgets. Each test builds its
 * object directly, feeds it input and reads the results back, needing at most a host activity, a
 * shared preference or the network state.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melvilix.djtj.base.BaseTitleView;
import com.melvilix.djtj.base.BaseView;
import com.melvilix.djtj.bean.FeedBackBean;
import com.melvilix.djtj.http.okhttputils.OkHttpRequestParams;
import com.melvilix.djtj.http.utils.AppUtils;
import com.melvilix.djtj.http.utils.CommentParamsUtil;
import com.melvilix.djtj.http.utils.GsonUtil;
import com.melvilix.djtj.stubs.GameActivity;
import com.melvilix.djtj.utils.Util;
import com.melvilix.djtj.widget.SwitchView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MultipartBody;
import okio.Buffer;
import quanorex.s.hsdff.update.AppUpdateInfo;

/** The library's calls that have no screen of their own. */
public class LibraryTest extends SdkTestBase {

    @Test
    public void multipartBodySkipsEmptyValuesAndNumbersFiles() throws Exception {
        File a = File.createTempFile("shot", ".jpg");
        File b = File.createTempFile("shot", ".jpg");
        // Each file gets distinct bytes, so the pattern below can tie each numbered part to its
        // own file, in order.
        Files.write(a.toPath(), "AAAA".getBytes());
        Files.write(b.toPath(), "BBBB".getBytes());
        a.deleteOnExit();
        b.deleteOnExit();
        OkHttpRequestParams params = new OkHttpRequestParams("feed/fb");
        params.put("content", "副本掉线");
        params.put("contact", "");
        // An empty value and an empty key are both given, and neither may reach the body.
        params.put("", "orphan");
        params.put("pic", Arrays.asList(a, b));
        MultipartBody body = (MultipartBody) params.getBody();
        assertEquals("multipart/form-data", body.contentType().type() + "/" + body.contentType().subtype());
        // There are three parts: content plus one per file, with contact and the empty key
        // dropped.
        assertEquals(3, body.parts().size());
        Buffer sink = new Buffer();
        body.writeTo(sink);
        String text = sink.readUtf8();
        assertTrue(text.contains("name=\"content\"") && text.contains("\r\n\r\n副本掉线\r\n"));
        assertFalse(text.contains("contact") || text.contains("orphan"));
        // Parts are named pic_0 and pic_1 by list index, and each file name ends in that index and
        // .png, whatever the source file's extension.
        assertTrue(text.matches("(?s).*name=\"pic_0\"; filename=\"\\d+0\\.png\".*AAAA.*name=\"pic_1\"; filename=\"\\d+1\\.png\".*BBBB.*"));
    }

    @Test
    public void updateAndGiftJsonParse() throws Exception {
        AppUpdateInfo update = new AppUpdateInfo();
        // 7723 is the value before any parse, so reading 1 afterwards proves the reply's code was
        // taken.
        assertEquals(7723, update.code);
        update.parseCommonJsonToStr(new JSONObject("{\"code\":1,\"msg\":\"ok\",\"data\":[{\"version_name\":\"2.1\","
                + "\"version\":\"21\",\"url\":\"http://apk.example/g.apk\",\"size\":\"30M\",\"is_update\":\"1\"},{\"version\":\"20\"}]}"));
        update.parseJsonToStr();
        assertEquals(1, update.code);
        assertEquals("ok", update.msg);
        // isLast reads 0 and agent is empty, which is why two spaces sit between them in the
        // expected string.
        assertEquals("2.1 21 http://apk.example/g.apk 30M 0  1", update.versionName + " " + update.versionId + " "
                + update.urlStr + " " + update.size + " " + update.isLast + " " + update.agent + " " + update.is_update);

        // Missing fields read as 0 and "", and empty data leaves the update fields unset.
        AppUpdateInfo none = new AppUpdateInfo();
        none.parseCommonJsonToStr(new JSONObject("{}"));
        none.parseJsonToStr();
        assertEquals(0, none.code);
        assertEquals("", none.data);
        assertNull(none.versionName);

        GetLibao gift = new GetLibao();
        gift.parseCommonJsonToStr(new JSONObject("{\"code\":200,\"data\":{\"id\":\"9\",\"libao_id\":\"31\","
                + "\"ll_value\":\"XS-2024\",\"status\":\"1\",\"gameid\":\"88\"}}"));
        gift.parseJsonToStr();
        assertEquals("", gift.msg);
        // ll_time is missing from the reply and reads as empty, hence the double space.
        assertEquals("9 31 XS-2024  1 88", gift.id + " " + gift.libao_id + " " + gift.ll_value + " " + gift.ll_time
                + " " + gift.status + " " + gift.gameid);
    }

    @Test
    public void gameParamsWithoutAssetOrMetaData() {
        // A missing asset fails its copy every time: no empty copy passes for it later.
        assertFalse(CommentParamsUtil.fileCopyToFiles(app, "absent.txt"));
        assertFalse(CommentParamsUtil.fileCopyToFiles(app, "absent.txt"));
        // With the metadata bundle dropped the lookup has nothing to read, and it answers an empty
        // name rather than throwing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("", AppUtils.getStartActivityName(app));
    }

    @Test
    public void gsonUtilAnswersNullOrEmptyOnBadJson() {
        FeedBackBean bean = GsonUtil.getObjectFromGson("{\"title\":\"账号问题\",\"type\":1}", FeedBackBean.class);
        assertEquals("账号问题", bean.getTitle());
        assertNull(GsonUtil.getObjectFromGson("{oops", FeedBackBean.class));

        Type list = new TypeToken<ArrayList<FeedBackBean>>() {
        }.getType();
        List<FeedBackBean> beans = GsonUtil.getListFromGson("[{\"type\":3},{\"type\":4}]", list);
        assertEquals(4, beans.get(1).getType());
        // A malformed list gives an empty list, not null, unlike getObjectOrListFromGson below.
        assertEquals(0, GsonUtil.getListFromGson("[{oops", list).size());
        assertEquals(2, GsonUtil.<List<FeedBackBean>>getObjectOrListFromGson("[{},{}]", list).size());
        assertNull(GsonUtil.getObjectOrListFromGson("[{oops", list));
    }

    @Test
    public void baseViewStacksTitleOverContent() {
        Activity host = Robolectric.buildActivity(GameActivity.class).setup().get();
        BaseView view = new BaseView(host);
        assertEquals(2, view.getChildCount());
        BaseTitleView title = (BaseTitleView) view.getChildAt(0);
        FrameLayout content = (FrameLayout) view.getChildAt(1);

        view.setTitle("公告");
        assertEquals("公告", ((TextView) find(title, "tv_page_title")).getText().toString());
        try {
            view.setTitle("");
            fail();
        } catch (IllegalStateException expected) {
        }
        int item = app.getResources().getIdentifier("item_layout", "layout", app.getPackageName());
        // A one-element array lets the lambda record a value; 1 means the callback ran after the
        // layout was inflated into the content frame, by the time showContentView returned.
        int[] seen = new int[1];
        view.showContentView(item, () -> seen[0] = content.getChildCount());
        assertEquals(1, seen[0]);
        assertTrue(content.getChildAt(0) instanceof TextView);

        BaseView bare = new BaseView(host, false);
        assertEquals(1, bare.getChildCount());
        assertTrue(bare.getChildAt(0) instanceof FrameLayout);
    }

    @Test
    public void slideViewListsAccountTypeAndNeedsNetwork() {
        SlideView slide = new SlideView(app);
        ViewGroup rows = slide.getSlideLayout();
        await(() -> rows.getChildCount() == 1);
        assertEquals("通行证:", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, find(slide, "arrowIcon").getVisibility());
        rows.removeAllViews();
        slide.getLoginTypeData();
        await(() -> rows.getChildCount() == 1);

        // With no active network, a tap on the slide layout shows the connection-error toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        slide.getSlideViewLayout().performClick();
        assertEquals("网络连接错误，请检查当前网络状态！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchViewReportsOnlyRealChanges() {
        // isAutoLogin is stored as false before the switch is built, and the first change reported
        // is to on.
        Util.setBooleanSharedpreference(app, "isAutoLogin", false);
        SwitchView switchView = new SwitchView(app);
        switchView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A width of exactly 200 with an unspecified height measures to 100, half the width.
        assertEquals(100, switchView.getMeasuredHeight());
        List<Boolean> changes = new ArrayList<>();
        switchView.setOnStateChangedListener(changes::add);

        release(switchView, 150);
        release(switchView, 160);
        release(switchView, 30);
        switchView.setState(true);
        release(switchView, 190);
        // Worked through: 150 turns it on (true), 160 keeps it on and reports nothing, 30 turns it
        // off (false), setState(true) reports nothing, and 190 then finds it already on.
        assertEquals(Arrays.asList(true, false), changes);
    }

    private static void release(View view, float x) {
        // An ACTION_UP alone, at height 50, halfway down the 100 measured, is enough to settle the
        // state from its x.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
    }
}
