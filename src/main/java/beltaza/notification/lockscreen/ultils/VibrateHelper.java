/*
 * Gives one short buzz of DURATION_MS, 50 ms, through the system Vibrator each time it is called.
 */
package beltaza.notification.lockscreen.ultils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {

    private static final long DURATION_MS = 50;

    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(DURATION_MS);
    }
}
