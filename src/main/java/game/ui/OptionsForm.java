/*
 * Persistable settings form titled from options.title, whose back command returns to the menu.
 * boot also passes it to createState as the Section.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public abstract class OptionsForm extends Form implements CommandListener,
		Persistable, Section {

	private GameMidlet midlet;

	public abstract void readFrom(DataInputStream in);

	public abstract void writeTo(DataOutputStream out);

	public OptionsForm(GameMidlet midlet) {
		super(midlet.getProperty("options.title"));

		this.midlet = midlet;

		// startApp must have created backCommand already, since adding a null command throws.
		addCommand(midlet.backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		midlet.returnToMenu();
	}

}
