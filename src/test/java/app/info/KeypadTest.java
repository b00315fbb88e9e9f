package app.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ApiClient;
import unnamed.AppDriver;
import unnamed.BaseCanvas;
import unnamed.KeySettings;
import unnamed.TextItem;

public class KeypadTest {
    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start();
    }

    @Before
    public void onTheMainScreen() throws Exception {
        AppDriver.show(MIDletKeepc.sections);
        MIDletKeepc.sections.selectItem(0);
    }

    @Test
    public void leftAndRightSwitchTabsUpAndDownWalkTheTabsEntries() throws Exception {
        MainScreen main = MIDletKeepc.sections;
        AppDriver.press(KeySettings.keyCode2);
        assertEquals(SettingsMenu.class, main.itemList.getClass());
        AppDriver.press(KeySettings.keyCode2);
        assertEquals(MainMenu.class, main.itemList.getClass());
        for (int i = 0; i < 3; i++) {
            AppDriver.press(KeySettings.keyCode1);
        }
        TextItem entry = (TextItem) main.getSelectedItem();
        assertEquals("推荐好友", entry.getText());
        assertTrue(entry.getBottom() <= main.itemList.getBottom());
        AppDriver.press(KeySettings.keyCode4);
        assertTrue(BaseCanvas.canvas.getCurrent() instanceof RecommendForm);

        AppDriver.show(main);
        AppDriver.press(KeySettings.keyCode3);
        AppDriver.press(KeySettings.keyCode2);
        AppDriver.press(KeySettings.keyCode0);
        AppDriver.press(KeySettings.keyCode4);
        assertTrue(BaseCanvas.canvas.getCurrent() instanceof NoticeScreen);
    }

    @Test
    public void centreKeyPicksTheFocusedPopupEntry() throws Exception {
        AppDriver.focusPopupEntry("帮助中心");
        AppDriver.press(KeySettings.keyCode4);
        assertSame(AppDriver.field(MIDletKeepc.sections, "helpScreen"), BaseCanvas.canvas.getCurrent());
    }

    @Test
    public void numberKeysPickTheirPopupEntryAndFivePicksTheFocusedOne() throws Exception {
        int about = AppDriver.focusPopupEntry("关于我们");
        AppDriver.press(KeySettings.keyCode0);
        AppDriver.press('1' + about);
        assertSame(AppDriver.field(MIDletKeepc.sections, "aboutScreen"), BaseCanvas.canvas.getCurrent());

        AppDriver.show(MIDletKeepc.sections);
        AppDriver.focusPopupEntry("客服热线");
        AppDriver.press('5');
        assertEquals("tel:" + ApiClient.servicePhone, AppDriver.platformRequests.get(AppDriver.platformRequests.size() - 1));
    }
}
