import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PlayTest {
    private static final int GREEN = Phone.FILL[2];
    private static final int BLUE = Phone.FILL[1];
    private static final int YELLOW = Phone.FILL[3];

    private static void solveLevelOne(Phone phone) {
        for (int[] line : Phone.LEVEL_ONE) {
            phone.draw(5, line);
        }
    }

    @Test
    public void solvingLevelOneUnlocksAndSavesLevelTwo() {
        Phone phone = Phone.touch().play(0);
        FlowTrix flow = phone.flow;
        assertEquals(1000, flow.gameMode);
        solveLevelOne(phone);
        phone.until("level 2 is unlocked and saved", () -> new Progress().unlocked100 == 2);
        assertEquals(2, flow.levels.unlocked100);
        // level 2 has a dot on cell 0, in the first path's colour
        phone.until("level 2 loads", () -> phone.pixel(36, 186) == 0x533553);
        phone.key(Phone.SOFT_RIGHT, Phone.RIGHT, Phone.FIRE);
        assertSame(flow.gameCanvas, phone.current());
        assertEquals(1000, flow.gameMode);
    }

    @Test
    public void aLineCutsAnotherAndADotBlocks() {
        Phone phone = Phone.touch().play(0);
        phone.draw(5, 2, 1, 0, 5);
        phone.until("green runs to cell 5", () -> phone.cell(5, 5) == GREEN);
        // blue runs into green's cell 1: green is cut back to its dot, then blue takes the cell
        phone.draw(5, 4, 3, 8, 7, 6, 1, 1);
        phone.until("blue takes cell 1", () -> phone.cell(5, 1) == BLUE);
        assertEquals(0, phone.cell(5, 0));
        assertEquals(0, phone.cell(5, 5));
        assertEquals(GREEN, phone.cell(5, 2));
        // yellow from cell 9 stops at purple's dot on cell 12
        phone.draw(5, 9, 14, 13, 12, 11);
        phone.until("yellow runs to cell 13", () -> phone.cell(5, 13) == YELLOW);
        assertEquals(0, phone.cell(5, 12));
        assertEquals(0, phone.cell(5, 11));
    }

    @Test
    public void backLeavesTheGameForTheGrid() {
        Phone phone = Phone.touch().play(2);
        FlowTrix flow = phone.flow;
        phone.key(Phone.SOFT_RIGHT);
        assertSame(flow.canvas, phone.current());
        assertTrue(flow.gridMode);
        assertEquals(102, flow.mode);
        phone.key(Phone.FIRE);
        assertSame(flow.gameCanvas, phone.current());
        // the BACK area, bottom right; its release, far right of the grid's last press, leaves the
        // grid on its first page
        phone.touch(340, 630);
        assertSame(flow.canvas, phone.current());
        assertEquals(0, flow.canvas.selectedIndex);
    }

    @Test
    public void aReplayGoesOnToOpenTheNextLevels() {
        Phone phone = Phone.touch();
        FlowTrix flow = phone.flow;
        flow.levels.unlocked100 = 2;
        phone.play(0);
        solveLevelOne(phone);
        phone.until("level 2 loads", () -> phone.pixel(36, 186) == 0x533553);
        assertEquals(2, flow.levels.unlocked100);
        // level 2, solved; its lines run 0 to 8, 24 to 2, 5 to 21 and 20 to 17
        phone.draw(5, 0, 1, 6, 7, 8).draw(5, 24, 19, 14, 9, 4, 3, 2);
        phone.draw(5, 5, 10, 11, 12, 13, 18, 23, 22, 21).draw(5, 20, 15, 16, 17);
        phone.until("level 3 is unlocked and saved", () -> new Progress().unlocked100 == 3);
        // level 3 leaves cell 1 empty
        phone.until("level 3 loads", () -> phone.cell(5, 1) == 0);
        // a replay of level 1 from the grid keeps level 3 open
        phone.key(Phone.SOFT_RIGHT, Phone.FIRE);
        solveLevelOne(phone);
        phone.until("level 2 loads", () -> phone.pixel(36, 186) == 0x533553);
        assertEquals(3, flow.levels.unlocked100);
    }
}
