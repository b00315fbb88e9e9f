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
        AppDriver.waitForScreen(MIDletKeepc.sections);
        Class[] pages = {CallPage.class, PackageMenuForm.class, OffersForm.class, MainMenu.class, SettingsMenu.class};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], MIDletKeepc.sections.itemList.getClass());
            assertTrue(MIDletKeepc.sections.itemList.getChildren().size() > 0);
            AppDriver.press(KeySettings.keyCode1);
        }
        assertEquals(CallPage.class, MIDletKeepc.sections.itemList.getClass());
    }
}
