/*
 * A black full-page frame whose openCamera launches the system still-image camera and then hides
 * the lock screen overlay through the service. The constructor saves each new page in a static
 * field, so getInstance returns the page built last, or null before any is built.
 */
package beltaza.notification.lockscreen.layouts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import beltaza.notification.lockscreen.service.GenneralLockScreenService;

/**
 * Page 2: settling on it opens the camera.
 */
public class CameraLockScreenDefault extends FrameLayout {

    private static CameraLockScreenDefault instance;

    public CameraLockScreenDefault(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        instance = this;
    }

    public static CameraLockScreenDefault getInstance() {
        return instance;
    }

    /**
     * Starts the still-image camera and hides the overlay, which would cover it.
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // Needed to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        GenneralLockScreenService.getInstance().setVisible(false);
    }
}
