/*
 * Runs a full-screen lock screen as an overlay window and keeps its clock, status icons and
 * background in step with the device. onCreate registers broadcast receivers and phone listeners,
 * builds the overlay (window params, inflation, adding to the window manager, pager setup, view
 * lookup), then seeds the status bar; onDestroy unregisters all of them and removes the overlay.
 * setLocked is the single switch between locked and unlocked: it writes preference flags, shows or
 * hides the overlay and returns the pager to page 1. Swiping fully to page 0 unlocks, and settling
 * on page 2 opens the camera. State is shared through static fields (instance, windowManager,
 * appContext), the pager, and the inCall flag that the call listener sets.
 */
package beltaza.notification.lockscreen.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import beltaza.notification.lockscreen.R;
import beltaza.notification.lockscreen.customviews.BlurringViewiLockScreen;
import beltaza.notification.lockscreen.customviews.ProgressBlurViewInLockScreen;
import beltaza.notification.lockscreen.layouts.CameraLockScreenDefault;
import beltaza.notification.lockscreen.layouts.ControlPage0Layout;
import beltaza.notification.lockscreen.layouts.LockScreenLayout;
import beltaza.notification.lockscreen.layouts.MusicPage1Layout;
import beltaza.notification.lockscreen.ultils.ILockMainActivity;

import beltaza.notification.lockscreen.ultils.LockScreenPagerAdapter;
import beltaza.notification.lockscreen.ultils.HomeKeyListener;
import beltaza.notification.lockscreen.ultils.VibrateHelper;
import beltaza.notification.lockscreen.ultils.LoadBackgroundByIdTask;
import beltaza.notification.lockscreen.ultils.LoadBackgroundFromPathTask;
import beltaza.notification.lockscreen.ultils.LoadBackgroundFromResourceTask;
import beltaza.notification.lockscreen.ultils.PreferenceHelper;
import beltaza.notification.lockscreen.ultils.SimHelper;

public class GenneralLockScreenService extends Service {

    /**
     * Static so that CallStateListener and TimeUpdateTask can reach it by class name; set to this
     * service in onCreate before anything uses it.
     */
    private static Context appContext = null;
    private Typeface timeTypeface;
    private Typeface dayTypeface;
    private TextView timeView;
    private TextView amPmView;
    private TextView dateView;
    private CallStateListener callStateListener;
    private LinearLayout dayInfoLayout;
    private LinearLayout batteryLayout;

    /**
     * Filled by TimeUpdateTask on its worker thread and read on the main thread in
     * updateTimeViews, so each run overwrites the previous values.
     */
    private String timeText;
    private String amPm;
    private String dayName;
    private String dayOfMonthText;
    private String monthName;
    private String dayInMonthText;
    private String hourText;
    /**
     * Static, and also acts as the marker that the overlay is built: onCreate builds only while it
     * is null, and onDestroy sets it back to null.
     */
    public static WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private int screenWidth;
    private BlurringViewiLockScreen blurView;
    private FrameLayout backgroundFrame;

    /**
     * Set in onCreate; getInstance returns null until some instance has been created.
     */
    public static GenneralLockScreenService instance;

    public static GenneralLockScreenService getInstance() {
        return instance;
    }

    /**
     * Holds the last background bitmap delivered by any of the three loaders in updateBackground.
     */
    private Bitmap blurredBitmap;
    private SharedPreferences preferences;
    private TextView batteryLevelText, carrierText;

    private ImageView wifiIcon;
    private ImageView airplaneIcon;
    private ImageView bluetoothIcon;
    private ImageView chargingIcon;
    private ImageView signalBar1, signalBar2, signalBar3, signalBar4;
    private ImageView batteryIcon;

    private ProgressBlurViewInLockScreen blurBackground;

    private HomeKeyListener homeKeyListener;

