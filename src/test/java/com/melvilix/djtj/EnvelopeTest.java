/*
 * Tests how the two HTTP layers turn gateway answers into callbacks: BzHttp with HibernateCallback
 * and HibernateListCallback, and OkhttpRequestUtil with TCallback. The three outcomes are success,
 * business failure and error. Each callback subclass writes one Result, and done waits until its
 * kind is set, so a test reads the outcome after the asynchronous call completes. Successful,
 * business-error and empty-page answers come from GATEWAY in SdkTestBase. Unparseable bodies,
 * wrong data shapes and cut-off bodies come from the local HttpServer that serve builds, and an
 * unreachable server is simulated by a port with nothing listening.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;
import com.melvilix.djtj.bean.FeedBackBean;
import com.melvilix.djtj.bean.IsWelFareBean;
import com.melvilix.djtj.bean.QuestionHelpBean;
import com.melvilix.djtj.bean.UserBean;
import com.melvilix.djtj.http.ErrorResponse;
import com.melvilix.djtj.http.SuccessResponse;
import com.melvilix.djtj.http.bzhttp.BzHttp;
import com.melvilix.djtj.http.bzhttp.HibernateCallback;
import com.melvilix.djtj.http.bzhttp.HibernateListCallback;
import com.melvilix.djtj.http.bzhttp.request.GetBuilder;
import com.melvilix.djtj.http.bzhttp.request.PostFormBuilder;
import com.melvilix.djtj.http.utils.OkhttpRequestUtil;
import com.melvilix.djtj.http.utils.ServiceInterface;
import com.melvilix.djtj.http.utils.TCallback;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/** The gateway envelope as BzHttp and OkhttpRequestUtil + TCallback read it. */
public class EnvelopeTest extends SdkTestBase {

    /** What one call reported: "success" with its body, "failed code msg" or "nodata code msg". */
    static class Result {
        /**
         * Stays null until a callback runs; done waits for it to become non-null.
         */
        String kind;
        Object body;
    }

    /**
     * Abstract, so every use is an anonymous subclass such as new Bean<UserBean>() {}, whose
     * superclass then records UserBean as its type argument at runtime.
     */
    abstract static class Bean<T> extends HibernateCallback<T> {
        final Result r = new Result();

        public void onSuccess(SuccessResponse<T> response) {
            r.body = response.body();
            r.kind = "success";
        }

        public void onFailed(ErrorResponse e) {
            r.kind = "failed " + e.code() + " " + e.msg();
        }
    }

    abstract static class Beans<T> extends HibernateListCallback<T> {
        final Result r = new Result();

        public void onSuccess(SuccessResponse<List<T>> response) {
            r.body = response.body();
            r.kind = "success";
        }

        public void onFailed(ErrorResponse e) {
            r.kind = "failed " + e.code() + " " + e.msg();
        }
    }

    /**
     * TCallback takes its target type as a constructor argument instead, so Rec is concrete and
     * the caller passes a Class or the HELP token.
     */
    static class Rec<T> extends TCallback<T> {
        final Result r = new Result();

        Rec(Type type) {
            super(RuntimeEnvironment.getApplication(), type);
        }

        public void onSuccess(T response, int id) {
            r.body = response;
            r.kind = "success";
        }

        /**
         * Two separate paths: a business error code arrives here, while an empty data page arrives
         * in onNoData.
         */
        public void onFaild(int code, String msg) {
            r.kind = "failed " + code + " " + msg;
        }

        public void onNoData(int code, String msg) {
            r.kind = "nodata " + code + " " + msg;
        }
    }

    private static Result done(Result r) {
        // Waits until a callback has written kind; tests compare the whole recorded string, so its
        // format must match the expected text exactly.
        await(() -> r.kind != null);
        return r;
    }

