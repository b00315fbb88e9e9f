package unnamed;

/**
 * Base of the popups painted over a screen: the menu and the message dialogs.
 */
public abstract class Overlay extends BaseCanvas {
    protected int left;
    protected int top;
    protected int boxWidth;
    protected int boxHeight;

    public static MainCanvas getMainCanvas() {
        return canvas;
    }
}
