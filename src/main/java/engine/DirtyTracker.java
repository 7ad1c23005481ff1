/*
 * Keeps a rectangle's extent on the scene's cell grid as four Mover marks (left, right, top,
 * bottom) and asks the actor about the cells it covers. markRect sets the marks from a pixel
 * rectangle, and markColumn, markRow and markCell shift them. The check methods walk rows, columns
 * or the whole block of covered cells. Each in-grid cell's tile goes to actor.checkWalkable and
 * each out-of-grid cell to actor.blockMove. tryMove shifts the marks and then runs the edge check
 * through checkMove.
 */
package engine;

public class DirtyTracker
{

    private Mover left;
    private Mover right;
    private Mover top;
    private Mover bottom;
    private Actor actor;
    /**
     * Pixel size of one grid cell; it divides every mark position, so it must not be zero.
     */
    private int cellWidth;
    private int cellHeight;
    Scene scene;

    public DirtyTracker(Scene scene, Actor actor, int width, int height)
    {
        left = new Mover();
        right = new Mover();
        top = new Mover();
        bottom = new Mover();
        this.scene = scene;
        this.actor = actor;
        cellWidth = width;
        cellHeight = height;
    }

    /**
     * Each mark gets a cell index and a pixel offset inside that cell. Right and bottom use the
     * last covered pixel, so the range is inclusive: with cellWidth 16, x 20 and width 24, left is
     * cell 1 offset 4 and right is pixel 43, cell 2 offset 11.
     */
    public final void markRect(int x, int y, int width, int height)
    {
        left.setPosition(x / cellWidth, x % cellWidth);
        top.setPosition(y / cellHeight, y % cellHeight);
        right.setPosition((x + width - 1) / cellWidth, (x + width - 1) % cellWidth);
        bottom.setPosition((y + height - 1) / cellHeight, (y + height - 1) % cellHeight);
    }

    public final void checkCell(int check, int side, int x, int y, boolean trial)
    {
        // cells outside the scene grid carry no tile
        if ((y < 0) || (y >= scene.height) || (x < 0) || (x >= scene.width))
        {
            actor.blockMove(check, side, x, y, trial);
        }
        else
        {
            actor.checkWalkable(check, side, x, y, scene.getTile(x, y), trial);
        }
    }

    public final void checkRow(int check, int side, int x0, int x1, int y, boolean trial)
    {
        for (int x = x0; x <= x1; ++x)
        {
            checkCell(check, side, x, y, trial);
        }
    }

    public final void checkColumn(int check, int side, int y0, int y1, int x, boolean trial)
    {
        for (int y = y0; y <= y1; ++y)
        {
            checkCell(check, side, x, y, trial);
        }
    }

    /**
     * Rows y0 to y1 and columns x0 to x1 are both inclusive, and side 0 is passed for every cell,
     * unlike the edge checks, which pass 1 to 4.
     */
    public final void checkBlock(int check, int x0, int x1, int y0, int y1, boolean trial)
    {
        for (int y = y0; y <= y1; ++y)
        {
            checkRow(check, 0, x0, x1, y, trial);
        }
    }

    public final boolean checkAll(boolean trial)
    {
        final int check = 3;
        actor.resetReady(check, trial);
        checkBlock(check, left.whole, right.whole, top.whole, bottom.whole, trial);
        return actor.isReady(check, trial);
    }

    public final boolean checkEdges(boolean trial)
    {

        int check = 1;
        actor.resetReady(check, trial);
        // The sign of each mark's carry field picks the side. At most one column is checked (left,
        // else right) and at most one row (top, else bottom), with side codes 1 to 4, each
        // spanning the full inclusive range of the other axis.
        if (left.carry < 0)
        {
            checkColumn(check, 1, top.whole, bottom.whole, left.whole, trial);
        }
        else if (right.carry > 0)
        {
            checkColumn(check, 2, top.whole, bottom.whole, right.whole, trial);
        }
        if (top.carry < 0)
        {
            checkRow(check, 3, left.whole, right.whole, top.whole, trial);
        }
        else if (bottom.carry > 0)
        {
            checkRow(check, 4, left.whole, right.whole, bottom.whole, trial);
        }

        return actor.isReady(check, trial);
    }

    public final boolean checkMove(boolean trial)
    {
        int check = 0;
        actor.resetReady(check, trial);

        checkEdges(trial);

        return actor.isReady(check, trial);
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
     * A trial always moves the marks back; otherwise the move is
     * kept only if it succeeds.
     */
    public final boolean tryMove(int dx, int dy, boolean trial)
    {
        // The marks are shifted first so that the check sees the destination cells.
        markCell(dx, dy);
        final boolean ret = checkMove(trial);

        // undo the move when it failed or was only a trial
        if (!ret || trial)
        {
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
