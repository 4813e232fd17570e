package com.gartavan.aiyou.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.gartavan.aiyou.ApplicationBase;
import com.gartavan.aiyou.db.DataBaseForSQLite;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

/**
 * App-wide helpers: screen navigation, soft keyboard, version and device info, self-update.
 */
public class AppUtils {

    /**
     * Two clicks closer than this count as one (isFastDoubleClick).
     */
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static long lastClickTime = 0;
    private static final Random random = new Random();

    /**
     * The ApplicationBase, which hands itself to DataBaseForSQLite first thing in onCreate.
     */
    public static ApplicationBase getAppContext() {
        return (ApplicationBase) DataBaseForSQLite.getApplication();
    }

    public static void startForwardActivity(Activity from, Class<?> to, boolean finishFrom) {
        startForwardActivity(from, to, finishFrom, null, true);
    }

    public static void startForwardActivity(Activity from, Class<?> to, boolean finishFrom,
                                            Bundle bundle) {
        startForwardActivity(from, to, finishFrom, bundle, true);
    }

    /**
     * Starts "to" with the extras of bundle (may be null) and finishes "from" when finishFrom is
     * set. animate false opens the screen without a window transition.
     */
    public static void startForwardActivity(Activity from, Class<?> to, boolean finishFrom,
                                            Bundle bundle, boolean animate) {
        from.startActivity(buildIntent(from, to, bundle));
        if (!animate) {
            from.overridePendingTransition(0, 0);
        }
        if (finishFrom) {
            from.finish();
        }
    }

    public static void startForwardActivityForResult(Activity from, Class<?> to, int requestCode) {
        startForwardActivityForResult(from, to, null, requestCode, true);
    }

    public static void startForwardActivityForResult(Activity from, Class<?> to, Bundle bundle,
                                                     int requestCode) {
        startForwardActivityForResult(from, to, bundle, requestCode, true);
    }

    public static void startForwardActivityForResult(Activity from, Class<?> to, Bundle bundle,
                                                     int requestCode, boolean animate) {
        from.startActivityForResult(buildIntent(from, to, bundle), requestCode);
        if (!animate) {
            from.overridePendingTransition(0, 0);
        }
    }

    private static Intent buildIntent(Activity from, Class<?> to, Bundle bundle) {
        Intent intent = new Intent(from, to);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Shows (show true) or hides the soft keyboard for editText.
     */
    public static void KeyBoard(EditText editText, boolean show) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * True when a second click comes within DOUBLE_CLICK_INTERVAL ms of the previous one.
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < DOUBLE_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * versionName of this app, "" when the package can't be read.
     */
    public static String getApkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Compares dot-separated versions part by part, numerically where both parts are numbers: a
     * positive result means a is newer, e.g. "2.10" against "2.9". A missing part counts as 0.
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int r;
            try {
                r = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                r = sa.compareTo(sb);
            }
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    /**
     * Non-negative random nonce for request signatures.
     */
    public static int getRandomNumber() {
        return random.nextInt(Integer.MAX_VALUE);
    }

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Device description; its toString() is "manufacturer brand model product device".
     */
    public static Object getSystemInfo() {
        return new StringBuilder().append(Build.MANUFACTURER).append(' ').append(Build.BRAND)
                .append(' ').append(Build.MODEL).append(' ').append(Build.PRODUCT)
                .append(' ').append(Build.DEVICE);
    }

    /**
     * True unless this app's process is the foreground one.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance
                            != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    /**
     * True when the device has a proximity sensor.
     */
    public static boolean SensorIsAvailable(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null;
    }

    /**
     * True when file can be read and its MD5 (hex) equals md5, case ignored.
     */
    public static boolean CheckFileMd5Equals(File file, Context context, String md5) {
        if (file == null) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the package installer on the apk.
     */
    public static void StartInstallAPK(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
