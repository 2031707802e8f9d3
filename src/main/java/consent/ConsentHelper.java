/*
 * Keeps the rotate flag in one eagerly created instance, so every caller of getInstance reads and
 * writes the same value for the life of the process.
 */
package consent;

/**
 * The app's settings, one instance for the whole process. The rotate flag turns the PhotoView's
 * two-finger rotation on.
 */
public class ConsentHelper {
    private static final ConsentHelper INSTANCE = new ConsentHelper();
    private boolean rotate;

    public static ConsentHelper getInstance() {
        return INSTANCE;
    }

    public boolean isRotate() {
        return rotate;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }
}
