/*
 * A canvas that draws the current scene as layers and, over them, a boxed text panel that scrolls
 * by wrapped rows. onResult reacts to the archive's codes: "DCCL" drops the layers, "DCIL"
 * rebuilds them from archive.scene, and the other codes only repaint. The view follows layer 1,
 * the first node's sprite, within the bounds of layer 0, the tile map. Text paging uses firstLine
 * and the moreLines flag set by the last paint.
 */
package engine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import game.ui.CheatCanvas;
import game.ui.GameMidlet;

/**
 * Canvas that paints the scene layers and a scrollable text box.
 */
public class ScrollingTextScreen extends CheatCanvas
{


    public static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int[][] colors =
    {
        {
            0xff000000, 0xffffffff, 3
        }
    };
    public ResourceArchive archive;
    protected TileLayer[] layers;
    protected TileLayer bounds;
    protected TileLayer content;
    public String[] lines;
    /**
     * A margin that centres the followed layer in the view; set from layer 1 on the first paint
     * after a load.
     */
    public int offsetX;
    public int offsetY;
    public int originX;
    public int originY;
    public int scrollX;
    public int scrollY;
    public int viewWidth;
    public int viewHeight;
    /**
     * Set by paintText when rows were left undrawn; it gates scrolling down.
     */
    public boolean moreLines = false;
    public int firstLine = 0;

    public static final void loadImages(GameMidlet mid, int sheet, int width, int height)
    {
        TileLayer.loadImages(mid, sheet, width, height);
    }

    /**
     * Creates a new screen using the whole canvas as view.
     */
    public ScrollingTextScreen(GameMidlet midlet, ResourceArchive resources)
    {
        super(midlet);
        this.archive = resources;

        originX = 0;
        originY = 0;
        viewWidth = getWidth() - originX;
        viewHeight = getHeight() - originY;
    }

    /**
     * Clears the current layers.
     */
    public final void clearLayers()
    {
        content = null;
        bounds = null;
        layers = null;
        lines = null;
        System.gc();
    }

    /**
     * Loads the current scene layers.
     */
    public final void loadLayers()
    {
        clearLayers();
        Scene scene = archive.scene;
        if (scene == null)
        {
            return;
        }

        final int sprCount = scene.getNodeCount();
        // Layer 0 is the tile map, and layer 1 + i is the sprite of node i.
        TileLayer[] newLayers = new TileLayer[1 + sprCount];

        short tileWidth = ResourceArchive.gridWidth;
        short tileHeight = ResourceArchive.gridHeight;
        // The map uses the scene's order table as its tile lookup and image sheet 0.
        newLayers[0] = new TileLayer(scene.grid, scene.order, game, (short) 0, tileWidth, tileHeight);

        for (int i = 0; i < sprCount; ++i)
        {
            Actor act = scene.getNode(i);
            short[] props = act.props;
            // Props 0 to 2 give the sheet and frame size; props 9 and 10 give the sprite's offset
            // from its node.
            short sheet = props[0];
            short width = props[1];
            short height = props[2];
            TileLayer sprite = new TileLayer(act, game, sheet, width, height);
            sprite.setPosition(props[9], props[10]);
            newLayers[1 + i] = sprite;
        }
        // This line requires the scene to have at least one node.
        newLayers[1].color = 0xff;
        layers = newLayers;
        archive.scene = scene;
        System.gc();
    }

    /**
     * Calculates scroll coordinate when content changes.
     */
    public final int clampScroll(int cx, int cw, int sx, int vw, int x, int w, int ox)
    {
        // Content narrower than the view is centred: w 80 in vw 100 gives -10, which shifts it 10
        // pixels right. Otherwise the scroll moves just enough to keep cx..cx+cw, with margin ox,
        // inside the view, then stays within x..x+w. With vw 100, x 0, w 300, cx 150, cw 16, ox 42
        // and sx 0, uw becomes 208 and the result is 108, which leaves the content 42 pixels from
        // the view's left edge.
        if (w < vw)
        {
            return (w - vw) / 2;
        }
        int ux = cx;
        if (ux < sx + ox)
        {
            sx = ux - ox;
        }
        if (sx < x)
        {
            sx = x;
        }
        ux += cw;
        int uw = sx + vw;
        if (ux + ox > uw)
        {
            uw = ux + ox;
        }
        x += w;
        if (uw > x)
        {
            uw = x;
        }
        return uw - vw;
    }

    /**
     * Updates scroll coordinates.
     */
    public final void updateScroll()
    {
        TileLayer act = content;
        scrollX = clampScroll(act.absoluteX(), act.width, scrollX, viewWidth, bounds.x, bounds.width, offsetX);
        scrollY = clampScroll(act.absoluteY(), act.height, scrollY, viewHeight, bounds.y, bounds.height, offsetY);
    }

    /**
     * Paints overlays for the scrolled layers.
     */
    public void paintOverlay(Graphics g)
    {
    }

