// Bounds: a cell's square in screen pixels.
final class Bounds {
    // left, top, right, bottom
    int[] coords;

    Bounds(FlowGameCanvas canvas, int left, int top, int right, int bottom) {
        this.coords = new int[]{left, top, right, bottom};
    }
}
