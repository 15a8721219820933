package beltaza.notification.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beltaza.notification.lockscreen.service.GenneralLockScreenService;
import beltaza.notification.lockscreen.ultils.ILockMainActivity;

/**
 * Starts the app under Robolectric as a phone would and prints what the lock screen shows. Run it
 * with: mvn -q test -Dtest=LockScreenExample
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenExample {

    @Test
    public void showLockScreen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A phone always holds the last battery reading.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        Robolectric.buildActivity(ILockMainActivity.class).setup();
        GenneralLockScreenService service = Robolectric
                .buildService(GenneralLockScreenService.class, shadowOf(app).getNextStartedService()).create().get();
        View root = service.pager.getRootView();
        TextView time = root.findViewById(R.id.txv_layout_unlock_time);
        // The clock is filled in by a background task; run the main looper until it shows.
        for (int i = 0; i < 100 && time.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Time:    " + time.getText() + " " + text(root, R.id.txv_layout_unlock_am));
        System.out.println("Date:    " + text(root, R.id.txv_layout_unlock_day));
        System.out.println("Carrier: " + text(root, R.id.tv_mobi));
        System.out.println("Battery: " + text(root, R.id.tv_batter));
        System.out.println("Page:    " + service.pager.getCurrentItem() + " of " + service.pager.getAdapter().getCount());
    }

    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }
}