    /**
     * Paints the layer at the given index.
     */
    public void paintLayer(Graphics g, int i)
    {
        TileLayer layer = layers[i];
        layer.draw(g);
    }

    /**
     * Paints the scrolled scene content.
     */
    public final void paintScrolled(Graphics g)
    {
        g.setClip(0, 0, getWidth(), getHeight());

        // content is null only after clearLayers, so the followed layer and its margin are picked
        // once per load.
        if (content == null)
        {
            bounds = layers[0];
            content = layers[1];

            offsetX = (viewWidth - content.width) / 2;
            offsetY = (viewHeight - content.height) / 2;
        }

        updateScroll();

        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        // Translation is relative, so subtracting the current translation sets it to exactly
        // originX - scrollX; the saved tx and ty restore it at the end.
        g.translate(originX - scrollX - tx, originY - scrollY - ty);

        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(cx + originX, cy + originY, viewWidth, viewHeight);

        for (int i = 0; i < layers.length; ++i)
        {
            paintLayer(g, i);
        }
        paintOverlay(g);

        // Restores the clip read before narrowing, while the translation is still the one it was
        // read under.
        g.setClip(cx, cy, cw, ch);
        g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
    }

    /**
     * Paints fixed text.
     */
    public final void paintText(Graphics g)
    {
        final int fh = font.getHeight();
        // Rows available: with a 12-pixel font and viewHeight 120, this gives 10 - 2 = 8 rows.
        final int lineCount = viewHeight / fh - 2;
        int tx = originX + 8;
        int ty = originY + fh;

        g.setColor(0xfefefe);
        g.fillRoundRect(tx - 4 - 2,
              ty - fh / 2 - 2,
              viewWidth - 8 + 4,
              viewHeight - fh + 4, 10, 10);
        g.setColor(0);
        g.drawRoundRect(tx - 4 - 2,
              ty - fh / 2 - 2,
              viewWidth - 8 + 4,
              viewHeight - fh + 4, 10, 10);
        // index counts wrapped segments, so scrolling works per screen row
        int index = 0;
        int shownLines = 0;
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++)
        {
            String line = lines[lineIndex];
            for (int textPos = 0; textPos < line.length(); ++index)
            {
                if (shownLines < lineCount)
                {
                    int lineStart = textPos;
                    int sumWidth = 0;
                    int subLen = 0;
                    // Takes as many characters as fit in viewWidth - 16 pixels; the character that
                    // overflows starts the next row.
                    for (int charPos = textPos; charPos < line.length(); ++charPos)
                    {
                        final char ch = line.charAt(charPos);
                        sumWidth += font.charWidth(ch);
                        if (sumWidth > (viewWidth - 8 - 8))
                        {
                            break;
                        }
                        ++subLen;
                    }
                    // Rows before firstLine are measured but not drawn, so the wrapping stays the
                    // same at any scroll position; an empty line yields no row.
                    if (index >= firstLine)
                    {
                        g.drawSubstring(line, lineStart, subLen, tx, ty, Graphics.TOP | Graphics.LEFT);
                        ty += fh;
                        ++shownLines;
                    }
                    textPos += subLen;
                }
                else
                {
                    // A row remains that does not fit; the flag lets DOWN advance.
                    moreLines = true;
                    return;
                }
            }
        }
    }

    /**
     * Paints all the current content.
     */
    public void paint(Graphics g)
    {
        g.setFont(font);
        if (layers != null)
        {
            paintScrolled(g);
        }
        if (lines != null)
        {
            paintText(g);
        }
    }

    /**
     * Handles scene load notifications.
     */
    public final void onResult(Object obj)
    {
        // The identity comparison works because equal string literals are interned, and the codes
        // are literals both here and in ResourceArchive.
        if (obj == "DCCL")
        {
            // "DCCL" only drops the layers; no repaint follows.
            clearLayers();
            return;
        }
        if (obj == "DCIL")
        {
            loadLayers();
        }
        repaint();
        // Forces the pending paint to finish before returning.
        this.serviceRepaints();
    }

    public final void setLines(String[] parts)
    {
        moreLines = false;
        firstLine = 0;
        lines = parts;
        repaint();
    }

    public final void clearLines()
    {
        lines = null;
        repaint();
    }

    public final void handleTextKey(int key)
    {
        int gameAction = getGameAction(key);
        switch (gameAction)
        {
            case DOWN:

                // Moving down clears moreLines until the next paint sets it again, so there is at
                // most one step per paint.
                if (moreLines)
                {
                    ++firstLine;
                    moreLines = false;

                    repaint();
                }
                break;
            case UP:
                if (firstLine > 0)
                {
                    --firstLine;
                    repaint();
                }
                break;
            case FIRE:

                clearLines();
                break;
        }
    }

    public void setup()
    {
        // Loading scene 0 emits "DCCL" and, on success, "DCIL".
        archive.loadScene((short) 0);
    }
}