    /**
     * TypeToken keeps the full type ArrayList<QuestionHelpBean> with its element type, which a
     * class literal cannot express.
     */
    private static final Type HELP = new TypeToken<ArrayList<QuestionHelpBean>>() {
    }.getType();

    @Test
    public void bzHttpGetsAndPostsBeansAndLists() {
        BzHttp http = BzHttp.create(app);
        Bean<IsWelFareBean> show = new Bean<IsWelFareBean>() {
        };
        http.get(new GetBuilder().method("pjsdk/gsfl")).execute(show);
        // An object body: is_show of 1 is parsed into IsWelFareBean.
        assertEquals(1, ((IsWelFareBean) done(show.r).body).getIs_show());

        Bean<UserBean> user = new Bean<UserBean>() {
        };
        // baseUrl can be set for each request; here it is the gateway's own address, combined with
        // the method path user/l.
        http.post(new PostFormBuilder().baseUrl(GATEWAY.baseUrl()).method("user/l")
                .put("username", "13800138000").put("password", "123456")).execute(user);
        assertEquals("13800138000", ((UserBean) done(user.r).body).getMobile());

        Beans<QuestionHelpBean> help = new Beans<QuestionHelpBean>() {
        };
        http.getList(new GetBuilder().method("help/gh")).execute(help);
        assertEquals("忘记密码怎么办？", ((List<QuestionHelpBean>) done(help.r).body).get(0).getQuestion());

        Beans<FeedBackBean> types = new Beans<FeedBackBean>() {
        };
        http.postList(new PostFormBuilder().method("feed/rt")).execute(types);
        assertEquals(2, ((List<FeedBackBean>) done(types.r).body).get(1).getType());
    }

    @Test
    public void bzHttpEnvelope() throws Exception {
        BzHttp http = BzHttp.create(app);
        Bean<String> wrong = new Bean<String>() {
        };
        http.get(new GetBuilder().method("user/d").put("uid", "50001").put("username", "13800138000")
                .put("oldpassword", "654321").put("newpassword", "1234567")).execute(wrong);
        // A business error keeps the gateway's own code 40001 and message in onFailed.
        assertEquals("failed 40001 原密码错误", done(wrong.r).kind);

        Beans<QuestionHelpBean> empty = new Beans<QuestionHelpBean>() {
        };
        http.getList(new GetBuilder().method("help/gh").put("page", "9")).execute(empty);
        assertEquals("success", done(empty.r).kind);
        // Through BzHttp an empty page still counts as success with an empty list, whereas
        // TCallback below reports it as nodata.
        assertEquals(0, ((List<?>) empty.r.body).size());

        HttpServer server = serve();
        try {
            // The server answers every path, so any method name under this base URL reaches it.
            String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/v3/";
            Bean<UserBean> bad = new Bean<UserBean>() {
            };
            http.get(new GetBuilder().baseUrl(local).method("user/l")).execute(bad);
            // An HTML body is not JSON and gives code 9999 with the parse-error message.
            assertEquals("failed 9999 解析异常", done(bad.r).kind);

            Bean<UserBean> shape = new Bean<UserBean>() {
            };
            http.post(new PostFormBuilder().baseUrl(local).method("x/shape")).execute(shape);
            // Valid JSON whose data is a string instead of an object also gives 9999, but with a
            // distinct wrong-format message.
            assertEquals("failed 9999 返回的数据格式不正确", done(shape.r).kind);

            Bean<UserBean> drop = new Bean<UserBean>() {
            };
            http.get(new GetBuilder().baseUrl(local).method("x/drop")).execute(drop);
            // A body shorter than its declared length fails while reading and is reported like an
            // unreachable server, with 9999 and the network-error message.
            assertEquals("failed 9999 网络错误", done(drop.r).kind);
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }

        Beans<QuestionHelpBean> offline = new Beans<QuestionHelpBean>() {
        };
        // Nothing listens on closedPort's port, so the connection is refused and the list callback
        // gets the same network error.
        http.getList(new GetBuilder().baseUrl("http://127.0.0.1:" + closedPort() + "/v3/").method("help/gh")).execute(offline);
        assertEquals("failed 9999 网络错误", done(offline.r).kind);
    }

