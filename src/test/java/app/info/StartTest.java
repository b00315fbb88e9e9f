package app.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AppDriver;
import unnamed.BaseCanvas;
import unnamed.KeySettings;
import unnamed.TextItem;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start();
    }

    @Test
    public void startReachesTheMainScreenWithItsFiveTabPages() throws Exception {
        // AppDriver.start waited for the main screen after the splash; other tests may have left it since
        AppDriver.show(MIDletKeepc.mainScreen);
        MIDletKeepc.mainScreen.selectTab(0);
        Class[] pages = {CallPage.class, PackageMenuForm.class, OffersForm.class, MainMenu.class, SettingsMenu.class};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], MIDletKeepc.mainScreen.itemList.getClass());
            assertTrue(MIDletKeepc.mainScreen.itemList.getChildren().size() > 0);
            AppDriver.press(KeySettings.rightKey);
        }
        assertEquals(CallPage.class, MIDletKeepc.mainScreen.itemList.getClass());
    }

    @Test
    public void leftAndRightSwitchTabsUpAndDownWalkTheTabsEntries() throws Exception {
        MainScreen main = MIDletKeepc.mainScreen;
        AppDriver.show(main);
        main.selectTab(0);
        AppDriver.press(KeySettings.leftKey);
        assertEquals(SettingsMenu.class, main.itemList.getClass());
        AppDriver.press(KeySettings.leftKey);
        assertEquals(MainMenu.class, main.itemList.getClass());
        for (int i = 0; i < 3; i++) {
            AppDriver.press(KeySettings.downKey);
        }
        TextItem entry = (TextItem) main.getSelectedItem();
        assertEquals("推荐好友", entry.getText());
        assertTrue(entry.getBottom() <= main.itemList.getBottom());
        AppDriver.press(KeySettings.fireKey);
        assertTrue(BaseCanvas.canvas.getCurrent() instanceof RecommendForm);

        AppDriver.show(main);
        AppDriver.press(KeySettings.rightKey);
        AppDriver.press(KeySettings.leftKey);
        AppDriver.press(KeySettings.upKey);
        AppDriver.press(KeySettings.fireKey);
        assertTrue(BaseCanvas.canvas.getCurrent() instanceof NoticeScreen);
    }
}
