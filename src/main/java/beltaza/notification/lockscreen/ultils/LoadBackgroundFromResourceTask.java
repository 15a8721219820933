package beltaza.notification.lockscreen.ultils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Decodes a drawable resource, given as its id or as the text of its id, off the main thread and
 * hands the bitmap to the callback on the main thread.
 */
public class LoadBackgroundFromResourceTask extends AsyncTask<Object, Void, Bitmap> {

    public interface Callback {
        void onLoaded(Bitmap bitmap);
    }

    private final Context context;
    private final Callback callback;

    public LoadBackgroundFromResourceTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Object... resourceIds) {
        return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(String.valueOf(resourceIds[0])));
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onLoaded(bitmap);
    }
}
