/*
 * Shows a field's options as a full-screen implicit list with OK and Cancel commands, preselecting
 * the entry that equals the field's current text. OK, or the list's own select command, makes the
 * owning FormField read the chosen entry through confirm. Both OK and Cancel then switch back, in
 * full-screen mode, to the main canvas captured when the list was built.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.info.MIDletKeepc;

public final class ChoiceList extends List implements CommandListener {
    private FormField owner;
    /**
     * Captured at construction, so the list returns to whichever main canvas existed when the
     * field opened it.
     */
    private MainCanvas previousScreen = Overlay.getMainCanvas();
    private Command cancelCommand;
    private Command okCommand;
    private Vector options;

    public ChoiceList(FormField field, String title, String selected, Vector options) {
        super(title, List.IMPLICIT);
        this.options = options;
        this.owner = field;
        setCommandListener(this);
        this.cancelCommand = new Command("取消", Command.CANCEL, 1);
        this.okCommand = new Command("确定", Command.OK, 1);
        addCommand(this.cancelCommand);
        addCommand(this.okCommand);
        for (int i = 0; i < options.size(); i++) {
            String option = (String) options.elementAt(i);
            append(option, null);
            if (option.equals(selected)) {
                setSelectedIndex(i, true);
            }
        }
    }

    public final String getSelectedOption() {
        return (String) this.options.elementAt(getSelectedIndex());
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.cancelCommand) {
            this.previousScreen.setFullScreenMode(true);
            MIDletKeepc.showScreen(this.previousScreen);
        } else if (cmd == SELECT_COMMAND || cmd == this.okCommand) {
            this.previousScreen.setFullScreenMode(true);
            this.owner.confirm();
            MIDletKeepc.showScreen(this.previousScreen);
        }
    }
}
