/*
 * Holds device and app facts in static fields that request code reads, such as the IMEI sent as a
 * header and APP_CODE sent as a parameter. initPhoneParams and initAppParams must run before those
 * readers, or the fields stay null or zero. Game id and name start from fixed defaults. They are
 * replaced by the contents of asset text files when those assets can be copied into the app's
 * files directory.
 */
package com.melvilix.djtj.http.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvilix.djtj.utils.AppManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommentParamsUtil {
    public static String  PHONE_MODEL;//手机型号
    public static String PHONE_RELEASE;//android版本
    public static String PHONE_MANUFACTURER;//手机制造商
    public static String PHONE_BRAND;//手机品牌
    public static String PHONE_IMEI;//手机序列号

    public static String APP_CODENAME;
    public static int APP_CODE;
    public static String APP_CHANNEL;
    public static String game_id;
    public static String game_name;

    private static final String TAG = "CommentParamsUtil";

    private CommentParamsUtil() {
    }

    /**
     * Each source sits in its own try, so a failure reading the IMEI, for example a
     * SecurityException without phone-state permission, still leaves the Build fields set. An
     * empty or null IMEI is replaced by a fixed fallback string.
     */
    @SuppressLint("HardwareIds") //初始化手机系统的版本和型号
    public static void initPhoneParams(Context context){
        try {
            PHONE_MODEL = Build.MODEL;
            PHONE_RELEASE = Build.VERSION.RELEASE;
            PHONE_MANUFACTURER = Build.MANUFACTURER;
            // 获取手机品牌
            PHONE_BRAND = Build.BRAND;
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            TelephonyManager telephonyManager= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            PHONE_IMEI=telephonyManager.getDeviceId();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(PHONE_IMEI)){
            PHONE_IMEI = "GT-9500";
        }
    }
    //初始化app的版本和渠道号
    public static void initAppParams(Context context){
        // Game id and name get defaults only when game_id is still empty, so a value set earlier
        // survives until the asset values override it. Any exception skips the rest of the try,
        // but the channel fallback to "web" still runs after it.
        try {
            APP_CODE=context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;
            APP_CODENAME=context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
            APP_CHANNEL= AppManager.getInstance().getChannel(context);
            if (TextUtils.isEmpty(game_id)){
                game_id="40197";
                game_name="大话儒道";
            }
            // The copy only serves as a check that the asset exists, because the value is read
            // back from assets rather than from the copied file. Once the file has been copied,
            // later calls return true without reopening the asset.
            if (fileCopyToFiles(context,"gameId.txt")) {
                game_id = gettxtGameID(context,"gameId.txt");
            }
            if (fileCopyToFiles(context,"gameName.txt")){
                game_name = gettxtGameID(context,"gameName.txt");
            }


        }catch (Exception e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(APP_CHANNEL)){
            APP_CHANNEL="web";//默认主体游戏
        }
    }


    /**
     * Returns the manifest meta-data string for metakey. The result is "" when the app has no
     * meta-data bundle, and null when the bundle lacks that key.
     */
    public static String getMetaValue(Context context, String metakey) {
        String metaValue = "";
        ApplicationInfo appInfo=null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo.metaData!=null) {
                metaValue= appInfo.metaData.getString(metakey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }
    /**
     * Reads the integer meta-data entry GAMEID, giving 0 when there is no meta-data bundle or the
     * entry is absent.
     */
    public static int getMetaGameIdValue(Context context, String gameid) {
        int metaValueGameId = 0;
        ApplicationInfo appInfo=null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo.metaData!=null) {
                metaValueGameId = appInfo.metaData.getInt("GAMEID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValueGameId;
    }

    /**
     *
     * 从assets读取id
     */
    public static String gettxtGameID(Context context, String idname) {
        // Lines are joined with no separator, so an asset with lines "ab" and "cd" yields "abcd".
        // A missing asset yields "" after logging.
        String res="";
        AssetManager assetManager = context.getAssets();
        try (InputStream inputStream = assetManager.open(idname);
             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                res += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "IOException");
        }
        Log.v(TAG, res);
        return res;
    }

    /**
     * 复制游戏ID文件
     * */
    public static boolean fileCopyToFiles(Context context, String resName){
        // Returns true whenever the target already exists, whatever its contents. Otherwise it
        // copies the asset in 1 KB chunks, overwriting the file just created.
        boolean success = true;
        String target = context.getApplicationContext().getFilesDir().getPath() + "/" + resName;
        File file = new File(target);
        if (!file.exists()) {
            AssetManager manager = context.getAssets();
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                try (FileOutputStream fos = new FileOutputStream(target, false);
                     InputStream inputStream = manager.open(resName)) {
                    byte[] buff = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                    }
                    fos.flush();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                // No partial or empty copy is left to pass for one on the next call.
                file.delete();
                success = false;
            }
        }
        return success;
    }


}
