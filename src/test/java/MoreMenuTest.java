import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class MoreMenuTest {

    @Test
    public void theExtraItemOpensMoreUrlThroughPlatformRequest() throws Exception {
        // Headless MicroEmulator answers platformRequest with an info message naming the URL; it
        // opens no browser and reaches no network.
        List<String> messages = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, error) -> messages.add(text));
        GameDriver.start("D_Speed: 2", "More-Menu: ON", "More-Url: http://localhost/more");
        MenuSteps.toMainMenu(false);
        GameDriver.press(GameDriver.UP);
        assertEquals("up from the first item wraps to Exit, now the eighth item", 7, GameData.selectedItem);
        MenuSteps.open(6);
        GameDriver.waitFor("the request", () -> messages.stream().anyMatch(m -> m.endsWith("http://localhost/more")));
        assertEquals("the menu stays", 1, GameCanvas.screenState);
        assertEquals(1, GameData.step);
        MenuSteps.open(7);
        GameDriver.waitFor("the exit question", () -> GameData.step == 301);
    }
}
