import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

// ------------------------------------------------------------------
// MIDlet: builds the menus on the one LevelSelectCanvas and starts
// levels on the FlowGameCanvas
// ------------------------------------------------------------------

public final class FlowTrix extends MIDlet implements CommandListener {
    // full-screen size, read from the menu canvas in setCanvas
    int screenWidth;
    int screenHeight;
    // 1 main menu, 10 board sizes, 100, 101 and 102 the level grids of 5x5, 6x6 and 7x7
    int mode;
    boolean gridMode;
    // 100, 101 and 102 play a level; 1000, 10100 and 102000 also record progress
    int gameMode;
    boolean inGame;
    boolean wrapFlag;
    // the left and right soft keys as MicroEmulator sends them
    int selectKey = -6;
    int backKey = -7;
    Progress levels;
    Resources storage;
    Resources screen;
    LevelSelectCanvas canvas;
    FlowGameCanvas gameCanvas;
    // 0 select, 1 exit and 2 back in the menus; 3 back while playing and 4 while the complete
    // image shows, numbered as FlowGameCanvas asks for them
    private final Command[] commands = {
        new Command("Select", Command.OK, 1),
        new Command("Exit", Command.EXIT, 1),
        new Command("Back", Command.BACK, 1),
        new Command("Back", Command.BACK, 1),
        new Command("Menu", Command.BACK, 1)
    };

    protected final void startApp() {
        if (this.canvas == null) {
            this.levels = new Progress();
            this.storage = new Resources();
            this.screen = new Resources();
            new LevelSelectCanvas("FlowTrix", this).setCommandListener(this);
            this.canvas.addCommand(this.commands[0]);
            new FlowGameCanvas(this).setCommandListener(this);
            this.showMainMenu();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    final void setCanvas(LevelSelectCanvas canvas) {
        this.canvas = canvas;
        canvas.setFullScreenMode(true);
        this.screenWidth = canvas.getWidth();
        this.screenHeight = canvas.getHeight();
    }

    final void setGameCanvas(FlowGameCanvas gameCanvas) {
        this.gameCanvas = gameCanvas;
        gameCanvas.setFullScreenMode(true);
    }

    final void showCommand(int command) {
        this.gameCanvas.addCommand(this.commands[command]);
    }

    final void hideCommand(int command) {
        this.gameCanvas.removeCommand(this.commands[command]);
    }

    /**
     * Back from a level: the grid it was chosen from, drawn with the unlocks it has now.
     */
    final void showMenu() {
        this.wrapFlag = true;
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    // The menu loop reports its state and ticks; nothing here runs on them.
    final void setState(int state) {
    }

    final void tick(int step) {
    }

    public final void commandAction(Command command, Displayable displayable) {
        int index = this.canvas.selectedIndex;
        if (command == this.commands[3] || command == this.commands[4]) {
            this.gameCanvas.keyPressed(this.backKey);
        } else if (command == this.commands[1]) {
            this.destroyApp(true);
            this.notifyDestroyed();
        } else if (command == this.commands[2]) {
            if (this.gridMode) {
                this.showSizes();
            } else {
                this.showMainMenu();
            }
        } else if (this.mode == 1) {
            if (index == 0) {
                this.showSizes();
            }
        } else if (this.mode == 10) {
            String[] numbers = new String[index == 0 ? 60 : 90];
            for (int i = 0; i < numbers.length; ++i) {
                numbers[i] = String.valueOf(i + 1);
            }
            this.showItems(100 + index, true, numbers, this.commands[2]);
        } else {
            // Every level records progress, replays too, so that the levels run() goes on to open
            // the next ones.
            this.gameMode = new int[]{1000, 10100, 102000}[this.mode - 100];
            this.gameCanvas.startLevel(5 + this.mode - 100, index + 1);
            Display.getDisplay(this).setCurrent(this.gameCanvas);
        }
    }

    private void showMainMenu() {
        this.showItems(1, false, new String[]{"Play"}, this.commands[1]);
    }

    private void showSizes() {
        this.showItems(10, false, new String[]{"5x5", "6x6", "7x7"}, this.commands[2]);
    }

    private void showItems(int mode, boolean gridMode, String[] items, Command back) {
        this.mode = mode;
        this.gridMode = gridMode;
        while (this.canvas.itemCount > 0) {
            this.canvas.removeItem(0);
        }

        for (int i = 0; i < items.length; ++i) {
            this.canvas.addItem(items[i]);
        }

        this.canvas.setSelectedIndex(0);
        this.canvas.addCommand(back);
        // Set current only at the start: for the shown canvas MicroEmulator would run hideNotify
        // last and stop the grid's loop.
        if (Display.getDisplay(this).getCurrent() != this.canvas) {
            Display.getDisplay(this).setCurrent(this.canvas);
        }
    }
}
