/*
 * Turns MOVE events that have at least two pointers into the signed turn between one move and the
 * next, and passes it to the listener with the pointers' midpoint. Any other event resets
 * tracking, so the first move after it only records the baseline angle.
 */
package jp.gr.java_conf.siranet.photoviewer;

import android.view.MotionEvent;

/**
 * Reports the turn of the line through the first two pointers since the previous move.
 */
public class RotationGestureDetector {
    public interface OnRotationGestureListener {
        /**
         * angle is in radians, clockwise on screen; x and y are the midpoint of the two pointers.
         */
        boolean onRotation(float angle, float x, float y);
    }

    private final OnRotationGestureListener listener;
    private boolean tracking;
    private double lastAngle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || event.getPointerCount() < 2) {
            // A pointer coming or going changes the line, so the next move starts afresh.
            tracking = false;
            return false;
        }
        // Angle of the line from pointer 0 to pointer 1. With (100,200) and (300,200) it is
        // atan2(0, 200) = 0. Moving to (113.4,150) and (286.6,250) gives atan2(100, 173.2) =
        // 0.5236 rad, a 30 degree turn.
        double angle = Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
        double turn = angle - lastAngle;
        lastAngle = angle;
        if (!tracking) {
            tracking = true;
            return false;
        }
        // Keeps the turn within -pi..pi when the line crosses the atan2 seam.
        turn = Math.atan2(Math.sin(turn), Math.cos(turn));
        return listener.onRotation((float) turn, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }
}
