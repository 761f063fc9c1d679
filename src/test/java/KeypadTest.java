/*
 * Starts the keypad device, which reports no pointer events, and opens the first 5x5 level; the
 * arrow keys move the selector two cells right onto green's dot and fire picks it up, then each
 * arrow extends green one cell, checked by the fill at that cell's corner.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class KeypadTest {
    @Test
    public void keysDrawALineFromTheSelector() {
        Phone phone = Phone.keypad().play(0);
        FlowTrix flow = phone.flow;
        assertFalse(flow.gameCanvas.hasPointerEvents());
        int green = Phone.FILL[2];
        // the selector starts on cell 0; green's dot is on cell 2
        phone.key(Phone.RIGHT, Phone.RIGHT);
        phone.sleep(300);
        phone.key(Phone.FIRE);
        phone.until("green starts on cell 2", () -> phone.cell(5, 2) == green);
        int[] moves = {Phone.LEFT, Phone.LEFT, Phone.DOWN, Phone.DOWN};
        // Cell 2 goes left to 1 and 0, then down a row of five to 5 and 10.
        int[] cells = {1, 0, 5, 10};
        for (int i = 0; i < moves.length; ++i) {
            int cell = cells[i];
            phone.key(moves[i]);
            phone.until("green reaches cell " + cell, () -> phone.cell(5, cell) == green);
        }
    }
}
