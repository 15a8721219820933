package beltaza.notification.lockscreen.ultils;

import android.content.Context;

/**
 * Loads a wallpaper by its id, the text of a drawable resource id.
 */
public class LoadBackgroundByIdTask extends LoadBackgroundFromResourceTask {

    public LoadBackgroundByIdTask(Context context, Callback callback) {
        super(context, callback);
    }
}
