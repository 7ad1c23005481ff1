/*
 * Implicit list of main menu labels that reports each selection to the MIDlet as an index and
 * label text.
 */
package game.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuList extends List implements CommandListener {

    private GameMidlet midlet;

    public MenuList(GameMidlet midlet) {
        super(midlet.getAppName(), List.IMPLICIT);

        this.midlet = midlet;
        setCommandListener(this);
    }

    public final void clearItems() {
        // Deletes from the end so the indices still to be removed stay valid.
        for (int i = size() - 1; i >= 0; --i)
            delete(i);
    }

    public final void addItem(String item) {
        append(item, null);
    }

    /**
     * Selecting an item in an implicit list fires a command here, so every command counts as
     * choosing the current item.
     */
    public final void commandAction(Command command, Displayable displayable) {
        int selectedIndex = getSelectedIndex();

        midlet.handleMenuAction(selectedIndex, getString(selectedIndex));
    }

}
