/*
 * Runs the game's midlet startup: it keeps one resource archive of state and actor classes, hands
 * it back as the game state with a section as listener, and wraps it in a game canvas. Before the
 * superclass starts, startApp loads "key: value" lines from /texts.sc into a table, which
 * getProperty reads.
 */
package bridenix;

import engine.ResourceArchive;
import engine.ScrollingTextScreen;
import game.ui.CheatCanvas;
import game.ui.GameMidlet;
import game.ui.OptionsForm;
import game.ui.Section;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class Bridenix extends GameMidlet {
	
	public static final Class [] stateClasses = { GameState.class, };
	public static final Class [] actorClasses = { Screen.class, Creature.class };
	public static LevelScreen levelScreen;
	
	public final OptionsForm createOptions() {
		levelScreen = new LevelScreen(this);
		return levelScreen;
	}
	
	private ResourceArchive resourceArchive;
	
	@Override
	public final void onStart() {
		
		this.resourceArchive = new ResourceArchive(stateClasses, actorClasses);
		ScrollingTextScreen.loadImages(this, 1, 16, 16);
		ScrollingTextScreen.loadImages(this, 0, 16, 16);
	}
	
	public final game.ui.GameState createState(Section section) {
		this.resourceArchive.setListener(section);
		return this.resourceArchive;
	}
	
	public final CheatCanvas createCanvas(game.ui.GameState archive) {
		return new GameCanvas(this, (ResourceArchive) archive);
	}
	
	private Hashtable texts;
	
	int length;
	
	public final void startApp() {
		this.texts = new Hashtable();
		this.buffer = new byte[1024];
		InputStream is = getClass().getResourceAsStream("/texts.sc");
		try {
			while (true) {
				String key = readToken(is, ':');
				if ("".equals(key)) break;
				// Skips the byte after the colon, so "title: Hello" stores "Hello".
				is.read();
				String value = readToken(is, '\n');
				this.texts.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			is.close();
		} catch (Exception e) {
		}
		// The buffer is dropped after loading, so readToken works only inside startApp.
		buffer = null;
		super.startApp();
	}
	
	public final String getProperty(String key) {
		String value = (String) this.texts.get(key);
		// An unknown key is returned as its own text.
		return value == null ? key : value;
	}
	
	private String readToken(InputStream is, int end) throws IOException {
		this.length = 0;
		while (true) {
			int c = is.read();
			// Carriage returns are skipped, so CRLF files give the same tokens.
			if (c == 0x0D) continue;
			if (c < 0 || c == end) break;
			this.buffer[this.length++] = (byte) c;
		}
		try {
			return new String(this.buffer, 0, this.length, "UTF-8");
		} catch (Exception e) {
			return new String(this.buffer, 0, this.length);
		}
	}
	
	byte [] buffer;
}
