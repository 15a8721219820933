/*
 * Keeps the running activity in a static field for other code to reach, asks for the lock screen
 * service when it is created, and closes itself when onUnlocked is called.
 */
package beltaza.notification.lockscreen.ultils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import beltaza.notification.lockscreen.service.GenneralLockScreenService;

/**
 * The launcher activity: starts the lock screen service, and finishes when the screen is
 * unlocked.
 */
public class ILockMainActivity extends Activity {

    private static ILockMainActivity instance;

    public static ILockMainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        startService(new Intent(this, GenneralLockScreenService.class));
    }

    @Override
    protected void onDestroy() {
        // Clears the field only while it still points here, so a newer activity created before
        // this one is destroyed stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void onUnlocked() {
        finish();
    }
}
