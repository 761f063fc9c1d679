/*
 * Shows a level chooser on a MIDP canvas, either as a scrolling text list or as a paged
 * four-column grid of level cells, depending on flow.gridMode. Key events and most taps go through
 * keyPressed, which moves selectedIndex and refits the visible window: clampWindow for the list,
 * adjustWindow for the grid. On select or back it hands leftCommand or rightCommand to the
 * listener, and grid selection in modes 100, 101 and 102 needs the level to be below the unlock
 * count in flow.levels. A thread started in showNotify ticks flow and repaints every 30 ms until
 * hideNotify clears running.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectCanvas extends Canvas implements Runnable {
   private int canvasWidth;
   private int canvasHeight;
   /**
    * Number of grid levels outside mode 100. RIGHT and LEFT wrap at 89 and 0, and with 28 per page
    * this gives pages starting at 0, 28, 56 and 84, the last holding six cells.
    */
   private int maxItems;
   /**
    * Number of grid levels in mode 100, giving pages at 0, 28 and 56, the last with four cells;
    * the grid branches use it in place of maxItems when flow.mode is 100.
    */
   private int maxItems5x5;
   /**
    * Size of the items array; addItem has no bound check, so a 202nd add throws
    * ArrayIndexOutOfBoundsException.
    */
   private int capacity;
   private Thread thread;
   private CommandListener listener;
    /**
     * Count of list entries in items; the grid bounds its indices by maxItems or maxItems5x5
     * instead.
     */
    int itemCount;
     /**
      * Shared by list and grid; in the grid it is an absolute level index, not a position within
      * the page.
      */
     int selectedIndex;
   private int anchor;
   private String[] items;
   /**
    * First index of the shown window: in list mode the top row, in grid mode the start of a page,
    * a multiple of gridItemsPerPage.
    */
   private int firstVisible;
   /**
    * In list mode the last shown row, inclusive; in grid mode one past the page's last cell,
    * capped at maxItems or maxItems5x5, so paintItems loops with < and the swipe handler compares
    * it with the maximum to detect the last page.
    */
   private int lastVisible;
   private Command leftCommand;
   private Command rightCommand;
   private Font font;
   /**
    * Rows the list window holds; clampWindow and addItem keep lastVisible - firstVisible at most
    * visibleRows - 1.
    */
   private int visibleRows;
   Image menuBack;
   Image levelBg;
   Image selectImage;
   Image lockBack;
   Image ball2;
   Image ball1;
   /**
    * Set by showNotify and cleared by hideNotify; run ticks and repaints while it is true and
    * otherwise waits on this object's monitor.
    */
   private boolean running;
   /**
    * Gates list navigation and list taps. A list-mode select of an unlocked level in modes 100,
    * 101 or 102 clears it, and the fallback select branch sets it again before firing leftCommand.
    */
   private boolean active;
   /**
    * Horizontal nudge added to each grid cell's x while dragging, kept within -50 to 50 in steps
    * of 10 and reset to 0 on release.
    */
   private int scrollOffset;
   private int listTop;
   private int itemX;
   private int rowHeight;
   private int highlightOffsetX;
   private int highlightOffsetY;
   private int highlightWidth;
   private int highlightHeight;
   private int leftCommandX;
   private int commandY;
   private int rightCommandX;
   private int leftLabelX;
   private int rightLabelPad;
   private int bottomMargin;
   private int listBottomMargin;
   private int rowSpacing;
   private int textOffsetY;
   private int leftTouchWidth;
   private int rightTouchWidth;
   private int dragMargin;
   private int labelHeight;
   private int ballSize;
   private int ballYOffset;
   private int slotOffset;
   private int ballXOffset3Pages;
   private int ballXOffset4Pages;
   private int labelY;
   private int gridY;
   private int columns;
   private int gridX;
   private int cellWidth;
   private int cellHeight;
   /**
    * Cells per grid page: seven rows of four columns. Because it is a multiple of columns, index %
    * columns gives the same column from the absolute index as from the page offset.
    */
   private int gridItemsPerPage;
   private int thumbSize;
   private int labelYAdjust;
   private int labelXAdjust;
   private int gridTop;
   private int gridLeft;
   /**
    * Kept between presses; pointerPressed only overwrites it when the computed column lies inside
    * the grid.
    */
   private int columnIndex;
   private FlowTrix flow;
   private int pressX;
   private int dragX;
   private int pressY;
   /**
    * True from a press until an action consumes it. Release only selects a tapped cell or list row
    * while it is still set, so a drag step or soft-key press on the way cancels the tap.
    */
   private boolean pressed;
   /**
    * Set by pointerReleased when the release is a page swipe, so the same release is not also
    * taken as a tap.
    */
   private boolean dragged;
   private int localX;
   private int localY;
   private int gridRow;
   private int cellIndex;
	Image selectBtn;
	Image lockImage;

   
   /**
    * Keeps the list window of visibleRows rows around selectedIndex. A selection above the window
    * pulls it up, one below pushes it down, and otherwise a short window grows one row upward; the
    * end is then cut to itemCount - 1 and the start to 0. With 10 items, rows 0 to 4 and selection
    * 5, the window becomes 1 to 5, and a DOWN wrap from 9 to 0 resets it to 0 to 4. A window
    * shortened by the itemCount cut only regrows on a later call, which paint makes each frame.
    */
   private void clampWindow() {
      if(this.selectedIndex < this.firstVisible) {
         this.firstVisible = this.selectedIndex;
         this.lastVisible = this.firstVisible + this.visibleRows - 1;
      } else if(this.selectedIndex > this.lastVisible) {
         this.lastVisible = this.selectedIndex;
         this.firstVisible = this.lastVisible - this.visibleRows + 1;
      } else if(this.lastVisible - this.firstVisible < this.visibleRows - 1) {
          this.firstVisible--;
      }

      if(this.lastVisible >= this.itemCount) {
          this.lastVisible = this.itemCount - 1;
      }

      if(this.firstVisible < 0) {
          this.firstVisible = 0;
      }

   }

   /**
    * Central input handler; the pointer handlers also call it with -1, -2, -6 and -7. The switch
    * on the game action moves the selection, and the select and back checks after it also test the
    * raw key code, so they run whatever the switch did.
    */
   public final void keyPressed(int key) {
      switch(getGameAction(key)) {
      case -4:
      case Canvas.RIGHT:
         // RIGHT acts only in grid mode and steps through levels across page borders, wrapping
         // from the last level to 0; adjustWindow then turns the page when the step lands on
         // lastVisible, as from 27 to 28.
         if(this.flow.gridMode) {
            if(this.flow.mode == 100) {
               if(this.selectedIndex == this.maxItems5x5 - 1) {
                  this.selectedIndex = 0;
               } else {
                  ++this.selectedIndex;
               }
            } else if(this.selectedIndex == this.maxItems - 1) {
               this.selectedIndex = 0;
            } else {
               ++this.selectedIndex;
            }

            this.adjustWindow();
         }
         break;
      case -3:
      case Canvas.LEFT:
         // LEFT wraps from 0 to the last level, 59 in mode 100 and 89 otherwise, and adjustWindow
         // then jumps to the last page; a step from a page start such as 28 to 27 lands on
         // firstVisible - 1 and turns back a page.
         if(this.flow.gridMode) {
            if(this.selectedIndex == 0) {
               if(this.flow.mode == 100) {
                  this.selectedIndex = this.maxItems5x5 - 1;
               } else {
                  this.selectedIndex = this.maxItems - 1;
               }
            } else {
               --this.selectedIndex;
            }

            this.adjustWindow();
         }
         break;
      case -2:
      case Canvas.DOWN:
         if(this.flow.gridMode) {
            if(this.flow.mode == 100) {
               // DOWN stays on the current page: from the bottom row it returns to the top row in
               // the same column. With 28 per page, 25 goes to 29, past page end 27, so it becomes
               // (29 / 28 - 1) * 28 + 29 % 4 = 1. Cases 0 to 11 are page numbers.
               if(this.gridItemsPerPage != this.maxItems5x5) {
                  switch(this.selectedIndex / this.gridItemsPerPage) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 11:
                     if(this.selectedIndex + this.columns > this.gridItemsPerPage + this.selectedIndex / this.gridItemsPerPage * this.gridItemsPerPage - 1) {
                        this.selectedIndex += this.columns;
                        this.selectedIndex = (this.selectedIndex / this.gridItemsPerPage - 1) * this.gridItemsPerPage + this.selectedIndex % this.columns;
                     } else {
                        this.selectedIndex += this.columns;
                        // On the short last page a step below the last level goes to that page's
                        // top row: in mode 100, 57 + 4 = 61 exceeds 59 and becomes 56 + 61 % 4 =
                        // 57, staying put because page 56 has a single row.
                        if(this.selectedIndex > this.maxItems5x5 - 1) {
                           this.selectedIndex = this.selectedIndex / this.gridItemsPerPage * this.gridItemsPerPage + this.selectedIndex % this.columns;
                        }
                     }
                  }
               } else {
                  // With a single page the step wraps by column, and index % columns picks the
                  // top-row cell.
                  this.selectedIndex += this.columns;
                  if(this.selectedIndex > this.maxItems5x5 - 1) {
                     this.selectedIndex %= this.columns;
                  }
               }
            } else if(this.gridItemsPerPage != this.maxItems) {
               // Same page-local DOWN rules, bounded by maxItems. On the last page 88 + 4 = 92 is
               // past 89, so it becomes 92 / 28 * 28 + 92 % 4 = 84, the top row.
               switch(this.selectedIndex / this.gridItemsPerPage) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
                  if(this.selectedIndex + this.columns > this.gridItemsPerPage + this.selectedIndex / this.gridItemsPerPage * this.gridItemsPerPage - 1) {
                     this.selectedIndex += this.columns;
                     this.selectedIndex = (this.selectedIndex / this.gridItemsPerPage - 1) * this.gridItemsPerPage + this.selectedIndex % this.columns;
                  } else {
                     this.selectedIndex += this.columns;
                     if(this.selectedIndex > this.maxItems - 1) {
                        this.selectedIndex = this.selectedIndex / this.gridItemsPerPage * this.gridItemsPerPage + this.selectedIndex % this.columns;
                     }
                  }
               }
            } else {
               this.selectedIndex += this.columns;
               if(this.selectedIndex > this.maxItems - 1) {
                  this.selectedIndex %= this.columns;
               }
            }

            this.adjustWindow();
         } else if(this.active) {
            // List mode steps down with wraparound only while active and non-empty, and repaints
            // at once; the grid branch has no repaint of its own and is redrawn by run's loop.
            if(this.itemCount > 0) {
               this.selectedIndex = (this.selectedIndex + 1) % this.itemCount;
               this.clampWindow();
               this.repaint();
            }
         }
         break;
      case -1:
      case Canvas.UP:
         if(this.flow.gridMode) {
            if(this.flow.mode == 100) {
               // UP also stays on the page: from the top row it goes to the bottom row in the same
               // column. Adding 28 lands in the next page's top row, always past this page's end,
               // so the check after it takes one row back: 2 goes to 30, then 26.
               if(this.gridItemsPerPage != this.maxItems5x5) {
                  switch(this.selectedIndex / this.gridItemsPerPage) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 11:
                     if(this.selectedIndex - this.columns < this.selectedIndex / this.gridItemsPerPage * this.gridItemsPerPage) {
                        // The test fails only on the last page, where a full page step would
                        // overshoot by more than a row: for 60 levels, 56 + 28 = 84 is not below
                        // 64.
                        if(this.gridItemsPerPage / this.columns * this.columns + this.selectedIndex < this.maxItems5x5 + this.columns) {
                           this.selectedIndex += this.gridItemsPerPage / this.columns * this.columns;
                           if(this.selectedIndex > this.gridItemsPerPage + (this.selectedIndex / this.gridItemsPerPage - 1) * this.gridItemsPerPage - 1) {
                              this.selectedIndex -= this.columns;
                           }
                        } else {
                           // Here the step is the last page's cell count rounded down to whole
                           // rows. For 90 levels, 90 - 3 * 28 = 6 rounds to 4, so 85 goes to 89;
                           // for 60 levels it is 4, and 56 + 4 = 60 exceeds 59, so it falls back
                           // to 56.
                           this.selectedIndex += (this.maxItems5x5 - (this.maxItems5x5 / this.gridItemsPerPage - (this.maxItems5x5 % this.gridItemsPerPage == 0?1:0)) * this.gridItemsPerPage) / this.columns * this.columns;
                           if(this.selectedIndex > this.maxItems5x5 - 1) {
                              this.selectedIndex -= this.columns;
                           }
                        }
                     } else {
                        this.selectedIndex -= this.columns;
                     }
                  }
               } else if(this.selectedIndex - this.columns < 0) {
                  // With one page the top row wraps to the bottom row: add the level count rounded
                  // down to whole rows and step back a row if that overshoots.
                  this.selectedIndex += this.maxItems5x5 / this.columns * this.columns;
                  if(this.selectedIndex > this.maxItems5x5 - 1) {
                     this.selectedIndex -= this.columns;
                  }
               } else {
                  this.selectedIndex -= this.columns;
               }
            } else if(this.gridItemsPerPage != this.maxItems) {
               // Same page-local UP rules, bounded by maxItems. From 57 on page 56, 57 + 28 = 85
               // is past 83, so it lands on 81, the bottom row of that page.
               switch(this.selectedIndex / this.gridItemsPerPage) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
                  if(this.selectedIndex - this.columns < this.selectedIndex / this.gridItemsPerPage * this.gridItemsPerPage) {
                     if(this.gridItemsPerPage / this.columns * this.columns + this.selectedIndex < this.maxItems + this.columns) {
                        this.selectedIndex += this.gridItemsPerPage / this.columns * this.columns;
                        if(this.selectedIndex > this.gridItemsPerPage + (this.selectedIndex / this.gridItemsPerPage - 1) * this.gridItemsPerPage - 1) {
                           this.selectedIndex -= this.columns;
                        }
                     } else {
                        this.selectedIndex += (this.maxItems - (this.maxItems / this.gridItemsPerPage - (this.maxItems % this.gridItemsPerPage == 0?1:0)) * this.gridItemsPerPage) / this.columns * this.columns;
                        if(this.selectedIndex > this.maxItems - 1) {
                           this.selectedIndex -= this.columns;
                        }
                     }
                  } else {
                     this.selectedIndex -= this.columns;
                  }
               }
            } else if(this.selectedIndex - this.columns < 0) {
               this.selectedIndex += this.maxItems / this.columns * this.columns;
               if(this.selectedIndex > this.maxItems - 1) {
                  this.selectedIndex -= this.columns;
               }
            } else {
               this.selectedIndex -= this.columns;
            }

            this.adjustWindow();
         } else if(this.active) {
            // The extra + itemCount keeps the result non-negative, since Java's % keeps the sign
            // of the dividend: from 0 with 7 items, (-1 % 7 + 7) % 7 = 6.
            if(this.itemCount > 0) {
               this.selectedIndex = ((this.selectedIndex - 1) % this.itemCount + this.itemCount) % this.itemCount;
               this.clampWindow();
               this.repaint();
            }
         }
         break;
      }

      // Select comes from the configured select key, the FIRE game action, or -6, which the
      // touch handlers also send. This runs after the navigation switch, so one key can both move
      // and select.
      if(key == this.flow.selectKey || getGameAction(key) == Canvas.FIRE || key == -6) {
         // Grid select fires leftCommand in modes 100, 101 and 102 only for an index below that
         // mode's unlock count, so a locked cell does nothing; other modes fire whenever a command
         // and listener are set.
         if(this.flow.gridMode) {
            if(this.flow.mode == 100) {
               if(this.selectedIndex < this.flow.levels.unlocked100 && this.leftCommand != null && this.listener != null) {
                  this.listener.commandAction(this.leftCommand, this);
               }
            } else if(this.flow.mode == 101) {
               if(this.selectedIndex < this.flow.levels.unlocked101 && this.leftCommand != null && this.listener != null) {
                  this.listener.commandAction(this.leftCommand, this);
               }
            } else if(this.flow.mode == 102) {
               if(this.selectedIndex < this.flow.levels.unlocked102 && this.leftCommand != null && this.listener != null) {
                  this.listener.commandAction(this.leftCommand, this);
               }
            } else if(this.leftCommand != null && this.listener != null) {
               this.listener.commandAction(this.leftCommand, this);
            }
         } else if(this.flow.mode == 100) {
            // In list mode, modes 100 to 102 only clear active for an unlocked index and fire no
            // command; any other mode sets active and hands leftCommand to the listener.
            if(this.selectedIndex < this.flow.levels.unlocked100) {
               this.active = false;
            }
         } else if(this.flow.mode == 101) {
            if(this.selectedIndex < this.flow.levels.unlocked101) {
               this.active = false;
            }
         } else if(this.flow.mode == 102) {
            if(this.selectedIndex < this.flow.levels.unlocked102) {
               this.active = false;
            }
         } else {
            this.active = true;
            this.listener.commandAction(this.leftCommand, this);
         }
      }

      // Back comes from the configured back key or -7, which the right soft-key touch zones send,
      // and fires rightCommand when it and a listener are set.
      if(key == this.flow.backKey || key == -7) {
         if(this.flow.gridMode) {
            if(this.rightCommand != null && this.listener != null) {
               this.listener.commandAction(this.rightCommand, this);
            }
         } else if(this.rightCommand != null && this.listener != null) {
            this.listener.commandAction(this.rightCommand, this);
         }
      }

   }

   /**
    * Sets the layout constants for the list, grid and soft keys, registers this canvas with flow
    * and copies its screen size. Images stay null until showNotify loads them, and the render
    * thread is not started here.
    */
   public LevelSelectCanvas(String title, FlowTrix flow) {
      this.maxItems = 90;
      this.maxItems5x5 = 60;
      this.capacity = 201;
      this.itemCount = 0;
      this.selectedIndex = 0;
      this.anchor = Graphics.TOP | Graphics.LEFT;
      this.items = new String[this.capacity];
      this.firstVisible = 0;
      this.lastVisible = 0;
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.visibleRows = 5;
      this.menuBack = null;
      this.levelBg = null;
      this.selectImage = null;
      this.lockBack = null;
      this.ball2 = null;
      this.ball1 = null;
      new Loader();
      this.active = true;
      this.scrollOffset = 0;
      // List rows start at y 350 and sit 50 px apart, so row 2 is drawn at 450; the tap handlers
      // divide by the same spacing to map a y back to a row.
      this.listTop = 350;
      this.itemX = 200;
      this.rowHeight = 18;
      this.highlightOffsetX = 80;
      this.highlightOffsetY = -1;
      this.highlightWidth = 160;
      this.highlightHeight = 30;
      // Soft-key images are centred on x 45 and 314, 20 px above the bottom; their touch zones are
      // the bottom 70 px, 90 px in from each edge.
      this.leftCommandX = 45;
      this.commandY = 20;
      this.rightCommandX = 314;
      this.leftLabelX = 10;
      this.rightLabelPad = 15;
      this.bottomMargin = 70;
      this.listBottomMargin = 140;
      this.rowSpacing = 50;
      this.textOffsetY = 7;
      this.leftTouchWidth = 90;
      this.rightTouchWidth = 90;
      this.dragMargin = 20;
      this.labelHeight = 18;
      this.ballSize = 23;
      this.ballYOffset = 5;
      this.slotOffset = 0;
      // Page balls sit at multiples of screenWidth / 8, shifted right by 80 px for the three pages
      // of mode 100 and by 60 px for the four pages of other modes.
      this.ballXOffset3Pages = -80;
      this.ballXOffset4Pages = -60;
      this.labelY = 623;
      // Grid origin (20, 60) with 4 columns of 85 by 74 px cells, 28 per page; thumbSize 50 places
      // labels 25 px into a cell.
      this.gridY = 60;
      this.columns = 4;
      this.gridX = 20;
      this.cellWidth = 85;
      this.cellHeight = 74;
      this.gridItemsPerPage = 28;
      this.thumbSize = 50;
      this.labelYAdjust = 2;
      this.labelXAdjust = 4;
      this.columnIndex = 0;
      this.flow = flow;
      // canvasWidth and canvasHeight are set only here, while parts of the drawing and tap code
      // read flow.screenWidth and screenHeight directly.
      flow.setCanvas(this);
      this.canvasWidth = flow.screenWidth;
      this.canvasHeight = flow.screenHeight;
   }

   /**
    * A press records its start for later drag and swipe tests and, in grid mode, moves the
    * selection to the touched cell without selecting it, which the release does. Presses in the
    * bottom corners act at once as soft keys.
    */
   public final void pointerPressed(int x, int y) {
      this.pressX = x;
      this.pressY = y;
      this.dragX = x;
      this.pressed = true;
      this.dragged = false;
      if(this.flow.gridMode) {
         this.gridTop = this.gridY - 8;
         this.gridLeft = this.gridX - 8;
         // The hit area is the grid, including an 8 px border: 28 / 4 = 7 rows of 74 px and 4
         // columns of 85 px, starting at (12, 52). A press at (200, 300) gives column 188 / 85 = 2
         // and row 248 / 74 = 3, so cell 14.
         if(y > this.gridTop && y < this.gridTop + (this.gridItemsPerPage / this.columns + (this.gridItemsPerPage % this.columns == 0?0:1)) * this.cellHeight && x > this.gridLeft && x < this.gridLeft + this.columns * this.cellWidth) {
            this.localY = y - this.gridTop;
            this.localX = x - this.gridLeft;
            this.gridRow = this.localY / this.cellHeight;
            if(this.localX / this.cellWidth < this.columns) {
               this.columnIndex = this.localX / this.cellWidth;
            }

            // cellIndex is relative to the page, so firstVisible turns it into a level index: cell
            // 14 on the page starting at 28 is level 42. Cells past the last level are ignored.
            this.cellIndex = this.gridRow * this.columns + this.columnIndex;
            if(this.cellIndex >= 0 && this.cellIndex < this.gridItemsPerPage) {
               if(this.flow.mode == 100) {
                  if(this.cellIndex + this.firstVisible < this.maxItems5x5) {
                     this.selectedIndex = this.cellIndex + this.firstVisible;
                  }
               } else if(this.cellIndex + this.firstVisible < this.maxItems) {
                  this.selectedIndex = this.cellIndex + this.firstVisible;
               }
            }
         }
      }

      // The left corner, 90 px wide and 70 px tall, sends -6 (select); clearing pressed first
      // keeps the release from also treating it as a tap.
      if(this.pressX > 0 && this.pressX <= this.leftTouchWidth && this.pressY >= this.canvasHeight - this.bottomMargin && this.pressed) {
         this.pressed = false;
         this.keyPressed(-6);
      }

      // The right corner of the same size sends -7 (back).
      if(this.pressX >= this.canvasWidth - this.rightTouchWidth && this.pressY >= this.canvasHeight - this.bottomMargin) {
         this.pressed = false;
         this.keyPressed(-7);
      }

   }

   /**
    * Held keys repeat the same navigation and select handling as single presses.
    */
   public final void keyRepeated(int key) {
      this.keyPressed(key);
   }

   /**
    * In list mode a vertical drag of more than 50 px from the press point steps the selection: up
    * sends -2, down sends -1. pressY is not moved, so each later drag event still past 50 px steps
    * again. In grid mode a horizontal move of more than 5 px since dragX slides the grid 10 px in
    * the drag's direction, up to 50 px either way.
    */
   public final void pointerDragged(int x, int y) {
      if(!this.flow.gridMode) {
         if(y > this.listTop && y < this.canvasHeight - this.dragMargin) {
            if(this.pressY - y > 50) {
               this.pressed = false;
               this.keyPressed(-2);
               return;
            }

            if(y - this.pressY > 50) {
               this.pressed = false;
               this.keyPressed(-1);
               return;
            }
         }
      } else if(x < this.dragX) {
         if(Math.abs(x - this.dragX) > 5) {
            if(this.scrollOffset > -50) {
               this.scrollOffset -= 10;
            }

            this.dragX = x;
         }
      } else if(x > this.dragX && Math.abs(x - this.dragX) > 5) {
         if(this.scrollOffset < 50) {
            this.scrollOffset += 10;
         }

         this.dragX = x;
      }

   }

   /**
    * A release ends any grid slide. In grid mode a horizontal move of more than 30 px from the
    * press turns a page; otherwise a release in a grid cell selects it, and one in the bottom 45
    * px acts as a soft key. In list mode a release over a row selects it unless a drag step or
    * soft-key press already cleared pressed.
    */
   public final void pointerReleased(int x, int y) {
      this.scrollOffset = 0;
      if(this.flow.gridMode) {
         this.gridTop = this.gridY - 8;
         this.gridLeft = this.gridX - 8;
         // Swiping left selects lastVisible, the first level past this page, which adjustWindow
         // then treats as a page step; on the last page lastVisible equals the level count, so the
         // selection wraps to 0.
         if(x < this.pressX) {
            if(Math.abs(x - this.pressX) > 30) {
               this.dragged = true;
               if(this.flow.mode == 100) {
                  if(this.lastVisible == this.maxItems5x5) {
                     this.selectedIndex = 0;
                  } else {
                     this.selectedIndex = this.lastVisible;
                  }
               } else if(this.lastVisible == this.maxItems) {
                  this.selectedIndex = 0;
               } else {
                  this.selectedIndex = this.lastVisible;
               }

               this.adjustWindow();
            }
         } else if(x > this.pressX && Math.abs(x - this.pressX) > 30) {
            this.dragged = true;
            // Swiping right selects firstVisible - 1, the last level of the previous page, which
            // adjustWindow turns back to. From the first page it wraps to the last level, unless
            // flow.wrapFlag is set, in which case it stays on level 0 and clears the flag.
            if(this.firstVisible == 0) {
               if(this.flow.mode == 100) {
                  if(this.flow.wrapFlag) {
                     this.selectedIndex = 0;
                     this.flow.wrapFlag = false;
                  } else {
                     this.selectedIndex = this.maxItems5x5 - 1;
                  }
               } else if(this.flow.wrapFlag) {
                  this.selectedIndex = 0;
                  this.flow.wrapFlag = false;
               } else {
                  this.selectedIndex = this.maxItems - 1;
               }
            } else {
               this.selectedIndex = this.firstVisible - 1;
            }

            this.adjustWindow();
         }

         // A tap in a cell, tested with the same rectangle as pointerPressed, selects that level
         // and sends -6, so keyPressed fires leftCommand only if the level is unlocked.
         if(!this.dragged) {
            if(y > this.gridTop && y < this.gridTop + (this.gridItemsPerPage / this.columns + (this.gridItemsPerPage % this.columns == 0?0:1)) * this.cellHeight && x > this.gridLeft && x < this.gridLeft + this.columns * this.cellWidth) {
               this.localY = y - this.gridTop;
               this.localX = x - this.gridLeft;
               this.gridRow = this.localY / this.cellHeight;
               this.columnIndex = this.localX / this.cellWidth;
               this.cellIndex = this.gridRow * this.columns + this.columnIndex;
               if(this.pressed && this.cellIndex >= 0 && this.cellIndex < this.gridItemsPerPage) {
                  if(this.flow.mode == 100) {
                     if(this.cellIndex + this.firstVisible < this.maxItems5x5) {
                        this.selectedIndex = this.cellIndex + this.firstVisible;
                        this.keyPressed(-6);
                        this.pressed = false;
                        return;
                     }
                  } else if(this.cellIndex + this.firstVisible < this.maxItems) {
                     this.selectedIndex = this.cellIndex + this.firstVisible;
                     this.keyPressed(-6);
                     this.pressed = false;
                     return;
                  }
               }
            } else if(this.pressed && y >= this.flow.screenHeight - 45 && y <= this.flow.screenHeight) {
               // Outside the grid the bottom 45 px act as soft keys: the rightmost 40 px send -6
               // and the 90 px to their left send -7.
               if(x >= this.flow.screenWidth - 40 && x <= this.flow.screenWidth) {
                  this.keyPressed(-6);
               } else if(x >= this.flow.screenWidth - 130 && x <= this.flow.screenWidth) {
                  this.keyPressed(-7);
               }

               this.pressed = false;
               return;
            }
         }
      } else if(this.flow.mode == 10) {
         // Mode 10 maps taps down to 140 px above the bottom: with listTop 350, a tap at y 420
         // gives row 70 / 50 = 1, so firstVisible + 1 is selected.
         if(this.pressed && y > this.listTop && y < this.canvasHeight - this.listBottomMargin && this.active) {
            this.pressed = false;
            this.localY = y - this.listTop;
            int row = this.localY / this.rowSpacing;
            this.selectedIndex = this.firstVisible + row;
            this.keyPressed(-6);
            return;
         }
      } else if(this.pressed && y > this.listTop && y < this.canvasHeight - this.bottomMargin && this.active) {
         // Other list modes stop 70 px above the bottom, clear of the soft keys, and ignore rows
         // past the last item.
         this.pressed = false;
         this.localY = y - this.listTop;
         int row = this.localY / this.rowSpacing;
         if(this.firstVisible + row < this.itemCount) {
            this.selectedIndex = this.firstVisible + row;
            this.keyPressed(-6);
         }
      }

   }

   /**
    * Render loop started by showNotify. It runs while this.thread still refers to the current
    * thread; when running is set it advances flow one tick, repaints and pauses 30 ms, otherwise
    * it blocks until showNotify notifies it.
    */
   public final void run() {
      Thread current = Thread.currentThread();

      while(current == this.thread) {
         if(this.running) {
            // Outside modes 1, 10, 100, 101 and 102, or while flow.levels.paused is set, flow is
            // put in state 2 instead of ticked.
            if(this.flow.mode != 1 && this.flow.mode != 10 && this.flow.mode != 100 && this.flow.mode != 101 && this.flow.mode != 102 || this.flow.levels.paused) {
               this.flow.setState(2);
            } else {
               this.flow.tick(2);
            }

            this.repaint();

            try {
               synchronized(this) {
                  // wait with a timeout rather than sleep lets showNotify's notify end the pause
                  // early; the monitor must be held to call it.
                  this.wait(30L);
               }
            } catch (Exception e) {
               ;
            }
         } else {
            try {
               synchronized(this) {
                  // running is rechecked under the lock that showNotify takes to notify, so a
                  // notify sent between the outer check and this one is not missed and the thread
                  // does not wait forever.
                  if(!this.running) {
                     this.wait();
                  }
               }
            } catch (Exception e) {
               ;
            }
         }
      }

   }

   /**
    * Runs when the canvas becomes visible: drops other screens' resources, sets flow to state 1,
    * loads the images, starts the render thread and wakes it. A failed load skips the rest of the
    * loads, leaving those images unloaded; a null menuBack makes paint fill a solid colour
    * instead.
    */
   public final void showNotify() {
      // release resources held by the other screens before loading this one's images
      flow.storage.firstResource = null;
      flow.storage.secondResource = null;
      this.flow.screen.firstResource = null;
      this.flow.screen.secondResource = null;
      this.flow.screen.thirdResource = null;
      System.gc();
      this.flow.setState(1);

      try {
         this.menuBack = Image.createImage("/menuback.jpg");
         this.levelBg = Image.createImage("/level_bg.jpg");
		 this.selectBtn = Image.createImage("/selectbtn.png");
		 this.lockImage = Image.createImage("/lock.png");
		 this.lockBack = Image.createImage("/lockback.png");
		 this.selectImage = Image.createImage("/select.png");
		 this.ball2 = Image.createImage("/ball2.png");
		 this.ball1 = Image.createImage("/ball1.png");
      } catch (Exception e) {;
	}

      try {
         // The thread is created only on the first show; later shows just set running and notify
         // it.
         if(this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
         }
      } catch (Exception e) {
         ;
      }

      // running is set before the notify so the woken loop sees it and ticks instead of waiting
      // again.
      this.running = true;

      try {
         synchronized(this) {
            this.notify();
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Stops ticking: with running false the loop parks in wait until the canvas is shown again. The
    * images stay loaded.
    */
   public final void hideNotify() {
      this.flow.setState(2);
      System.gc();
      this.running = false;
   }

   /**
    * Draws the background, then the grid through paintItems or the list, then the soft-key buttons
    * and labels. Any exception ends the frame where it happened, so later parts are skipped for
    * that frame.
    */
   public final void paint(Graphics g) {
      g.setFont(this.font);

      try {
         int row = 0;
         if(this.menuBack != null) {
            // levelBg is drawn over menuBack only in grid mode.
            g.drawImage(this.menuBack, 0, 0, this.anchor);
            if(this.flow.gridMode) {
               g.drawImage(this.levelBg, 0, 0, this.anchor);
            }
         } else {
            // Without menuBack the whole canvas gets a solid fill, and the grid background is not
            // drawn either.
            g.setColor(198, 0, 231);
            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
         }

         g.setColor(255, 255, 255);
         if(this.flow.gridMode) {
            // adjustWindow runs after drawing, so a window change it makes shows on the next
            // frame.
            this.paintItems(g);
            this.adjustWindow();
          } else {
            if(this.itemCount > 0) {
                  // The list is drawn from firstVisible through lastVisible. Refitting the window
                  // on every frame keeps it around the selection, also after the grid's pages.
                  this.clampWindow();

                  for(int index = this.firstVisible; index <= this.lastVisible; ++index) {
                     if(this.selectedIndex == index) {
                        // The selected row gets a green outline with a dark fill 1 px inside it,
                        // so only the outline shows around the box; its text uses last argument 2
                        // instead of 1. Row 2 of the window has its box at y 350 + 100 - 1 = 449
                        // and text at 457.
                        g.setColor(0, 255, 0);
                        g.drawRect(this.itemX - this.highlightOffsetX, this.listTop + row * this.rowSpacing + this.highlightOffsetY, this.highlightWidth, this.highlightHeight);
                         g.setColor(28,28,28);
                         g.fillRect(this.itemX-(this.highlightOffsetX-1), this.listTop + row * this.rowSpacing + this.highlightOffsetY + 1,
                                 this.highlightWidth - 2, this.highlightHeight - 2);
                        TextPainter.drawText(g, this.items[index], this.itemX, this.listTop + row * this.rowSpacing + this.textOffsetY, Graphics.TOP | Graphics.HCENTER, this.labelHeight, 2);
                     } else {
                         // Unselected rows get the same dark box without the outline.
                         g.setColor(28,28,28);
                         g.fillRect(this.itemX-(this.highlightOffsetX-1), this.listTop + row * this.rowSpacing + this.highlightOffsetY + 1,
                                 this.highlightWidth - 2, this.highlightHeight - 2);
                         TextPainter.drawText(g, this.items[index], this.itemX, this.listTop + row * this.rowSpacing + this.textOffsetY, Graphics.TOP | Graphics.HCENTER, this.labelHeight, 1);
                     }

                     ++row;
                  }
            }


         }

	   g.setColor(255, 255, 255);
		
		// Buttons are centred on leftCommandX and rightCommandX; the left label starts at x 10,
		// and the right label is right-aligned 15 px from the screen edge by measuring its width.
		if(this.leftCommand != null) {
		g.drawImage(selectBtn, leftCommandX, flow.screenHeight-commandY, Graphics.TOP | Graphics.HCENTER);
		TextPainter.drawText(g, this.leftCommand.getLabel(), this.leftLabelX, this.labelY, 0, this.labelHeight, 1);
		}
		if(this.rightCommand != null) {
        g.drawImage(selectBtn, rightCommandX, flow.screenHeight-commandY, Graphics.TOP | Graphics.HCENTER);
        TextPainter.drawText(g, this.rightCommand.getLabel(), this.flow.screenWidth-TextPainter.measureWidth(this.rightCommand.getLabel(), this.labelHeight)-this.rightLabelPad, this.labelY, 0, this.labelHeight, 1);
		}
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Clears whichever soft-key slot holds this exact command; any other command is ignored.
    */
   public final void removeCommand(Command command) {
      if(command == this.leftCommand) {
         this.leftCommand = null;
      } else if(command == this.rightCommand) {
         this.rightCommand = null;
      }

   }

   /**
    * BACK, CANCEL and EXIT commands take the right soft key, and any other type takes the left.
    * Each side holds one command, and a later one replaces it.
    */
   public final void addCommand(Command command) {
      int commandType = command.getCommandType();
      if(commandType == Command.BACK || commandType == Command.CANCEL || commandType == Command.EXIT) {
         this.rightCommand = command;
         return;
      }

      this.leftCommand = command;
   }

   public final void setCommandListener(CommandListener listener) {
      this.listener = listener;
   }

   /**
    * Appends at itemCount and widens the list window by one row while it holds fewer than
    * visibleRows rows. The first add leaves lastVisible at 0, which already covers it; by the
    * fifth the window is 0 to 4, and later adds leave it.
    */
   public final void addItem(String item) {
      this.items[this.itemCount] = item;
      ++this.itemCount;
      if(this.lastVisible - this.firstVisible < this.visibleRows - 1 && this.lastVisible < this.itemCount - 1) {
         ++this.lastVisible;
      }

   }

   /**
    * Titles are not shown; the call does nothing.
    */
   public final void setTitle(String title) {
   }

   /**
    * Sets the index only. In list mode paint refits the window through clampWindow on the next
    * frame; in grid mode the page follows only for the indices adjustWindow recognises.
    */
   public final void setSelectedIndex(int index) {
      this.selectedIndex = index;
   }

   /**
    * Shifts later entries down over the removed one and nulls the freed slot. The selection steps
    * back one only when it is now past the end, nonzero and equal to lastVisible: with 3 items and
    * the last both selected and shown, a removal moves it from 2 to 1.
    */
   public final void removeItem(int index) {
      if(this.itemCount > 0) {
         for(int i = index; i < this.itemCount - 1; ++i) {
            this.items[i] = this.items[i + 1];
         }

         this.items[this.itemCount - 1] = null;
         --this.itemCount;
         if(this.selectedIndex >= this.itemCount && this.selectedIndex != 0 && this.lastVisible == this.selectedIndex) {
            --this.selectedIndex;
         }

         this.clampWindow();
         this.repaint();
      }

   }

   /**
    * Draws only the width by height top-left corner of image at (x, y) by clipping to that box,
    * then restores the full-canvas clip; returns false if drawing threw.
    */
   private boolean drawClipped(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
      boolean drawn = true;

      try {
         g.setClip(x, y, width, height);
         g.drawImage(image, x, y, 0);
         g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
      } catch (Exception e) {
         drawn = false;
      }

      return drawn;
   }

   /**
    * Draws each cell of the current page, from firstVisible up to but not including lastVisible.
    * Locked cells get the lock image, unlocked ones the cell back and a centred label, and the
    * selected cell also gets the selection frame. Page balls at the bottom mark which page holds
    * selectedIndex.
    */
   private void paintItems(Graphics g) {
      // Set only in modes 100, 101 and 102: a level is locked when index + 1 exceeds that mode's
      // unlock count, so with 5 unlocked, indices 0 to 4 are open.
      int locked = 0;

      for(int index = this.firstVisible; index < this.lastVisible; ++index) {
         if(this.flow.mode == 100) {
            if(index + 1 > this.flow.levels.unlocked100) {
               locked = 1;
            } else {
               locked = 0;
            }
         } else if(this.flow.mode == 101) {
            if(index + 1 > this.flow.levels.unlocked101) {
               locked = 1;
            } else {
               locked = 0;
            }
         } else if(this.flow.mode == 102) {
            if(index + 1 > this.flow.levels.unlocked102) {
               locked = 1;
            } else {
               locked = 0;
            }
         }

         // The row comes from the offset within the page. With gridX 20, gridY 60, cellWidth 85
         // and cellHeight 74, offset 6 draws at row 1, column 2, which is (190, 134) before
         // scrollOffset.
         switch((index - this.firstVisible) / this.columns) {
         // Each row case reduces the page offset to a column, whether written as offset *
         // cellWidth in row 0 or as offset modulo a multiple of columns in rows 2 to 4: offset 13,
         // in row 3, gives 13 % 12 = 1. thumbSize / 2 - thumbSize / 2 is 0, so images sit at the
         // cell's top-left corner.
         case 0:
            if(locked == 1) {
               if(this.selectedIndex == index) {
                  g.drawImage(this.lockImage, this.scrollOffset + this.gridX + (index - this.firstVisible) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
                  g.drawImage(this.selectImage, this.scrollOffset + this.gridX + (index - this.firstVisible) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               } else {
                  g.drawImage(this.lockImage, this.scrollOffset + this.gridX + (index - this.firstVisible) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               }
            } else if(this.flow.mode == 100 && index < this.flow.levels.unlocked100 || this.flow.mode == 101 && index < this.flow.levels.unlocked101 || this.flow.mode == 102 && index < this.flow.levels.unlocked102) {
               g.drawImage(this.lockBack, this.scrollOffset + this.gridX + (index - this.firstVisible) * this.cellWidth, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns), 0);
               TextPainter.drawText(g, this.items[index], this.scrollOffset + this.labelXAdjust + (this.gridX + (index - this.firstVisible) * this.cellWidth + this.thumbSize / 2 - TextPainter.measureWidth(this.items[index], this.rowHeight) / 2), this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.labelYAdjust, Graphics.TOP | Graphics.LEFT, this.rowHeight, 3);
               if(this.selectedIndex == index) {
                  g.drawImage(this.selectImage, this.scrollOffset + this.gridX + (index - this.firstVisible) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               }
            }
            break;
         // Rows 1, 5 and 6 share one body that uses offset % columns directly.
         case 1:
         case 5:
         case 6:
            if(locked == 1) {
               if(this.selectedIndex == index) {
                  g.drawImage(this.lockImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % this.columns * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
                  g.drawImage(this.selectImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % this.columns * this.cellWidth, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns), 0);
               } else {
                  g.drawImage(this.lockImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % this.columns * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               }
            } else if(this.flow.mode == 100 && index < this.flow.levels.unlocked100 || this.flow.mode == 101 && index < this.flow.levels.unlocked101 || this.flow.mode == 102 && index < this.flow.levels.unlocked102) {
               g.drawImage(this.lockBack, this.scrollOffset + this.gridX + (index - this.firstVisible) % this.columns * this.cellWidth, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns), 0);
               TextPainter.drawText(g, this.items[index], this.scrollOffset + this.labelXAdjust + (this.gridX + (index - this.firstVisible) % this.columns * this.cellWidth + this.thumbSize / 2 - TextPainter.measureWidth(this.items[index], this.rowHeight) / 2), this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.labelYAdjust, Graphics.TOP | Graphics.LEFT, this.rowHeight, 3);
               if(this.selectedIndex == index) {
                  g.drawImage(this.selectImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % this.columns * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               }
            }
            break;
         case 2:
            if(locked == 1) {
               if(this.selectedIndex == index) {
                  g.drawImage(this.lockImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % (2 * this.columns) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
                  g.drawImage(this.selectImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % (2 * this.columns) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               } else {
                  g.drawImage(this.lockImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % (2 * this.columns) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               }
            } else if(this.flow.mode == 100 && index < this.flow.levels.unlocked100 || this.flow.mode == 101 && index < this.flow.levels.unlocked101 || this.flow.mode == 102 && index < this.flow.levels.unlocked102) {
               g.drawImage(this.lockBack, this.scrollOffset + this.gridX + (index - this.firstVisible) % this.columns * this.cellWidth, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns), 0);
               TextPainter.drawText(g, this.items[index], this.scrollOffset + this.labelXAdjust + (this.gridX + (index - this.firstVisible) % (2 * this.columns) * this.cellWidth + this.thumbSize / 2 - TextPainter.measureWidth(this.items[index], this.rowHeight) / 2), this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.labelYAdjust, Graphics.TOP | Graphics.LEFT, this.rowHeight, 3);
               if(this.selectedIndex == index) {
                  g.drawImage(this.selectImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % (2 * this.columns) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               }
            }
            break;
         case 3:
            if(locked == 1) {
               if(this.selectedIndex == index) {
                  g.drawImage(this.lockImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % (3 * this.columns) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
                  g.drawImage(this.selectImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % (3 * this.columns) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               } else {
                  g.drawImage(this.lockImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % (3 * this.columns) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               }
            } else if(this.flow.mode == 100 && index < this.flow.levels.unlocked100 || this.flow.mode == 101 && index < this.flow.levels.unlocked101 || this.flow.mode == 102 && index < this.flow.levels.unlocked102) {
               g.drawImage(this.lockBack, this.scrollOffset + this.gridX + (index - this.firstVisible) % this.columns * this.cellWidth, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns), 0);
               // Labels are centred about 25 px into the cell: for offset 13, row 3 and column 1,
               // the text starts at x 4 + 20 + 85 + 25 - width / 2 = 134 - width / 2 and y 60 +
               // 222 + 25 - 2 = 305, plus scrollOffset on x.
               TextPainter.drawText(g, this.items[index], this.scrollOffset + this.labelXAdjust + (this.gridX + (index - this.firstVisible) % (3 * this.columns) * this.cellWidth + this.thumbSize / 2 - TextPainter.measureWidth(this.items[index], this.rowHeight) / 2), this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.labelYAdjust, Graphics.TOP | Graphics.LEFT, this.rowHeight, 3);
               if(this.selectedIndex == index) {
                  g.drawImage(this.selectImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % (3 * this.columns) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               }
            }
            break;
         case 4:
            if(locked == 1) {
               if(this.selectedIndex == index) {
                  g.drawImage(this.lockImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % (4 * this.columns) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
                  g.drawImage(this.selectImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % (4 * this.columns) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               } else {
                  g.drawImage(this.lockImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % (4 * this.columns) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               }
            } else if(this.flow.mode == 100 && index < this.flow.levels.unlocked100 || this.flow.mode == 101 && index < this.flow.levels.unlocked101 || this.flow.mode == 102 && index < this.flow.levels.unlocked102) {
               g.drawImage(this.lockBack, this.scrollOffset + this.gridX + (index - this.firstVisible) % (4 * this.columns) * this.cellWidth, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns), 0);
               TextPainter.drawText(g, this.items[index], this.scrollOffset + this.labelXAdjust + (this.gridX + (index - this.firstVisible) % (4 * this.columns) * this.cellWidth + this.thumbSize / 2 - TextPainter.measureWidth(this.items[index], this.rowHeight) / 2), this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.labelYAdjust, Graphics.TOP | Graphics.LEFT, this.rowHeight, 3);
               if(this.selectedIndex == index) {
                  g.drawImage(this.selectImage, this.scrollOffset + this.gridX + (index - this.firstVisible) % (4 * this.columns) * this.cellWidth + this.thumbSize / 2 - this.thumbSize / 2, this.gridY + this.cellHeight * ((index - this.firstVisible) / this.columns) + this.thumbSize / 2 - this.thumbSize / 2, 0);
               }
            }
         }

         // One empty ball per page, then a filled ball over the page holding selectedIndex, all at
         // y screenHeight - 3 * selectBtn height + 5. With screenWidth 360, mode 100 places them
         // at x 45 + 80 = 125, 170 and 215, and selectedIndex 30 fills the second.
         if(this.flow.mode == 100) {
            this.drawClipped(g, this.flow.screenWidth / 8 - this.ballXOffset3Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball2, 0, 0, this.ballSize, this.ballSize);
            this.drawClipped(g, 2 * (this.flow.screenWidth / 8) - this.ballXOffset3Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball2, 0, 0, this.ballSize, this.ballSize);
            this.drawClipped(g, 3 * (this.flow.screenWidth / 8) - this.ballXOffset3Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball2, 0, 0, this.ballSize, this.ballSize);
            g.setColor(0, 0, 0);
            if(this.selectedIndex < this.gridItemsPerPage) {
               this.drawClipped(g, this.flow.screenWidth / 8 - this.ballXOffset3Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball1, 0, 0, this.ballSize, this.ballSize);
            } else if(this.selectedIndex < 2 * this.gridItemsPerPage) {
               this.drawClipped(g, 2 * (this.flow.screenWidth / 8) - this.ballXOffset3Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball1, 0, 0, this.ballSize, this.ballSize);
            } else if(this.selectedIndex < 3 * this.gridItemsPerPage) {
               this.drawClipped(g, 3 * (this.flow.screenWidth / 8) - this.ballXOffset3Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball1, 0, 0, this.ballSize, this.ballSize);
            }
         } else {
            // Other modes show four balls: with screenWidth 360, at x 105, 150, 195 and 240, and
            // level 85 fills the fourth.
            this.drawClipped(g, this.flow.screenWidth / 8 - this.ballXOffset4Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball2, 0, 0, this.ballSize, this.ballSize);
            this.drawClipped(g, 2 * (this.flow.screenWidth / 8) - this.ballXOffset4Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball2, 0, 0, this.ballSize, this.ballSize);
            this.drawClipped(g, 3 * (this.flow.screenWidth / 8) - this.ballXOffset4Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball2, 0, 0, this.ballSize, this.ballSize);
            this.drawClipped(g, 4 * (this.flow.screenWidth / 8) - this.ballXOffset4Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball2, 0, 0, this.ballSize, this.ballSize);
            g.setColor(0, 0, 0);
            if(this.selectedIndex < this.gridItemsPerPage) {
               this.drawClipped(g, this.flow.screenWidth / 8 - this.ballXOffset4Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball1, 0, 0, this.ballSize, this.ballSize);
            } else if(this.selectedIndex < 2 * this.gridItemsPerPage) {
               this.drawClipped(g, 2 * (this.flow.screenWidth / 8) - this.ballXOffset4Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball1, 0, 0, this.ballSize, this.ballSize);
            } else if(this.selectedIndex < 3 * this.gridItemsPerPage) {
               this.drawClipped(g, 3 * (this.flow.screenWidth / 8) - this.ballXOffset4Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball1, 0, 0, this.ballSize, this.ballSize);
            } else if(this.selectedIndex < 4 * this.gridItemsPerPage) {
               this.drawClipped(g, 4 * (this.flow.screenWidth / 8) - this.ballXOffset4Pages, this.flow.screenHeight - 3 * this.selectBtn.getHeight() + this.ballYOffset, this.ball1, 0, 0, this.ballSize, this.ballSize);
            }
         }
      }

   }

   /**
    * Keeps the grid window [firstVisible, lastVisible) on the page holding selectedIndex after a
    * one-step move or a swipe. It handles a step onto lastVisible (next page), onto firstVisible -
    * 1 (previous page), a wrap to the last level (last page) and level 0 (first page); any other
    * index leaves the window alone.
    */
   private void adjustWindow() {
      if(this.flow.mode == 100) {
         if(this.gridItemsPerPage == this.maxItems5x5) {
            this.firstVisible = 0;
            this.lastVisible = this.gridItemsPerPage;
            return;
         }

         // Stepping onto lastVisible opens the page starting there, with its end capped at the
         // level count: in mode 100, selecting 56 gives 56 to 84, cut to 60.
         if(this.selectedIndex == this.lastVisible) {
            this.lastVisible = this.selectedIndex + this.gridItemsPerPage;
            this.firstVisible = this.lastVisible - this.gridItemsPerPage;
            if(this.lastVisible > this.maxItems5x5 - 1) {
               this.lastVisible = this.maxItems5x5;
            }

            return;
         }

         // Stepping to just before the page goes back a whole page: with the page at 28, selecting
         // 27 gives 0 to 28.
         if(this.selectedIndex == this.firstVisible - 1) {
            this.firstVisible -= this.gridItemsPerPage;
            this.lastVisible = this.firstVisible + this.gridItemsPerPage;
            return;
         }

         if(this.selectedIndex != 0) {
            // A wrap to the last level jumps to the last page: 60 / 28 * 28 = 56 gives 56 to 60.
            // When the count divides evenly the start would equal the count, so the check moves it
            // back a page.
            if(this.selectedIndex == this.maxItems5x5 - 1) {
               this.firstVisible = this.maxItems5x5 / this.gridItemsPerPage * this.gridItemsPerPage;
               if(this.firstVisible >= this.maxItems5x5) {
                  this.firstVisible -= this.gridItemsPerPage;
               }

               this.lastVisible = this.maxItems5x5;
            }

            return;
         }
      } else if(this.gridItemsPerPage != this.maxItems) {
         // Same rules bounded by maxItems; a wrap to 89 gives the page 84 to 90.
         if(this.selectedIndex == this.lastVisible) {
            this.lastVisible = this.selectedIndex + this.gridItemsPerPage;
            this.firstVisible = this.lastVisible - this.gridItemsPerPage;
            if(this.lastVisible > this.maxItems - 1) {
               this.lastVisible = this.maxItems;
            }

            return;
         }

         if(this.selectedIndex == this.firstVisible - 1) {
            this.firstVisible -= this.gridItemsPerPage;
            this.lastVisible = this.firstVisible + this.gridItemsPerPage;
            return;
         }

         if(this.selectedIndex != 0) {
            if(this.selectedIndex == this.maxItems - 1) {
               this.firstVisible = this.maxItems / this.gridItemsPerPage * this.gridItemsPerPage;
               if(this.firstVisible >= this.maxItems) {
                  this.firstVisible -= this.gridItemsPerPage;
               }

               this.lastVisible = this.maxItems;
            }

            return;
         }
      }

      // Level 0, or a single-page grid outside mode 100, resets to the first page.
      this.firstVisible = 0;
      this.lastVisible = this.gridItemsPerPage;
   }
}
