/*
 * Shows whatever bitmap it is given as its image; setBitmapBackground only passes it to
 * setImageBitmap, and the image stays until another is set.
 */
package beltaza.notification.lockscreen.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The lock screen's background picture.
 */
public class ProgressBlurViewInLockScreen extends ImageView {

    public ProgressBlurViewInLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapBackground(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
