/*
 * A full-screen text editor for a FormField. OK calls the field's confirm, which reads getText,
 * and then returns to the main canvas captured at construction. Cancel returns to that canvas
 * without touching the field.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import app.info.MIDletKeepc;

public final class TextInputBox extends TextBox implements CommandListener {
    private FormField owner;
    private MainCanvas previousScreen = Overlay.getMainCanvas();
    private Command cancelCommand;
    private Command okCommand;

    public TextInputBox(FormField field, String title, String text, int constraints) {
        // Created with room for 500 characters; the field then applies its own maximum through
        // setMaxSize.
        super(title, text, 500, constraints);
        this.owner = field;
        this.cancelCommand = new Command("取消", Command.BACK, 1);
        this.okCommand = new Command("确定", Command.OK, 0);
        addCommand(this.okCommand);
        addCommand(this.cancelCommand);
        setCommandListener(this);
    }

    public final String getText() {
        return getString();
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.cancelCommand) {
            MIDletKeepc.showScreen(this.previousScreen);
        } else if (cmd == this.okCommand) {
            // confirm runs first, so the field reads the typed text before the screen changes.
            this.owner.confirm();
            MIDletKeepc.showScreen(this.previousScreen);
        }
    }
}