    @Test
    public void tCallbackEnvelope() throws Exception {
        Rec<ArrayList<QuestionHelpBean>> help = new Rec<>(HELP);
        OkhttpRequestUtil.get(app, ServiceInterface.help_gh, new HashMap<>(), false, help);
        assertEquals("success", done(help.r).kind);
        assertEquals("如何切换账号？", ((List<QuestionHelpBean>) help.r.body).get(2).getQuestion());

        Rec<ArrayList<QuestionHelpBean>> empty = new Rec<>(HELP);
        Map<String, Object> page = new HashMap<>();
        page.put("page", 9);
        OkhttpRequestUtil.get(app, ServiceInterface.help_gh, page, false, empty);
        // Page 9 of the help list has no entries, which TCallback turns into onNoData with code
        // 20000.
        assertEquals("nodata 20000 暂无数据", done(empty.r).kind);

        Rec<UserBean> wrong = new Rec<>(UserBean.class);
        Map<String, Object> login = new HashMap<>();
        login.put("username", "13800138000");
        login.put("password", "654321");
        OkhttpRequestUtil.post(app, ServiceInterface.user_l, login, wrong);
        // A wrong password at login yields onFaild with 40001 and the gateway's message.
        assertEquals("failed 40001 密码错误", done(wrong.r).kind);

        HttpServer server = serve();
        try {
            Rec<ArrayList<QuestionHelpBean>> bad = new Rec<>(HELP);
            // This call takes no base URL, so through redirects it to the local server by
            // rewriting the port.
            through(server.getAddress().getPort(), () -> OkhttpRequestUtil.get(app, ServiceInterface.help_gh, new HashMap<>(), false, bad));
            assertEquals("failed 9999 解析异常", done(bad.r).kind);
        } finally {
            server.stop(0);
        }

        Rec<ArrayList<QuestionHelpBean>> offline = new Rec<>(HELP);
        through(closedPort(), () -> OkhttpRequestUtil.get(app, ServiceInterface.help_gh, new HashMap<>(), false, offline));
        assertEquals("failed 9999 网络错误", done(offline.r).kind);
    }

    /** Runs the request with the shared client sending every call to the given local port. */
    private static void through(int port, Runnable request) {
        // The shared client is restored in finally, so later requests use the normal client even
        // if this one throws.
        OkHttpClient saved = OkHttpUtils.getInstance().getOkHttpClient();
        OkHttpUtils.initClient(saved.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().port(port).build()).build())).build());
        try {
            request.run();
        } finally {
            OkHttpUtils.initClient(saved);
        }
    }

    /**
     * Answers x/shape with a 20000 envelope whose data is no object, anything else with HTML;
     * x/drop closes the connection before the body's promised length.
     */
    private static HttpServer serve() throws Exception {
        // Port 0 lets the system choose a free port, read back later from getAddress; a backlog of
        // 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only paths ending in x/shape get the JSON envelope with code 20000; every other
            // path, x/drop included, gets the HTML page.
            byte[] body = (ex.getRequestURI().getPath().endsWith("x/shape")
                    ? "{\"public_response\":{\"code\":\"20000\"},\"x_shape_response\":\"[1,2]\"}"
                    : "<html>502 Bad Gateway</html>").getBytes("UTF-8");
            // For x/drop the header promises 10 more bytes than are written, so the client sees
            // the stream end before the body is complete.
            ex.sendResponseHeaders(200, body.length + (ex.getRequestURI().getPath().endsWith("x/drop") ? 10 : 0));
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    private static int closedPort() throws Exception {
        // Binding to port 0 finds a free port; the socket closes when the try ends, leaving
        // nothing listening there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
