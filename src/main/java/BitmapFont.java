import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private Image image;
    private String chars;

    private int charWidth;
    private int charHeight;
    private int spacing;
    private int padding = 2; // Espaçamento vertical

    //Constructor = BitmapFont(Image, string, int)
    public BitmapFont(Image image1, String s, int i)
    {
        image = null;
        chars = null;
        charWidth = 0;
        charHeight = 0;
        spacing = 0;
        // The strip is assumed to hold equal-width glyphs side by side, e.g. an 80 px image with
        // 10 chars gives 8 px per glyph; any remainder pixels are ignored.
        charWidth = image1.getWidth() / s.length();
        charHeight = image1.getHeight();
        image = image1;
        chars = s;
        spacing = 0;
    }

    public final void drawString(Graphics g, String s, int i, int j, int k)
    {
        char ac[] = s.toCharArray();
        int i1 = i;
        int j1 = j;
        String s1 = s;
        BitmapFont bitmapfont = this;

        // Total run width used for right and centre anchors, e.g. 5 chars at width 8 with spacing
        // 0 gives 40.
        int k1 = s1.length() * (bitmapfont.charWidth + bitmapfont.spacing);
        // Flags follow the Graphics anchor values: 4 LEFT, 8 RIGHT, 1 HCENTER, 16 TOP, 32 BOTTOM;
        // with no horizontal flag, x is treated as left.
        if((k & 4) == 4)
        {
            // Left anchor: x stays as given
        }
        else
        {
            if((k & 8) == 8)
            {
                i1 = i - k1;
            } else
            {
                if((k & 1) == 1)
                {
                    i1 = i - k1 / 2;
                }
            }
        }
        if((k & 0x10) == 16)
        {
            // Top anchor: y stays as given
        } else
        if((k & 0x20) == 32)
        //Bottom anchor: move up by the glyph height plus padding
        {
            j1 = j - (charHeight + padding);
        }

        int l1 = g.getClipX();
        int i2 = g.getClipY();
        int j2 = g.getClipWidth();
        int k2 = g.getClipHeight();

        for(int l2 = 0; l2 < ac.length; l2++)
        {
            //charlocation = index of the glyph in the font strip
            int charlocation = chars.indexOf(ac[l2]);
            //Clip to this glyph's cell
            g.clipRect(i1 + l2 * (charWidth + spacing), j1, charWidth, charHeight);
            //Draw the strip shifted so the glyph lands in the cell

            g.drawImage(image, i1 + l2 * (charWidth + spacing) - charlocation * charWidth, j1, 20);
            // Restore the caller's clip after every glyph, because clipRect only narrows and the
            // next cell would otherwise be clipped away.
            g.setClip(l1, i2, j2, k2);
        }
    }
}
