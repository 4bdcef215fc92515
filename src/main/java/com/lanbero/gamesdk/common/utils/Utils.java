/*
 * Shared helpers for the SDK: one private preferences file that holds strings and
 * fastjson-serialized objects, plus Base64, screen size, toasts, clipboard, age from a date and
 * file moves. The preferences, and therefore every stored value, are reached through AppSDK's
 * current activity, so that activity must be set before these helpers are used.
 */
package com.lanbero.gamesdk.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.AppSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class Utils {
    /**
     * Every key of every caller shares this one file.
     */
    private static final String SP_FILE = "XY_SP_CONFIG_FILE";

    private static SharedPreferences getPreferences() {
        return AppSDK.getInstance().getActContext().getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    public static String getPreString(String key) {
        // A missing key reads as an empty string; getObjectByKey instead uses a null default so
        // that absence can be told apart.
        return getPreferences().getString(key, "");
    }

    public static void setPreString(String key, String value) {
        // apply() writes to disk in the background, but a following read in the same process
        // already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * The object stored as JSON under key, or null when there is none.
     */
    public static <T> T getObjectByKey(String key, Class<T> cls) {
        String json = getPreferences().getString(key, null);
        return json == null ? null : JSON.parseObject(json, cls);
    }

    public static void setObjectByKey(String key, Object object) {
        setPreString(key, objectToJson(object));
    }

    public static void removeObjectByKey(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public static String objectToJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static String mapToJson(Map<String, Object> map) {
        return objectToJson(map);
    }

    public static Map<String, Object> objectToMap(Object object) {
        // A round trip through JSON text turns a bean into a fastjson JSONObject, which is a Map.
        return object == null ? null : JSON.parseObject(objectToJson(object));
    }

    public static String encodeBase64(String text) {
        // NO_WRAP keeps the output on one line, and decodeBase64 uses the same flag and charset,
        // so the two calls round-trip.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeBase64(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getDisplayW(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayH(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The resource's id in the app's package, or 0 when it does not exist.
     */
    public static int isResourceExists(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void showToast(String message) {
        Activity activity = AppSDK.getInstance().getActContext();
        // The toast is posted to the UI thread, so this can be called from any thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    public static void copyStr(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * yyyyMMdd from an 18-digit ID number.
     */
    public static String getBirthDay(String idCard) {
        // Takes characters 7 to 14; a string shorter than 14 characters throws
        // StringIndexOutOfBoundsException.
        return idCard.substring(6, 14);
    }

    /**
     * Full years from the date to today; 0 when the date can't be read.
     */
    public static long getAgeByFormat(String date, String format) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            // Non-lenient parsing rejects impossible dates such as a 30th of February, and the
            // catch turns that into 0.
            dateFormat.setLenient(false);
            Calendar birth = Calendar.getInstance();
            birth.setTime(dateFormat.parse(date));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            // Month*100+day orders dates within a year, and Calendar.MONTH is zero-based on both
            // sides: born 15 March (215), today 10 March (210), so 210 < 215 and one year is taken
            // off.
            if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                    < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }
            // A date in a later year gives a negative age, not 0.
            return age;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Moves a file, copying it where a rename can't; false when the source can't be read.
     */
    public static boolean moveFile(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.isFile()) {
            return false;
        }
        // renameTo fails in some cases, such as a move between file systems, and the copy below
        // handles them.
        if (from.renameTo(to)) {
            return true;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            // A failed copy returns false and the source file stays in place.
            return false;
        }
        // The source is deleted only after both streams are closed by the try-with-resources.
        from.delete();
        return true;
    }
}
