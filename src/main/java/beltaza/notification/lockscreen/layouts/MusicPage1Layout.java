/*
 * Adds a full-size blurring view as its only child and records itself in a static field, which
 * each newly built page overwrites.
 */
package beltaza.notification.lockscreen.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import beltaza.notification.lockscreen.customviews.BlurringViewiLockScreen;

/**
 * The music page of the sliding panel, over a blurred background.
 */
public class MusicPage1Layout extends FrameLayout {

    private static MusicPage1Layout instance;

    public BlurringViewiLockScreen blurringView;

    public MusicPage1Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The blurring view draws nothing until setBlurredView gives it a source.
        blurringView = new BlurringViewiLockScreen(context);
        addView(blurringView);
        instance = this;
    }

    public static MusicPage1Layout getInstance() {
        return instance;
    }
}
