/*
 * Receives results emitted by a game state.
 */
package game.ui;

public interface ResultListener {
	public void onResult(Object result);
}
