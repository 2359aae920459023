import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private Image image;
    private String chars;

    private int charWidth;
    private int charHeight;
    private int spacing;
    private int padding = 2; // vertical spacing

    public BitmapFont(Image strip, String characters, int i)
    {
        image = null;
        chars = null;
        charWidth = 0;
        charHeight = 0;
        spacing = 0;
        // The strip is assumed to hold equal-width glyphs side by side, e.g. an 80 px image with
        // 10 chars gives 8 px per glyph; any remainder pixels are ignored.
        charWidth = strip.getWidth() / characters.length();
        charHeight = strip.getHeight();
        image = strip;
        chars = characters;
        spacing = 0;
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor)
    {
        char letters[] = text.toCharArray();
        int left = x;
        int top = y;

        // Total run width used for right and centre anchors, e.g. 5 chars at width 8 with spacing
        // 0 gives 40.
        int width = text.length() * (charWidth + spacing);
        // With no horizontal flag, x is treated as left.
        if((anchor & Graphics.LEFT) == Graphics.LEFT)
        {
            // Left anchor: x stays as given
        }
        else
        {
            if((anchor & Graphics.RIGHT) == Graphics.RIGHT)
            {
                left = x - width;
            } else
            {
                if((anchor & Graphics.HCENTER) == Graphics.HCENTER)
                {
                    left = x - width / 2;
                }
            }
        }
        if((anchor & Graphics.TOP) == Graphics.TOP)
        {
            // Top anchor: y stays as given
        } else
        if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
        //Bottom anchor: move up by the glyph height plus padding
        {
            top = y - (charHeight + padding);
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        for(int n = 0; n < letters.length; n++)
        {
            //charlocation = index of the glyph in the font strip
            int charlocation = chars.indexOf(letters[n]);
            //Clip to this glyph's cell
            g.clipRect(left + n * (charWidth + spacing), top, charWidth, charHeight);
            //Draw the strip shifted so the glyph lands in the cell

            g.drawImage(image, left + n * (charWidth + spacing) - charlocation * charWidth, top, Graphics.TOP | Graphics.LEFT);
            // Restore the caller's clip after every glyph, because clipRect only narrows and the
            // next cell would otherwise be clipped away.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
