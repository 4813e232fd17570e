package com.gartavan.aiyou.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.gartavan.aiyou.db.DataBaseForSQLite;

/**
 * Network state, and the local file names that downloads and uploads are stored under.
 */
public class NetworkUtils {

    /**
     * Asks the ConnectivityManager of the application (ApplicationBase sets it in
     * DataBaseForSQLite at the start of onCreate) whether an active network is connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) DataBaseForSQLite.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is mobile data of a 2G kind (GPRS, EDGE, CDMA, 1xRTT, iDEN).
     */
    public static boolean netStateIs2G(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    /**
     * Local cache file name of a URL: the lower-case hex MD5 of the whole URL followed by the
     * extension of its last path segment (query and fragment left out), e.g.
     * "http://h/a/b.amr?x=1" -> md5("http://h/a/b.amr?x=1") + ".amr"; no extension when that
     * segment has no dot; null for null (a user without a voice signature has no URL).
     * FileDownloader and FileManager store downloads under this name.
     */
    public static String getNetUrlNameBy(String url) {
        if (url == null) {
            return null;
        }
        return MD5Util.getMD5String(url) + getExtension(url);
    }

    /**
     * Name an album photo is uploaded under: the same rule applied to its local path.
     */
    public static String getUploadImageUrlNameBy(String path) {
        return getNetUrlNameBy(path);
    }

    private static String getExtension(String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        String segment = path.substring(path.lastIndexOf('/') + 1);
        int dot = segment.lastIndexOf('.');
        return dot >= 0 ? segment.substring(dot) : "";
    }
}
