/*
 * Follows the AsyncTask order: onPreExecute shows the noAd cover on the main thread,
 * doInBackground opens and decodes the Uri's stream on a worker thread, and onPostExecute hides
 * the cover and gives the bitmap to the PhotoView. A null matrix sends the bitmap through
 * setImageBitmap, and a non-null one goes through setImageBitmapFirst and is then set as the
 * view's matrix.
 */
package jp.gr.java_conf.siranet.photoviewer;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the photo at a Uri off the main thread, then shows it in the PhotoView: fitted to the
 * view, or with the given matrix when a saved state is restored. noAd shows while it loads.
 */
public class LoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final ContentResolver resolver;
    private final Uri uri;
    private final PhotoView photoView;
    private final RelativeLayout noAd;
    private final Matrix matrix;

    /**
     * The matrix is left null, so the result goes through setImageBitmap.
     */
    public LoadTask(Context context, Uri uri, PhotoView photoView, RelativeLayout noAd) {
        this(context, uri, photoView, noAd, null);
    }

    public LoadTask(Context context, Uri uri, PhotoView photoView, RelativeLayout noAd, Matrix matrix) {
        // Only the ContentResolver is kept from the Context, and the background step uses nothing
        // else from it.
        this.resolver = context.getContentResolver();
        this.uri = uri;
        this.photoView = photoView;
        this.noAd = noAd;
        this.matrix = matrix;
    }

    @Override
    protected void onPreExecute() {
        noAd.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try (InputStream in = resolver.openInputStream(uri)) {
            // decodeStream returns null for data it cannot decode, so a stream that is not an
            // image ends the same way as a read failure.
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            DebugLog.d("LoadTask", "cannot read " + uri + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The cover is hidden before the null check, so a failed load does not leave it showing.
        noAd.setVisibility(View.GONE);
        if (bitmap == null) {
            return;
        }
        if (matrix == null) {
            photoView.setImageBitmap(bitmap);
        } else {
            photoView.setImageBitmapFirst(bitmap);
            photoView.setPhotoViewMatrix(matrix);
        }
        // Requests a redraw after either path.
        photoView.invalidate();
    }
}