    @Override
    public void onCreate() {
        // The power connected and disconnected receivers only toggle the small charging icon; the
        // battery image itself is set by batteryReceiver.
        registerReceiver(this.chargingOnReceiver, new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED"));
        registerReceiver(this.chargingOffReceiver, new IntentFilter("android.intent.action.ACTION_POWER_DISCONNECTED"));
        // Connectivity and Wi-Fi state changes share one receiver, which re-reads the current
        // Wi-Fi state each time rather than trusting the intent's extras.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(this.wifiReceiver, intentFilter);
        registerReceiver(this.airplaneModeReceiver, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
        registerReceiver(this.bluetoothReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        // ACTION_TIME_TICK arrives once a minute, and each tick reruns TimeUpdateTask to refresh
        // the clock text.
        registerReceiver(this.timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
        // CLOSE_SYSTEM_DIALOGS carries a "reason" extra, which closeDialogsReceiver uses to tell
        // the home key from the recent apps key.
        registerReceiver(this.closeDialogsReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        // While the overlay shows, home and recent apps move the pager to page 0, as the swipe does.
        homeKeyListener = new HomeKeyListener() {
            @Override
            public void onHomePressed() {
                if (rootView.getVisibility() == View.VISIBLE) {
                    pager.setCurrentItem(0, false);
                }
            }

            @Override
            public void onRecentAppsPressed() {
                onHomePressed();
            }
        };
        // The "SAVE" file holds MOBINAME, SIGNAL and BATTERY, read by updateCarrierName and
        // updateBarVisibility.
        preferences = getSharedPreferences("SAVE", MODE_PRIVATE);
        // appContext must be set before the overlay is built, because initLayoutParams fetches the
        // window service through it and TimeUpdateTask reads it.
        this.appContext = this;
        instance = this;
        PreferenceHelper.init(this.appContext);

        // windowManager is static; onDestroy clears it, so each instance builds and adds its own
        // overlay here. initLayoutParams must come first, because addRootView does nothing without
        // the window manager and params.
        if (windowManager == null) {
            initLayoutParams();
            inflateRootView();
            addRootView();
        }
        PreferenceHelper.putString(this.appContext, "VIEWSERVICE_RUNNING", "Yes");
        // Both calls touch views found in findViews, so they depend on the overlay having been
        // built just above.
        updateBarVisibility();
        updateCarrierName();

        // Seeds the charging state from the sticky battery broadcast; batteryReceiver may later
        // replace this drawable with a level image.
        if (isCharging(this)) {
            chargingIcon.setVisibility(View.VISIBLE);
            batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery_fill_charging));
        }
        // A host may deliver the sticky BATTERY_CHANGED within registerReceiver, so the battery
        // receiver is registered once the views exist and the charging icon is set.
        registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        // The call listener uses a local TelephonyManager, but onDestroy unregisters it through
        // the field that initTelephonyListeners sets, so that method must have run first.
        callStateListener = new CallStateListener();
        TelephonyManager telephonyManager = (TelephonyManager) this.appContext.getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        initTelephonyListeners();
        super.onCreate();
    }

    /**
     * Builds params for a centred, full-screen, portrait, transparent window of a system type that
     * draws above ordinary app windows.
     */
    private void initLayoutParams() {
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.CENTER;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowParams.flags = 264168;
        windowParams.format = PixelFormat.TRANSPARENT;
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            windowParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            windowParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        }

        // Reuses a window manager that is already set and fetches one from appContext only when it
        // is null.
        if (windowManager == null)
            windowManager = (WindowManager) this.appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    private LayoutInflater inflater = null;
    private View rootView = null;

    /**
     * Creates the inflater and root view lazily, once per instance. The null parent is needed
     * because the view is attached to the window manager, not to a view group.
     */
    private void inflateRootView() {
        if (inflater == null)
            inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (rootView == null)
            rootView = inflater.inflate(R.layout.layout_lockscreen_viewpager, null);
    }

    /**
     * Asks for the layout to extend behind the status and navigation bars and to hide both;
     * IMMERSIVE keeps them hidden until the user swipes in from an edge. Any exception is printed
     * and swallowed so that callers go on.
     */
    public void hideSystemUi() {

        try {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the overlay without removing it from the window; showing also reapplies the
     * immersive flags through hideSystemUi.
     */
    public void setVisible(boolean isVisible) {

        if (isVisible) {
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);

            }
            hideSystemUi();
        } else {

            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the window manager, root view and params all exist. The view is added to the
     * window first, then the pager and views are looked up, and findViews starts the clock and
     * background loading on each add.
     */
    private void addRootView() {
        if (windowManager != null && rootView != null && windowParams != null) {
            hideSystemUi();
            windowManager.addView(rootView, windowParams);
            rootView.setFocusableInTouchMode(true);
            setupPager();
            findViews();
        }
    }

    /**
     * Caches references to the overlay's views, then starts the first clock refresh and background
     * load. The blur view starts fully transparent and only becomes visible while swiping toward
     * page 0 with a passcode set.
     */
    private void findViews() {
        carrierText = (TextView) rootView.findViewById(R.id.tv_mobi);
        batteryLevelText = (TextView) rootView.findViewById(R.id.tv_batter);
        wifiIcon = (ImageView) rootView.findViewById(R.id.img_wifi);
        airplaneIcon = (ImageView) rootView.findViewById(R.id.img_plane);
        bluetoothIcon = (ImageView) rootView.findViewById(R.id.img_bluetooth);
        chargingIcon = (ImageView) rootView.findViewById(R.id.img_charging);
        batteryIcon = (ImageView) rootView.findViewById(R.id.img_batter);
        batteryLayout = (LinearLayout) rootView.findViewById(R.id.ln_battery);
        signalBar1 = (ImageView) rootView.findViewById(R.id.img_batt1);
        signalBar2 = (ImageView) rootView.findViewById(R.id.img_batt2);
        signalBar3 = (ImageView) rootView.findViewById(R.id.img_batt3);
        signalBar4 = (ImageView) rootView.findViewById(R.id.img_batt4);
        timeView = (TextView) rootView.findViewById(R.id.txv_layout_unlock_time);
        amPmView = (TextView) rootView.findViewById(R.id.txv_layout_unlock_am);
        dateView = (TextView) rootView.findViewById(R.id.txv_layout_unlock_day);
        dayInfoLayout = (LinearLayout) rootView.findViewById(R.id.lnl_inforDay);
        backgroundFrame = (FrameLayout) rootView.findViewById(R.id.frl_lock_screen_background);
        blurView = (BlurringViewiLockScreen) rootView.findViewById(R.id.blurring_view);
        blurBackground = (ProgressBlurViewInLockScreen) rootView.findViewById(R.id.giv_lockscreen_blurbackground);
        new TimeUpdateTask().execute(new Void[0]);
        updateBackground();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        blurView.setAlpha(0);
    }


    /**
     * Locking marks the service as running, shows the overlay on page 1 with an opaque background,
     * refreshes the clock, sets the unlock hint and collapses the sliding panel. Unlocking marks
     * the service as not running, hides the overlay, resets it to page 1 and hides the blur.
     */
    public void setLocked(boolean isLocked) {

        if (isLocked) {
            // During a call LIGHT_NOW keeps its last value. For example, if a call rings while
            // locked, setLocked(false) leaves LIGHT_NOW as LOCK, and the IDLE state at the end of
            // the call reads it and locks again.
            if (!this.inCall) {
                PreferenceHelper.putString(this.appContext, "LIGHT_NOW", "LOCK");
            }
            PreferenceHelper.putString(this.appContext, "VIEWSERVICE_RUNNING", "Yes");

            // If the overlay already exists, only its visibility and page change; otherwise it is
            // built here, which does nothing unless the window manager and params are set.
            if (this.rootView != null && this.pager != null) {
                rootView.setVisibility(View.VISIBLE);
                pager.setCurrentItem(1);
                backgroundFrame.setAlpha(1.0f);
            } else {
                inflateRootView();
                addRootView();
            }
            new TimeUpdateTask().execute(new Void[0]);

            hideSystemUi();
            // A "name" value of "0" selects the default press-home hint; any other value is shown
            // as the hint text itself.
            if (PreferenceHelper.getString(appContext, "name").equalsIgnoreCase("0")) {
                LockScreenLayout.unlockHintText.setText(getResources().getString(R.string.press_home_to_unlock));
            } else {
                LockScreenLayout.unlockHintText.setText(PreferenceHelper.getString(appContext, "name"));
            }
            // The panel is collapsed only once LockScreenLayout has an instance.
            if (LockScreenLayout.getInstance() != null) {
                LockScreenLayout.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } else {
            if (!this.inCall) {
                PreferenceHelper.putString(this.appContext, "LIGHT_NOW", "UNLOCK");
            }
            PreferenceHelper.putString(this.appContext, "VIEWSERVICE_RUNNING", "No");

            // The view is hidden but stays attached to the window, so a later lock needs only
            // setVisibility and setCurrentItem.
            rootView.setVisibility(View.GONE);
            pager.setCurrentItem(1);
            blurView.setAlpha(0);
        }
    }

    /**
     * Public, so that other classes can move between pages: page 0 is the unlock side, page 1 is
     * the lock page, and page 2 opens the camera.
     */
    public ViewPager pager;

    private LockScreenPagerAdapter pagerAdapter;

    /**
     * Attaches the adapter and starts on page 1, so a swipe one way reaches page 0 and the other
     * way reaches page 2.
     */
    private void setupPager() {
        this.pager = (ViewPager) rootView.findViewById(R.id.vpg_layout_lockscreen_bettery);
        pagerAdapter = new LockScreenPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(1);

        // Forwards every scroll step, with the offset clamped, to the service's own
        // onPageScrolled, and records each selected page in pagerPosition.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // clamp the offset to [0, 1]
                float nonNegativeOffset = positionOffset < 0 ? 0 : positionOffset;
                float clampedOffset = nonNegativeOffset > 1 ? 1 : nonNegativeOffset;
                GenneralLockScreenService.this.onPageScrolled(position, clampedOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    /**
     * Starts at 1 to match the pager's first page, and is updated by onPageSelected.
     * onPageScrolled uses it to decide when to show the day info again.
     */
    private int pagerPosition = 1;

    /**
     * ViewPager reports the page on the left of the visible area as position and the fraction
     * toward the next page as offset. Between pages 0 and 1, position is 0 and the offset falls
     * from 1 (page 1 in view) to 0 (page 0 fully shown); halfway it is 0.5.
     */
    private void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The day info is hidden whenever page 0 is partly in view, and shown again only once
        // scrolling starts from page 1 and page 1 was the last page selected.
        if (position == 0) {
            dayInfoLayout.setVisibility(View.GONE);
        } else if (pagerPosition == 1) {
            dayInfoLayout.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            // Without a passcode, the background fades along with the offset; at 0.5 its alpha is
            // 0.5. With a passcode, the blur rises instead, so an offset of 0.25 gives a blur
            // alpha of 0.75.
            if (PreferenceHelper.getString(this.appContext, "SetPasscode").equalsIgnoreCase("No")) {
                backgroundFrame.setAlpha(positionOffset);

            } else {
                Log.d("blurring_view", "blurring_view");
                float value = 1 - positionOffset;
                blurView.setAlpha(value);
                blurView.setBlurRadius(15);
            }

            // Unlocking fires only when page 0 is fully settled (offset 0 and 0 pixels) and no
            // passcode is set; with a passcode the swipe only shows the blur.
            if (positionOffset == 0 && positionOffsetPixels == 0
                    && PreferenceHelper.getString(this.appContext, "SetPasscode").equalsIgnoreCase("No")) {
                if (PreferenceHelper.getString(this.appContext, "Screen_Sound").equalsIgnoreCase("Yes")) {
                    // MediaPlayer.create returns null when the player can't be created, so the
                    // sound is then skipped. Each player is released when playback ends, so
                    // repeated unlocks don't keep players alive.
                    MediaPlayer mp = MediaPlayer.create(this.appContext, R.raw.screen_sound);
                    if (mp != null) {
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();
                    }
                }

                if (PreferenceHelper.getString(this.appContext, "Vibrate").equalsIgnoreCase("Yes"))
                    VibrateHelper.vibrate(this.appContext);

                // Notifies the main activity only if it currently has an instance.
                if (ILockMainActivity.getInstance() != null) {
                    ILockMainActivity.getInstance().onUnlocked();
                }
                // Hides the overlay and resets it to page 1 before the panel is collapsed for the
                // next lock.
                setLocked(false);
                LockScreenLayout.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                // On unlock, sends one clear command per stored notification, each naming the
                // package and the notification.
                if (LockScreenLayout.notificationList.size() != 0 && LockScreenLayout.notificationList != null) {
                    for (int i = 0; i < LockScreenLayout.notificationList.size(); i++) {
                        // Below Lollipop the notification is identified by its numeric id, and
                        // from Lollipop on by its key, both under the same extra name.
                        Intent clearIntent = new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE");
                        clearIntent.putExtra("commandNotiLockOS10", "clearnoti");
                        clearIntent.putExtra("packagerNoti", LockScreenLayout.notificationList.get(i).getPackageName() + "");
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            clearIntent.putExtra("idNotyRemove", LockScreenLayout.notificationList.get(i).getId());
                        } else {
                            clearIntent.putExtra("idNotyRemove", LockScreenLayout.notificationList.get(i).getKey());
                        }
                        this.appContext.sendBroadcast(clearIntent);
                    }
                }
            }
        } else if (position == 1) {

            // Settling back on page 1 makes the background opaque and hides the blur, undoing any
            // partial fade left by an aborted swipe toward page 0.
            if (positionOffset == 0 && positionOffsetPixels == 0) {
                backgroundFrame.setAlpha(1f);
                blurView.setAlpha(0);
            }
        } else if (position == 2) {

            if (positionOffset == 0 && positionOffsetPixels == 0) {
                // Fires when page 2 is fully shown, and opens the camera through
                // CameraLockScreenDefault's current instance.
                CameraLockScreenDefault.getInstance().openCamera();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A started service only; binding returns no interface.
        return null;
    }

    /**
     * Undoes onCreate: drops the receivers and phone listeners, and takes the overlay out of the
     * window.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(this.chargingOnReceiver);
        unregisterReceiver(this.chargingOffReceiver);
        unregisterReceiver(this.wifiReceiver);
        unregisterReceiver(this.airplaneModeReceiver);
        unregisterReceiver(this.bluetoothReceiver);
        unregisterReceiver(this.timeTickReceiver);
        unregisterReceiver(this.closeDialogsReceiver);
        unregisterReceiver(this.batteryReceiver);
        // LISTEN_NONE stops the callbacks of both phone listeners, through the manager stored by
        // initTelephonyListeners.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        // The view is removed before the static manager is cleared, so the next onCreate sees null
        // and builds a fresh overlay.
        windowManager.removeView(rootView);
        windowManager = null;
        super.onDestroy();
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent by registering a null receiver, which returns
     * the last broadcast without listening. The result is true if the status is charging or the
     * plug is USB or AC, so a full battery on AC still counts; missing extras default to -1 and
     * match none of these.
     */
    private boolean isCharging(Context context) {

        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

        int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;

        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        return isCharging || usbCharge || acCharge;
    }

    /**
     * Maps the level to a battery image in ten-point steps: 37 falls in 30 to 39 and shows
     * pin_40percent, 95 shows pin_90percent, and only exactly 100 shows battery_fill. A missing
     * level reads as 0 (pin_5percent); values outside 0 to 100 leave the icon unchanged. Each
     * broadcast overwrites the charging drawable set in onCreate.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            final int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            batteryLevelText.setText(batteryLevel + "%");

            if (batteryLevel >= 0 && batteryLevel < 5) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_5percent));
            } else if (batteryLevel >= 5 && batteryLevel < 10) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_10percent));

            } else if (batteryLevel >= 10 && batteryLevel < 20) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_20percent));

            } else if (batteryLevel >= 20 && batteryLevel < 30) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_30percent));

            } else if (batteryLevel >= 30 && batteryLevel < 40) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_40percent));

            } else if (batteryLevel >= 40 && batteryLevel < 50) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_50percent));

            } else if (batteryLevel >= 50 && batteryLevel < 60) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_60percent));

            } else if (batteryLevel >= 60 && batteryLevel < 70) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_70percent));

            } else if (batteryLevel >= 70 && batteryLevel < 80) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_80percent));

            } else if (batteryLevel >= 80 && batteryLevel < 90) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_90percent));

            } else if (batteryLevel >= 90 && batteryLevel < 100) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_90percent));

            } else if (batteryLevel == 100) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery_fill));

            }
        }
    };

    private final BroadcastReceiver chargingOnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            chargingIcon.setVisibility(View.VISIBLE);
        }
    };

    private final BroadcastReceiver chargingOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // INVISIBLE keeps the icon's space in the layout, so the status row does not shift
            // when charging stops.
            chargingIcon.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * The saved MOBINAME defaults to the current carrier name. An empty saved name with a carrier
     * present shows the carrier; no carrier shows the no_sim text whatever is saved; otherwise the
     * saved name is shown. For example, a saved "Home" with an empty carrier name shows no_sim.
     */
    private void updateCarrierName() {
        String savedName = preferences.getString("MOBINAME", SimHelper.getCarrierName(this));
        if (savedName.equalsIgnoreCase("") && !SimHelper.getCarrierName(this).equalsIgnoreCase("")) {
            carrierText.setText("" + SimHelper.getCarrierName(this));
        } else if (SimHelper.getCarrierName(this).equalsIgnoreCase(""))
            carrierText.setText(getResources().getString(R.string.no_sim));
        else
            carrierText.setText("" + savedName);
    }

    /**
     * imageid "0" means a picked image, taken from ImagePath when that is set, else the default
     * drawable; any other imageid is loaded by id.
     */
    public void updateBackground() {
        if (PreferenceHelper.getString(this.appContext, "imageid").equalsIgnoreCase("0")) {
            String imagePath = null;
            if (!PreferenceHelper.getString(this.appContext, "ImagePath").equalsIgnoreCase(""))
                imagePath = PreferenceHelper.getString(this.appContext, "ImagePath");
            // An empty ImagePath leaves imagePath null, and null or a stored "0" both fall back to
            // the bundled default drawable.
            if (imagePath == null || imagePath.equals("0")) {
                new LoadBackgroundFromResourceTask(this.appContext, new LoadBackgroundFromResourceTask.Callback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        blurredBitmap = bitmap;
                        blurBackground.setBitmapBackground(bitmap);
                        blurView.setBlurredView(backgroundFrame);
                        // The callbacks run after loading finishes and use the instances of the
                        // three page layouts, so those layouts must exist by then.
                        ControlPage0Layout.getInstance().blurringView.setBlurredView(backgroundFrame);
                        LockScreenLayout.getInstance().blurringView.setBlurredView(backgroundFrame);
                        MusicPage1Layout.getInstance().blurringView.setBlurredView(backgroundFrame);
                    }
                }
                ).execute(R.drawable.icon_bg_lockscreen);
            } else {
                new LoadBackgroundFromPathTask(this.appContext, new LoadBackgroundFromPathTask.Callback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        blurredBitmap = bitmap;
                        blurBackground.setBitmapBackground(blurredBitmap);
                        blurView.setBlurredView(backgroundFrame);
                        ControlPage0Layout.getInstance().blurringView.setBlurredView(backgroundFrame);
                        LockScreenLayout.getInstance().blurringView.setBlurredView(backgroundFrame);
                        MusicPage1Layout.getInstance().blurringView.setBlurredView(backgroundFrame);
                    }
                }
                ).execute(imagePath);
            }
        } else {
            String imageId = PreferenceHelper.getString(this.appContext, "imageid");
            new LoadBackgroundByIdTask(this.appContext, new LoadBackgroundByIdTask.Callback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    blurredBitmap = bitmap;
                    blurBackground.setBitmapBackground(bitmap);
                    blurView.setBlurredView(backgroundFrame);
                    ControlPage0Layout.getInstance().blurringView.setBlurredView(backgroundFrame);
                    // Only the load-by-id path sets LockScreenLayout's blur radius to 20; the
                    // other two paths keep whatever radius it already has.
                    LockScreenLayout.getInstance().blurringView.setBlurRadius(20);
                    LockScreenLayout.getInstance().blurringView.setBlurredView(backgroundFrame);
                    MusicPage1Layout.getInstance().blurringView.setBlurredView(backgroundFrame);

                }
            }).execute(imageId);
        }
    }

    /**
     * SIGNAL shows or hides the whole ln_battery row and BATTERY only the percentage text; both
     * default to true when unset.
     */
    private void updateBarVisibility() {
        boolean isShowSignal = preferences.getBoolean("SIGNAL", true);
        boolean isShowBattery = preferences.getBoolean("BATTERY", true);

        if (isShowSignal)
            batteryLayout.setVisibility(View.VISIBLE);
        else
            batteryLayout.setVisibility(View.GONE);

        if (isShowBattery) {
            batteryLevelText.setVisibility(View.VISIBLE);
        } else {
            batteryLevelText.setVisibility(View.GONE);
        }

    }

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {

                wifiIcon.setVisibility(View.VISIBLE);
                // The icon image is chosen only for a scan result whose BSSID matches the current
                // connection; if the connected access point is not in the scan list, the previous
                // image stays.
                final List<ScanResult> scanResults = wm.getScanResults();
                for (final ScanResult result : scanResults) {
                    if (result.BSSID.equals(wm.getConnectionInfo().getBSSID())) {
                        // Five signal levels give 0, 25, 50, 75 or 100; level 0 leaves the
                        // previous image in place.
                        int signalPercent = WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5) * 100 / 4;
                        // Level 3 gives 3 * 100 / 4 = 75 and wifi_black_2, and level 1 gives 25
                        // and wifi_black_0.
                        if (signalPercent >= 100) {
                            wifiIcon.setImageResource(R.drawable.wifi_black_3);
                        } else if (signalPercent >= 75) {
                            wifiIcon.setImageResource(R.drawable.wifi_black_2);
                        } else if (signalPercent >= 50) {
                            wifiIcon.setImageResource(R.drawable.wifi_black_1);
                        } else if (signalPercent >= 25) {
                            wifiIcon.setImageResource(R.drawable.wifi_black_0);
                        }

                    }
                }
            } else {
                wifiIcon.setVisibility(View.GONE);
            }
        }
    };

    private BroadcastReceiver airplaneModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The airplane setting is read from Settings.System before Jelly Bean MR1 and from
            // Settings.Global from then on. Both branches do the same thing: when airplane mode is
            // on they show the plane icon, hide the carrier text and check the control page's
            // airplane toggle, and when it is off they reverse all three.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
                    airplaneIcon.setVisibility(View.VISIBLE);
                    carrierText.setVisibility(View.GONE);
                    ControlPage0Layout.getInstance().airplaneModeToggle.setChecked(true);
                } else {
                    airplaneIcon.setVisibility(View.GONE);
                    carrierText.setVisibility(View.VISIBLE);
                    ControlPage0Layout.getInstance().airplaneModeToggle.setChecked(false);
                }
            } else {
                if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
                    airplaneIcon.setVisibility(View.VISIBLE);
                    carrierText.setVisibility(View.GONE);
                    ControlPage0Layout.getInstance().airplaneModeToggle.setChecked(true);
                } else {
                    airplaneIcon.setVisibility(View.GONE);
                    carrierText.setVisibility(View.VISIBLE);
                    ControlPage0Layout.getInstance().airplaneModeToggle.setChecked(false);
                }
            }
        }
    };


    /**
     * Stores the manager in a field, so onDestroy can unregister both the signal listener and the
     * call listener through it.
     */
    private void initTelephonyListeners() {
        signalListener = new SignalStrengthListener();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private TelephonyManager telephonyManager;
    private SignalStrengthListener signalListener;

    /**
     * Shows no bars when no SIM is present or the GSM strength is 0, one bar for 1 to 5, two for 6
     * to 10 and three for 11 to 15; any other value, such as 20, shows all four. For example, 12
     * shows three bars.
     */
    class SignalStrengthListener extends PhoneStateListener {

        private SignalStrengthListener() {
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                signalBar1.setVisibility(View.GONE);
                signalBar2.setVisibility(View.GONE);
                signalBar3.setVisibility(View.GONE);
                signalBar4.setVisibility(View.GONE);
            } else {
                if (signalStrength.getGsmSignalStrength() == 0) {
                    signalBar1.setVisibility(View.GONE);
                    signalBar2.setVisibility(View.GONE);
                    signalBar3.setVisibility(View.GONE);
                    signalBar4.setVisibility(View.GONE);
                } else if (signalStrength.getGsmSignalStrength() > 0
                        && signalStrength.getGsmSignalStrength() <= 5) {
                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.GONE);
                    signalBar3.setVisibility(View.GONE);
                    signalBar4.setVisibility(View.GONE);
                } else if (signalStrength.getGsmSignalStrength() > 5
                        && signalStrength.getGsmSignalStrength() <= 10) {
                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.VISIBLE);
                    signalBar3.setVisibility(View.GONE);
                    signalBar4.setVisibility(View.GONE);
                } else if (signalStrength.getGsmSignalStrength() > 10
                        && signalStrength.getGsmSignalStrength() <= 15) {
                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.VISIBLE);
                    signalBar3.setVisibility(View.VISIBLE);
                    signalBar4.setVisibility(View.GONE);
                } else {
                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.VISIBLE);
                    signalBar3.setVisibility(View.VISIBLE);
                    signalBar4.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Routes a "homekey" reason to onHomePressed and a "recentapps" reason to onRecentAppsPressed;
     * a missing reason or any other reason is ignored.
     */
    private BroadcastReceiver closeDialogsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && homeKeyListener != null) {
                    if (reason.equals("homekey")) {
                        homeKeyListener.onHomePressed();
                    } else if (reason.equals("recentapps")) {
                        homeKeyListener.onRecentAppsPressed();
                    }
                }
            }
        }
    };


    /**
     * Set by CallStateListener; while it is true, setLocked leaves LIGHT_NOW untouched so that the
     * lock state before the call is kept.
     */
    private boolean inCall = false;

    /**
     * Ringing or off-hook hides the overlay; IDLE locks again only if LIGHT_NOW is LOCK. If the
     * user had unlocked before the call, LIGHT_NOW is UNLOCK and the end of the call changes
     * nothing.
     */
    public class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    inCall = false;
                    if (PreferenceHelper.getString(GenneralLockScreenService.appContext, "LIGHT_NOW").equalsIgnoreCase("LOCK"))
                        setLocked(true);

                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    inCall = true;
                    setLocked(false);

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    inCall = true;
                    setLocked(false);

                    break;
            }
        }

    }


    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Only the final STATE_ON and STATE_OFF values change the icon; the turning on and
                // turning off states, and the ERROR default, leave it as it is.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothIcon.setVisibility(android.view.View.GONE);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bluetoothIcon.setVisibility(android.view.View.VISIBLE);
                        break;
                }
            }
        }
    };

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(Intent.ACTION_TIME_TICK)) {

                new TimeUpdateTask().execute(new Void[0]);
            }
        }
    };

    /**
     * doInBackground hands off to loadTimeAndFonts on a worker thread, which loads the fonts from
     * assets and fills the service's time and date fields. onPostExecute hands off to
     * updateTimeViews on the main thread, which writes those fields into the views.
     */
    class TimeUpdateTask extends AsyncTask {

        private TimeUpdateTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void loadTimeAndFonts(Void[] voids) {

            timeTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/bold-font.ttf");
            dayTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/bold-font.ttf");
            Calendar calendar = Calendar.getInstance();
            int dayOfWeekInMonth = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            int hour = calendar.get(Calendar.HOUR);
            dayOfMonthText = String.valueOf(calendar.get(Calendar.DATE));
            dayInMonthText = String.valueOf(dayOfWeekInMonth);
            hourText = String.valueOf(hour);
            // Pads single digits to two characters, so hour 7 becomes "07" and a
            // day-of-week-in-month of 2 becomes "02"; Calendar.HOUR is 0 to 11, so noon gives
            // "00".
            if (hourText.length() < 2) {
                hourText = "0" + hourText;
            }
            if (dayInMonthText.length() < 2) {
                dayInMonthText = "0" + dayInMonthText;
            }
            java.util.Date date = new java.util.Date();
            timeText = new java.text.SimpleDateFormat("h:mm").format(date);
            amPm = new java.text.SimpleDateFormat("a").format(date);
            // TimeFormat Yes keeps 12-hour text, e.g. 13:05 shows "1:05" with "PM". No switches to
            // hours 0 to 23, so 13:05 is "13:05", 00:30 is "0:30", and no AM/PM is shown. Any
            // other value keeps the 12-hour text set above.
            if (PreferenceHelper.getString(appContext, "TimeFormat").equalsIgnoreCase("Yes")) {
                java.util.Date date2 = new java.util.Date();
                timeText = new java.text.SimpleDateFormat("h:mm").format(date2);
                amPm = new java.text.SimpleDateFormat("a").format(date2);
            } else if (PreferenceHelper.getString(appContext, "TimeFormat").equalsIgnoreCase("No")) {
                java.util.Date date2 = new java.util.Date();
                timeText = new java.text.SimpleDateFormat("H:mm").format(date2);
                amPm = "";
            }
            // Month and day names use the default locale, for example "March" and "Monday" in
            // English.
            monthName = new SimpleDateFormat("MMMM").format(calendar.getTime());
            dayName = new SimpleDateFormat("EEEE").format(new java.util.Date());
            // Writes true to "onsound" in the "dovui" preferences on every run.
            saveOnSound(appContext, true);
            return null;
        }

        /**
         * The Handler is created on the thread that calls this method, which is the main thread
         * when onPostExecute calls it, so the view updates run on a later pass of the main loop. A
         * Vietnamese locale puts the day number before the month ("Monday, 5 March" against
         * "Monday, March 5"), and only the non-Vietnamese branch sets the date typeface.
         */
        protected void updateTimeViews(Void aVoid) {
            super.onPostExecute(aVoid);
            Handler mainHandler = new Handler();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Thread secondThread = (new Thread(new Runnable() {

                        @Override
                        public void run() {
                            timeView.setTypeface(timeTypeface);
                            boolean isUseVietNamese = Locale.getDefault().getLanguage().equals("vi");
                            timeView.setText(timeText);
                            amPmView.setText(String.valueOf(amPm));

                            if (isUseVietNamese) {
                                dateView.setText(dayName + ", " + dayOfMonthText + " " + monthName);
                            } else {
                                dateView.setText(dayName + ", " + monthName + " " + dayOfMonthText);
                                dateView.setTypeface(dayTypeface);
                            }
                        }
                    }));
                    // runs on the calling thread, not a new one
                    secondThread.run();
                }
            });

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadTimeAndFonts((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            updateTimeViews((Void) o);
        }

        /**
         * commit writes the preference synchronously; here that happens on the task's worker
         * thread.
         */
        public void saveOnSound(Context context, boolean isSave) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("dovui", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("onsound", isSave);
            editor.commit();
        }
    }
}
