package jp.gr.java_conf.siranet.photoviewer;

import android.content.Context;
import android.util.AttributeSet;

import screen.ScreenInfo;

/**
 * Layout that sizes itself to the whole screen reported by ScreenInfo, converted from dp to
 * pixels, instead of the size the parent offers.
 */
public class CustomAdaptiveRelativeLayout extends CustomRelativeLayout {
    public CustomAdaptiveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ScreenInfo screenInfo = AppUtils.getScreenInfo(context);
        int newWidth = (int) AppUtils.dpToPx(screenInfo.getWidthDp(), context);
        int newHeight = (int) AppUtils.dpToPx(screenInfo.getHeightDp(), context);
        setMeasuredDimension(newWidth, newHeight);

        // The sizes are passed on as exact, whatever the parent's measure modes, so children are
        // laid out against the full-screen size and it stays the measured size.
        int overrideWidthSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
        int overrideHeightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
        super.onMeasure(overrideWidthSpec, overrideHeightSpec);
    }
}
