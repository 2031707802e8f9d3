/*
 * Displays one bitmap through a single matrix that pinch, drag and optional rotation gestures edit
 * in place. onDraw applies a horizontal flip to a copy of that matrix when mirrored is set.
 * MainActivity reads and replaces the same matrix object to save it, restore it and rotate by 90
 * degrees. A double tap toggles full screen by hiding or showing the ad views in the grandparent
 * layout and the system UI.
 */
package jp.gr.java_conf.siranet.photoviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import consent.ConsentHelper;

public class PhotoView extends View {
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private RotationGestureDetector rotationDetector;
    /**
     * The scale factor of the most recent pinch step, relative to the step before it, not the
     * total zoom.
     */
    float scaleFactor;
    /**
     * The finger count seen in the previous onScroll. It starts at 0, so the first scroll event,
     * and the first after any change in finger count, is ignored.
     */
    int pointerCount;
    public boolean mirrored = false;
    public boolean fullscreen = false;
    Bitmap image = null;
    boolean firstDraw = true;
    private Paint paint = new Paint();
    /**
     * Maps bitmap coordinates to view coordinates and is never mirrored itself. Gestures and
     * saving act on this unmirrored form.
     */
    private Matrix imageMatrix = new Matrix();
    private ConsentHelper settings;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        settings = ConsentHelper.getInstance();
        scaleFactor = 1.0f;

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous scale event, so each step is
                // post-multiplied onto the matrix. The pivot is the view centre, not the gesture
                // focus.
                scaleFactor = detector.getScaleFactor();

                imageMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);

                invalidate();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Assumes the grandparent is a LinearLayout that contains adInParent and adLayout.
                LinearLayout parent = (LinearLayout) getParent().getParent();
                if (fullscreen) {
                    fullscreen = false;
                    parent.findViewById(R.id.adInParent).setVisibility(View.VISIBLE);
                    parent.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
                    AppUtils.showSystemUi((Activity) PhotoView.this.getContext());
                } else {
                    fullscreen = true;
                    parent.findViewById(R.id.adInParent).setVisibility(View.GONE);
                    parent.findViewById(R.id.adLayout).setVisibility(View.GONE);
                    AppUtils.hideSystemUi((Activity) PhotoView.this.getContext());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int pointerCount = e2.getPointerCount();
                // Only scrolls when both this event and the previous one used one finger. This
                // keeps the image from jumping when a pinch ends and one finger stays down.
                if (pointerCount == 1 && PhotoView.this.pointerCount == 1) {
                    PhotoView.this.pointerCount = pointerCount;
                    if (mirrored) {
                        // distanceX and distanceY are the previous position minus the current one,
                        // so negating them moves the image with the finger. X is not negated when
                        // mirrored because drawing flips that axis.
                        imageMatrix.postTranslate(distanceX, -distanceY);
                    } else {
                        imageMatrix.postTranslate(-distanceX, -distanceY);
                    }
                    invalidate();
                    return true;
                }
                PhotoView.this.pointerCount = pointerCount;
                return false;
            }
        });

        rotationDetector = new RotationGestureDetector(new RotationGestureDetector.OnRotationGestureListener() {
            @Override
            public boolean onRotation(float angle, float x, float y) {
                if (mirrored) {
                    // The angle is converted from radians to degrees. Its sign is flipped when
                    // mirrored so the visible turn follows the fingers.
                    imageMatrix.postRotate((float) Math.toDegrees(-angle), getWidth() / 2, getHeight() / 2);
                } else {
                    imageMatrix.postRotate((float) Math.toDegrees(angle), getWidth() / 2, getHeight() / 2);
                }
                invalidate();
                return false;
            }
        });
    }

    /**
     * When mirrored, a copy of the matrix is shifted left by half the width, scaled by -1 on X,
     * then shifted back, which mirrors the image about the view's vertical centre line. For
     * example, with a width of 1000, x=300 becomes -200, then 200, then 700. Using a copy leaves
     * imageMatrix unmirrored.
     */
    public void drawImage(Canvas canvas) {
        if (mirrored) {
            Matrix m = new Matrix(imageMatrix);
            m.postTranslate(-getWidth() / 2, 0);
            m.postScale(-1, 1);
            m.postTranslate(getWidth() / 2, 0);
            canvas.drawBitmap(image, m, null);
        } else {
            canvas.drawBitmap(image, imageMatrix, null);
        }
    }

    public Bitmap getImageBitmap() {
        return image;
    }

    public Matrix getPhotoViewMatrix() {
        return imageMatrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            drawImage(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 有効なときのみ回転ジェスチャーを検出する
        if(settings.isRotate()) if (rotationDetector != null) rotationDetector.onTouchEvent(event);

        if (scaleDetector != null) {
            // The state is checked both before and after the detector runs, so the event that ends
            // a pinch is also consumed and never reaches the gesture detector.
            boolean scaleDetectorInProgress = scaleDetector.isInProgress();
            scaleDetector.onTouchEvent(event);
            if (scaleDetectorInProgress || scaleDetector.isInProgress()) {
                return true;
            }
        }

        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }

        return false;
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;

        int w = this.getWidth();
        int h = this.getHeight();
        DebugLog.d("check1", "w " + w + " h " + h);

        // Before layout, width or height is 0, and the existing matrix is kept. Otherwise the
        // matrix is reset to a pure scale by AppUtils.computeScale of the bitmap and view sizes,
        // which drops any earlier pan or rotation.
        if (!(w == 0 || h == 0)) {
            float scale = AppUtils.computeScale(new Size(image.getWidth(), image.getHeight()), new Size(w, h));
            imageMatrix.reset();
            imageMatrix.postScale(scale, scale);
        }
    }

    /**
     * Replaces the bitmap without touching the matrix, so a matrix that was set earlier stays in
     * effect.
     */
    public void setImageBitmapFirst(Bitmap bitmap) {
        image = bitmap;
        firstDraw = false;
    }

    public void setPhotoViewMatrix(Matrix m) {
        // Stores the given object itself, so later gestures change the caller's matrix too.
        imageMatrix = m;
    }

}
