/*
 * Displays one notice as wrapped small text. setNotice stores the notice, and begin puts its text
 * into the label built by onInit, or a placeholder when there is no notice or no text. The only
 * command handled is back, which returns to the parent screen.
 */
package app.info;

import javax.microedition.lcdui.Font;

import unnamed.BaseCanvas;
import unnamed.Notice;
import unnamed.TextItem;
import unnamed.Widget;

public final class NoticeScreen extends BaseScreen {
    private TextItem noticeLabel;
    private Notice notice;

    public NoticeScreen()
    {
        super("公告大厅");

        okButton.setText("");

        backButton.setText("返回");
        backButton.setActionKey("sk.back");
        backButton.setListener(this);
    }

    public final void onInit()
    {
        noticeLabel = new TextItem("");
        noticeLabel.setFontSize(Font.SIZE_SMALL);
        noticeLabel.setColor(0);
        // The width is the canvas width less padding on both sides (shifting left by one doubles
        // it), so wrapping fits the screen.
        noticeLabel.setWidth(BaseCanvas.canvas.width - (noticeLabel.getPadding() << 1));
        noticeLabel.setWrap(true);

        addItem(noticeLabel);

        itemList.setLayout(Widget.LAYOUT_FILL);
        itemList.layout();
    }

    public final void setNotice(Notice notice)
    {
        this.notice = notice;
    }

    public final void begin()
    {
        super.begin();

        if (notice != null && notice.text != null)
        {
            noticeLabel.setText(notice.text);
            // The list is laid out again after each text change so the wrapped height is
            // recomputed.
            itemList.layout();
        } else {

            noticeLabel.setText("暂无公告信息！");
            itemList.layout();
        }
    }

    public final void onCommand(Object sender, String cmd)
    {
        if (cmd.equals("sk.back"))
        {
            MIDletKeepc.showScreen(getParent());

        }
    }
}
