/*
 * Runs a path-connecting puzzle on a square grid of 5, 6 or 7 cells a side, where each pair of
 * same-coloured dots must be joined and every cell covered. startLevel picks the level's dot pairs
 * and allocates arrays, and the next paint builds the Cell and Path objects before drawing grid
 * lines, path fills and connectors, dots and labels. Key presses move a cursor whose pixel
 * position paint feeds to extendPath, while pointer presses and drags call beginPath and
 * extendPath directly. Both routes edit Path.cellIndices and cell states and recompute the fill
 * percentage. A background thread repaints about every 100 ms, turns a win into the level-complete
 * screen and then loads the next level, sharing the canvas lock with startLevel and paint.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ------------------------------------------------------------------
// Game canvas
// ------------------------------------------------------------------

public final class FlowGameCanvas extends Canvas implements Runnable {
    // endpoint cell pairs per level, used in game modes 100 and 1000
    private byte[][] pairs5x5 = {
        new byte[]{12, 15, 4, 17, 2, 10, 24, 9},
        new byte[]{0, 8, 5, 21, 24, 2, 20, 17},
        new byte[]{0, 2, 11, 18, 4, 22, 20, 17, 15, 3},
        new byte[]{11, 8, 24, 5, 16, 12, 10, 13},
        new byte[]{5, 21, 0, 6, 16, 8, 22, 9, 4, 11},
        new byte[]{5, 2, 4, 10, 6, 12, 9, 15},
        new byte[]{7, 18, 21, 0, 16, 24, 13, 4},
        new byte[]{3, 6, 24, 15, 10, 7, 4, 16},
        new byte[]{3, 21, 1, 13, 0, 12, 20, 10, 18, 16},
        new byte[]{10, 20, 22, 11, 17, 6, 18, 5, 4, 23},
        new byte[]{16, 14, 0, 19, 4, 12, 7, 9},
        new byte[]{22, 5, 8, 6, 20, 18, 21, 17},
        new byte[]{21, 14, 20, 18, 13, 4, 9, 6},
        new byte[]{17, 3, 4, 18, 16, 6, 19, 2},
        new byte[]{4, 0, 11, 8, 12, 9},
        new byte[]{1, 10, 16, 18, 8, 11, 15, 6},
        new byte[]{17, 5, 10, 21, 16, 18, 8, 6},
        new byte[]{18, 6, 13, 1, 9, 0, 4, 8},
        new byte[]{0, 3, 18, 11, 22, 7, 4, 8, 12, 23},
        new byte[]{15, 14, 1, 9, 16, 18, 4, 6},
        new byte[]{24, 18, 15, 19, 8, 6, 9, 16},
        new byte[]{7, 11, 24, 18, 8, 10, 4, 15, 20, 23},
        new byte[]{8, 16, 1, 12, 6, 0, 11, 3},
        new byte[]{18, 3, 1, 21, 20, 0, 2, 4},
        new byte[]{18, 24, 7, 17, 12, 4, 19, 9, 6, 16},
        new byte[]{8, 20, 7, 21, 12, 1, 10, 0},
        new byte[]{5, 9, 8, 16, 12, 6, 14, 11},
        new byte[]{12, 23, 15, 22, 18, 16, 13, 6},
        new byte[]{22, 6, 20, 23, 24, 4, 7, 17},
        new byte[]{6, 3, 4, 10, 12, 5},
        new byte[]{24, 22, 16, 6, 3, 13, 4, 21},
        new byte[]{7, 1, 10, 8, 12, 0, 23, 20, 3, 24},
        new byte[]{6, 9, 19, 13, 4, 20, 24, 11, 16, 22},
        new byte[]{9, 1, 10, 19, 8, 12, 0, 14},
        new byte[]{21, 19, 13, 4, 0, 8, 18, 20, 3, 6},
        new byte[]{8, 16, 2, 13, 19, 12, 1, 24},
        new byte[]{8, 14, 23, 4, 17, 7, 12, 24},
        new byte[]{24, 6, 23, 7, 8, 4, 12, 9},
        new byte[]{0, 20, 7, 23, 24, 4, 13, 22},
        new byte[]{12, 18, 1, 17, 4, 2, 0, 23, 24, 7},
        new byte[]{0, 24, 12, 16, 23, 5, 11, 18},
        new byte[]{4, 0, 5, 7, 9, 20, 16, 24, 17, 14},
        new byte[]{22, 0, 24, 12, 8, 23, 17, 1},
        new byte[]{14, 15, 4, 18, 16, 5, 17, 3, 6, 0},
        new byte[]{6, 12, 16, 23, 13, 21, 24, 18, 14, 3},
        new byte[]{23, 16, 12, 15, 24, 10},
        new byte[]{1, 24, 18, 11, 0, 12, 23, 20},
        new byte[]{14, 17, 1, 19, 6, 16, 18, 8},
        new byte[]{7, 15, 20, 1, 8, 16, 0, 6},
        new byte[]{8, 6, 17, 7, 20, 2, 3, 24},
        new byte[]{16, 0, 2, 17, 20, 9, 4, 18, 1, 11},
        new byte[]{5, 8, 0, 18, 9, 12},
        new byte[]{18, 0, 1, 20, 7, 13, 6, 12},
        new byte[]{21, 5, 10, 20, 13, 11, 22, 24, 0, 4},
        new byte[]{0, 15, 24, 8, 19, 22, 1, 20},
        new byte[]{3, 6, 20, 10, 7, 17, 5, 2, 4, 24},
        new byte[]{7, 20, 4, 23, 0, 22, 21, 12},
        new byte[]{12, 14, 16, 19, 0, 24, 7, 13},
        new byte[]{23, 3, 12, 15, 24, 4, 7, 10, 6, 16},
        new byte[]{0, 14, 9, 12, 1, 8}
    };
    // endpoint cell pairs per level, used in game modes 101 and 10100
    private byte[][] pairs6x6 = {
        new byte[]{21, 30, 15, 25, 22, 26, 7, 16},
        new byte[]{34, 6, 15, 23, 7, 12, 25, 10, 35, 28},
        new byte[]{6, 31, 14, 12, 16, 21, 32, 29, 0, 5, 20, 30},
        new byte[]{10, 28, 7, 25, 9, 19, 1, 34, 0, 13},
        new byte[]{29, 13, 5, 28, 24, 21, 35, 30},
        new byte[]{11, 14, 21, 9, 27, 17, 5, 18, 26, 24, 30, 29},
        new byte[]{33, 10, 9, 17, 21, 28, 2, 19, 30, 15, 25, 1},
        new byte[]{21, 33, 35, 25, 18, 15, 34, 7},
        new byte[]{8, 6, 28, 26, 25, 20, 24, 9, 21, 10, 30, 0},
        new byte[]{29, 16, 21, 30, 7, 10, 20, 28},
        new byte[]{6, 21, 23, 25, 30, 22, 0, 16, 2, 17},
        new byte[]{33, 9, 18, 13, 6, 15, 30, 22, 24, 21, 0, 11},
        new byte[]{19, 24, 25, 14, 34, 10, 18, 35},
        new byte[]{33, 18, 7, 27, 9, 28, 34, 10, 26, 5},
        new byte[]{9, 35, 29, 0, 13, 33, 7, 30, 22, 10, 8, 26},
        new byte[]{32, 24, 21, 26, 19, 28, 20, 15, 30, 25},
        new byte[]{8, 23, 2, 12, 25, 21, 27, 10, 17, 14},
        new byte[]{6, 14, 26, 11, 15, 5, 16, 25, 3, 0, 35, 13},
        new byte[]{0, 13, 26, 30, 16, 27, 14, 33, 18, 6, 10, 24},
        new byte[]{21, 25, 0, 18, 11, 7, 24, 15, 26, 22, 10, 13},
        new byte[]{0, 32, 30, 6, 24, 21, 15, 12},
        new byte[]{21, 9, 5, 30, 22, 18, 12, 3, 4, 14},
        new byte[]{34, 20, 9, 28, 7, 15, 3, 17, 23, 35},
        new byte[]{7, 19, 16, 27, 33, 3, 25, 10, 32, 14},
        new byte[]{21, 9, 19, 1, 33, 30, 3, 27, 2, 0, 5, 34},
        new byte[]{7, 20, 19, 0, 25, 10, 14, 6},
        new byte[]{5, 3, 17, 26, 28, 14, 23, 30, 7, 27},
        new byte[]{25, 27, 11, 12, 28, 35, 13, 15, 16, 7, 34, 17},
        new byte[]{0, 23, 10, 29, 14, 25, 35, 13, 27, 12},
        new byte[]{31, 1, 35, 20, 7, 29, 32, 15, 9, 28},
        new byte[]{25, 22, 7, 19, 11, 23, 17, 20, 10, 14},
        new byte[]{1, 21, 30, 27, 17, 2, 31, 28, 0, 20, 35, 8},
        new byte[]{25, 2, 0, 30, 27, 23, 1, 10, 28, 31},
        new byte[]{5, 22, 4, 33, 25, 34, 35, 14},
        new byte[]{35, 14, 34, 10, 17, 31, 20, 28},
        new byte[]{15, 27, 0, 28, 31, 19, 23, 30, 1, 17},
        new byte[]{5, 25, 19, 7, 29, 1, 9, 20, 2, 21},
        new byte[]{11, 32, 14, 35, 28, 15, 29, 25},
        new byte[]{20, 33, 34, 26, 35, 7, 5, 32},
        new byte[]{5, 29, 22, 4, 21, 0, 20, 33, 13, 35},
        new byte[]{12, 4, 35, 27, 32, 7, 33, 22, 5, 25},
        new byte[]{6, 5, 14, 19, 28, 31, 32, 29, 25, 16},
        new byte[]{14, 24, 23, 28, 35, 15, 17, 6, 12, 22, 25, 18},
        new byte[]{21, 32, 28, 31, 27, 0, 25, 15},
        new byte[]{24, 22, 11, 18, 30, 17, 28, 21, 5, 12},
        new byte[]{21, 9, 10, 15, 19, 7, 22, 30, 18, 31},
        new byte[]{0, 18, 14, 21, 12, 15, 10, 13},
        new byte[]{33, 4, 21, 6, 13, 25, 7, 15, 27, 10, 0, 9},
        new byte[]{9, 14, 1, 13, 19, 10, 0, 5, 25, 22, 2, 4},
        new byte[]{10, 5, 1, 4, 17, 0, 22, 7, 28, 13, 9, 16},
        new byte[]{0, 19, 25, 5, 9, 17, 28, 21, 24, 15, 6, 18},
        new byte[]{32, 29, 21, 7, 5, 8, 25, 11, 9, 31},
        new byte[]{34, 1, 0, 28, 24, 26, 20, 12, 30, 13},
        new byte[]{21, 9, 25, 7, 4, 17, 26, 8, 5, 27},
        new byte[]{18, 7, 28, 9, 15, 27, 25, 8, 24, 12},
        new byte[]{34, 3, 25, 28, 13, 2, 10, 7, 21, 35},
        new byte[]{15, 33, 6, 29, 35, 12, 21, 25},
        new byte[]{35, 23, 26, 34, 8, 33, 20, 30, 10, 14},
        new byte[]{20, 17, 21, 13, 30, 22, 28, 26, 11, 0},
        new byte[]{15, 0, 10, 23, 28, 13, 26, 6, 2, 17, 29, 24},
        new byte[]{7, 30, 25, 28, 0, 15, 1, 31},
        new byte[]{7, 20, 2, 15, 8, 28, 3, 11, 17, 24},
        new byte[]{25, 30, 2, 12, 7, 28, 10, 24, 8, 17},
        new byte[]{14, 31, 4, 28, 5, 21, 20, 32, 8, 25},
        new byte[]{9, 26, 10, 28, 17, 20, 15, 25, 0, 11},
        new byte[]{12, 35, 25, 29, 1, 5, 19, 23, 0, 17, 8, 11},
        new byte[]{9, 28, 6, 23, 15, 18, 8, 25, 7, 12, 29, 33},
        new byte[]{22, 25, 0, 34, 12, 16, 15, 28},
        new byte[]{27, 32, 10, 28, 7, 26, 15, 33},
        new byte[]{16, 28, 3, 30, 15, 19, 10, 24, 21, 25, 2, 6},
        new byte[]{5, 30, 26, 28, 7, 32, 11, 33, 13, 15},
        new byte[]{1, 29, 2, 23, 5, 17, 14, 26, 15, 25, 21, 28},
        new byte[]{15, 18, 21, 30, 6, 27, 26, 31, 0, 33},
        new byte[]{19, 30, 7, 29, 9, 28, 13, 25, 6, 23},
        new byte[]{12, 26, 0, 27, 13, 20, 6, 21, 5, 24},
        new byte[]{7, 23, 20, 30, 5, 17, 9, 21, 3, 16, 22, 26},
        new byte[]{1, 22, 5, 14, 0, 16, 25, 28, 15, 11},
        new byte[]{27, 32, 6, 13, 15, 28, 0, 33, 12, 30, 16, 31},
        new byte[]{0, 33, 25, 21, 16, 20, 22, 27},
        new byte[]{16, 28, 9, 34, 15, 24, 1, 26, 5, 7, 13, 20},
        new byte[]{4, 29, 10, 35, 8, 31, 30, 32, 21, 33},
        new byte[]{8, 10, 7, 17, 23, 24, 25, 28, 11, 22},
        new byte[]{3, 15, 0, 7, 5, 31, 12, 21, 1, 13, 4, 30},
        new byte[]{6, 9, 20, 25, 0, 8, 19, 28, 2, 27, 5, 35},
        new byte[]{11, 29, 5, 35, 14, 16, 17, 20},
        new byte[]{0, 25, 16, 34, 11, 33, 6, 32, 10, 28},
        new byte[]{7, 27, 1, 20, 9, 35, 2, 10},
        new byte[]{0, 24, 1, 30, 2, 14, 4, 20, 5, 32, 10, 26},
        new byte[]{7, 15, 1, 21, 2, 31, 8, 30},
        new byte[]{2, 5, 15, 17, 1, 30, 21, 28, 11, 31, 14, 22}
    };
    // endpoint cell pairs per level, used in game modes 102 and 102000
    private byte[][] pairs7x7 = {
        new byte[]{22, 40, 15, 47, 0, 45, 6, 8, 1, 12, 29, 46},
        new byte[]{33, 47, 19, 38, 8, 37, 12, 16, 20, 36, 34, 48, 27, 35},
        new byte[]{5, 16, 8, 21, 6, 12, 30, 11, 28, 41, 19, 34, 26, 29},
        new byte[]{1, 7, 2, 22, 9, 24, 12, 36, 8, 11},
        new byte[]{6, 27, 9, 11, 28, 41, 5, 34, 8, 12, 18, 24},
        new byte[]{9, 37, 10, 12, 16, 26, 24, 32, 2, 45, 23, 33, 1, 44},
        new byte[]{40, 44, 34, 48, 26, 31, 3, 42, 27, 43, 12, 33},
        new byte[]{0, 28, 5, 27, 2, 4, 7, 30, 29, 40, 12, 25, 9, 18},
        new byte[]{10, 29, 15, 24, 0, 2, 18, 22, 3, 9},
        new byte[]{30, 39, 32, 36, 7, 42, 16, 25, 35, 40},
        new byte[]{6, 14, 39, 48, 13, 29, 24, 34, 42, 45, 12, 41},
        new byte[]{17, 33, 28, 48, 18, 27, 7, 20, 23, 34, 0, 13, 14, 16, 21, 36},
        new byte[]{13, 24, 33, 47, 0, 32, 25, 48, 4, 38, 6, 31},
        new byte[]{5, 7, 18, 20, 9, 33, 22, 40, 6, 27, 8, 34},
        new byte[]{16, 48, 40, 44, 14, 17, 27, 31, 12, 15, 21, 42, 22, 43},
        new byte[]{12, 33, 2, 42, 1, 29, 35, 40, 16, 38},
        new byte[]{13, 36, 31, 34, 4, 47, 23, 37, 24, 27, 6, 8, 38, 48},
        new byte[]{12, 15, 6, 47, 24, 30, 32, 40, 13, 39, 25, 48},
        new byte[]{15, 24, 3, 48, 12, 33, 11, 16, 4, 22},
        new byte[]{29, 42, 5, 43, 2, 25, 7, 17, 12, 24, 28, 40, 0, 10},
        new byte[]{8, 44, 18, 46, 37, 47, 31, 45, 24, 40, 1, 42},
        new byte[]{34, 42, 11, 23, 9, 14, 37, 40, 0, 10, 33, 36, 12, 35},
        new byte[]{22, 48, 1, 25, 12, 32, 2, 17, 15, 30, 0, 43},
        new byte[]{8, 22, 23, 29, 16, 31, 33, 45, 10, 20, 11, 42, 12, 48, 9, 36},
        new byte[]{23, 40, 24, 33, 34, 36, 42, 44, 37, 41},
        new byte[]{22, 39, 7, 17, 36, 38, 25, 35, 12, 40, 9, 24, 8, 28},
        new byte[]{22, 26, 15, 25, 36, 41, 23, 40, 6, 33, 29, 44, 8, 18},
        new byte[]{38, 48, 16, 18, 31, 35, 36, 39, 15, 33, 22, 32},
        new byte[]{14, 30, 22, 24, 7, 15, 29, 33, 8, 12},
        new byte[]{4, 17, 0, 11, 7, 24, 14, 22, 12, 37, 21, 42},
        new byte[]{32, 8, 25, 13, 19, 36, 20, 23, 6, 24},
        new byte[]{30, 17, 2, 41, 10, 26, 24, 16, 33, 9, 3, 34},
        new byte[]{8, 40, 10, 19, 1, 18, 6, 2, 9, 33},
        new byte[]{13, 45, 8, 10, 15, 12, 11, 32, 6, 36, 35, 22},
        new byte[]{40, 46, 1, 28, 42, 18, 47, 8, 45, 35},
        new byte[]{11, 6, 27, 3, 9, 32, 12, 4, 10, 8},
        new byte[]{20, 30, 38, 18, 29, 37, 22, 40, 48, 11, 39, 33, 17, 8},
        new byte[]{40, 26, 19, 46, 24, 32, 47, 3, 22, 37, 12, 15, 2, 45},
        new byte[]{29, 2, 8, 16, 41, 1, 36, 32, 38, 5, 25, 3, 26, 12},
        new byte[]{36, 9, 43, 12, 19, 31, 17, 14, 47, 45, 6, 18, 48, 40, 8, 42},
        new byte[]{22, 19, 27, 28, 37, 48, 40, 32, 42, 47, 18, 35},
        new byte[]{6, 11, 30, 13, 47, 20, 40, 35, 33, 21, 22, 18, 8, 16},
        new byte[]{30, 24, 37, 16, 15, 48, 41, 5, 40, 7, 8, 38},
        new byte[]{15, 40, 12, 33, 25, 8, 30, 32, 18, 27, 17, 34},
        new byte[]{9, 26, 2, 6, 47, 36, 19, 8, 46, 32, 1, 25, 33, 48},
        new byte[]{30, 32, 18, 48, 0, 3, 41, 12, 9, 46, 27, 15},
        new byte[]{42, 37, 30, 43, 23, 40, 21, 0, 6, 46, 5, 33, 28, 1, 12, 10},
        new byte[]{36, 48, 16, 2, 11, 9, 1, 15, 0, 23, 24, 40, 25, 6},
        new byte[]{0, 14, 29, 31, 16, 12, 48, 32, 42, 46, 47, 23, 17, 19, 24, 15},
        new byte[]{6, 39, 12, 40, 23, 38, 13, 8, 9, 31, 42, 10},
        new byte[]{33, 16, 40, 18, 7, 12, 13, 0, 44, 35},
        new byte[]{24, 46, 47, 20, 6, 45, 8, 30, 36, 25, 23, 13},
        new byte[]{12, 7, 23, 25, 30, 35, 0, 26, 28, 19, 40, 22},
        new byte[]{8, 25, 36, 31, 13, 10, 40, 45, 6, 38, 32, 9, 47, 20},
        new byte[]{31, 23, 16, 24, 29, 47, 32, 22, 48, 36, 18, 26, 13, 21},
        new byte[]{24, 41, 6, 11, 35, 9, 10, 7, 34, 32, 42, 13, 25, 20, 48, 30},
        new byte[]{8, 19, 43, 22, 20, 7, 39, 26, 29, 27, 42, 36, 32, 18},
        new byte[]{27, 35, 19, 39, 42, 17, 34, 24, 38, 18, 12, 8},
        new byte[]{48, 11, 6, 26, 24, 40, 5, 19, 37, 10, 41, 30},
        new byte[]{7, 36, 26, 45, 5, 16, 27, 46, 0, 12},
        new byte[]{15, 23, 18, 16, 22, 42, 2, 40, 3, 27},
        new byte[]{10, 6, 36, 0, 7, 9, 32, 11, 14, 16, 23, 21},
        new byte[]{38, 42, 16, 19, 43, 45, 12, 10, 47, 9, 48, 46},
        new byte[]{40, 16, 4, 33, 12, 26, 3, 43, 5, 27, 34, 24},
        new byte[]{30, 42, 48, 39, 25, 28, 18, 47, 35, 29, 26, 8},
        new byte[]{41, 32, 6, 34, 5, 31, 39, 10, 48, 30},
        new byte[]{13, 7, 26, 24, 47, 17, 12, 44, 14, 43, 32, 18, 48, 39},
        new byte[]{8, 11, 18, 40, 6, 1, 2, 23, 30, 33},
        new byte[]{37, 23, 15, 47, 22, 42, 14, 48, 30, 16},
        new byte[]{25, 37, 6, 7, 42, 40, 32, 22, 8, 39},
        new byte[]{6, 15, 8, 4, 13, 25, 0, 36},
        new byte[]{0, 36, 2, 18, 35, 24, 30, 15, 16, 33, 9, 1, 45, 48},
        new byte[]{24, 36, 6, 4, 27, 11, 22, 40, 34, 10, 9, 15, 37, 25},
        new byte[]{38, 21, 8, 25, 12, 30, 31, 10, 39, 6, 48, 35},
        new byte[]{0, 36, 39, 12, 25, 15, 47, 17, 28, 46, 48, 26},
        new byte[]{45, 26, 12, 10, 25, 8, 7, 24, 33, 38, 36, 9},
        new byte[]{0, 29, 2, 18, 30, 1, 21, 38, 42, 48, 33, 31},
        new byte[]{15, 36, 16, 43, 26, 38, 2, 23, 19, 32, 3, 6},
        new byte[]{8, 11, 18, 26, 6, 39, 25, 40, 42, 37},
        new byte[]{23, 12, 18, 3, 30, 32, 8, 16, 25, 5},
        new byte[]{42, 18, 6, 39, 1, 28, 0, 8, 22, 37, 25, 40, 20, 11, 29, 35},
        new byte[]{36, 25, 12, 15, 19, 45, 22, 46, 32, 24},
        new byte[]{36, 33, 26, 6, 13, 35, 24, 22, 8, 12, 19, 15},
        new byte[]{36, 40, 24, 38, 39, 27, 12, 15, 29, 18},
        new byte[]{9, 29, 10, 36, 18, 24, 25, 1, 22, 0},
        new byte[]{36, 32, 16, 18, 9, 19, 12, 33, 37, 40, 27, 4},
        new byte[]{19, 39, 6, 4, 41, 18, 37, 23, 3, 32, 48, 42, 38, 8},
        new byte[]{35, 1, 32, 22, 2, 6, 0, 31, 42, 9},
        new byte[]{20, 1, 36, 26, 3, 18, 19, 16, 13, 4, 40, 37},
        new byte[]{12, 43, 29, 44, 24, 16, 20, 48, 39, 8, 15, 13}
    };
    /**
     * 1-based; startLevel reads the pairs tables at level - 1, and run raises it after a completed
     * level, up to 60 in the modes using pairs5x5 and 90 in the others.
     */
    private int level = 1;
    /**
     * Flat list of endpoint cell indices for the current level: entries 2k and 2k + 1 are the two
     * dots of path k, so a row of 8 entries gives 4 paths. Indices are row-major, row * gridSize +
     * col.
     */
    private byte[] currentPairs;
    /**
     * Loaded in showNotify and dropped in hideNotify; paint draws it centred on the screen while
     * showingComplete is set.
     */
    private Image levelCompleteImage;
    private Image selectButtonImage;
    /**
     * Side of one square cell in pixels: the screen width divided by gridSize, with the remainder
     * dropped. For example, 240 / 7 gives 34, which leaves 2 pixels at the right.
     */
    private int cellSize;
    /**
     * Half of cellSize; paint uses it as the connector thickness and corner arc, and a quarter
     * cell as the connector's inset from a cell corner.
     */
    private int halfCell;
    /**
     * Dot diameter, 85 percent of cellSize rounded down: 34 * 85 / 100 = 28.
     */
    private int dotSize;
    private int gridSize;
    /**
     * Index into paths of the colour being drawn, or -1 when there is none. beginPath copies it
     * from the touched cell's pathIndex, so touching an empty cell sets it to -1 and extendPath
     * then changes nothing.
     */
    private int activePath;
    /**
     * Row-major grid cells, created by paint on the first frame after startLevel; state is 0
     * empty, 1 covered by a path, 2 endpoint dot.
     */
    private Cell[] cells;
    /**
     * One Path per dot pair, in currentPairs order; slots stay null until the first paint after
     * startLevel fills them.
     */
    private Path[] paths;
    /**
     * One row per path number, passed to each Path when paint creates it.
     */
    private int[][] fillColors;
    private int[][] strokeColors;
    /**
     * The size given to startLevel, kept so run can load the next level on the same grid.
     */
    private int baseSize;
    // FlowTrix host
    private FlowTrix host;
    private int width;
    private int height;
    /**
     * The Graphics most recently passed to paint. extendPath also draws through it, so extendPath
     * needs at least one paint to have run first.
     */
    private Graphics graphics;
    /**
     * Raised by run one second after a win. While it is set, paint shows the completion image and
     * records progress, and presses no longer start paths.
     */
    private boolean showingComplete;
    /**
     * Loop passes of run spent on the completion image; once it exceeds 20 the next level loads
     * and it returns to 0.
     */
    private int completeTicks;
    // UI layout
    private int labelHeight;
    private int levelLabelOffset;
    private int textY;
    private int movesX;
    private int fillOffsetX;
    // select button offsets
    private int selectButtonOffsetX;
    private int selectButtonOffsetY;
    // back button offsets
    private int backOffsetX;
    private int backOffsetY;
    // touch detection
    private int backZoneWidth;
    private int spareOffset;
    /**
     * Board presses and drags count only when boardTop < y < height - bottomZoneY.
     */
    private int bottomZoneY;
    /**
     * Screen y of the board's top edge; pointer y minus boardTop gives the board-relative y that
     * beginPath and extendPath expect.
     */
    private int boardTop;
    /**
     * Set by paint from gridSize (2 for 5 and 6, 4 for 7) and subtracted from the grid line
     * lengths at the right and bottom.
     */
    private int strokeInset;
    // selector rectangle sizes
    private int selectorOuter5x5;
    /**
     * Side lengths of the outer and inner selector rectangles for each grid size, fixed in pixels
     * rather than derived from cellSize.
     */
    private int selectorInner5x5;
    private int selectorOuter6x6;
    private int selectorInner6x6;
    private int selectorOuter7x7;
    private int selectorInner7x7;
    private int backZoneHeight;
    private int fontHeight;
    /**
     * Screen y of the outer selector rectangle for row 0; it equals boardTop.
     */
    private int boardOffsetY;
    /**
     * selectorOffsetY is boardOffsetY + 1, so the inner selector rectangle starts one pixel right
     * of and one pixel below the outer one.
     */
    private int selectorOffsetX;
    private int selectorOffsetY;
    private int spareCounter;
    /**
     * Board-relative pixel position handed to beginPath and extendPath; drawSelector and
     * pointerDragged set it.
     */
    private int cursorPixelX;
    private int cursorPixelY;
    private int levelArg;
    /**
     * Raised by startLevel; the next paint creates every Cell and Path from scratch and then
     * clears it.
     */
    private boolean needsFullRedraw;
    /**
     * Together with selectorToggled, alternates the selector between red and white on successive
     * draws.
     */
    private boolean selectorBright;
    private boolean selectorToggled;
    /**
     * Set in showNotify and cleared in hideNotify; run blocks in wait() while it is false.
     */
    private boolean visible;
    private Thread gameThread;
    /**
     * Raised by extendPath when every cell is filled and every path joins its dots; run turns it
     * into showingComplete after a one-second wait.
     */
    private boolean pendingWin;
    /**
     * True from beginPath until the active path reaches its second dot; extendPath adds cells only
     * while it is set.
     */
    private boolean dragging;
    /**
     * Set by beginPath so that the first extendPath after it accepts the touched cell without
     * requiring it to neighbour the path's tail; extendPath clears it once it completes a step.
     */
    private boolean pathDirty;
    /**
     * Counts the beginPath calls that switch to a pathIndex other than the active one.
     */
    private int moves;
    /**
     * Grid width, used as the modulus when the cursor wraps. It is zero until startLevel runs, and
     * the direction keys need it to be nonzero.
     */
    private int levelSize;
    // D-pad state
    private boolean downHeld;
    private boolean upHeld;
    private boolean rightHeld;
    private boolean leftHeld;
    /**
     * Raised by startLevel and by the select keys. Pointer events and keyRepeated clear it, which
     * stops paint from extending the path to the cursor.
     */
    private boolean cursorVisible;
    private int pointerX;
    private int pointerY;
    private boolean pointerDown;
    /**
     * Cell handled by the last extendPath step. Another event on the same cell is skipped until a
     * cut resets this to -1.
     */
    private int lastCellIndex;
    private int dragX;
    private int dragY;
    /**
     * Cell that adjacency is measured from: a new event must land on it or on one of its four
     * index neighbours. Set by beginPath and after each extendPath step.
     */
    private int lastCell;
    private int touchX;
    private int touchY;
    /**
     * Raised when beginPath switches paths onto a non-empty cell, and cleared when a path reaches
     * its dot or a level starts; it turns the selector magenta.
     */
    private boolean overlapping;
    private int touchPixelX;
    private int touchPixelY;
    /**
     * Whole percent of cells covered by paths, truncated.
     */
    private int fillPercent;
    /**
     * Number of paths whose first and last cells are its two dots, recounted on each extendPath
     * step.
     */
    private int completedPaths;
    // cursor position in grid coordinates
    int cursorCol;
    int cursorRow;

    public FlowGameCanvas(FlowTrix flowTrix) {
        // Sixteen rows in each table, indexed by path number, so a level may use at most 16 pairs
        // of dots; paint uses components 0 to 2 of a path's colours as RGB.
        this.fillColors = new int[][]{{255, 0, 255, 1}, {0, 0, 254, 1}, {18, 255, 0, 1}, {255, 252, 0, 1}, {255, 0, 0, 1}, {52, 0, 101, 1}, {51, 51, 0, 1}, {0, 51, 0, 1}, {0, 51, 51, 1}, {99, 63, 0, 1}, {0, 92, 83, 1}, {32, 32, 32, 1}, {51, 0, 0, 1}, {0, 51, 0, 1}, {51, 0, 51, 1}, {0, 0, 51, 1}};
        this.strokeColors = new int[][]{{83, 53, 83, 1}, {52, 54, 112, 1}, {40, 105, 40, 1}, {107, 109, 52, 1}, {74, 0, 0, 1}, {132, 0, 255, 1}, {255, 255, 0, 1}, {0, 255, 0, 1}, {0, 255, 255, 1}, {255, 162, 0, 1}, {0, 170, 153, 1}, {255, 255, 255, 1}, {128, 0, 0, 1}, {0, 128, 0, 1}, {128, 0, 128, 1}, {0, 0, 128, 1}};
        this.completeTicks = 0;
        // Layout constants in pixels, fixed rather than scaled to the screen. boardTop and
        // boardOffsetY must agree, since cells are placed from boardTop and the selector from
        // boardOffsetY.
        this.labelHeight = 18;
        this.levelLabelOffset = 20;
        this.textY = 70;
        this.movesX = 17;
        this.fillOffsetX = 88;
        this.selectButtonOffsetX = 88;
        this.selectButtonOffsetY = 25;
        this.backOffsetX = 65;
        this.backOffsetY = 22;
        this.backZoneWidth = 90;
        this.spareOffset = 0;
        this.bottomZoneY = 140;
        this.boardTop = 150;
        this.strokeInset = 0;
        this.selectorOuter5x5 = 72;
        this.selectorInner5x5 = 70;
        this.selectorOuter6x6 = 60;
        this.selectorInner6x6 = 68;
        this.selectorOuter7x7 = 52;
        this.selectorInner7x7 = 50;
        this.backZoneHeight = 20;
        this.fontHeight = 18;
        this.boardOffsetY = 150;
        this.selectorOffsetX = 1;
        this.selectorOffsetY = 151;
        this.spareCounter = 0;
        this.levelArg = 0;
        this.needsFullRedraw = true;
        this.selectorBright = true;
        this.visible = false;
        this.pendingWin = false;
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.levelSize = 0;
        this.downHeld = false;
        this.upHeld = false;
        this.rightHeld = false;
        this.leftHeld = false;
        this.cursorVisible = false;
        this.pointerDown = false;
        this.overlapping = false;
        // Screen size comes from the host; startLevel later divides the width among the cells, so
        // the board is as wide as the screen.
        this.host = flowTrix;
        this.width = flowTrix.screenWidth;
        this.height = flowTrix.screenHeight;
        // The host learns of this canvas before the thread starts; run itself waits until
        // showNotify makes the canvas visible.
        flowTrix.setGameCanvas(this);
        // run keeps looping only while gameThread is the thread running it.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Touch play needs both pointer presses and drags. Without them the canvas runs in keypad
     * mode, where paint extends the path toward the cursor on each frame and draws the selector.
     */
    private boolean hasPointerSupport() {
        return hasPointerEvents() && hasPointerMotionEvents();
    }

    protected final void showNotify() {
        try {
            // Images are loaded on every show and released on every hide; a load failure is
            // swallowed and leaves the field null.
            this.levelCompleteImage = Image.createImage("/levelcomp.png");
            this.selectButtonImage = Image.createImage("/selectbtn.png");
        } catch (Exception ignored) {
        }

        // visible is set before the lock is taken. run checks it under the same lock before
        // waiting, so this notify cannot arrive before run's wait begins.
        this.visible = true;
        synchronized (this) {
            this.notify();
        }
    }

    public final void hideNotify() {
        this.levelCompleteImage = null;
        this.selectButtonImage = null;
        // run shows one of these two commands on each visible pass, so both are withdrawn here;
        // clearing visible makes run's next pass block.
        this.host.hideCommand(4);
        this.host.hideCommand(3);
        this.visible = false;
    }

    /**
     * size is the grid width in cells, and levelNumber is 1-based. gameMode must be 100, 1000,
     * 101, 10100, 102 or 102000, or currentPairs is not chosen for this level. Cells and paths are
     * only allocated here; the next paint fills them because needsFullRedraw is raised. Both hold
     * the canvas's lock, so the next level run() loads never lands in the middle of a paint.
     */
    public final synchronized void startLevel(int size, int levelNumber) {
        this.levelArg = levelNumber;
        this.moves = 0;
        this.host.inGame = true;
        this.overlapping = false;
        this.levelSize = size;
        this.needsFullRedraw = true;
        this.baseSize = size;
        this.gridSize = size;
        this.cursorVisible = true;
        this.level = levelNumber;
        if (this.host.gameMode != 100 && this.host.gameMode != 1000) {
            if (this.host.gameMode == 101 || this.host.gameMode == 10100) {
                this.currentPairs = this.pairs6x6[this.level - 1];
            } else if (this.host.gameMode == 102 || this.host.gameMode == 102000) {
                this.currentPairs = this.pairs7x7[this.level - 1];
            }
        } else {
            this.currentPairs = this.pairs5x5[this.level - 1];
        }

        // One slot per dot pair: a row of 10 entries gives 5 paths.
        this.paths = new Path[this.currentPairs.length / 2];
        // The board spans the full width. For example, 240 / 6 gives cellSize 40, halfCell 20 and
        // dotSize 34.
        this.cellSize = this.width / this.gridSize;
        this.halfCell = this.cellSize / 2;
        this.dotSize = this.cellSize * 85 / 100;
        this.cells = new Cell[this.gridSize * this.gridSize];
        this.fillPercent = 0;
        // In keypad mode the cursor starts at the top-left cell; with a pointer, the position is
        // left as it was.
        if (!this.hasPointerSupport()) {
            this.cursorPixelX = 0;
            this.cursorPixelY = 0;
            this.cursorCol = 0;
            this.cursorRow = 0;
        }

        // Clears the per-level drawing state so that no stroke from the old level carries into the
        // new one.
        this.activePath = -1;
        this.lastCellIndex = -1;
        this.pathDirty = false;
        this.pendingWin = false;
    }

    public final synchronized void paint(Graphics g) {
        // Saved so that extendPath can draw outside paint.
        this.graphics = g;
        g.setColor(255, 255, 255);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        // Keypad drawing works by extending toward the cursor on every frame. drawSelector updates
        // cursorPixelX and cursorPixelY later in this same paint, so this call uses the previous
        // frame's position.
        if (!this.hasPointerSupport() && !this.showingComplete && this.cursorVisible) {
            this.extendPath(this.cursorPixelX, this.cursorPixelY);
        }

        int cellIndex = 0;
        g.setColor(0, 0, 0);
        // Chooses how far the grid lines stop short of the right and bottom edges.
        if (this.gridSize == 5) {
            this.strokeInset = 2;
        } else if (this.gridSize == 6) {
            this.strokeInset = 2;
        } else if (this.gridSize == 7) {
            this.strokeInset = 4;
        }

        // Each pass draws one vertical line at x = row * cellSize and one horizontal line the same
        // distance below boardTop, for offsets from 0 up to (gridSize - 1) * cellSize; the closing
        // lines follow the loop.
        for (int row = 0; row < this.gridSize; ++row) {
            g.setColor(255, 255, 255);
            g.drawLine(row * this.cellSize, this.boardTop, row * this.cellSize, this.width + this.boardTop - this.strokeInset);
            g.setColor(255, 255, 255);
            g.drawLine(0, row * this.cellSize + this.boardTop, this.width - this.strokeInset, row * this.cellSize + this.boardTop);

            try {
                for (int col = 0; col < this.gridSize; ++col) {
                    // Cells are rebuilt only on a full redraw. cellIndex counts row by row, so
                    // cell (row, col) lands at row * gridSize + col, the same index that beginPath
                    // computes from pixels. Each Bounds receives left, top, right and bottom in
                    // screen pixels.
                    if (this.needsFullRedraw) {
                        this.cells[cellIndex] = new Cell(this);
                        Cell cell = this.cells[cellIndex];
                        Bounds bounds = new Bounds(this, col * this.cellSize, row * this.cellSize + this.boardTop, (col + 1) * this.cellSize, (row + 1) * this.cellSize + this.boardTop);
                        cell.state = 0;
                        cell.pathIndex = -1;
                        cell.bounds = bounds;
                        ++cellIndex;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        g.setColor(255, 255, 255);
        // The right-hand line sits one pixel inside gridSize * cellSize, so it stays on screen
        // when the width divides evenly.
        g.drawLine(this.gridSize * this.cellSize - 1, this.boardTop, this.gridSize * this.cellSize - 1, this.width + this.boardTop - this.strokeInset);
        g.setColor(255, 255, 255);
        g.drawLine(0, this.gridSize * this.cellSize + this.boardTop, this.width - this.strokeInset, this.gridSize * this.cellSize + this.boardTop);
        int pathNumber = 0;

        try {
            // On the first paint after startLevel every slot is still null, so the first access
            // throws and the catch skips path drawing for that frame.
            while (pathNumber < this.paths.length) {
                Path path = this.paths[pathNumber];
                ++pathNumber;
                if (path.cellIndices.size() != 0) {
                    Bounds first = this.cells[(Integer) path.cellIndices.elementAt(0)].bounds;
                    g.setColor(path.fillColor[0], path.fillColor[1], path.fillColor[2]);
                    // Cells are filled one pixel inside their bounds so the grid lines stay
                    // visible.
                    g.fillRect(first.coords[0] + 1, first.coords[1] + 1, this.cellSize - 2, this.cellSize - 2);
                    Bounds previous = null;

                    for (int step = 1; step < path.cellIndices.size(); ++step) {
                        Bounds current = this.cells[(Integer) path.cellIndices.elementAt(step)].bounds;
                        g.setColor(path.fillColor[0], path.fillColor[1], path.fillColor[2]);
                        g.fillRect(current.coords[0] + 1, current.coords[1] + 1, this.cellSize - 2, this.cellSize - 2);
                        g.setColor(path.color[0], path.color[1], path.color[2]);
                        // connector between the previous cell and this one
                        if (step == 1) {
                            int offsetX = 0;
                            int offsetY = 0;
                            // The connector is a rounded bar half a cell thick that starts a
                            // quarter cell inside the earlier cell and ends at the same inset in
                            // the later one. A negative dx or dy shifts its origin back so the
                            // width stays positive. With cellSize 40, moving right from x = 0 to x
                            // = 40 gives a bar from x = 10 to x = 70, and moving left from 40 to 0
                            // gives the same bar.
                            int dx = current.coords[0] - first.coords[0];
                            int dy = current.coords[1] - first.coords[1];
                            if (dy < 0) {
                                offsetY = dy;
                            }

                            if (dx < 0) {
                                offsetX = dx;
                            }

                            g.fillRoundRect(first.coords[0] + this.halfCell / 2 + offsetX, first.coords[1] + this.halfCell / 2 + offsetY, Math.abs(dx) + this.halfCell, Math.abs(dy) + this.halfCell, this.halfCell, this.halfCell);
                        } else {
                            // Same geometry as the first step, measured from the previous cell
                            // instead of the first.
                            int offsetX = 0;
                            int offsetY = 0;
                            int dx = current.coords[0] - previous.coords[0];
                            int dy = current.coords[1] - previous.coords[1];
                            if (dy < 0) {
                                offsetY = dy;
                            }

                            if (dx < 0) {
                                offsetX = dx;
                            }

                            g.fillRoundRect(previous.coords[0] + this.halfCell / 2 + offsetX, previous.coords[1] + this.halfCell / 2 + offsetY, Math.abs(dx) + this.halfCell, Math.abs(dy) + this.halfCell, this.halfCell, this.halfCell);
                        }

                        previous = current;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Runs on every frame and marks both cells of pair k again as dots owned by path k. On a
        // full redraw, this is what turns the freshly created empty cells into dots.
        int pairIndex = 0;

        try {
            for (int i = 0; i < this.currentPairs.length; i += 2) {
                int pathIndex = pairIndex++;
                Cell start = this.cells[this.currentPairs[i]];
                Cell end = this.cells[this.currentPairs[i + 1]];
                start.state = 2;
                end.state = 2;
                start.pathIndex = pathIndex;
                end.pathIndex = pathIndex;
                // Top-left corner of a dot centred in its cell: bounds from 0 to 40 with dotSize
                // 34 give centre 20 and a start of 3.
                int startX = (start.bounds.coords[0] + start.bounds.coords[2]) / 2 - this.dotSize / 2;
                int startY = (start.bounds.coords[1] + start.bounds.coords[3]) / 2 - this.dotSize / 2;
                int endX = (end.bounds.coords[0] + end.bounds.coords[2]) / 2 - this.dotSize / 2;
                int endY = (end.bounds.coords[1] + end.bounds.coords[3]) / 2 - this.dotSize / 2;
                // Paths are created only on a full redraw, with an initial Vector capacity of 6
                // and the pair's two cells; pathIndex also selects the path's row in both colour
                // tables.
                if (this.needsFullRedraw) {
                    this.paths[pathIndex] = new Path(this, new Vector(6), false, this.fillColors[pathIndex], this.strokeColors[pathIndex], this.currentPairs[i], this.currentPairs[i + 1], 0);
                }

                g.setColor(this.paths[pathIndex].color[0], this.paths[pathIndex].color[1], this.paths[pathIndex].color[2]);
                g.fillArc(startX, startY, this.dotSize, this.dotSize, 0, 360);
                g.fillArc(endX, endY, this.dotSize, this.dotSize, 0, 360);
            }
        } catch (Exception ignored) {
        }

        // Cleared only after both creation loops, so cells and paths are built on the same frame.
        this.needsFullRedraw = false;
        // While the complete image is shown, every paint opens the next level (a replay of an
        // earlier level never lowers the count) and saves progress. At one repaint per roughly
        // 100 ms, this repeats about 20 times before run() moves on. Only modes 1000, 10100 and
        // 102000 record progress.
        if (this.showingComplete) {
            g.drawImage(this.levelCompleteImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (this.host.gameMode == 1000) {
                this.host.levels.unlocked100 = Math.max(this.host.levels.unlocked100, this.level + 1);
            } else if (this.host.gameMode == 10100) {
                this.host.levels.unlocked101 = Math.max(this.host.levels.unlocked101, this.level + 1);
            } else if (this.host.gameMode == 102000) {
                this.host.levels.unlocked102 = Math.max(this.host.levels.unlocked102, this.level + 1);
            }

            this.host.levels.save(true);
        }

        // The selector appears only in keypad mode, and never over the completion image.
        if (!this.showingComplete && !this.hasPointerSupport() && (this.upHeld || this.downHeld || this.rightHeld || this.leftHeld || this.cursorVisible)) {
            this.drawSelector(g);
        }

        g.setColor(255, 255, 255);
        // The status labels share one row at textY; the level label is placed a fixed offset left
        // of the centre.
        TextPainter.drawText(g, "Moves : " + this.moves, this.movesX, this.textY, 0, this.fontHeight, 1);
        TextPainter.drawText(g, "Fill : " + this.fillPercent + "%", this.width - this.fillOffsetX, this.textY, 0, this.fontHeight, 1);
        TextPainter.drawText(g, "Level : " + this.level, this.width / 2 - this.levelLabelOffset, this.textY, 0, this.fontHeight, 1);
        // The select image and the BACK label sit in the bottom-right corner, where the back zone
        // of pointerPressed lies.
        g.drawImage(this.selectButtonImage, this.width - this.selectButtonOffsetX, this.height - this.selectButtonOffsetY, Graphics.TOP | Graphics.LEFT);
        TextPainter.drawText(g, "BACK", this.width - this.backOffsetX, this.height - this.backOffsetY, 0, this.labelHeight, 1);
    }

    private void drawSelector(Graphics g) {
        // paint passes these cursor pixels to extendPath, and keyPressed passes them to beginPath.
        // They only follow cursorCol and cursorRow once the selector has been drawn. Like the
        // pointer's, they are board-relative; only the rectangles are drawn on the screen.
        this.cursorPixelX = this.cursorCol * this.cellSize;
        this.cursorPixelY = this.cursorRow * this.cellSize;
        // The outer rectangle is anchored at the cell's screen corner; the inner one is shifted by
        // selectorOffsetX and selectorOffsetY.
        int outerX = this.cursorCol * this.cellSize;
        int outerY = this.cursorRow * this.cellSize + this.boardOffsetY;
        int innerX = this.cursorCol * this.cellSize + this.selectorOffsetX;
        int innerY = this.cursorRow * this.cellSize + this.selectorOffsetY;
        // An overlap wins and leaves the flags untouched. Otherwise, starting from selectorBright
        // true, the draws go red (bright false, toggled false), then white (bright true, toggled
        // true), then red again, so the colour flips on each draw. Whenever bright is false,
        // toggled is false too, so the white branch is always taken.
        if (this.overlapping) {
            g.setColor(255, 0, 255);
        } else if (this.selectorBright) {
            g.setColor(255, 0, 0);
            this.selectorBright = false;
            this.selectorToggled = false;
        } else if (!this.selectorToggled) {
            g.setColor(255, 255, 255);
            this.selectorBright = true;
            this.selectorToggled = true;
        }

        // Grid sizes other than 5 and 6 use the 7x7 sizes.
        if (this.gridSize == 5) {
            g.drawRect(outerX, outerY, this.selectorOuter5x5, this.selectorOuter5x5);
            g.drawRect(innerX, innerY, this.selectorInner5x5, this.selectorInner5x5);
        } else if (this.gridSize == 6) {
            g.drawRect(outerX, outerY, this.selectorOuter6x6, this.selectorOuter6x6);
            g.drawRect(innerX, innerY, this.selectorInner6x6, this.selectorInner6x6);
        } else {
            g.drawRect(outerX, outerY, this.selectorOuter7x7, this.selectorOuter7x7);
            g.drawRect(innerX, innerY, this.selectorInner7x7, this.selectorInner7x7);
        }

    }

    public final void run() {
        Thread current = Thread.currentThread();

        // Each pass matches the commands to showingComplete, advances the completion timer,
        // requests a repaint and then waits, at roughly ten passes a second.
        while (current == this.gameThread) {
            if (this.visible) {
                if (!this.showingComplete) {
                    this.host.hideCommand(4);
                    this.host.showCommand(3);
                } else {
                    this.host.hideCommand(3);
                    this.host.showCommand(4);
                }

                // With 100 ms waits, more than 20 ticks is a little over two seconds of the
                // completion image.
                if (this.showingComplete) {
                    ++this.completeTicks;
                    if (this.completeTicks > 20) {
                        // The image goes first, once no paint is running, so that no paint sees
                        // it with the next level's number and opens the level after that too.
                        synchronized (this) {
                            this.showingComplete = false;
                        }

                        // The modes using pairs5x5 stop at level 60 and the others at 90. At the
                        // cap, the menu is shown, the level number stays the same, and startLevel
                        // still reloads that level.
                        if (this.host.gameMode != 100 && this.host.gameMode != 1000) {
                            if (this.level < 90) {
                                ++this.level;
                            } else {
                                this.host.showMenu();
                            }
                        } else if (this.level < 60) {
                            ++this.level;
                        } else {
                            this.host.showMenu();
                        }

                        // startLevel takes the canvas lock itself; run holds no lock at this
                        // point.
                        this.startLevel(this.baseSize, this.level);
                        this.completeTicks = 0;
                    }
                }

                // repaint only requests a paint; the paint itself happens asynchronously.
                this.repaint();

                try {
                    synchronized (this) {
                        // wait releases the canvas lock, so paints during the one-second pause
                        // still show the finished board before showingComplete is raised.
                        // Otherwise the 100 ms wait paces the loop, and a notify can end either
                        // wait early.
                        if (this.pendingWin) {
                            this.wait(1000L);
                            this.showingComplete = true;
                            this.pendingWin = false;
                        } else {
                            this.wait(100L);
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                try {
                    synchronized (this) {
                        // Checked again under the lock. showNotify sets visible before it takes
                        // the lock to notify, so either this test sees true or the notify arrives
                        // after the wait has begun.
                        if (!this.visible) {
                            this.wait();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

    }

    public final void keyPressed(int keyCode) {
        // Each direction accepts three codes: a negative key code, the Canvas game action value,
        // and the key code of a keypad digit.
        switch (keyCode) {
            // Returns to the menu and drops the completion image; pointerPressed also sends taps
            // in the back zone here.
            case -7:
                this.host.showMenu();
                this.showingComplete = false;
                break;
            case -5:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                // Starts or switches a path at the cursor's last drawn position; the path then
                // grows as paint calls extendPath at the cursor on each frame.
                this.cursorVisible = true;
                if (!this.showingComplete) {
                    this.beginPath(this.cursorPixelX, this.cursorPixelY);
                }
                break;
            case -4:
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                this.rightHeld = true;
                // Wraps around the grid: on a grid 5 cells wide, column 4 goes to 0.
                this.cursorCol = (this.cursorCol + 1) % this.levelSize;
                break;
            case -3:
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                this.leftHeld = true;
                // Java's % keeps the sign of the dividend, so levelSize is added before the second
                // % to map -1 to the last column: ((0 - 1) % 5 + 5) % 5 = 4.
                this.cursorCol = ((this.cursorCol - 1) % this.levelSize + this.levelSize) % this.levelSize;
                break;
            case -2:
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                this.downHeld = true;
                // Moving down from the last row wraps to row 0.
                this.cursorRow = (this.cursorRow + 1) % this.levelSize;
                break;
            case -1:
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                this.upHeld = true;
                // Same wrap as the left key, applied to rows.
                this.cursorRow = ((this.cursorRow - 1) % this.levelSize + this.levelSize) % this.levelSize;
                break;
            default:
                break;
        }
    }

    public final void keyRepeated(int keyCode) {
        // A held key hides the cursor and clears every held flag, so paint stops drawing the
        // selector and stops extending toward the cursor. A later direction press brings the
        // selector back, but extension resumes only after a select key raises cursorVisible.
        this.cursorVisible = false;
        this.upHeld = false;
        this.downHeld = false;
        this.rightHeld = false;
        this.leftHeld = false;
    }

    protected final void pointerPressed(int x, int y) {
        // Touch input switches off the keypad cursor, so paint no longer extends toward it.
        this.cursorVisible = false;
        this.pointerDown = true;
        this.pointerX = x;
        this.pointerY = y;
        // The back zone is the bottom-right corner, backZoneWidth by backZoneHeight. Because
        // bottomZoneY exceeds backZoneHeight, a press there can never also fall inside the board
        // band.
        if (this.pointerX >= this.width - this.backZoneWidth && this.pointerY >= this.height - this.backZoneHeight) {
            this.keyPressed(-7);
        }

        // Board band: y lies strictly between boardTop and height - bottomZoneY. beginPath and
        // then extendPath run on the same cell, and the pathDirty flag set by beginPath lets
        // extendPath accept that cell at once; subtracting boardTop makes y board-relative.
        if (this.pointerY < this.height - this.bottomZoneY && this.pointerY > this.boardTop && this.pointerDown && !this.showingComplete) {
            this.beginPath(this.pointerX, this.pointerY - this.boardTop);
            this.extendPath(this.pointerX, this.pointerY - this.boardTop);
        }

    }

    protected final void pointerDragged(int x, int y) {
        this.cursorVisible = false;
        this.dragX = x;
        this.dragY = y;
        // Uses the same band test as a press, and applies only while the pointer is down.
        // extendPath clears pointerDown when the path reaches its dot, so later drags in the same
        // stroke are ignored; the cursor pixels follow the drag.
        if (this.dragY < this.height - this.bottomZoneY && this.dragY > this.boardTop && this.pointerDown && !this.showingComplete) {
            this.cursorPixelX = this.dragX;
            this.cursorPixelY = this.dragY - this.boardTop;
            this.extendPath(this.dragX, this.dragY - this.boardTop);
        }

    }

    public final void pointerReleased(int x, int y) {
        // Only ends the stroke. The path keeps the cells it already has and activePath stays set,
        // so pressing that path's cells again counts no new move.
        this.pointerDown = false;
    }

    // cell states: 0 empty, 1 covered by a path, 2 endpoint dot
    private void beginPath(int x, int y) {
        this.touchX = x;
        this.touchY = y;
        this.dragging = true;
        // Row-major cell under a board-relative point: with cellSize 48, x = 130 and y = 100 give
        // row 2 and column 2, so the index on a 5x5 grid is 2 * 5 + 2 = 12.
        int index = this.touchY / this.cellSize * this.gridSize + this.touchX / this.cellSize;
        this.lastCell = index;
        // A switch to another owner, including an empty cell's -1, counts as a move; switching
        // onto any non-empty cell also raises overlapping.
        if (this.activePath != this.cells[index].pathIndex) {
            ++this.moves;
            if (this.cells[index].state != 0) {
                this.overlapping = true;
            }
        }

        // The touched cell's owner becomes active, so touching a covered cell resumes that path;
        // with pathDirty set, the next extendPath then trims the path back to that cell.
        this.activePath = this.cells[index].pathIndex;
        if (this.cells[index].state == 2) {
            // starting on a dot clears that colour's existing path
            for (int i = 1; i < this.paths[this.activePath].cellIndices.size(); ++i) {
                Vector pathCells = this.paths[this.activePath].cellIndices;
                int pathCell = (Integer) pathCells.elementAt(i);
                Cell cell = this.cells[pathCell];
                if (cell.state != 2) {
                    cell.state = 0;
                    cell.pathIndex = -1;
                }
            }

            // The path restarts from the touched dot, which may be either of its two dots.
            this.paths[this.activePath].cellIndices.removeAllElements();
            this.paths[this.activePath].cellIndices.addElement(Integer.valueOf(index));
        }

        // Lets the next extendPath accept this cell even if it does not neighbour the path's tail.
        this.pathDirty = true;
    }

    private void extendPath(int x, int y) {
        this.touchPixelX = x;
        this.touchPixelY = y;
        // Same row-major index as in beginPath.
        int index = this.touchPixelY / this.cellSize * this.gridSize + this.touchPixelX / this.cellSize;
        int hasStart = 0;
        int hasEnd = 0;
        // With no active path, the scan and the neighbour test are skipped, and the step guard
        // further down rejects the event anyway.
        if (this.activePath != -1) {
            try {
                // Detects a finished path, one that already lists both of its dots.
                for (int i = 0; i < this.paths[this.activePath].cellIndices.size(); ++i) {
                    if ((Integer) this.paths[this.activePath].cellIndices.elementAt(i) == this.paths[this.activePath].endpoints[0]) {
                        hasStart = 1;
                    } else if ((Integer) this.paths[this.activePath].cellIndices.elementAt(i) == this.paths[this.activePath].endpoints[1]) {
                        hasEnd = 1;
                    }
                }
            } catch (Exception ignored) {
            }

            // only the last cell or one of its four neighbours is accepted
            if (this.lastCell != index && index != this.lastCell + 1 && index != this.lastCell - 1 && index != this.lastCell + this.gridSize && index != this.lastCell - this.gridSize) {
                return;
            }
        }

        // A path that holds both dots stops accepting cells until beginPath restarts it from a
        // dot.
        if (hasStart != 0 && hasEnd != 0) {
            this.dragging = false;
        } else {
            // Skips repeated events on the same cell, and does nothing while no stroke is active.
            if (this.lastCellIndex != index && this.dragging && this.activePath != -1) {
                int tail = (Integer) this.paths[this.activePath].cellIndices.elementAt(this.paths[this.activePath].cellIndices.size() - 1);
                this.lastCellIndex = index;
                Cell cell = this.cells[index];
                // Accepts a step right after beginPath, or onto a neighbour of the path's last
                // cell. Horizontal neighbours must share a row, so on a 5x5 grid tail 4 and index
                // 5 are rejected even though they differ by one.
                if (this.pathDirty || tail - this.gridSize == index || tail + this.gridSize == index || (tail - 1 == index || tail + 1 == index) && tail / this.gridSize == index / this.gridSize) {
                    // Reaching this path's other dot next to the tail completes the stroke and
                    // releases the pointer. The dot then also falls into the cut branch below,
                    // which keeps the whole list because the dot is its last element.
                    if (cell.state == 2 && (Integer) this.paths[this.activePath].cellIndices.elementAt(0) != index && cell.pathIndex == this.activePath && (tail - 1 == index || tail + 1 == index || tail - this.gridSize == index || tail + this.gridSize == index)) {
                        this.paths[this.activePath].cellIndices.addElement(Integer.valueOf(index));
                        this.dragging = false;
                        this.overlapping = false;
                        this.pointerDown = false;
                    }

                    // Empty cells are claimed, and another path's dot is left alone; a covered
                    // cell, or one of the active path's own dots, leads to a cut.
                    if (cell.state != 1 && (cell.state != 2 || cell.pathIndex != this.activePath)) {
                        if (cell.state == 0) {
                            cell.state = 1;
                            cell.pathIndex = this.activePath;
                            this.paths[this.activePath].cellIndices.addElement(Integer.valueOf(index));
                        }
                    } else {
                        // cut the touched path back to this cell
                        boolean cut = false;
                        Vector oldCells = this.paths[cell.pathIndex].cellIndices;
                        Vector keptCells = new Vector();
                        int ownerPath = cell.pathIndex;

                        // The two tests on index decide whether a cut frees the touched cell. For
                        // another path's cell, cut is raised before that cell is kept, so the
                        // other path loses this cell and everything after it, and the cell
                        // becomes empty. For the active path, cut is raised only after keeping the
                        // cell, so the active path is trimmed to end on it. Resetting
                        // lastCellIndex means the next event on this same cell is not skipped, so
                        // the active path can claim the freed cell.
                        for (int i = 0; i < oldCells.size(); ++i) {
                            // Example: if another path holds [3, 8, 13] with 3 a dot, touching 8
                            // leaves it [3] and frees 8 and 13. If the active path holds [0, 1, 2]
                            // and 1 is touched, it becomes [0, 1] and 2 is freed unless it is a
                            // dot.
                            if ((Integer) oldCells.elementAt(i) == index && cell.pathIndex != this.activePath) {
                                cut = true;
                                this.lastCellIndex = -1;
                            }

                            if (!cut) {
                                keptCells.addElement(oldCells.elementAt(i));
                            } else if (this.cells[(Integer) oldCells.elementAt(i)].state != 2) {
                                this.cells[(Integer) oldCells.elementAt(i)].state = 0;
                                this.cells[(Integer) oldCells.elementAt(i)].pathIndex = -1;
                            }

                            if ((Integer) oldCells.elementAt(i) == index) {
                                cut = true;
                            }
                        }

                        // The owner, which need not be the active path, receives the kept prefix.
                        // An active path trimmed this way ends on index, and index becomes
                        // lastCell below.
                        this.paths[ownerPath].cellIndices = keptCells;
                    }

                    // Recounts every path from scratch on each step: each listed cell adds one to
                    // filledCells, and a path is complete when its first and last cells are its
                    // two dots, in either order.
                    int filledCells = 0;
                    this.completedPaths = 0;
                    int p = 0;

                    while (true) {
                        if (p >= this.paths.length) {
                            // Integer percent, truncated: 48 of 49 cells gives 4800 / 49 = 97, so
                            // reaching 100 needs every cell.
                            this.fillPercent = filledCells * 100 / this.cells.length;
                            // A win needs full coverage and every path connected; run picks up
                            // pendingWin on its next pass.
                            if (this.fillPercent == 100 && this.completedPaths == this.paths.length) {
                                this.pendingWin = true;
                            }

                            // The next event's neighbour test is measured from this cell.
                            this.lastCell = index;
                            this.pathDirty = false;
                            break;
                        }

                        Path path;
                        if ((path = this.paths[p]) != null && path.cellIndices.size() != 0) {
                            // The body runs once; both exits break.
                            while (true) {
                                int first = (Integer) path.cellIndices.elementAt(0);
                                int last = (Integer) path.cellIndices.elementAt(path.cellIndices.size() - 1);
                                Bounds firstBounds = this.cells[(Integer) path.cellIndices.elementAt(0)].bounds;
                                // Draws through the Graphics saved by paint, so graphics must
                                // already be non-null here.
                                this.graphics.fillRect(firstBounds.coords[0], firstBounds.coords[1], this.cellSize, this.cellSize);
                                ++filledCells;

                                for (int step = 1; step < path.cellIndices.size(); ++step) {
                                    ++filledCells;
                                    Bounds stepBounds = this.cells[(Integer) path.cellIndices.elementAt(step)].bounds;
                                    this.graphics.drawLine(firstBounds.coords[0] + this.halfCell, firstBounds.coords[1] + this.halfCell, stepBounds.coords[0] + this.halfCell, stepBounds.coords[1] + this.halfCell);
                                    this.graphics.fillRect(stepBounds.coords[0], stepBounds.coords[1], this.cellSize, this.cellSize);
                                }

                                if (path.endpoints[0] == first && path.endpoints[1] == last || path.endpoints[0] == last && path.endpoints[1] == first) {
                                    path.connected = true;
                                    ++this.completedPaths;
                                    break;
                                }

                                path.connected = false;
                                break;
                            }
                        }

                        ++p;
                    }
                }
            }

        }
    }
}
