/*
 * Draws one layer of the scene. The layer is either a tile map, of which only the cells under the
 * clip are drawn, or a single node sprite whose frame is picked by the node's direction and which
 * may carry a text label. Images come from sheets sliced into equal frames and cached statically
 * per sheet, so layers that use the same sheet share its frames.
 */
package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.ui.BaseCanvas;
import game.ui.GameMidlet;

public class TileLayer
{
    public short x;
    public short y;
    public short width;
    public short height;
    protected Image[] images;
    private short tileWidth;
    private short tileHeight;
    /**
     * Label text colour, used only by sprite layers.
     */
    public int color = 0xff0000;
    private Actor parent;
    short[][] tiles;
    /**
     * Maps a cell value to an image number plus one, so a looked-up 0 means no image.
     */
    short[] lookup;
    static Image[][] imageCache;

    /**
     * Sprite layer: width and height are the frame size, tiles stays null and the tile size stays
     * 0.
     */
    public TileLayer(Actor parent, GameMidlet midlet, short sheet, short cellWidth, short cellHeight)
    {
        this.parent = parent;
        width = cellWidth;
        height = cellHeight;
        images = this.loadImages(midlet, sheet, width, height);
    }

    public final Actor getParent()
    {
        return this.parent;
    }

    public final int tileIndexAt(int x, int y)
    {
        // The cell value is translated through lookup, and the result is still offset by one.
        return lookup[tiles[y][x]];
    }

    public TileLayer(short[][] map, short[] transl, GameMidlet mid, short sheet, short tw, short th)
    {
        tiles = map;
        lookup = transl;
        // Pixel size of the whole map, taking the column count from the first row.
        width = (short) (map[0].length * tw);
        height = (short) (map.length * th);
        images = loadImages(mid, sheet, tw, th);
        tileWidth = tw;
        tileHeight = th;
    }

    public final void setPosition(short x0, short y0)
    {
        x = x0;
        y = y0;
    }

    public final int absoluteX()
    {
        // x is an offset from the node, so this needs a parent and applies only to sprite layers.
        return x + parent.getX();
    }

    public final int absoluteY()
    {
        return y + parent.getY();
    }

    /**
     * Draws only the tiles that intersect the current clip.
     */
    private void paintTiles(Graphics g)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        int tx0 = 0;
        int dx = x;
        // Columns are skipped only when the layer starts more than a tile left of the clip. With
        // tileWidth 16, x 0, clipX 40, clipWidth 100 and 20 columns, tx0 is 2, dx is 32, and tx1
        // is min(123/16, 18) = 7, so columns 2 to 8 are drawn over pixels 32 to 144.
        if (dx < clipX - tileWidth)
        {
            tx0 = (clipX - dx) / tileWidth;
            dx = dx + (tx0) * tileWidth;
        }
        int tx1 = 0;
        if (tiles[0].length > tx0)
        {
            tx1 = Math.min((clipWidth + tileWidth - 1 + clipX - dx) / tileWidth, tiles[0].length - tx0);
        }
        int ty0 = 0;
        int dy = y;
        if (dy < clipY - tileHeight)
        {
            ty0 = (clipY - dy) / tileHeight;
            dy = dy + ty0 * tileHeight;
        }
        int ty1 = 0;
        if (tiles.length > ty0)
        {
            ty1 = Math.min((clipHeight + tileHeight - 1 + clipY - dy) / tileHeight, tiles.length - ty0);
        }

        int yi = 0;
        int tyi = ty0;
        for (; yi < ty1; yi++, tyi++, dy += tileHeight)
        {
            int xi = 0;
            int txi = tx0;
            int dxi = dx;
            for (; xi < tx1; xi++, txi++, dxi += tileWidth)
            {
                final int cellIndex = tiles[tyi][txi];
                // A lookup value of 0 gives -1 and leaves the cell empty.
                final int tileIndex = lookup[cellIndex] - 1;
                if (tileIndex >= 0)
                {
                    g.drawImage(images[tileIndex], dxi, dy, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public final void draw(Graphics g)
    {
        if (this.tiles != null)
        {
            this.paintTiles(g);
        }
        else if (this.parent.isVisible())
        {
            int dx = this.absoluteX();
            int dy = this.absoluteY();
            // The direction value is used directly as the frame index.
            g.drawImage(images[this.parent.getDirection()], dx, dy, Graphics.TOP | Graphics.LEFT);
            String s = this.parent.label;
            if (s != null)
            {
                g.setColor(color);
                // Baseline anchoring puts the label just above the sprite's top edge.
                g.drawString(s, dx, dy, Graphics.BASELINE | Graphics.LEFT);
            }
        }
    }

    public static final Image[] loadImages(GameMidlet mid, int sheet, int width, int height)
    {
        Image[] images;

        // load images
        if (imageCache == null)
        {
           // Sized once, by the number of image sheets given in the archive header.
           imageCache = new Image[ResourceArchive.getSheetCount()][];
        }

        // The cache is keyed only by sheet, so later calls reuse the first slicing whatever width
        // and height they pass.
        images = imageCache[sheet];
        if (images == null)
        {
            byte[] b = ResourceArchive.loadSheetData(sheet);
            Image img = Image.createImage(b, 0, b.length);
            b = null;

            // Leftover pixels beyond whole frames are dropped; a 64 by 32 sheet cut into 16 by 16
            // frames gives 4 by 2 = 8 frames, numbered row by row.
            final int maxX = img.getWidth() / width;
            final int maxY = img.getHeight() / height;
            int i = 0;
            int dy = 0;
            int sy = 0;
            final int len = maxX * maxY;
            images = new Image[len];
            mid.reportProgress(0, len);
            while (sy < maxY)
            {
                int sx = 0;
                int dx = 0;
                while (sx < maxX)
                {
                    images[i] = BaseCanvas.createBlankImage(width, height);
                    // Drawing the sheet shifted by minus the frame's corner copies just that frame
                    // into the blank image.
                    images[i].getGraphics().drawImage(img, -dx, -dy, Graphics.TOP | Graphics.LEFT);
                    mid.reportProgress(i, len);
                    ++sx;
                    dx += width;
                    ++i;
                }
                ++sy;
                dy += height;
            }
            imageCache[sheet] = images;
            img = null;
            System.gc();
        }

        return images;
    }

}
