/*
 * Reads the SIM operator name from TelephonyManager and turns null into an empty string, so
 * callers only need to check its length.
 */
package beltaza.notification.lockscreen.ultils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimHelper {

    /**
     * The SIM's operator name, or "" without one.
     */
    public static String getCarrierName(Context context) {
        String name = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
        return name == null ? "" : name;
    }
}
