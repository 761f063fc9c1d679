import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// ------------------------------------------------------------------
// TextPainter: all text of both canvases, in one system font
// ------------------------------------------------------------------

final class TextPainter {
    private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /**
     * style picks the colour, since the caller's is not kept: 1 white, 2 green for the selected
     * list row on its dark fill, 3 black for a level's number on its light tile.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor, int height, int style) {
        g.setFont(FONT);
        g.setColor(style == 2 ? 0x00FF00 : style == 3 ? 0x000000 : 0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }

    static int measureWidth(String text, int height) {
        return FONT.stringWidth(text);
    }
}
