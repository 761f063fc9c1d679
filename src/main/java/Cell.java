// Cell: one square of the board.
final class Cell {
    // 0 empty, 1 covered by a path, 2 endpoint dot
    int state;
    // the path that owns the cell, or -1
    int pathIndex;
    Bounds bounds;

    Cell(FlowGameCanvas canvas) {
    }
}
