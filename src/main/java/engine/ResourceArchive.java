/*
 * Reads the bundled "/resources" archive into static fields: a header of block sizes, the data
 * blocks themselves, and trailing per-type tables. Blocks are fetched later by reopening the
 * stream and skipping to the block's offset. An instance also holds the current scene, loads,
 * steps or restores it, and passes "DCCL", "DCIL" or "DCM" to emitResult around those steps. Scene
 * and node objects are built by index from the class arrays given to the constructor.
 */
package engine;

import game.ui.ArrayIo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import game.ui.GameState;

/**
 * Manages the application resources.
 */
public class ResourceArchive extends GameState
{

    /**
     * Resource version
     */
    public static final byte[] version =
    {
        0x3, 0x00
    };
    /**
     * Per-block byte length and byte offset from the start of the archive, indexed alike and
     * filled by readHeader.
     */
    private static short[] sizes;
    private static short[] offsets;
    public static short baseIndex;
    public static short gridWidth;
    public static short gridHeight;
    public static short[][] typeProps;
    public static short[][][][] typeFrames;
    public static boolean[][] typeBlocking;
    public static String[] names;
    /**
     * Reference to the singleton instance of this class.
     */
    private static ResourceArchive instance;
    
    public static final int getSheetCount()
    {
        // Image sheets start at baseIndex; the levels come before them in the archive.
        return sizes.length - baseIndex;
    }

    /**
     * Indexed by type code; each class needs an accessible no-argument constructor for
     * newInstance.
     */
    private static Class[] sceneClasses, nodeClasses;

    /**
     * Creates the archive and reads the resource header.
     */
    public ResourceArchive(Class[] scenes, Class[] nodes)
    {
        try
        {
            // instance must be set before openArchive runs, because openArchive resolves the
            // resource through it.
            instance = this;
            sceneClasses = scenes;
            nodeClasses = nodes;
            DataInputStream is = openArchive();
            try
            {
                readHeader(is);
            }
            finally
            {
                is.close();
            }
        }
        catch (Exception error)
        {
            // Any failure, including a missing resource, leaves the static tables unset.
            System.err.println("No resources.");
        }
    }

    public static final Actor createNode(int type)
    {
        try
        {
            // Any failure to instantiate, including an index out of range, is printed and yields
            // null.
            return  (Actor) nodeClasses[type].newInstance();
        } catch (Throwable e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    public static final Scene createScene(int type)
    {
        try
        {
            return (Scene) sceneClasses[type].newInstance();
        } catch (Throwable e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stream must be positioned at the archive start. The block's offset is skipped by reading
     * into a discarded array, then exactly sizes[index] bytes are read. The stream is closed here,
     * so each block needs a fresh stream.
     */
    public static final byte[] readSceneBytes(DataInputStream input, int index)
    {
        try
        {
            input.readFully(new byte[offsets[index]]);

            byte[] buf = new byte[sizes[index]];
            input.readFully(buf);
            input.close();
            input = null;

            return buf;

        } catch (IOException ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    public static final byte[] loadSceneBytes(int index)
    {
        DataInputStream input = instance.openArchive();
        return readSceneBytes(input, index);
    }

    public static final byte[] loadSheetData(int index)
    {
        // Sheet numbers are relative: sheet 0 is block baseIndex.
        return loadSceneBytes(baseIndex + index);
    }
    public short sceneIndex;
    public Scene scene;
    public game.ui.Section section;

    public final void setListener(game.ui.Section section)
    {
        this.section = section;
    }

    public final void readFrom(DataInputStream in)
    {
        try
        {
            // Reads the pair in the order writeTo writes it.
            this.sceneIndex = in.readShort();
            this.scene = Scene.readScene(in);
            emitResult("DCIL");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Writes the scene.
     */
    public final void writeTo(DataOutputStream out) throws IOException
    {
        out.writeShort(sceneIndex);
        scene.write(out);
    }

    public final void loadScene(short index)
    {
        DataInputStream is = null;
        try
        {
            scene = null;
            // Emitted before the old scene is released and collected, so that anything holding
            // parts of it can drop them first.
            emitResult("DCCL");

            System.gc();
            sceneIndex = index;

            byte[] buf = loadSceneBytes(index);
            is = new DataInputStream(new ByteArrayInputStream(buf));
            buf = null;

            // On any failure, scene stays null and "DCIL" is not emitted.
            scene = Scene.readScene(is);
            is.close();
            is = null;

            emitResult("DCIL");

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void refreshScene()
    {
        if (scene != null)
        {
            // One update steps the visible nodes and then tests them for collisions.
            scene.update();
            emitResult("DCM");
        }
    }

    private DataInputStream openArchive()
    {
        return new DataInputStream(instance.getClass().getResourceAsStream("/resources"));
    }

    /**
     * Reads the resources file header.
     */
    public static final void readHeader(DataInputStream in) throws IOException
    {
        byte[] ver = new byte[2];
        in.readFully(ver);
        // A mismatch is only reported; reading continues.
        if ((ver[0] != version[0]) || (ver[1] != version[1]))
        {
            System.err.println("Resources: Incorrect version.");
        }
        baseIndex = in.readByte();
        final short count = in.readByte();
        sizes = new short[count];
        offsets = new short[count];
        // pos and the offsets are shorts, so the blocks together must stay under 32768 bytes.
        short pos = 0;
        // Blocks begin after the 2 version bytes, baseIndex, count and two bytes per size. With
        // count 3 and sizes 10, 20 and 30, init is 10, the offsets are 10, 20 and 40, and pos ends
        // at 60.
        final short init = (short) (4 + 2 * count);
        for (int i = 0; i < count; ++i)
        {
            offsets[i] = (short) (pos + init);
            final short s = in.readShort();
            sizes[i] = s;
            pos += s;
        }
        // Extended type data comes after all block bytes.
        in.readFully(new byte[pos]);

        // read extended info here.

        ResourceArchive.gridWidth = in.readByte();
        ResourceArchive.gridHeight = in.readByte();

        // Each type has a property array, a list of frame matrices, a list of blocking flags and a
        // name, all indexed by type code.
        byte typeCount = in.readByte();
        ResourceArchive.typeProps = new short[typeCount][];
        ResourceArchive.typeFrames = new short[typeCount][][][];
        ResourceArchive.typeBlocking = new boolean[typeCount][];
        ResourceArchive.names = new String[typeCount];
        for (int type = 0; type < typeCount; ++type)
        {
            ResourceArchive.typeProps[type] = ArrayIo.readShortArray(in, true);

            byte frameSetCount = in.readByte();
            ResourceArchive.typeFrames[type] = new short[frameSetCount][][];
            for (int l = 0; l < frameSetCount; ++l)
            {
                ResourceArchive.typeFrames[type][l] = ArrayIo.readShortMatrix(in, true);
            }

            byte flagCount = in.readByte();
            ResourceArchive.typeBlocking[type] = new boolean[flagCount];
            for (int i = 0; i < flagCount; ++i)
            {
                ResourceArchive.typeBlocking[type][i] = in.readBoolean();
            }
            ResourceArchive.names[type] = in.readUTF();
        }

    }
}
