/*
 * Robolectric tests of MainActivity and PhotoView: the first-start help and permission flow,
 * picking, viewing or receiving a photo, state kept across a restart, the rotate and mirror
 * buttons, touch gestures, the settings switch for two-finger rotation, and the ad area's touch
 * limit. Photos are small PNGs written to temp files, loaded asynchronously through LoadTask and
 * awaited with loaded(). Touch input is built by event(), which advances a shared clock 50 ms per
 * event so the gesture detectors see an ordered sequence, and tests that need a pause add to that
 * clock directly.
 */
package jp.gr.java_conf.siranet.photoviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Event time in ms for every MotionEvent a test builds. It only grows, and it keeps counting
     * across gestures within one test.
     */
    private long time;

    static Uri photo() throws Exception {
        File file = File.createTempFile("photo", ".png");
        // A 96 by 48 black image. The 2:1 shape makes the fit scale depend on both view sides.
        ImageIO.write(new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        // A file Uri, so the ContentResolver opens the temp file directly.
        return Uri.fromFile(file);
    }

    static MainActivity start(Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Waits for LoadTask's background decode, then runs its result on the main thread. */
    static PhotoView loaded(Activity activity) throws InterruptedException {
        PhotoView pv = activity.findViewById(R.id.imageView);
        // Up to 100 polls 50 ms apart, about 5 s. Each idle runs queued main-thread work,
        // including LoadTask's onPostExecute.
        for (int i = 0; i < 100 && pv.getImageBitmap() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the decode did not finish in time. noAd being GONE shows that onPostExecute
        // ran.
        assertNotNull(pv.getImageBitmap());
        assertEquals(View.GONE, activity.findViewById(R.id.noAd).getVisibility());
        return pv;
    }

    private MotionEvent event(int action, float... xy) {
        // xy holds x,y pairs, and integer division drops a trailing odd value.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow array order, 0 to n-1.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        time += 50;
        // Arguments after the coordinates: metaState 0, buttonState 0, precision 1 by 1, deviceId
        // 0, edgeFlags 0, touchscreen source, flags 0. downTime is always 0.
        return MotionEvent.obtain(0, time, action, props.length, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private void touch(View view, MotionEvent... events) {
        for (MotionEvent e : events) {
            // dispatchTouchEvent runs the view's full touch path, including any attached
            // listeners.
            view.dispatchTouchEvent(e);
        }
    }

    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    @Test
    public void firstStartShowsHelpAndDenialDialogOnce() {
        MainActivity a = start(null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.help).getVisibility());
        assertNull(shadowOf(a).getLastRequestedPermission()); // API 35: nothing to ask
        String[] read = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
        // Two denials in a row must show only one dialog.
        a.onRequestPermissionsResult(1, read, new int[]{PackageManager.PERMISSION_DENIED});
        a.onRequestPermissionsResult(1, read, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // SDK_INT is lowered so that start asks for READ_EXTERNAL_STORAGE. The finally block
        // restores it so later tests see the original level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            assertArrayEquals(read, shadowOf(start(null)).getLastRequestedPermission().requestedPermissions);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void openButtonPicksAPhotoAndFitsIt() throws Exception {
        MainActivity a = start(null);
        a.findViewById(R.id.open).performClick();
        // The picker intent that the open button started for a result.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled pick leaves the help showing.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.help).getVisibility());
        a.findViewById(R.id.open).performClick();
        pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        PhotoView pv = loaded(a);
        assertEquals(View.GONE, a.findViewById(R.id.help).getVisibility());
        // Expected fit scale is min(w/96, h/48). A 480 by 320 view, for example, gives min(5,
        // 6.67) = 5.
        assertEquals(Math.min(pv.getWidth() / 96f, pv.getHeight() / 48f), values(pv.getPhotoViewMatrix())[Matrix.MSCALE_X], 1e-4);
    }

    @Test
    public void viewIntentShowsThePhoto() throws Exception {
        MainActivity a = start(new Intent(Intent.ACTION_VIEW, photo()));
        loaded(a);
        assertEquals(View.GONE, a.findViewById(R.id.help).getVisibility());
    }

    @Test
    public void sharedPhotoShowsFullscreen() throws Exception {
        Uri uri = photo();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png");
        // The photo arrives as ClipData on ACTION_SEND, not as the intent's data.
        send.setClipData(ClipData.newRawUri("", uri));
        MainActivity a = start(send);
        loaded(a);
        assertEquals(View.GONE, a.findViewById(R.id.adInParent).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.adLayout).getVisibility());
        // A shared photo hides both ad containers and sets the FULLSCREEN flag.
        assertNotEquals(0, a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void restartRestoresPhotoMatrixAndMirror() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, photo())).setup();
        PhotoView pv = loaded(first.get());
        // Edits the matrix returned by getPhotoViewMatrix, and the assert below expects this turn
        // to survive the restart.
        pv.getPhotoViewMatrix().postRotate(30, 10, 20);
        pv.mirrored = true;
        float[] saved = values(pv.getPhotoViewMatrix());
        // A full teardown rather than a configuration change. start(null) below has no intent, so
        // the photo, matrix and mirror flag must come from stored state.
        first.pause().stop().destroy();

        PhotoView restored = loaded(start(null));
        assertArrayEquals(saved, values(restored.getPhotoViewMatrix()), 1e-4f);
        assertTrue(restored.mirrored);
    }

    @Test
    public void mirrorFlipsAndRotateTurnsAboutTheCentre() {
        MainActivity a = start(null);
        PhotoView pv = a.findViewById(R.id.imageView);
        Matrix expected = new Matrix();
        // Expected result: 90 degrees about the view's centre, starting from identity.
        expected.postRotate(90, pv.getWidth() / 2, pv.getHeight() / 2);
        a.findViewById(R.id.rotate).performClick();
        assertArrayEquals(values(expected), values(pv.getPhotoViewMatrix()), 1e-4f);
        a.findViewById(R.id.mirror).performClick();
        assertTrue(pv.mirrored);
        a.findViewById(R.id.rotate).performClick(); // -90 when mirrored
        // +90 and then, mirrored, -90 bring the matrix back to identity.
        assertArrayEquals(values(new Matrix()), values(pv.getPhotoViewMatrix()), 1e-4f);
    }

    @Test
    public void pinchZoomsPanMovesDoubleTapTogglesFullscreen() {
        MainActivity a = start(null);
        PhotoView pv = a.findViewById(R.id.imageView);
        // POINTER_DOWN with pointer index 1 packed into the action's index bits.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(pv, event(MotionEvent.ACTION_DOWN, 100, 200), event(second, 100, 200, 300, 200),
                event(MotionEvent.ACTION_MOVE, 50, 200, 350, 200), event(MotionEvent.ACTION_MOVE, 25, 200, 375, 200));
        // Spans are 200 at the second finger's down, then 300, then 350. The expected 350/300 =
        // 1.167 means only the change between the two MOVEs scales, not the jump from 200.
        assertEquals(350f / 300, values(pv.getPhotoViewMatrix())[Matrix.MSCALE_X], 1e-3);

        pv.setPhotoViewMatrix(new Matrix());
        touch(pv, event(MotionEvent.ACTION_DOWN, 100, 100), event(MotionEvent.ACTION_MOVE, 150, 100),
                event(MotionEvent.ACTION_MOVE, 200, 110), event(MotionEvent.ACTION_UP, 200, 110));
        // Moves go 100 to 150 to 200 in x and 100 to 100 to 110 in y. The expected 50 and 10 mean
        // the first MOVE only starts the drag.
        assertEquals(50, values(pv.getPhotoViewMatrix())[Matrix.MTRANS_X], 1e-3);
        assertEquals(10, values(pv.getPhotoViewMatrix())[Matrix.MTRANS_Y], 1e-3);

        // The 500 ms gap keeps the taps from being read as part of the previous gesture.
        time += 500;
        // Two quick taps hide the ads, and the second pair below brings them back and clears
        // FULLSCREEN.
        touch(pv, event(MotionEvent.ACTION_DOWN, 100, 100), event(MotionEvent.ACTION_UP, 100, 100),
                event(MotionEvent.ACTION_DOWN, 100, 100), event(MotionEvent.ACTION_UP, 100, 100));
        assertEquals(View.GONE, a.findViewById(R.id.adInParent).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.adLayout).getVisibility());
        time += 500;
        touch(pv, event(MotionEvent.ACTION_DOWN, 100, 100), event(MotionEvent.ACTION_UP, 100, 100),
                event(MotionEvent.ACTION_DOWN, 100, 100), event(MotionEvent.ACTION_UP, 100, 100));
        assertEquals(View.VISIBLE, a.findViewById(R.id.adLayout).getVisibility());
        assertEquals(0, a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** Turns the two fingers 30 degrees about their midpoint; returns the turn of the matrix. */
    private double twoFingerTurn(PhotoView pv) {
        pv.setPhotoViewMatrix(new Matrix());
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The first MOVE repeats the start positions so the rotation detector records its baseline
        // before the turn.
        touch(pv, event(MotionEvent.ACTION_DOWN, 100, 200), event(second, 100, 200, 300, 200),
                event(MotionEvent.ACTION_MOVE, 100, 200, 300, 200),
                event(MotionEvent.ACTION_MOVE, 200 - 86.6025f, 150, 200 + 86.6025f, 250));
        float[] v = values(pv.getPhotoViewMatrix());
        // For rotation with uniform scale, MSKEW_Y and MSCALE_X are proportional to sin and cos,
        // so atan2 recovers the angle.
        return Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    @Test
    public void settingsSwitchTurnsTwoFingerRotationOnAtOnce() {
        MainActivity a = start(null);
        PhotoView pv = a.findViewById(R.id.imageView);
        // With the setting off, two fingers do not turn the photo.
        assertEquals(0, twoFingerTurn(pv), 1e-3);

        a.findViewById(R.id.settings).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // SettingActivity is built from the intent MainActivity started.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        SwitchCompat rotate = settings.findViewById(R.id.rotate_setting);
        assertFalse(rotate.isChecked());
        rotate.performClick();
        assertTrue(a.getSharedPreferences("DataSave", Context.MODE_PRIVATE).getBoolean("mRotate", false));
        // The running PhotoView turns 30 degrees without a restart, because both activities share
        // one ConsentHelper instance.
        assertEquals(30, twoFingerTurn(pv), 1e-2);

        // A fresh SettingActivity reads the stored switch state.
        assertTrue(Robolectric.buildActivity(SettingActivity.class).setup().get()
                .<SwitchCompat>findViewById(R.id.rotate_setting).isChecked());
    }

    @Test
    public void bannerAndAdTouchLimit() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        CustomRelativeLayout ad = c.get().findViewById(R.id.adLayout);
        AdView banner = (AdView) ad.getChildAt(0);
        assertEquals(c.get().getString(R.string.default_ad_unit_id), banner.getAdUnitId());
        // The banner width in dp matches the screen width that getScreenInfo reports.
        assertEquals(AppUtils.getScreenInfo(c.get()).getWidthDp(), banner.getAdSize().getWidth());

        MotionEvent down = event(MotionEvent.ACTION_DOWN, 10, 10);
        // Six touches pass through, and the seventh is intercepted.
        for (int i = 0; i < 6; i++) {
            assertFalse(ad.onInterceptTouchEvent(down));
        }
        assertTrue(ad.onInterceptTouchEvent(down));
        c.pause();
        // Pausing stores the count of 7 in DataSave under adTouchNum.
        assertEquals(7, c.get().getSharedPreferences("DataSave", Context.MODE_PRIVATE).getInt("adTouchNum", 0));
        ad.setAdTouchLastDate("20180101"); // a new day starts the count again
        assertFalse(ad.onInterceptTouchEvent(down));
    }
}
