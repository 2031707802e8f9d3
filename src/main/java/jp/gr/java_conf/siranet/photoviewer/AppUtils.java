/*
 * Static helpers the activities share: the screen size in dp from display metrics, switching
 * immersive full screen on and off through the window's decor view, the scale that fits an image
 * in a view, and dp to px conversion.
 */
package jp.gr.java_conf.siranet.photoviewer;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;

import screen.ScreenInfo;

public class AppUtils {
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static ScreenInfo getScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each cast truncates, so a 1080 px width at density 2.75 gives 392.7 and then 392 dp.
        return new ScreenInfo((int) (metrics.widthPixels / metrics.density),
                (int) (metrics.heightPixels / metrics.density));
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static void hideSystemUi(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // OR adds the three immersive flags and keeps any flags already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | IMMERSIVE);
    }

    public static void showSystemUi(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // AND with the complement clears only the three immersive flags and leaves the others.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~IMMERSIVE);
    }

    /**
     * The scale at which the whole image fits in the view.
     */
    public static float computeScale(Size image, Size view) {
        // The smaller ratio wins, so the limiting side fills the view: a 96 by 48 image in a 480
        // by 800 view gives min(5, 16.67) = 5. A zero image side gives Infinity through float
        // division, not an exception.
        return Math.min((float) view.getWidth() / image.getWidth(), (float) view.getHeight() / image.getHeight());
    }

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
