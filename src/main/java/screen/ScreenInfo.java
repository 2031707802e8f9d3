/*
 * Immutable pair of the screen's width and height in dp. DEFAULT is 320 by 480.
 */
package screen;

/**
 * The screen's width and height in dp.
 */
public class ScreenInfo {
    public static final ScreenInfo DEFAULT = new ScreenInfo(320, 480);
    private final int widthDp;
    private final int heightDp;

    public ScreenInfo(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }
}
