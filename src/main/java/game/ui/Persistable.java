/*
 * Object that serializes itself into one record of the game store.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {
	public void readFrom(DataInputStream in);

	public void writeTo(DataOutputStream out) throws IOException;
}
