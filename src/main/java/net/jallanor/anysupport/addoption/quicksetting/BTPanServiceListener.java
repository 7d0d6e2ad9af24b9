/*
 * Flips Bluetooth tethering each time the profile proxy connects. It reflectively asks the proxy
 * whether tethering is on, then calls the setter with the opposite value and records that value in
 * the static state flag. Reflection errors are printed, and the flag is left unchanged.
 * Disconnecting does nothing.
 */
package net.jallanor.anysupport.addoption.quicksetting;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

//Bluetoothtethering
public class BTPanServiceListener implements BluetoothProfile.ServiceListener {
    private final Context context;
    /**
     * Static and public, so other classes can read the last requested tethering value without an
     * instance; it stays false until a toggle succeeds.
     */
    public static boolean state;

    public BTPanServiceListener(Context context) {
        this.context = context;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        Log.i("MyApp", "BTPan proxy connected");
        try {
            //bluetooth tethering state
            if ((Boolean) proxy.getClass().getMethod("isTetheringOn").invoke(proxy)) {
                proxy.getClass().getMethod("setBluetoothTethering", boolean.class).invoke(proxy, false);
                // State is set only after the setter call returns, so a thrown exception skips it.
                state = false;
            } else {
                proxy.getClass().getMethod("setBluetoothTethering", boolean.class).invoke(proxy, true);
                state = true;
            }
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
    }
}
