/*
 * Inflates the resting page's layout into itself and publishes its parts through static fields, so
 * other code can reach the hint text and the sliding panel without holding the page.
 */
package beltaza.notification.lockscreen.layouts;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import beltaza.notification.lockscreen.R;
import beltaza.notification.lockscreen.customviews.BlurringViewiLockScreen;

/**
 * Page 1, the resting page: the unlock hint and the sliding panel that holds the control and
 * music pages.
 */
public class LockScreenLayout extends FrameLayout {

    private static LockScreenLayout instance;

    /**
     * Each new LockScreenLayout overwrites both fields, so they always point into the page built
     * last.
     */
    public static TextView unlockHintText;
    public static SlidingUpPanelLayout slidingPanel;
    /**
     * The notifications that are showing now, kept by LockScreenNotificationService.
     */
    public static List<StatusBarNotification> notificationList = new ArrayList<>();

    public BlurringViewiLockScreen blurringView;

    public LockScreenLayout(Context context) {
        super(context);
        // Passing this as the root attaches the inflated views as children, which the findViewById
        // calls below need.
        LayoutInflater.from(context).inflate(R.layout.layout_lockscreen_page, this);
        unlockHintText = (TextView) findViewById(R.id.txv_unlock_hint);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        blurringView = (BlurringViewiLockScreen) findViewById(R.id.blurring_view_hint);
        instance = this;
    }

    public static LockScreenLayout getInstance() {
        return instance;
    }
}
