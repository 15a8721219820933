/*
 * Builds both children in code, even when the layout is inflated from XML: the blurring view first
 * and the toggle second, since FrameLayout draws later children on top. The page built last is
 * kept in a static field for code that only knows the class.
 */
package beltaza.notification.lockscreen.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import beltaza.notification.lockscreen.R;
import beltaza.notification.lockscreen.customviews.BlurringViewiLockScreen;

/**
 * The control page of the sliding panel: the airplane mode toggle over a blurred background.
 */
public class ControlPage0Layout extends FrameLayout {

    private static ControlPage0Layout instance;

    public BlurringViewiLockScreen blurringView;
    public ToggleButton airplaneModeToggle;

    public ControlPage0Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        blurringView = new BlurringViewiLockScreen(context);
        // The blurring view draws nothing until setBlurredView gives it a source.
        addView(blurringView);
        airplaneModeToggle = new ToggleButton(context);
        airplaneModeToggle.setTextOn(context.getString(R.string.airplane_mode_on));
        airplaneModeToggle.setTextOff(context.getString(R.string.airplane_mode_off));
        // Shows the word for the off state.
        airplaneModeToggle.setChecked(false);
        // WRAP_CONTENT keeps the toggle at the size of its text instead of filling the frame.
        addView(airplaneModeToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        instance = this;
    }

    public static ControlPage0Layout getInstance() {
        return instance;
    }
}
