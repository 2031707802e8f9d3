/*
 * Launches MainActivity under Robolectric with native graphics as a manual run, not a check. With
 * no photo property it uses the package's launch intent, otherwise a VIEW intent for that file. It
 * then waits for a stored remote config cap and, when a photo is given, its bitmap. Finally it
 * prints the cap, draws the window's decor view into a bitmap and writes that as a PNG.
 */
package jp.gr.java_conf.siranet.photoviewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): MainActivity launched as the launcher would, or by a VIEW intent for the
 * photo given as -Dphoto, drawn to target/screen.png. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The empty default selects the launcher start.
        String photo = System.getProperty("photo", "");
        Intent intent = photo.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(photo))).setPackage(app.getPackageName());
        // resolveActivity fills in the component so buildActivity gets an explicit target, and
        // setPackage limits the VIEW intent to this app.
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The empty URL is never fetched. This object only reads the RemoteConfig preferences, so
        // a cap appears once some other fetch has stored one.
        RemoteConfig config = new RemoteConfig(app, "");
        PhotoView photoView = activity.findViewById(R.id.imageView);
        // Up to 100 rounds of 100 ms, about 10 s, while the cap is unset (-1) or, with a photo,
        // the bitmap is still missing. && binds tighter than ||.
        for (int i = 0; i < 100 && (config.getInt("cap", -1) < 0 || !photo.isEmpty() && photoView.getImageBitmap() == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("remote config cap: " + config.getInt("cap", -1) + " (-1: not fetched)");
        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view after layout. A zero side would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, so target must exist there.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + out.getAbsolutePath());
    }
}
