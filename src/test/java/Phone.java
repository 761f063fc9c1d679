import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.fail;

/**
 * Starts FlowTrix in MicroEmulator's headless mode and hands it keys and touches through the
 * emulator's own event queue, as the phone does.
 */
final class Phone {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_RIGHT = -7;
    // fill colours of the first four paths: magenta, blue, green, yellow
    static final int[] FILL = {0xFF00FF, 0x0000FE, 0x12FF00, 0xFFFC00};
    // the 5x5 board of level 1, solved: each line runs from one dot to the other
    static final int[][] LEVEL_ONE = {
        {12, 13, 18, 23, 22, 21, 20, 15},
        {4, 3, 8, 7, 6, 11, 16, 17},
        {2, 1, 0, 5, 10},
        {9, 14, 19, 24}
    };

    // the phone of the test before, whose canvas is put away so that it paints no more
    private static Phone last;

    final FlowTrix flow;
    private final DisplayAccess display;

    private Phone(String... device) {
        if (last != null) {
            last.display.setCurrent(new Canvas() {
                protected void paint(Graphics g) {
                }
            });
            last.sync();
        }

        String[] args = new String[device.length + 5];
        args[0] = "--appclassloader";
        args[1] = "system";
        args[2] = "--rms";
        args[3] = "memory";
        System.arraycopy(device, 0, args, 4, device.length);
        args[args.length - 1] = "FlowTrix";
        Headless.main(args);
        this.flow = (FlowTrix) MIDletBridge.getCurrentMIDlet();
        this.display = MIDletBridge.getMIDletAccess(this.flow).getDisplayAccess();
        this.sync();
        last = this;
    }

    static Phone touch() {
        return new Phone("--resizableDevice", "360", "640");
    }

    static Phone keypad() {
        return new Phone("--device", "keypad/device.xml");
    }

    Phone key(int... codes) {
        for (int code : codes) {
            this.display.keyPressed(code);
            this.sync();
        }
        return this;
    }

    /** Presses at the first point, drags through the others and lets go at the last. */
    Phone touch(int... xy) {
        this.display.pointerPressed(xy[0], xy[1]);
        this.sync();
        for (int i = 2; i < xy.length; i += 2) {
            this.display.pointerDragged(xy[i], xy[i + 1]);
            this.sync();
        }
        this.display.pointerReleased(xy[xy.length - 2], xy[xy.length - 1]);
        this.sync();
        return this;
    }

    /** Draws a line through the given cells of a size x size board. */
    Phone draw(int size, int... cells) {
        int cellSize = 360 / size;
        int[] xy = new int[cells.length * 2];
        for (int i = 0; i < cells.length; ++i) {
            xy[2 * i] = cells[i] % size * cellSize + cellSize / 2;
            xy[2 * i + 1] = 150 + cells[i] / size * cellSize + cellSize / 2;
        }
        return this.touch(xy);
    }

    /** Main menu, a board size (0, 1, 2) and its first level. */
    Phone play(int board) {
        this.key(FIRE);
        for (int i = 0; i < board; ++i) {
            this.key(DOWN);
        }
        this.key(FIRE, FIRE);
        this.until("the level shows", () -> this.display.getCurrent() == this.flow.gameCanvas && this.pixel(5, 155) == 0);
        return this;
    }

    /** The colour inside the top-left corner of a cell: a path's fill, or black. */
    int cell(int size, int index) {
        int cellSize = 360 / size;
        return this.pixel(index % size * cellSize + 3, 150 + index / size * cellSize + 3);
    }

    int pixel(int x, int y) {
        J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return ((BufferedImage) image.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    Object current() {
        return this.display.getCurrent();
    }

    void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("never: " + what);
            }
            this.sleep(20);
        }
    }

    void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the events handed on so far, and a paint they asked for, have run. */
    void sync() {
        for (int round = 0; round < 2; ++round) {
            CountDownLatch done = new CountDownLatch(1);
            this.display.getDisplay().callSerially(done::countDown);
            try {
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
