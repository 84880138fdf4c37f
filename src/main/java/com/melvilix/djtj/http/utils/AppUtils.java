/*
 * Gathers stateless static helpers: string checks, package and device information, resource lookup
 * by name, random text and Base64 decoding. Each method stands alone and needs no call order.
 * Methods that take a Context use it only to reach the PackageManager or the resources.
 */
package com.melvilix.djtj.http.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Random;

public class AppUtils {

    private AppUtils() {
    }

    /**
     * Whitespace-only text counts as empty, so "  " gives true.
     */
    public static boolean emptyStr(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 应用版本名
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string if the own package cannot be found.
            return "";
        }
    }

    /**
     * 破解说明按行拆分
     */
    public static String[] getCrackInfo(String crackInfo) {
        // Splits on LF or CRLF, so "a\r\nb\nc" gives three lines; split drops trailing empty
        // lines, and null input throws.
        return crackInfo.split("\r?\n");
    }

    /**
     * 等级图标: lv1, _lv2 ... _lv18
     */
    public static int getLevelImage(Context context, int level) {
        // Worked: 0 and 1 both give lv1, and 5 gives _lv5; getIdentifier returns 0 when no
        // drawable has that name.
        String name = level <= 1 ? "lv1" : "_lv" + level;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String getPhone_model() {
        return Build.MODEL;
    }

    public static String getRandomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn on its own from 62 characters, so a length of 0 or less
            // gives an empty string.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String getSDKVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 游戏主Activity, 由manifest的meta-data GAME_MAIN_ACTIVITY 指定
     */
    public static String getStartActivityName(Context context) {
        return CommentParamsUtil.getMetaValue(context, "GAME_MAIN_ACTIVITY");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only checks that the package exists; flags 0 asks for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String decodeBase64(String str) {
        // Base64.DEFAULT accepts line breaks in the input; malformed input throws
        // IllegalArgumentException.
        return new String(Base64.decode(str, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
