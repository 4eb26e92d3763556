import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingTest {

    @BeforeClass
    public static void startTheGame() throws Exception {
        GameDriver.start("D_Speed: 2");
        MenuSteps.toMainMenu(false);
    }

    private static void drawn(int tab) {
        GameDriver.waitFor("tab " + tab + " drawn", () -> GameCanvas.screenState == 12 && GameData.step == 11
                && ScoreBoardPanel.selectedTab == tab);
    }

    @Test
    public void a_emptyTabsShowTheirMessageAndLeftRightWrap() {
        MenuSteps.open(4);
        drawn(0);
        assertEquals("Easy", GameData.captions[2]);
        assertEquals("No records yet.", GameData.messageLines[0]);
        GameDriver.press(GameDriver.RIGHT);
        drawn(1);
        GameDriver.press(GameDriver.LEFT);
        drawn(0);
        GameDriver.press(GameDriver.LEFT);
        drawn(2);
        GameDriver.press(GameDriver.RIGHT);
        drawn(0);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(1);
    }
}
