/*
 * Persistable game state that forwards results to one listener; boot registers the game canvas,
 * and emitResult does nothing before that.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class GameState implements Persistable {
	private ResultListener listener;

	public final void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public abstract void readFrom(DataInputStream in);

	public abstract void writeTo(DataOutputStream out) throws IOException;

	protected final void emitResult(Object result) {
		if (listener != null)
			listener.onResult(result);
	}
}
