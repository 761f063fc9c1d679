import java.util.Vector;

// Path: the line of one colour, from one of its two dots.
final class Path {
    // the cell indices in drawing order, as Integer
    Vector cellIndices;
    boolean connected;
    int[] fillColor;
    int[] color;
    // the cell indices of the two dots
    int[] endpoints;

    Path(FlowGameCanvas canvas, Vector cellIndices, boolean connected, int[] fillColor, int[] color, int endpointA, int endpointB, int unused) {
        this.cellIndices = cellIndices;
        this.connected = connected;
        this.fillColor = fillColor;
        this.color = color;
        this.endpoints = new int[]{endpointA, endpointB};
    }
}
