/*
 * A bottom-anchored message panel with two soft labels in the bottom bar, an optional animated
 * progress bar and an optional timed auto-hide. showMessage wraps the text, sizes the box to at
 * least 60 px and places it above the bar, and paint then draws the box, background, labels and
 * text. The select and back keys, or taps on the labels, hide the dialog when their action is
 * non-empty and pass that action to the listener.
 */
package unnamed;

import app.info.BaseScreen;
import app.info.ThemeColors;

import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends Overlay implements Runnable {
    public static String backMessageKey = "msg.back";
    private int boxHeight = 60;
    private int boxWidth;
    private TextItem textLabel = new TextItem("");
    private boolean showProgress = false;
    /**
     * Number of seconds before run hides the dialog; a value of zero or less starts no timer.
     */
    private int duration = -1;
    private int progress;
    private DataCallback listener;
    private TextItem backButton;
    private String leftAction;
    private String rightAction;
    private TitleItem bg;
    private TextItem leftButton;
    private int textY;
    private boolean visible;

    public MessageDialog() {
        this.showProgress = false;
        int height = BaseScreen.BOTTOM_BAR_HEIGHT;
        String backText = "返回";
        this.leftButton = new TextItem("");
        this.backButton = new TextItem(backText);
        this.leftButton.setVisible(false);
        this.backButton.setVisible(false);
        this.leftButton.setX(8);
        this.leftButton.setY((Overlay.canvas.height - height) + ((height - this.leftButton.getItemHeight()) / 2));
        // The left label's width comes from the back text width plus 16.
        this.leftButton.setWidth(Overlay.font.stringWidth(backText) + 16);
        this.leftButton.setColor(ThemeColors.accentColor);
        this.backButton.setX((Overlay.canvas.width - this.backButton.getTextWidth()) - 8);
        this.backButton.setY((Overlay.canvas.height - height) + ((height - this.backButton.getItemHeight()) / 2));
        this.backButton.setWidth(Overlay.font.stringWidth(backText) + 16);
        this.backButton.setColor(ThemeColors.accentColor);
        this.bg = new TitleItem(UiResources.endBg);
        this.bg.setX(0);
        // The background image sits flush with the bottom of the canvas.
        this.bg.setY(Overlay.canvas.height - this.bg.getHeight());
        this.left = 1;
        // The box spans the canvas width minus a one-pixel margin on each side.
        this.boxWidth = Overlay.canvas.width - (this.left << 1);
        this.top = (Overlay.canvas.height - height) - this.boxHeight;
        this.textLabel.setColor(16777215);
    }

    public final void showMessage(String message) {
        this.textLabel.setText("");
        this.textLabel.setText(message);
        this.textLabel.setMaxWidth(Overlay.canvas.width - 16);
        this.textLabel.setVisible(true);
        this.textLabel.setX((Overlay.canvas.width - this.textLabel.getTextWidth()) / 2);
        this.textLabel.layout();
        // Height is the text height plus 10 but never under 60; for example, 30 px of text gives
        // 40, which is raised to 60.
        this.boxHeight = this.textLabel.getItemHeight() + 10;
        if (this.boxHeight < 60) {
            this.boxHeight = 60;
        }
        this.top = (Overlay.canvas.height - BaseScreen.BOTTOM_BAR_HEIGHT) - this.boxHeight;
        if (this.showProgress) {
            // When progress is shown, the text and the bar height are centred together, and paint
            // draws the bar directly below the text at textY plus the text height.
            this.textY = this.top + ((this.boxHeight - this.textLabel.getItemHeight()) - UiResources.progressMiddle.getHeight()) / 2;
        } else {
            this.textY = this.top + ((this.boxHeight - this.textLabel.getItemHeight()) / 2);
        }
        this.textLabel.setY(this.textY);
        this.progress = 0;
        if (this.duration > 0) {
            // Each message with a positive duration starts its own thread, which clears visible
            // when it finishes.
            new Thread(this).start();
        }
    }

    public final void run() {
        int time = 0;
        while (true) {
            // Counts whole seconds: a duration of 3 sleeps three times, about three seconds, and
            // then hides the dialog.
            if (time++ >= this.duration) {
                break;
            }
            UiResources.sleep(1000L);
        }
        this.visible = false;
    }

    public final void paint(Graphics graphics) {
        // The box is placed from the background's top edge and drawn 2 px higher, rather than from
        // top.
        int y = this.bg.getY() - this.boxHeight;
        UiResources.drawBox(graphics, 1, y - 2, this.boxWidth, this.boxHeight, 3550762, 3550762);
        this.bg.paint(graphics, 0, 0);
        this.backButton.paint(graphics, 0, 0);
        this.leftButton.paint(graphics, 0, 0);
        this.textLabel.paint(graphics, 0, 0);
        if (this.showProgress) {
            // Progress advances 5 per paint and wraps: after 20 paints it reaches 100, draws full
            // once, and restarts at 0.
            this.progress += 5;
            if (this.progress > 100) {
                this.progress = 100;
            }
            int width = this.boxWidth - 10;

            UiResources.drawProgressBar(graphics, this.left + 5, this.textY + this.textLabel.getItemHeight(), width, this.progress);
            if (this.progress >= 100) {
                this.progress = 0;
            }
        }
    }

    public final void onEvent(Object obj, String str) {
        
    }

    public final void handleKey(int keyCode) {
        if (keyCode == Keys.SELECT) {
            // The dialog hides only when a left action is set, but the listener is still told of
            // the key even when the action is null.
            if (this.leftAction != null && this.leftAction.length() > 0) {
                this.visible = false;
            }
            if (this.listener != null) {
                this.listener.onCommand(this, this.leftAction);
            }
        }
        if (keyCode == Keys.BACK) {
            if (this.rightAction != null && this.rightAction.length() > 0) {
                this.visible = false;
            }
            // The network-cancel action also aborts the pending request before the listener runs.
            if (this.rightAction != null && this.rightAction.equals("action.net.cancel")) {
                ApiClient.cancelRequest();
            }
            if (this.listener != null && this.rightAction != null) {
                this.listener.onCommand(this, this.rightAction);
            }
        }
    }

    public final void setLeftText(String text) {
        this.leftButton.setText(text);
    }

    public final void setRightText(String text) {
        this.backButton.setText(text);
    }

    public final boolean handlePointer(int x, int y) {
        // Taps on the labels reuse the key paths, so touch and keys behave the same way.
        if (this.leftButton.handlePointer(x, y)) {
            handleKey(Keys.SELECT);
            return true;
        }
        if (this.backButton.handlePointer(x, y)) {
            handleKey(Keys.BACK);
            return true;
        }
        return false;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setListener(DataCallback listener) {
        this.listener = listener;
    }

    public final void setLeftAction(String action) {
        this.leftAction = action;
    }

    public final void setRightAction(String action) {
        this.rightAction = action;
    }

    public final void startProgress(boolean show) {
        this.showProgress = true;
    }
}
