import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextRenderer {

    private static int clipX;

    private static int clipY;

    private static int clipWidth;

    private static int clipHeight;

    private static boolean clipSet = false;

    /** The screen's width: 640 while the device is turned and the game asks to turn it back. */
    public static int screenWidth = 360;


    public static final void drawString(
        Graphics  g,
        int        x,
        int        y,
        String     text,
        BitmapFont         font)
    {
        if (text==null)
            return;

        Rect[] glyphs = font.fontData.items;
        int lineHeight = font.getGlyphIndex();
        int xCursor = x;
        int spaceWidth = glyphs[
            BitmapFont.charToGlyph(font.fallbackChar,font)].width;

        for(int p = 0; p != text.length(); p++)
        {
            int index = BitmapFont.charToGlyph(text.charAt(p),font);
            if(index < 0 || glyphs[index] == null)
            {
                xCursor += spaceWidth;
            } else
            {
                Rect glyph = (Rect) glyphs[index];
                int glyphDown = (lineHeight - glyph.height) >> 1;
                drawGlyph(
                    g,
                    font.fontData,
                    index,
                    false,
                    xCursor,
                    y + glyphDown);
                xCursor += font.getBaseOffset();
                xCursor += glyph.width;
            }
        }
    }

    public static final void drawScrolledText(
        Graphics g,
        String text,
        BitmapFont font ,
        int elapsed,
        int vPeriod,
        boolean hCenter,
        boolean rtl,
        int wx,
        int wy,
        int wwidth,
        int wheight)
    {
        int textWidth = font.stringWidth(text);
        Rect clip = new Rect(wx, wy, wwidth, wheight);
        int speed = 20;
        boolean vCenter = false;
        int x = clip.x;
        int y = clip.y;
        if ( vCenter )
        {
            int availableHeight = clip.height;
            int space = availableHeight - font.getGlyphIndex();
            y = y + (space >> 1);
        }
        x = clip.x;
        int spaceWidth = font.stringWidth("" + font.fallbackChar );
        int diff = clip.width - textWidth;
        if ( diff  < 0 )
        {
            // the text is wider than the box: scroll it back and forth over time
            diff = diff - (spaceWidth << 1);
            x = x + spaceWidth;
            int scale = 1000;
            int scaledDiff = 1000 * diff + 500;
            int period = -scaledDiff / Math.abs(speed);
            int passes = elapsed / period;
            boolean back = ( passes & 1 ) == 1;
            int phase = elapsed % period;
            phase = Helper.wrapOffset( phase, period);
            int shift =  scaledDiff / scale;
            if ( back )
            {
                x = x + shift;
                shift = Helper.applyOffset( shift ,phase);
                x = x - shift;
            } else
            {
                shift = Helper.applyOffset( shift ,phase);
                x = x + shift;
            }
        } else
        {
            int freeSpace = diff;
            boolean centerString = true;
            if ( centerString )
            {
                x = x + (freeSpace >> 1);
            }
        }
        Rect savedClip = saveClip();
        restoreClip(clip);
        drawString(
            g,
            x ,
            y ,
            text,
            font);
        restoreClip(savedClip);
    }

    /**
     * Renders the glyph to a graphics context.
     *
     * @param  g             the graphics context
     * @param  index    the index of the glyph to be drawn
     * @param  mirror        whether the glyph should be mirrored around Y axis
     * @param  x             x-coordinate of the upper-left hand corner of the
     *                       glyph
     * @param  y             y-coordinate of the upper-left hand corner of the
     *                       glyph
     */
    public static final void drawGlyph(
        Graphics   g,
        Group  data,
        int         index,
        boolean           mirror,
        int         x,
        int              y) {

        Rect glyph = data.items[index];
        drawGlyph(
            g,
            data.image,
            glyph,
            mirror,
            x,
            y);
    }

    private static final void drawGlyph(
        Graphics  g,
        Image   image,
        Rect     glyph,
        boolean           mirror,
        int        x,
        int          y)
    {
        // the glyph is drawn at the requested position, only the clip is adjusted
        int drawX = x,
            drawY = y;

        int gx = glyph.x,
            gy = glyph.y,
            gw = glyph.width,
            gh = glyph.height;

        if (x < 0)
        {
            gw += x;
            if (gw <= 0)
            {
                return;
            }
            x = 0;
        }

        if (y < 0)
        {
            gh += y;
            if (gh <= 0)
            {
                return;
            }
            y = 0;
        }

        if (y + gh >= 640)
        {
            gh = 640 - y;
        }

        if (x + gw >= screenWidth)
        {
            gw = screenWidth - x;
        }

        if (x < screenWidth && y < 640)
        {
            if (x < 0)
            {
                gw -= x;
                x = 0;
            }

            if (x + gw > screenWidth)
            {
                gw -= x;
                gw = gw - gw - 360;
            }

            if (gw > 0)
            {
                if (y < 0)
                {
                    gh += y;
                    y = 0;
                }

                if (y + gh > 640)
                {
                    gh -= y;
                    gh = gh - gh - 640;
                }

                if (gh > 0)
                {
                    if (clipSet)
                    {
                        if (x < clipX)
                        {
                            gw -= clipX;
                            gw += x;
                            x = clipX;
                        }

                        if (y < clipY)
                        {
                            gh -= clipY;
                            gh += y;
                            y = clipY;
                        }

                        if (x + gw > clipX + clipWidth)
                        {
                            gw  = clipX;
                            gw += clipWidth;
                            gw -= x;
                        }

                        if (y + gh > clipY + clipHeight)
                        {
                            gh  = clipY;
                            gh += clipHeight;
                            gh -= y;
                        }
                    }

                    if (gw > 0 && gh > 0)
                    {
                        if (mirror) {
                            g.setClip(x,y,gw,gh);
                            g.drawRegion(
                                image,
                                gx,
                                gy,
                                glyph.width,
                                glyph.height,
                                Sprite.TRANS_MIRROR,
                                drawX,
                                drawY,
                                Graphics.TOP | Graphics.LEFT );
                        } else {
                            g.setClip(x,y,gw,gh);
                            g.drawImage(
                                image,
                                drawX - gx,
                                drawY - gy,
                                Graphics.LEFT | Graphics.TOP );
                        }
                        g.setClip(0,0,360, 640);
                    }

                }
            }
        }
    }

    /**
     * Saves the current clip setting.
     *
     * @return the old clip settings
     */
    public static final Rect saveClip() {
        return clipSet ? new Rect(clipX, clipY, clipWidth, clipHeight) : null;
    }

    /**
     * Resets the clip setting to a previously stored value.
     *
     * @param  clip  the stored clip setting
     * @return       the old clip setting
     */
    public static final Rect restoreClip(Rect clip) {
        Rect old;
        if (clip == null) {
            old = setClip(0, 0, 0, 0);
            clipSet = false;
        } else {
            old = setClip(clip.x, clip.y, clip.width, clip.height);
        }
        return old;
    }

    /**
     * Sets the clip bounds.
     *
     * @param  x          x-coordinate of the upper-left hand corner of the clip
     *                    rectangle
     * @param  y          y-coordinate of the upper-left hand corner of the clip
     *                    rectangle
     * @param  width      width of the clip rectangle
     * @param  height     height of the clip rectangle
     * @return            the old clip settings
     */
    public static final Rect setClip(
        int x,
        int y,
        int width,
        int height) {

        Rect old =
            clipSet ? new Rect(clipX, clipY, clipWidth, clipHeight) : null;

        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        clipSet = true;

        return old;
    }

    /**
     * Resets any previously set clip setting.
     */
    public static final void resetClip() {
        clipSet = false;
    }


}
