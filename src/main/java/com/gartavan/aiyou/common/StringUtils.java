package com.gartavan.aiyou.common;

import android.content.Context;
import android.util.Base64;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.db.DataBaseForSQLite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Text helpers: empty tests, the app's strings and colours, the channel code, mobile-number
 * checks and List <-> String serialization for SharedPreferences.
 */
public class StringUtils {

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * A system message whose body is a command, e.g. "CMD[[1]]".
     */
    private static final Pattern COMMAND_PATTERN = Pattern.compile("^CMD\\[\\[.*\\]\\]$");

    /**
     * The application context, which ApplicationBase hands to DataBaseForSQLite first thing in
     * onCreate.
     */
    private static Context getContext() {
        return DataBaseForSQLite.getApplication();
    }

    /**
     * True for null or "".
     */
    public static boolean stringEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Same test as stringEmpty.
     */
    public static boolean isEmpty(String str) {
        return stringEmpty(str);
    }

    public static String getResourcesString(int resId) {
        return getContext().getString(resId);
    }

    public static String getResourcesString(int resId, String arg) {
        return getContext().getString(resId, arg);
    }

    public static String getResourcesString(int resId, String arg1, String arg2) {
        return getContext().getString(resId, arg1, arg2);
    }

    @SuppressWarnings("deprecation")
    public static int getResourceColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    /**
     * The market channel of this build: R.string.link_id, a decimal integer.
     */
    public static int getChannelCode() {
        return Integer.parseInt(getResourcesString(R.string.link_id));
    }

    public static String getShareTitle() {
        return getResourcesString(R.string.app_name);
    }

    /**
     * The share text; the copy ThirdSharedActivity gives sex 0.
     */
    public static String getShareContent() {
        return getResourcesString(R.string.share_content_boy);
    }

    /**
     * Text of a system message (commType 3) for the conversation list: a command body such as
     * "CMD[[1]]" reads "[系统消息]", any other body is shown as it is.
     */
    public static String getSystemCommondByStr(String msgBody, int sendType) {
        if (COMMAND_PATTERN.matcher(msgBody).matches()) {
            return "[系统消息]";
        }
        return msgBody;
    }

    public static boolean registerPhoneFormat(String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
    }

    public static boolean loginPhoneFormat(String mobile) {
        return registerPhoneFormat(mobile);
    }

    /**
     * Java-serializes the list and returns the bytes as Base64 text.
     */
    public static String ListTotring(List<?> list) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(list);
        oos.close();
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Reverse of ListTotring. An empty string has no stream header and throws an IOException.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> StringToList(String str)
            throws StreamCorruptedException, IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
        try {
            return (List<T>) ois.readObject();
        } finally {
            ois.close();
        }
    }
}
