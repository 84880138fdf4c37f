/*
 * A small stand-in for the SDK's gateway (accounts, SMS codes, content, images), written for this
 * project. It listens on 127.0.0.1 only and answers in the gateway's envelope:
 * {"public_response":{"code":"20000"},"<model>_<action>_response":<data>}, or another code with
 * {"sub_msg":"..."} as the method's object.
 */
package com.melvilix.djtj.stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Gateway {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer server;
    private final String img;
    private final JSONObject content;
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Random random = new Random();

    private Gateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        img = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
        content = JSON.parseObject(new String(read(Gateway.class.getResourceAsStream("content.json")), "UTF-8").replace("@img/", img));
        for (Object u : (JSONArray) content.remove("users")) {
            add((JSONObject) u);
        }
        server.createContext("/v3/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String method = ex.getRequestURI().getPath().substring(4);
                JSONObject out = new JSONObject();
                try {
                    out.put(method.replace("/", "_") + "_response", answer(method, params(ex)));
                    out.put("public_response", new JSONObject().fluentPut("code", "20000"));
                } catch (Fail f) {
                    out.put(method.replace("/", "_") + "_response", new JSONObject().fluentPut("sub_msg", f.getMessage()));
                    out.put("public_response", new JSONObject().fluentPut("code", "40001"));
                }
                send(ex, "application/json;charset=utf-8", out.toJSONString().getBytes("UTF-8"));
            }
        });
        server.createContext("/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                int rgb = ex.getRequestURI().getPath().hashCode();
                for (int i = 0; i < 48 * 48; i++) {
                    image.setRGB(i % 48, i / 48, rgb);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(ex, "image/png", png.toByteArray());
            }
        });
        server.start();
    }

    public static Gateway start(int port) throws IOException {
        return new Gateway(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v3/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String lastCode(String phone) {
        return outbox.get(phone);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0])).baseUrl());
    }

    private synchronized Object answer(String method, Map<String, String> p) {
        JSONObject u;
        String mobile = p.get("mobile");
        switch (method) {
            case "user/s":
                if (mobile == null || !mobile.matches("1[34578]\\d{9}")) {
                    throw new Fail("手机号格式不正确");
                }
                if ("0".equals(p.get("type")) && find("mobile", mobile) != null) {
                    throw new Fail("该手机号已注册");
                }
                if ("2".equals(p.get("type")) && find("mobile", mobile) == null) {
                    throw new Fail("该手机号未注册");
                }
                outbox.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return new JSONObject().fluentPut("mobile", mobile);
            case "user/c":
                checkCode(p);
                u = find("mobile", mobile);
                return new JSONObject().fluentPut("data", u != null ? u.getString("username") : p.get("username"));
            case "user/r":
                checkCode(p);
                if (find("mobile", mobile) != null) {
                    throw new Fail("该手机号已注册");
                }
                if (find("username", p.get("username")) != null) {
                    throw new Fail("用户名已存在");
                }
                checkPassword(p.get("password"));
                return shown(add(new JSONObject().fluentPut("username", p.get("username"))
                        .fluentPut("password", p.get("password")).fluentPut("mobile", mobile)));
            case "user/l":
                u = find("username", p.get("username"));
                if (u == null) {
                    throw new Fail("用户不存在");
                }
                if (!u.getString("password").equals(p.get("password"))) {
                    throw new Fail("密码错误");
                }
                return shown(u);
            case "user/f":
                u = find("username", p.get("username"));
                if (u == null) {
                    u = find("mobile", p.get("username"));
                }
                if (u == null) {
                    throw new Fail("用户不存在");
                }
                return shown(u);
            case "user/p":
                u = find("uid", p.get("uid"));
                if (u == null || !u.getString("mobile").equals(mobile)) {
                    throw new Fail("用户不存在");
                }
                checkCode(p);
                checkPassword(p.get("password"));
                u.put("password", p.get("password"));
                return new JSONObject().fluentPut("msg", "密码修改成功");
            case "user/d":
                u = find("bbs_uid", p.get("uid"));
                if (u == null || !u.getString("bbs_username").equals(p.get("username"))) {
                    throw new Fail("用户不存在");
                }
                if (!u.getString("password").equals(p.get("oldpassword"))) {
                    throw new Fail("原密码错误");
                }
                checkPassword(p.get("newpassword"));
                u.put("password", p.get("newpassword"));
                return new JSONObject().fluentPut("msg", "密码修改成功");
            case "pjsdk/ggl":
                JSONObject strategy = content.getJSONObject(method);
                return new JSONObject().fluentPut("info", strategy.get("info")).fluentPut("list", page(strategy.getJSONArray("list"), p));
            case "bbs/ntls":
                return new JSONObject().fluentPut("threadlist", page(content.getJSONArray(method), p));
            case "bbs/npl":
                JSONArray posts = content.getJSONObject(method).getJSONArray(p.get("tid"));
                if (posts == null) {
                    throw new Fail("帖子不存在");
                }
                return page(posts, p);
            case "feed/fb":
                if (p.get("content") == null || p.get("content").trim().isEmpty()) {
                    throw new Fail("请输入反馈内容");
                }
                feedback.add(p);
                return new JSONArray().fluentAdd("反馈成功，感谢您的支持");
            default:
                Object data = content.get(method);
                if (data == null) {
                    throw new Fail("接口不存在");
                }
                return data instanceof JSONArray ? page((JSONArray) data, p) : data;
        }
    }

    private JSONObject find(String field, String value) {
        for (JSONObject u : users) {
            if (value != null && value.equals(u.getString(field))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject add(JSONObject u) {
        int n = users.size() + 1;
        u.put("uid", String.valueOf(10000 + n));
        u.put("bbs_uid", String.valueOf(50000 + n));
        u.put("bbs_username", u.getString("username"));
        u.put("avatar", img + "avatar" + n + ".png");
        u.putIfAbsent("nickname", "玩家" + (10000 + n));
        u.putIfAbsent("level", 1);
        u.putIfAbsent("office_name", "见习弟子");
        users.add(u);
        return u;
    }

    private static JSONObject shown(JSONObject u) {
        JSONObject copy = new JSONObject(new HashMap<String, Object>(u));
        copy.remove("password");
        return copy;
    }

    private void checkCode(Map<String, String> p) {
        String code = outbox.get(p.get("mobile"));
        if (code == null || !code.equals(p.get("code"))) {
            throw new Fail("验证码错误");
        }
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 6) {
            throw new Fail("密码需大于6位");
        }
    }

    private static JSONArray page(JSONArray all, Map<String, String> p) {
        int rows = p.containsKey("list_rows") ? Integer.parseInt(p.get("list_rows")) : 20;
        int from = p.containsKey("page") ? (Integer.parseInt(p.get("page")) - 1) * rows : 0;
        return new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + rows, all.size())));
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(read(ex.getRequestBody()), "ISO-8859-1");
        if (type != null && type.startsWith("multipart/")) {
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher m = NAME.matcher(part);
                if (head > 0 && m.find() && m.start() < head && !part.substring(0, head).contains("filename=")) {
                    p.put(m.group(1), new String(part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1"), "UTF-8"));
                }
            }
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String query, Map<String, String> p) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }
}
