package beltaza.notification.lockscreen.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of the part of the blurred view that lies behind it. The copy is drawn at
 * a quarter of the size and box-blurred twice, once across and once down, with the radius given
 * in pixels of that smaller copy.
 */
public class BlurringViewiLockScreen extends View {

    private static final int DOWNSAMPLE = 4;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private View blurredView;
    private int blurRadius = 10;

    public BlurringViewiLockScreen(Context context) {
        super(context);
    }

    public BlurringViewiLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView == null || blurredView.getWidth() == 0 || blurredView.getHeight() == 0) {
            return;
        }
        int width = Math.max(1, blurredView.getWidth() / DOWNSAMPLE);
        int height = Math.max(1, blurredView.getHeight() / DOWNSAMPLE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        blurredView.draw(bitmapCanvas);

        int[] pixels = new int[width * height];
        int[] turned = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        blurRows(pixels, turned, width, height, blurRadius);
        blurRows(turned, pixels, height, width, blurRadius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        int[] blurredLocation = new int[2];
        int[] ownLocation = new int[2];
        blurredView.getLocationInWindow(blurredLocation);
        getLocationInWindow(ownLocation);
        canvas.save();
        canvas.translate(blurredLocation[0] - ownLocation[0], blurredLocation[1] - ownLocation[1]);
        canvas.scale(DOWNSAMPLE, DOWNSAMPLE);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        bitmap.recycle();
    }

    /**
     * Averages each pixel of every row with the radius pixels on either side, the edge pixel
     * standing in for those past the end, and writes the rows as columns of out (height x width).
     */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            long[] sums = new long[4];
            for (int i = -radius; i <= radius; i++) {
                add(sums, in[row + Math.min(Math.max(i, 0), width - 1)], 1);
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (int) (sums[0] / size) << 24 | (int) (sums[1] / size) << 16
                        | (int) (sums[2] / size) << 8 | (int) (sums[3] / size);
                add(sums, in[row + Math.min(x + radius + 1, width - 1)], 1);
                add(sums, in[row + Math.max(x - radius, 0)], -1);
            }
        }
    }

    private static void add(long[] sums, int color, int sign) {
        for (int channel = 0; channel < 4; channel++) {
            sums[channel] += sign * ((color >>> (24 - 8 * channel)) & 0xFF);
        }
    }
}
