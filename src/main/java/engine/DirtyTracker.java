package engine;

public class DirtyTracker
{

    private Mover left;
    private Mover right;
    private Mover top;
    private Mover bottom;
    private Actor renderer;
    private int cellWidth;
    private int cellHeight;
    Scene scene;

    public DirtyTracker(Scene scene, Actor renderer, int width, int height)
    {
        left = new Mover();
        right = new Mover();
        top = new Mover();
        bottom = new Mover();
        this.scene = scene;
        this.renderer = renderer;
        cellWidth = width;
        cellHeight = height;
    }

    public final void markRect(int x, int y, int width, int height)
    {
        // Right and bottom use the last pixel inside, so a 16-wide box at x 0 with 16-pixel cells
        // covers only cell 0.
        left.setPosition(x / cellWidth, x % cellWidth);
        top.setPosition(y / cellHeight, y % cellHeight);
        right.setPosition((x + width - 1) / cellWidth, (x + width - 1) % cellWidth);
        bottom.setPosition((y + height - 1) / cellHeight, (y + height - 1) % cellHeight);
    }

    public final void drawCell(int direction, int state, int x, int y, boolean repair)
    {
        // cells outside the scene grid carry no tile
        if ((y < 0) || (y >= scene.height) || (x < 0) || (x >= scene.width))
        {
            renderer.blockMove(direction, state, x, y, repair);
        }
        else
        {
            renderer.checkWalkable(direction, state, x, y, scene.getTile(x, y), repair);
        }
    }

    public final void drawRow(int direction, int state, int x0, int x1, int y, boolean repair)
    {
        for (int x = x0; x <= x1; ++x)
        {
            drawCell(direction, state, x, y, repair);
        }
    }

    public final void drawColumn(int direction, int state, int y0, int y1, int x, boolean repair)
    {
        for (int y = y0; y <= y1; ++y)
        {
            drawCell(direction, state, x, y, repair);
        }
    }

    public final void drawBlock(int direction, int x0, int x1, int y0, int y1, boolean repair)
    {
        for (int y = y0; y <= y1; ++y)
        {
            drawRow(direction, 0, x0, x1, y, repair);
        }
    }

    public final boolean renderFull(boolean repair)
    {
        final int state = 3;
        renderer.resetReady(state, repair);
        drawBlock(state, left.whole, right.whole, top.whole, bottom.whole, repair);
        return renderer.isReady(state, repair);
    }

    public final boolean renderEdges(boolean repair)
    {

        int state = 1;
        renderer.resetReady(state, repair);
        // Only the leading edge in each axis is tested; a negative carry means the left edge
        // crossed backward into a new cell.
        if (left.carry < 0)
        {
            drawColumn(state, 1, top.whole, bottom.whole, left.whole, repair);
        }
        else if (right.carry > 0)
        {
            drawColumn(state, 2, top.whole, bottom.whole, right.whole, repair);
        }
        if (top.carry < 0)
        {
            drawRow(state, 3, left.whole, right.whole, top.whole, repair);
        }
        else if (bottom.carry > 0)
        {
            drawRow(state, 4, left.whole, right.whole, bottom.whole, repair);
        }

        return renderer.isReady(state, repair);
    }

    public final boolean render(boolean repair)
    {
        int state = 0;
        renderer.resetReady(state, repair);

        renderEdges(repair);

        return renderer.isReady(state, repair);
    }

    public final void markColumn(int dx)
    {
        left.advance(dx, cellWidth);
        right.advance(dx, cellWidth);
    }

    public final void markRow(int dy)
    {
        top.advance(dy, cellHeight);
        bottom.advance(dy, cellHeight);
    }

    public final void markCell(int dx, int dy)
    {
        markColumn(dx);
        markRow(dy);
    }

    /**
     * With repair true it is a trial, so the marks are always moved back; otherwise the move is
     * kept only if it succeeds.
     */
    public final boolean renderAt(int dx, int dy, boolean repair)
    {
        markCell(dx, dy);
        final boolean ret = render(repair);

        // undo the move when it failed or was only a trial
        if (!ret || repair)
        {
            // Moving back by the same delta restores the marks, assuming advance is reversible.
            markCell(-dx, -dy);
        }

        return ret;
    }

    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{[");
        buffer.append(left).append(";").append(top).append("]");
        buffer.append("[");
        buffer.append(right).append(";").append(bottom).append("]");
        buffer.append("}");
        return buffer.toString();
    }

    public final Mover getLeft()
    {
        return left;
    }

    public final Mover getTop()
    {
        return top;
    }
}
