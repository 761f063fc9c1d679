/*
 * These tests drive the 360x640 touch phone through the menus with keys, soft keys and taps. They
 * check FlowTrix's mode, gridMode, item count and selected index, or poll drawn pixels through
 * Phone.until. The path runs from the main menu (1) to the sizes (10) to a level grid (100 plus
 * the size's index), and the back soft key steps back the same way until it exits.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    @Test
    public void startsOnTheMainMenu() {
        Phone phone = Phone.touch();
        FlowTrix flow = phone.flow;
        assertSame(flow.canvas, phone.current());
        assertEquals(1, flow.mode);
        assertFalse(flow.gridMode);
        assertEquals(1, flow.canvas.itemCount);
        // setCanvas reads these from the full-screen menu canvas, so they match the size
        // Phone.touch gives the device.
        assertEquals(360, flow.screenWidth);
        assertEquals(640, flow.screenHeight);
        // the green outline of the selected row, "Play"
        phone.until("the list is drawn", () -> phone.pixel(120, 360) == 0x00FF00);
    }

    @Test
    public void mainMenuToSizesToGridAndBackToExit() {
        Phone phone = Phone.touch();
        FlowTrix flow = phone.flow;
        phone.key(Phone.FIRE);
        assertEquals(10, flow.mode);
        assertEquals(3, flow.canvas.itemCount);
        // Index 1 of the sizes is 6x6, mode 101, with 90 numbered levels; index 0 would get 60.
        phone.key(Phone.DOWN, Phone.FIRE);
        assertEquals(101, flow.mode);
        assertTrue(flow.gridMode);
        assertEquals(90, flow.canvas.itemCount);
        assertEquals(0, flow.canvas.selectedIndex);
        phone.key(Phone.SOFT_RIGHT);
        assertEquals(10, flow.mode);
        assertFalse(flow.gridMode);
        // Out of the sizes, gridMode is false, so back leads to the main menu.
        phone.key(Phone.SOFT_RIGHT);
        assertEquals(1, flow.mode);
        assertEquals(1, flow.canvas.itemCount);
        // The main menu's back command is Exit, so the MIDlet is destroyed and is no longer the
        // current one.
        phone.key(Phone.SOFT_RIGHT);
        assertNotSame(flow, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void listsWrapAndAnEmptyRowSelectsNothing() {
        Phone phone = Phone.touch();
        FlowTrix flow = phone.flow;
        // the main menu's third row holds no item
        phone.touch(200, 460);
        assertEquals(1, flow.mode);
        assertEquals(0, flow.canvas.selectedIndex);
        // DOWN leaves the one-item list on Play, so FIRE opens the sizes, where UP from row 0
        // wraps to row 2.
        phone.key(Phone.DOWN, Phone.FIRE, Phone.UP);
        assertEquals(2, flow.canvas.selectedIndex);
        phone.key(Phone.DOWN);
        assertEquals(0, flow.canvas.selectedIndex);
        // a tap on the third row, 7x7
        phone.touch(200, 460);
        assertEquals(102, flow.mode);
    }

    @Test
    public void gridPagesWithSwipesAndArrows() {
        Phone phone = Phone.touch();
        FlowTrix flow = phone.flow;
        // FIRE, DOWN and FIRE open the 6x6 grid; RIGHT moves the selection from level 1 to level
        // 2.
        phone.key(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.RIGHT);
        // the yellow frame is drawn on level 2's tile, and then the second page dot is lit
        phone.until("the frame moves to level 2", () -> phone.pixel(106, 61) == 0xFFD200);
        // A leftward drag turns a page: the selection jumps to 28, the first tile of the second
        // page, and 84 below is the first tile of the fourth.
        phone.touch(300, 300, 250, 300, 200, 300);
        assertEquals(28, flow.canvas.selectedIndex);
        phone.until("the second page shows", () -> phone.pixel(160, 595) == 0xFFFFFF);
        // the first tile of the page shown is now level 29
        phone.touch(45, 85);
        assertEquals(28, flow.canvas.selectedIndex);
        // A rightward drag turns back one page and lands on 27, the last tile of the first page.
        phone.touch(100, 300, 150, 300, 200, 300);
        assertEquals(27, flow.canvas.selectedIndex);
        phone.key(Phone.RIGHT);
        phone.touch(45, 85);
        assertEquals(28, flow.canvas.selectedIndex);
        // back on the first page, a right swipe wraps to the last level, on the last page
        phone.key(Phone.LEFT);
        phone.touch(100, 300, 150, 300, 200, 300);
        assertEquals(89, flow.canvas.selectedIndex);
        phone.touch(45, 85);
        assertEquals(84, flow.canvas.selectedIndex);
    }

    @Test
    public void aLockedLevelDoesNothing() {
        Phone phone = Phone.touch();
        FlowTrix flow = phone.flow;
        // The memory store starts empty, so Progress opens only level 1 and FIRE on level 2 leaves
        // the grid showing.
        phone.key(Phone.FIRE, Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        phone.sleep(200);
        assertSame(flow.canvas, phone.current());
        assertTrue(flow.gridMode);
        assertEquals(1, flow.canvas.selectedIndex);
    }

    @Test
    public void aTileOfTheSeventhRowIsTappedAndTheSoftKeysStayKeys() {
        Phone phone = Phone.touch();
        FlowTrix flow = phone.flow;
        phone.key(Phone.FIRE, Phone.FIRE);
        // the lock of level 27, on the seventh row
        phone.until("the seventh row is drawn", () -> phone.pixel(195, 509) == 0x5A5A5A);
        phone.touch(215, 529);
        assertEquals(26, flow.canvas.selectedIndex);
        // A tap at the bottom right goes back from the grid to the sizes, as the back soft key
        // does.
        phone.touch(340, 600);
        assertEquals(10, flow.mode);
    }
}
