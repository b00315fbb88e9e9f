package app.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AppDriver;
import unnamed.KeySettings;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start();
    }

    @Test
    public void startReachesTheMainScreenWithItsFiveTabPages() throws Exception {
        // AppDriver.start waited for the main screen after the splash; other tests may have left it since
        AppDriver.show(MIDletKeepc.sections);
        MIDletKeepc.sections.selectItem(0);
        Class[] pages = {CallPage.class, PackageMenuForm.class, OffersForm.class, MainMenu.class, SettingsMenu.class};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], MIDletKeepc.sections.itemList.getClass());
            assertTrue(MIDletKeepc.sections.itemList.getChildren().size() > 0);
            AppDriver.press(KeySettings.keyCode3);
        }
        assertEquals(CallPage.class, MIDletKeepc.sections.itemList.getClass());
    }
}
