/*
 * Drives the lock screen service under Robolectric through the same steps a phone takes: the
 * launcher activity starts, asks for the service, and the service puts its pager's root view into
 * the window manager as an overlay. Each test builds the app with start(), changes system state
 * through broadcasts, shadows or saved settings, runs the main looper, and then checks views
 * looked up from that root. setUp resets the static notification list, the background task
 * executor and the battery reading before each test, and tearDown destroys the service after it,
 * so no service from one test still receives broadcasts in the next.
 */
package beltaza.notification.lockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import beltaza.notification.lockscreen.R;
import beltaza.notification.lockscreen.layouts.ControlPage0Layout;
import beltaza.notification.lockscreen.layouts.LockScreenLayout;
import beltaza.notification.lockscreen.ultils.ILockMainActivity;

@RunWith(RobolectricTestRunner.class)
public class GenneralLockScreenServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ILockMainActivity> activity;
    private ServiceController<GenneralLockScreenService> controller;
    private GenneralLockScreenService service;
    private View root;

    @Before
    public void setUp() {
        // Runs each AsyncTask body on the calling thread, so background loads such as the
        // wallpaper and the clock have finished by the time idle() delivers their results on the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The list is static and outlives every service, so notifications posted in one test would
        // otherwise still be stored in the next.
        LockScreenLayout.notificationList.clear();
        // A sticky broadcast stays stored, so the service's battery receiver gets this 45%,
        // AC-plugged reading as soon as it registers; batteryLevelAndChargingIcons starts from it.
        battery(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
    }

    /**
     * Starts the app as a launcher tap does: the activity, then the service it asked for, after
     * the system has destroyed the service from an earlier start.
     */
    private void start() {
        // Destroys the service from an earlier start() in the same test, as
        // carrierNameFromSavedNameSimOrNone does three times, so only the newest service holds an
        // overlay and listeners.
        tearDown();
        activity = Robolectric.buildActivity(ILockMainActivity.class).setup();
        // The intent ILockMainActivity.onCreate passed to startService; Robolectric only records
        // it, so the service is built here by hand from that intent.
        Intent started = shadowOf(app).getNextStartedService();
        controller = Robolectric.buildService(GenneralLockScreenService.class, started).create();
        service = controller.get();
        // Lets posted work, such as results of background loads, run before root and its views are
        // read.
        idle();
        // The pager's root is the view added to the window manager, so every view lookup below
        // starts from it.
        root = service.pager.getRootView();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
    }

    private void battery(Intent intent) {
        // Sticky, so a receiver that registers later still gets the latest reading, as on a phone.
        app.sendStickyBroadcast(intent);
        idle();
    }

    private void send(Intent intent) {
        // An ordinary broadcast reaches only receivers registered now; idle() then runs their
        // onReceive on the main looper.
        app.sendBroadcast(intent);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void put(String key, String value) {
        // commit stores the value before the next step calls into the service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    private String pref(String key) {
        // Same "0" default as PreferenceHelper.getString, so an unset key reads here as the
        // service sees it.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, "0");
    }

    private <T extends View> T view(int id) {
        return root.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int drawableOf(int id) {
        // Robolectric records the resource each drawable was decoded from, so icon choices can be
        // checked by drawable id.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private int shownBars() {
        // Counts how many of the four signal bar images are VISIBLE, giving a number from 0 to 4.
        int shown = 0;
        for (int id : new int[]{R.id.img_batt1, R.id.img_batt2, R.id.img_batt3, R.id.img_batt4}) {
            shown += view(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    private List<View> windowViews() {
        // Robolectric's window manager keeps every view added to it, so a view in this list is on
        // screen as an overlay.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void launcherStartsServiceThatShowsOverlayOnRestingPage() {
        start();
        List<View> views = windowViews();
        assertTrue(views.contains(root));
        // TYPE_SYSTEM_ERROR is a system window type drawn above ordinary app windows.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, ((WindowManager.LayoutParams) root.getLayoutParams()).type);
        assertEquals(View.VISIBLE, root.getVisibility());
        // Page 1 is the resting page between the unlocking page 0 and the camera page 2.
        assertEquals(1, service.pager.getCurrentItem());
        assertEquals(3, service.pager.getAdapter().getCount());
        // The service records under VIEWSERVICE_RUNNING whether the overlay is showing.
        assertEquals("Yes", pref("VIEWSERVICE_RUNNING"));
        assertEquals(View.VISIBLE, view(R.id.ln_battery).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_batter).getVisibility());
    }

    @Test
    public void destroyRemovesOverlayAndListenersAndNextStartBuildsAnew() {
        start();
        View first = root;
        controller.destroy();
        controller = null;
        // onDestroy has taken the overlay out of the window manager.
        assertFalse(windowViews().contains(first));
        // Bluetooth turning on would show this icon on a live overlay; it stays GONE, so the
        // receiver was unregistered.
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(View.GONE, first.findViewById(R.id.img_bluetooth).getVisibility());
        // A ringing call would hide a live overlay, as callHidesOverlayAndIdleRelocks checks; the
        // old one stays VISIBLE, so the call-state listener is gone too.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        assertEquals(View.VISIBLE, first.getVisibility());

        // A second start builds a fresh overlay and adds it again.
        start();
        assertTrue(windowViews().contains(root));
    }

    @Test
    public void statusRowSettingsHideSignalRowAndBatteryText() {
        // These flags live in a separate preferences file named SAVE, not in the default file
        // PreferenceHelper reads; false hides the signal row and the battery percentage text.
        app.getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit().putBoolean("SIGNAL", false).putBoolean("BATTERY", false).commit();
        start();
        assertEquals(View.GONE, view(R.id.ln_battery).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_batter).getVisibility());
    }

    @Test
    public void clockFollowsTimeFormatAndLanguage() {
        start();
        Date now = new Date();
        // By default the time is 12-hour: an hour from 1 to 12 without a leading zero, then
        // two-digit minutes.
        assertTrue(text(R.id.txv_layout_unlock_time).matches("(1[0-2]|[1-9]):[0-5]\\d"));
        // The AM/PM marker and the day line follow the default locale's formats.
        assertEquals(new SimpleDateFormat("a").format(now), text(R.id.txv_layout_unlock_am));
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(now), text(R.id.txv_layout_unlock_day));

        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // A zone where it is now past midnight: 24-hour text shows the hour as 0, not 24.
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // Worked example: at 15:xx UTC, utcHour is 15, so the offset is 24 - 15 = +9 and the
            // zone is GMT+09:00, where it is 00:xx; at 05:xx UTC the offset is -5, giving
            // GMT-05:00, again 00:xx. %+03d writes a sign and two digits, such as +09 or -05.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", utcHour <= 12 ? -utcHour : 24 - utcHour)));
            // In Vietnamese the day number comes before the month, which the day check below
            // relies on.
            Locale.setDefault(new Locale("vi"));
            // "No" selects 24-hour time.
            put("TimeFormat", "No");
            // A time tick makes the service redraw the clock with the new zone, locale and format.
            send(new Intent(Intent.ACTION_TIME_TICK));
            assertTrue(text(R.id.txv_layout_unlock_time), text(R.id.txv_layout_unlock_time).matches("0:[0-5]\\d"));
            // 24-hour time shows no AM/PM marker.
            assertEquals("", text(R.id.txv_layout_unlock_am));
            assertTrue(text(R.id.txv_layout_unlock_day).startsWith(new SimpleDateFormat("EEEE, d ").format(new Date())));
        } finally {
            // Zone and locale are JVM-wide, so they are put back even when an assertion fails,
            // leaving later tests unaffected.
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void lockShowsHintAndCollapsesPanelAndUnlockHides() {
        start();
        // The unlock path: the overlay hides, LIGHT_NOW becomes UNLOCK and VIEWSERVICE_RUNNING
        // becomes No.
        service.setLocked(false);
        assertEquals(View.GONE, root.getVisibility());
        assertEquals("UNLOCK", pref("LIGHT_NOW"));
        assertEquals("No", pref("VIEWSERVICE_RUNNING"));

        // Expanded first, so the relock below can be seen collapsing it.
        LockScreenLayout.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        service.setLocked(true);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(1, service.pager.getCurrentItem());
        // With no saved name, the hint is the press-home string.
        assertEquals(app.getString(R.string.press_home_to_unlock), LockScreenLayout.unlockHintText.getText().toString());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, LockScreenLayout.slidingPanel.getPanelState());
        assertEquals("LOCK", pref("LIGHT_NOW"));
        assertEquals("Yes", pref("VIEWSERVICE_RUNNING"));

        // A saved name replaces the hint on the next lock and is shown as it was saved.
        put("name", "Swipe, Ann");
        service.setLocked(true);
        assertEquals("Swipe, Ann", LockScreenLayout.unlockHintText.getText().toString());
    }

    @Test
    public void swipeUnlocksOnlyWithoutPasscode() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer source reports 100 ms long with no prepare delay, so the unlock sound
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Collects each player the service creates, so the unlock sound can be checked below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Turns on both unlock feedbacks, sound and vibration.
        put("Screen_Sound", "Yes");
        put("Vibrate", "Yes");
        start();

        // SetPasscode is unset and reads "0", so reaching page 0 keeps the overlay up and only
        // shows the blurred layer.
        service.pager.setCurrentItem(0, false);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertTrue(view(R.id.blurring_view).getAlpha() > 0);
        assertFalse(activity.get().isFinishing());

        // Back to page 1 first, because setting the page already shown fires no page change.
        service.pager.setCurrentItem(1, false);
        // With no passcode, the next swipe to page 0 unlocks.
        put("SetPasscode", "No");
        service.pager.setCurrentItem(0, false);
        assertEquals(View.GONE, root.getVisibility());
        // The background fades out completely.
        assertEquals(0f, view(R.id.frl_lock_screen_background).getAlpha(), 0f);
        // The unlock reaches ILockMainActivity.onUnlocked, which finishes it.
        assertTrue(activity.get().isFinishing());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(players.get(0).isPlaying());
        assertEquals("UNLOCK", pref("LIGHT_NOW"));
    }

    @Test
    public void swipeClearsStoredNotificationsThroughListener() {
        // Creating the listener registers its command receiver, so the service can ask it to
        // cancel notifications.
        LockScreenNotificationService listener = Robolectric.buildService(LockScreenNotificationService.class).create().get();
        shadowOf(listener).addActiveNotification("com.example.mail", 7, new Notification());
        // Posting the shadow's active notification stores it in the shared list the service reads.
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        assertEquals(1, LockScreenLayout.notificationList.size());
        start();

        service.pager.setCurrentItem(0, false);
        // Lets any broadcast sent by the swipe be delivered before the check.
        idle();
        // A swipe that does not unlock leaves the notification active.
        assertEquals(1, listener.getActiveNotifications().length);

        service.pager.setCurrentItem(1, false);
        put("SetPasscode", "No");
        service.pager.setCurrentItem(0, false);
        idle();
        // The unlocking swipe has the listener cancel every stored notification, which empties its
        // active list.
        assertEquals(0, listener.getActiveNotifications().length);
    }

    @Test
    public void homeKeyTakesTheSwipePathWhileShown() {
        start();
        // The homekey reason marks a press of the home key.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        send(home);
        // While SetPasscode is not No, home only moves to page 0 and the overlay stays.
        assertEquals(0, service.pager.getCurrentItem());
        assertEquals(View.VISIBLE, root.getVisibility());

        service.pager.setCurrentItem(1, false);
        put("SetPasscode", "No");
        // With no passcode, the same key takes the unlocking path and hides the overlay.
        send(home);
        assertEquals(View.GONE, root.getVisibility());

        service.pager.setCurrentItem(1, false);
        // The recentapps reason leaves the page where it was.
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertEquals(1, service.pager.getCurrentItem());
    }

    @Test
    public void cameraPageOpensCameraAndHidesOverlay() {
        start();
        // Settling on page 2 calls CameraLockScreenDefault.openCamera.
        service.pager.setCurrentItem(2, false);
        // openCamera started the still-image camera and then hid the overlay so it does not cover
        // it.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void batteryLevelAndChargingIcons() {
        start();
        // Visible from the start, because setUp's sticky reading says AC plugged.
        assertEquals(View.VISIBLE, view(R.id.img_charging).getVisibility());
        assertEquals("45%", text(R.id.tv_batter));
        // Worked levels: 45% shows the 50% icon, 85% the 90% icon and 100% the full icon.
        assertEquals(R.drawable.pin_50percent, drawableOf(R.id.img_batter));
        battery(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 85));
        assertEquals(R.drawable.pin_90percent, drawableOf(R.id.img_batter));
        battery(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100));
        assertEquals(R.drawable.battery_fill, drawableOf(R.id.img_batter));
        // A reading with no level extra counts as 0% and shows the 5% icon.
        battery(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertEquals("0%", text(R.id.tv_batter));
        assertEquals(R.drawable.pin_5percent, drawableOf(R.id.img_batter));

        // Unplugging makes the charging icon INVISIBLE rather than GONE, so the row keeps its
        // width.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(View.INVISIBLE, view(R.id.img_charging).getVisibility());
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(View.VISIBLE, view(R.id.img_charging).getVisibility());
    }

    @Test
    public void wifiIconFollowsWifiState() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The connection and the one scan result share a BSSID and a -40 dBm reading, so the
        // service sees a full-strength network.
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-40);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult result = new ScanResult();
        result.BSSID = "00:11:22:33:44:55";
        result.level = -40;
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
        start();

        wifi.setWifiEnabled(true);
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals(View.VISIBLE, view(R.id.img_wifi).getVisibility());
        // Full strength shows wifi_black_3.
        assertEquals(R.drawable.wifi_black_3, drawableOf(R.id.img_wifi));
        ShadowWifiManager.setSignalLevelInPercent(0.98f); // -56 dBm, just below full
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // Put back before the checks, since the level is static and later tests expect full
        // strength.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        // Just below full already drops the icon to wifi_black_2.
        assertEquals(R.drawable.wifi_black_2, drawableOf(R.id.img_wifi));
        wifi.setWifiEnabled(false);
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // Wi-Fi off hides the icon altogether.
        assertEquals(View.GONE, view(R.id.img_wifi).getVisibility());
    }

    @Test
    public void airplaneModeShowsIconHidesCarrierAndSetsToggle() {
        start();
        // Writes the setting the receiver reads, then announces the change.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        send(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertEquals(View.VISIBLE, view(R.id.img_plane).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_mobi).getVisibility());
        // The service also sets the control page's toggle to match the setting.
        assertTrue(ControlPage0Layout.getInstance().airplaneModeToggle.isChecked());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        send(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertEquals(View.GONE, view(R.id.img_plane).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_mobi).getVisibility());
        assertFalse(ControlPage0Layout.getInstance().airplaneModeToggle.isChecked());
    }

    @Test
    public void bluetoothIconFollowsFinalStates() {
        start();
        Intent bluetooth = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        // putExtra on the same intent replaces the state, so each send carries only the newest
        // value.
        send(bluetooth.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(View.VISIBLE, view(R.id.img_bluetooth).getVisibility());
        send(bluetooth.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        // TURNING_OFF is not a final state, so the icon keeps its last shown value.
        assertEquals(View.VISIBLE, view(R.id.img_bluetooth).getVisibility());
        send(bluetooth.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(View.GONE, view(R.id.img_bluetooth).getVisibility());
    }

    private void signal(int rssi) {
        // One GSM cell with the given RSSI; the shadow hands the new strength to registered
        // listeners at once, which is why no idle() follows.
        List<CellSignalStrength> cells = Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build());
        shadowOf(telephony()).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(cells).build());
    }

    @Test
    public void signalBarsFollowReadingsAfterStart() {
        start();
        signal(-89); // 12
        // A reading of 12 shows three bars and a reading of 3 shows one.
        assertEquals(3, shownBars());
        signal(-107); // 3
        assertEquals(1, shownBars());
        // With no SIM the bars hide even for a good reading.
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        signal(-89);
        assertEquals(0, shownBars());
    }

    @Test
    public void carrierNameFromSavedNameSimOrNone() {
        shadowOf(telephony()).setSimOperatorName("Carrier");
        start();
        // With nothing saved, the SIM's operator name is shown.
        assertEquals("Carrier", text(R.id.tv_mobi));

        // A name saved under MOBINAME in the SAVE file takes the place of the SIM name.
        app.getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit().putString("MOBINAME", "Saved").commit();
        start();
        assertEquals("Saved", text(R.id.tv_mobi));

        // MOBINAME is still saved, yet an empty SIM name shows the no-SIM text, so the SIM check
        // comes before the saved name.
        shadowOf(telephony()).setSimOperatorName("");
        start();
        assertEquals(app.getString(R.string.no_sim), text(R.id.tv_mobi));
    }

    @Test
    public void backgroundFromResourceFileOrId() {
        start();
        ImageView background = view(R.id.giv_lockscreen_blurbackground);
        // With neither ImagePath nor imageid saved, both read "0" and the default wallpaper
        // resource is used.
        assertEquals(R.drawable.icon_bg_lockscreen, shadowOf(((BitmapDrawable) background.getDrawable()).getBitmap()).getCreatedFromResId());

        put("ImagePath", "/sdcard/wallpaper.png");
        // updateBackground starts a background load whose result idle() then delivers to the
        // image.
        service.updateBackground();
        idle();
        // Robolectric records the file path the bitmap was decoded from.
        assertEquals("/sdcard/wallpaper.png", shadowOf(((BitmapDrawable) background.getDrawable()).getBitmap()).getCreatedFromPath());

        // An empty path falls back to the default resource.
        put("ImagePath", "");
        service.updateBackground();
        idle();
        assertEquals(R.drawable.icon_bg_lockscreen, shadowOf(((BitmapDrawable) background.getDrawable()).getBitmap()).getCreatedFromResId());

        // imageid holds the resource id as text, which LoadBackgroundByIdTask parses back into an
        // int.
        put("imageid", String.valueOf(R.drawable.pin_50percent));
        service.updateBackground();
        idle();
        assertEquals(R.drawable.pin_50percent, shadowOf(((BitmapDrawable) background.getDrawable()).getBitmap()).getCreatedFromResId());
    }

    @Test
    public void callHidesOverlayAndIdleRelocks() {
        start();
        service.setLocked(true);
        // A ringing call hides the overlay but keeps LOCK, which is what brings it back once the
        // call ends.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        assertEquals(View.GONE, root.getVisibility());
        assertEquals("LOCK", pref("LIGHT_NOW"));
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Back to idle while still locked, the overlay shows again.
        assertEquals(View.VISIBLE, root.getVisibility());
    }

    @Test
    public void setVisibleHidesAndShowsWithoutRemoving() {
        start();
        // setVisible only changes visibility, so the view stays in the window manager.
        service.setVisible(false);
        assertEquals(View.GONE, root.getVisibility());
        service.setVisible(true);
        assertEquals(View.VISIBLE, root.getVisibility());
        // Showing again asks for full screen, which hides the status bar.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, root.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertTrue(windowViews().contains(root));
    }
}
