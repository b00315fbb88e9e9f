package app.info;

import unnamed.MainCanvas;
import unnamed.Notice;
import unnamed.Screen;
import unnamed.TextLabel;

public final class NoticeScreen extends Screen {
    private TextLabel noticeLabel;
    private Notice notice;

    public NoticeScreen()
    {
        super("公告大厅");

        setOkLabel("");

        backButton.setLabel("返回");
        backButton.setCommand("sk.back");
        backButton.setListener(this);
    }

    public final void buildView()
    {
        noticeLabel = new TextLabel("");
        noticeLabel.setFontSize(8);
        noticeLabel.setColor(0);
        noticeLabel.setWidth(MainCanvas.bounds.width - (noticeLabel.getPadding() << 1));
        noticeLabel.setMultiline(true);

        addItem(noticeLabel);

        container.setLayoutMode(2);
        container.relayout();
    }

    public final void setNotice(Notice notice)
    {
        this.notice = notice;
    }

    public final void onShow()
    {
        super.onShow();

        if (notice != null && notice.text != null)
        {
            noticeLabel.setText(notice.text);
            container.relayout();
        } else {

            noticeLabel.setText("暂无公告信息！");
            container.relayout();
        }
    }

    public final void onCommand(Object sender, String cmd)
    {
        if (cmd.equals("sk.back"))
        {
            MIDletKeepc.showScreen(getReturnScreen());

        }
    }
}
