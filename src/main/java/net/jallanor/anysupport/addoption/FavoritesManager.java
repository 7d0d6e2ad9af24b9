/*
 * Opens one system settings screen picked by an integer code and returns 1 when the activity
 * starts, or 0 when starting it throws. Each code selects a settings action, except one code that
 * names an explicit settings component, and unknown codes fall back to the main settings screen.
 */
package net.jallanor.anysupport.addoption;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import net.jallanor.anysupport.util.AnySupportLog;

@SuppressLint("InlinedApi")
public class FavoritesManager {
    private static final String TAG = "AnySupport";

    @SuppressLint("DefaultLocale")
    public static int openFavoriteProgram(Context context, int who)
    {
        Intent intent = new Intent();
        // Codes not listed in the switch, e.g. 0 or 19, leave this default and open the main
        // settings screen.
        String action = Settings.ACTION_SETTINGS;

        switch (who)
        {
            case 10 : 	action = Settings.ACTION_WIFI_SETTINGS; break;
            case 14 :	action = Settings.ACTION_APPLICATION_SETTINGS; break;
            case 18 :	action = Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS; break;
            case 12 :	action = Settings.ACTION_SOUND_SETTINGS; break;
            case 2 :	action = Settings.ACTION_WIRELESS_SETTINGS; break;
            case 6 :	action = Settings.ACTION_SECURITY_SETTINGS; break;
            case 15 :	action = Settings.ACTION_LOCATION_SOURCE_SETTINGS; break;
            case 9 :	action = Settings.ACTION_DEVICE_INFO_SETTINGS; break;
            case 8 :	action = Settings.ACTION_ACCESSIBILITY_SETTINGS; break;
            case 13 :	action = Settings.ACTION_INTERNAL_STORAGE_SETTINGS; break;
            case 7 :	action = Settings.ACTION_PRIVACY_SETTINGS; break;
            case 16 : 	action = Settings.ACTION_INPUT_METHOD_SETTINGS; break;
            case 3 : 	action = Settings.ACTION_DISPLAY_SETTINGS; break;
            case 1 :	action = Settings.ACTION_BLUETOOTH_SETTINGS; break;
            // Battery usage is reached through an Intent action rather than a Settings one.
            case 4 :	action = Intent.ACTION_POWER_USAGE_SUMMARY; break;
            case 17 :	action = Settings.ACTION_DATE_SETTINGS; break;
            case 5 :	action = Settings.ACTION_SYNC_SETTINGS; break;
            default : break;
        }

        // data usage has no public settings action
        if(who == 11) {
            // Code 11 targets the settings component by class name, so the action chosen above is
            // not set. On a device whose settings app lacks that class, starting it throws and the
            // method returns 0.
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity" ));
        }
        else
        {
            intent.setAction(action);
        }

        try
        {
            // NEW_TASK is needed because the context may not be an Activity. NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep the opened screen out of the back stack and the recent
            // apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
        catch(Exception e)
        {
            // Any exception, such as no activity handling the action, is logged and reported as 0.
            AnySupportLog.e(TAG, "openFavoriteProgram "+e.toString());
            return 0;
        }
        AnySupportLog.i(TAG, "openFavoriteProgram return 1");
        return 1;
    }
}
