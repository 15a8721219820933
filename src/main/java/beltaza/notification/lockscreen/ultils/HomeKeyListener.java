package beltaza.notification.lockscreen.ultils;

/**
 * Told when the home or the recent-apps key is pressed.
 */
public interface HomeKeyListener {

    void onHomePressed();

    void onRecentAppsPressed();
}
