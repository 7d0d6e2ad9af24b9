package net.jallanor.lmm.androidagent.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Patterns;

import java.util.HashMap;
import java.util.regex.Pattern;

import net.jallanor.anysupport.util.AnySupportUtil;

/**
 * The agent's shared helpers. Package, market, XML and serial lookups are the ones the
 * remote-support core already has in AnySupportUtil.
 */
public class JallanorUtils {
    /**
     * 8 to 16 characters with at least one letter, one digit and one symbol (the join screen's
     * password guide).
     */
    private static final Pattern PASSWORD_PATTERN =
            Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])(?=.*[^A-Za-z0-9\\s])\\S{8,16}$");

    private JallanorUtils() {
    }

    public static String getApplicationVersionName(Context context, String packageName) {
        return AnySupportUtil.getApplicationVersionName(context, packageName);
    }

    /**
     * The installed versionCode, or -1 when the package is not installed.
     */
    public static int getApplicationVersion(Context context, String packageName) {
        return AnySupportUtil.getApplicationVersion(context, packageName);
    }

    public static HashMap<String, String> xml2HashMap(String target, String encoding, String tag) {
        return AnySupportUtil.xml2HashMap(target, encoding, tag);
    }

    public static void installAppFromMarket(Context context, String packageName) {
        AnySupportUtil.installAppFromMarket(context, packageName);
    }

    /**
     * The device serial, or "" when it can't be read; never null.
     */
    public static String getSerial() {
        String serial = AnySupportUtil.getSerial();
        return serial == null ? "" : serial;
    }

    /**
     * def when s is null or blank, else s.
     */
    public static String strDef(String s, String def) {
        if (s == null || s.trim().isEmpty()) return def;
        return s;
    }

    /**
     * Share of total that is used, in whole percent (0 when total is 0).
     */
    public static int percentage(long total, long used) {
        if (total <= 0) return 0;
        return (int) (used * 100 / total);
    }

    /**
     * Share of total that is not free, in whole percent (0 when total is 0).
     */
    public static int percentage2(long total, long free) {
        return percentage(total, total - free);
    }

    /**
     * True when the app is on the system's battery-optimisation whitelist.
     */
    public static boolean getWhiteList(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPasswordValidation(String password) {
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }

    /**
     * Login ids are e-mail addresses.
     */
    public static boolean isAccount(String account) {
        return isEmail(account);
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); a missing
     * part counts as 0 and only the leading digits of a part are read. Returns a positive number
     * when a is newer than b, 0 when equal, negative when older.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            long va = i < pa.length ? leadingNumber(pa[i]) : 0;
            long vb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (va != vb) return va > vb ? 1 : -1;
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
