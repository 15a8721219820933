package beltaza.notification.lockscreen.ultils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file off the main thread; a missing or unreadable file gives null.
 */
public class LoadBackgroundFromPathTask extends LoadBackgroundFromResourceTask {

    public LoadBackgroundFromPathTask(Context context, Callback callback) {
        super(context, callback);
    }

    @Override
    protected Bitmap doInBackground(Object... paths) {
        return BitmapFactory.decodeFile((String) paths[0]);
    }
}
