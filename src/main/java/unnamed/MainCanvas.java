package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The app's only Displayable: paints the current screen and the dialogs over it,
 * and hands key and pointer events to the dialog on top, else to the screen.
 */
public final class MainCanvas extends Canvas implements Runnable {
    public int width;
    public int height;
    public MessageDialog loadingPopup;
    private MessageDialog dialog;
    private BaseCanvas current;

    public MainCanvas() {
        setFullScreenMode(true);
        this.width = getWidth();
        this.height = getHeight();
        BaseCanvas.canvas = this;
        new Thread(this).start();
    }

    public final void setScreen(BaseCanvas screen) {
        // the dialogs paint images, which are loaded before the first screen shows
        if (this.loadingPopup == null) {
            this.loadingPopup = new MessageDialog();
            this.loadingPopup.startProgress(true);
            this.dialog = new MessageDialog();
        }
        if (this.current != null) {
            this.current.stop();
        }
        this.current = screen;
        screen.begin();
        repaint();
    }

    public final BaseCanvas getCurrent() {
        return this.current;
    }

    public final void showDialog(String message, String leftAction, String leftText,
                                 String rightAction, String rightText, DataCallback listener) {
        this.dialog.setLeftText(leftText);
        this.dialog.setLeftAction(leftAction);
        this.dialog.setRightText(rightText);
        this.dialog.setRightAction(rightAction);
        this.dialog.setListener(listener);
        this.dialog.showMessage(message);
        this.dialog.setVisible(true);
        repaint();
    }

    public final void showMessage(String message) {
        showDialog(message, null, null, MessageDialog.backMessageKey, "返回", null);
    }

    public final void showPrompt(String message, String cancelAction, DataCallback listener) {
        this.loadingPopup.setRightText("取消");
        this.loadingPopup.setRightAction(cancelAction);
        this.loadingPopup.setListener(listener);
        this.loadingPopup.showMessage(message);
        this.loadingPopup.setVisible(true);
        repaint();
    }

    protected final void paint(Graphics g) {
        if (this.current != null) {
            this.current.paint(g);
        }
        if (this.dialog != null && this.dialog.isVisible()) {
            this.dialog.paint(g);
        }
        if (this.loadingPopup != null && this.loadingPopup.isVisible()) {
            this.loadingPopup.paint(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        int key = toKey(keyCode);
        if (this.loadingPopup != null && this.loadingPopup.isVisible()) {
            this.loadingPopup.handleKey(key);
        } else if (this.dialog != null && this.dialog.isVisible()) {
            this.dialog.handleKey(key);
        } else if (this.current != null) {
            this.current.handleKey(key);
        }
        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        if (this.loadingPopup != null && this.loadingPopup.isVisible()) {
            this.loadingPopup.handlePointer(x, y);
        } else if (this.dialog != null && this.dialog.isVisible()) {
            this.dialog.handlePointer(x, y);
        } else if (this.current != null) {
            this.current.handlePointerPressed(x, y);
        }
        repaint();
    }

    protected final void pointerDragged(int x, int y) {
        if (this.current != null) {
            this.current.handlePointerDragged(x, y);
        }
        repaint();
    }

    /**
     * Maps the device's raw key code to a logical key; digits and others stay raw.
     */
    private static int toKey(int keyCode) {
        if (keyCode == KeySettings.upKey) {
            return Keys.UP;
        }
        if (keyCode == KeySettings.downKey) {
            return Keys.DOWN;
        }
        if (keyCode == KeySettings.leftKey) {
            return Keys.LEFT;
        }
        if (keyCode == KeySettings.rightKey) {
            return Keys.RIGHT;
        }
        if (keyCode == KeySettings.fireKey) {
            return Keys.FIRE;
        }
        if (keyCode == KeySettings.leftSoftKey) {
            return Keys.SELECT;
        }
        if (keyCode == KeySettings.rightSoftKey) {
            return Keys.BACK;
        }
        return keyCode;
    }

    public final void run() {
        while (true) {
            repaint();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
