/*
 * Holds one level: a tile grid, the actor nodes on it, a tile lookup table and text fields, with
 * binary read and write in matching order. readScene builds the subclass named by a leading type
 * byte through ResourceArchive. read installs the grid before reading the nodes, so each actor is
 * read against a scene that already has its size. update steps the visible nodes, then tests each
 * visible pair for overlap.
 */
package engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import game.ui.ArrayIo;

/**
 * Represents a game scene.
 */
public class Scene
{

    public int flags = 0;
    /**
     * Scene type code.
     */
    public byte kind;
    public short width;
    public short height;
    /**
     * Tile map defining the scene grid.
     */
    public short[][] grid;
    public String title;
    public String description;

    /**
     * Splits on '|' and keeps empty parts: the first pass counts separators to size the array, the
     * second cuts. "a|b||c" gives "a", "b", "", "c"; "" gives one empty string, and "a|" ends with
     * an empty string.
     */
    public static final String[] split(String s)
    {
        String[] res;

        int count = 1;
        int pos = 0;
        while (true)
        {
            pos = s.indexOf("|", pos);
            if (pos < 0)
            {
                break;
            }
            ++pos;
            ++count;
        }
        res = new String[count];

        int p0 = 0;
        int i = 0;
        while (i < count)
        {
            pos = s.indexOf("|", p0);
            if (pos < 0)
            {
                res[i] = s.substring(p0);
                break;
            }
            res[i] = s.substring(p0, pos);
            p0 = pos + 1;
            ++i;
        }
        return res;
    }
    /**
     * The map TileLayer uses this as its lookup table. It holds the identity, so a tile value v
     * draws image v-1 and 0 draws nothing.
     */
    short[] order = new short[128];
    private Actor[] nodes;

    public final void setGrid(short[][] tiles, Actor[] nodes)
    {
        this.grid = tiles;
        // Width comes from the first row, so the grid needs at least one row and is treated as
        // rectangular.
        this.width = (short) this.grid[0].length;
        this.height = (short) this.grid.length;

        // The current length is passed, so each call makes the table one entry longer: 128 becomes
        // 129 on the first call.
        this.resetOrder(this.order.length);

        this.nodes = nodes;
    }

    public final void replaceValue(short oldVal, short newVal)
    {
        for (int i = 0; i < grid.length; ++i)
        {
            short[] row = grid[i];
            for (int j = 0; j < row.length; ++j)
            {
                if (row[j] == oldVal)
                {
                    row[j] = newVal;
                }
            }
        }
    }

    public final void resetOrder(int len)
    {
        this.order = new short[len + 1];
        for (int i = 0; i < len + 1; i++)
        {
            this.order[i] = (short) i;
        }
    }

    /**
     * The grid is row-major: y picks the row.
     */
    public final int getTile(int x, int y)
    {
        return grid[y][x];
    }

    public final int getNodeCount()
    {
        return nodes.length;
    }

    public final Actor getNode(int i)
    {
        return nodes[i];
    }

    /**
     * Responds to a collision event.
     */
    public final void onCollision(Actor a, Actor b)
    {
        // do nothing
    }

    public void updateNodes()
    {
        for (int i = 0; i < nodes.length; ++i)
        {
            Actor node = nodes[i];
            if (node.isVisible())
            {
                node.step();
            }
        }
    }

    public void resolveCollisions()
    {
        for (int i = 0; i < nodes.length; ++i)
        {
            Actor a = nodes[i];
            if (a.isVisible())
            {
                // Starting at i + 1 tests each unordered pair once and never a node against
                // itself.
                for (int j = (i + 1); j < nodes.length; ++j)
                {
                    Actor b = nodes[j];
                    if (b.isVisible())
                    {
                        if (a.intersects(b))
                        {
                            onCollision(a, b);
                        }
                    }
                }
            }
        }
    }

    public final void update()
    {
        updateNodes();
        resolveCollisions();
    }

    public void write(DataOutputStream out) throws IOException
    {
        out.writeByte(kind);
        out.writeShort(flags);
        // tile map:
        ArrayIo.writeShortMatrix(out, grid, true);
        // node list:
        out.writeShort(nodes.length);
        for (int i = 0; i < nodes.length; i++)
        {
            Actor node = nodes[i];
            node.save(out);
        }
        out.writeUTF(title);
        out.writeUTF(description);
    }

    /**
     * Reads the scene data from the given input stream.
     */
    public void read(DataInputStream in) throws IOException
    {
        flags = in.readShort();
        short[][] cells = ArrayIo.readShortMatrix(in, true);
        final short nodeCount = in.readShort();
        Actor[] loadedNodes = new Actor[nodeCount];

        // The node array is installed while still empty and filled in place, so the scene already
        // holds it while actors are read.
        this.setGrid(cells, loadedNodes);

        for (int i = 0; i < nodeCount; ++i)
        {
            loadedNodes[i] = Actor.readActor(in, this);
        }

        title = in.readUTF();
        description = in.readUTF();
    }

    /**
     * Reads the scene from the given input stream.
     */
    public static final Scene readScene(DataInputStream in)
    {
        try
        {
            byte code = in.readByte();
            // The first byte both selects the subclass and is kept as kind; write puts it back
            // first.
            Scene scene = ResourceArchive.createScene(code);
            scene.kind = code;
            scene.read(in);

            return scene;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }
}
