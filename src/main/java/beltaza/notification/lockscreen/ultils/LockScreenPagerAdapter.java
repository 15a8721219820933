/*
 * Holds three page views built once in the constructor and hands the same objects to the pager
 * every time, so each page keeps its state when scrolled away. Building them also sets the static
 * instances of the lock and camera pages.
 */
package beltaza.notification.lockscreen.ultils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import beltaza.notification.lockscreen.layouts.CameraLockScreenDefault;
import beltaza.notification.lockscreen.layouts.LockScreenLayout;

/**
 * The lock screen's three pages, all built at once: 0 an empty page that unlocks, 1 the lock
 * screen, 2 the camera.
 */
public class LockScreenPagerAdapter extends PagerAdapter {

    private final View[] pages;

    public LockScreenPagerAdapter(Context context) {
        pages = new View[]{new FrameLayout(context), new LockScreenLayout(context), new CameraLockScreenDefault(context)};
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so this works only after destroyItem has removed the
        // page from any earlier call.
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
