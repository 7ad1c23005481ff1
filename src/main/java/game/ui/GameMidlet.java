/*
 * Drives the application lifecycle and the main menu. The first startApp reads the labels, shows
 * the splash and starts its thread, which calls boot. boot creates the options, state, canvas and
 * high scores, loads them from game store records 1, 2 and 3, builds the menu and shows it.
 * destroyApp writes the same records back. MenuList reports selections as label text, which is
 * matched against the cached labels.
 */
package game.ui;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class GameMidlet extends MIDlet implements CommandListener {
	public static String emptyText = "";
	public static List menuList = null;
	public Command backCommand;

	// ### Cached menu item names
	private String continueLabel;
	private String newGameLabel;
	private String optionsLabel;
	private String highScoresLabel;
	private String instructionsLabel;
	private String aboutLabel;
	private String exitLabel;
	private String displayName = "Console";

	// ### Persistent user-controlled settings ###

	protected OptionsForm options = null;

	// ### Cached screen instances ###

	protected SplashCanvas splash = null;
	protected GameState state = null;
	protected CheatCanvas gameCanvas = null;
	protected HighScoresCanvas highScores = null;
	protected MenuList menu = null;

	// ### General-purpose MIDlet state ###

	protected Display display = null;
	protected boolean hasSavedGame = false;
	public boolean instructionsEnabled = true;
	public boolean aboutEnabled = true;

	// ### General utility ###

	public String getProperty(String key) {
		// A missing property falls back to a dash plus the key after its first dot, e.g.
		// "menu.exit" gives "-exit", so the menu labels stay distinct.
		String result = getAppProperty(key);

		if (result == null) {
			String s = key;
			int pos = s.indexOf('.');

			if (pos >= 0)
				s = s.substring(pos + 1);

			result = "-" + s;
		}

		return result;
	}

	public final Image loadImage(String filename) {
		try {
			// An IOException from createImage, such as for a missing resource, yields null.
			return Image.createImage(filename);
		} catch (IOException es) {
		}

		return null;
	}

	public final Image loadAppImage(String name) {
		String filename = getProperty(name);

		if (filename == null)
			return null;

		return loadImage(filename);
	}

	public final String getAppName() {
		return getAppProperty("MIDlet-Name");
	}

	// ### Main menu construction ###

	private void addMenuItem(String item) {
		menu.addItem(item);
	}

	/**
	 * Items appear in a fixed order. Continue is shown only while hasSavedGame is set, each
	 * optional screen only when its instance exists or its flag is on, and Exit always comes last.
	 */
	public final void buildMenu() {
		menu.clearItems();

		if (hasSavedGame)
			addMenuItem(continueLabel);

		if (gameCanvas != null)
			addMenuItem(newGameLabel);

		if (options != null)
			addMenuItem(optionsLabel);

		if (highScores != null)
			addMenuItem(highScoresLabel);

		if (instructionsEnabled)
			addMenuItem(instructionsLabel);

		if (aboutEnabled)
			addMenuItem(aboutLabel);

		addMenuItem(exitLabel);
	}

	// ######## Component creation ####################################

	// Application-specific initialization
	public void onStart() {
	}

	public final SplashCanvas createSplash() {
		return new SplashCanvas(this);
	}

	public abstract OptionsForm createOptions();

	public abstract GameState createState(Section section);

	public abstract CheatCanvas createCanvas(GameState state);

	public final HighScoresCanvas createHighScores() {
		return new HighScoresCanvas(this);
	}

	private Form createTextForm(String titleProp, String textProp) {
		Form result = new Form(getProperty(titleProp));

		result.append(getProperty(textProp));
		result.addCommand(backCommand);
		result.setCommandListener(this);

		return result;
	}

	public final Form createInstructions() {
		return createTextForm("instructions.title", "instructions.text");
	}

	public final Form createAbout() {
		return createTextForm("about.title", "about.text");
	}

	public final MenuList createMenu() {
		return new MenuList(this);
	}

	// Called for menu entries that none of the standard actions match
	public final void onUnknownAction(int selectedIndex, String item) {
	}

	// #### Startup

	/*
	 * Create instances of game components - in separate thread to allow splash
	 * screen update
	 */
	public final void reportProgress(int step, int steps) {
		if (splash != null)
			splash.setProgress(step, steps);
	}

	public final void boot() {
		// A Boot store that is still present means the previous boot never reached its end, so the
		// game store is deleted before anything is loaded from it.
		boolean firstTimeStart = false;

		try {
			RecordStore.openRecordStore("Boot", false).closeRecordStore();
		} catch (RecordStoreNotFoundException e) {
			firstTimeStart = true;
		} catch (RecordStoreException e) {
		}

		if (firstTimeStart) {
			try {
				RecordStore.openRecordStore("Boot", true).closeRecordStore();
			} catch (Throwable e) {
			}
		} else {
			// In case game failed to boot the last time:
			RecordStoreHelper.deleteGameStore();
		}

		RecordStoreHelper store = null;

		// Any Throwable in these steps is swallowed and leaves the Boot store in place, so the
		// next launch discards the game store.
		try {
			// Progress is reported out of 11 and skips steps 9 and 10, so the bar jumps from 8/11
			// to full.
			reportProgress(0, 11);

			onStart();

			reportProgress(1, 11);

			store = new RecordStoreHelper(this);

			reportProgress(2, 11);

			store.openGameStore();

			reportProgress(3, 11);

			options = createOptions();
			store.loadRecord(1, options);

			reportProgress(4, 11);

			state = createState(options);

			reportProgress(5, 11);

			// True only when record 2 held data that the state read without error; this decides
			// whether Continue is offered.
			hasSavedGame = store.loadRecord(2, state);

			reportProgress(6, 11);

			gameCanvas = createCanvas(state);

			reportProgress(7, 11);

			highScores = createHighScores();

			reportProgress(8, 11);

			store.loadRecord(3, highScores);

			reportProgress(11, 11);

			menu = createMenu();
			buildMenu();

			if (state != null) {
				state.setListener(gameCanvas);
			}

			// Boot completed, so the marker store is no longer needed:
			try {
				RecordStore.deleteRecordStore("Boot");
			} catch (Throwable e) {
			}

		} catch (Throwable e) {
		}

		if (store != null)
			store.closeStore();

		returnToMenu();
	}

	public final Displayable currentDisplayable() {
		return display.getCurrent();
	}

	public final void show(Displayable d) {
		// Skips setCurrent when d is already displayed.
		if (currentDisplayable() == d)
			return;

		display.setCurrent(d);
	}

	public final void returnToMenu() {
		show(menu);
	}

	public final void showInstructions() {
		show(createInstructions());
	}

	public final void showAbout() {
		show(createAbout());
	}

	public final void showHighScores() {
		show(highScores);
	}

	// ########################################

	// #### Commands
	public void startApp() {
		// display doubles as a first-start flag: the first call sets everything up and boots,
		// while later calls just return to the menu.
		if (display == null) {
			display = Display.getDisplay(this);
			// backCommand must exist before boot, because the options form and the text forms
			// attach it.
			backCommand = new Command(getProperty("cmd.close"), Command.BACK,
					0);

			continueLabel = getProperty("menu.continue");
			newGameLabel = getProperty("menu.new_game");
			optionsLabel = getProperty("menu.options");
			highScoresLabel = getProperty("menu.high_scores");
			instructionsLabel = getProperty("menu.instructions");
			aboutLabel = getProperty("menu.about");
			exitLabel = getProperty("menu.exit");

			splash = createSplash();

			if (splash != null) {
				show(splash);

				// boot runs on this thread once the logos are done, so reportProgress can update
				// the splash bar while loading.
				new Thread(splash).start();
			} else {
				boot();
			}
		} else
			returnToMenu();
	}

	public final void pauseApp() {
	}

	/**
	 * Record 2 is saved only while a game is in progress and is emptied otherwise, so the next
	 * boot offers no Continue. Failures are ignored and the MIDlet is destroyed anyway.
	 */
	public final void destroyApp(boolean unconditional) {
		RecordStoreHelper store = null;

		try {
			store = new RecordStoreHelper(this);
			store.openGameStore();

			if (hasSavedGame)
				store.saveRecord(2, state);
			else
				store.clearRecord(2);

			store.saveRecord(1, options);
			store.saveRecord(3, highScores);
		} catch (Throwable e) {
		}

		if (store != null)
			store.closeStore();

		notifyDestroyed();
	}

	/**
	 * A submitted score ends the game: the table is shown, hasSavedGame is cleared and the menu is
	 * rebuilt without Continue.
	 */
	public final void submitScore(long score, String userName) {
		if (highScores != null) {
			highScores.addScore(score, userName);

			showHighScores();
			hasSavedGame = false;
			buildMenu();
		}
	}

	public final void continueGame() {
		show(gameCanvas);
	}

	public final void newGame() {
		if (gameCanvas != null)
			gameCanvas.setup();

		show(gameCanvas);
		// Marks a game in progress, so Continue gets listed and destroyApp saves the state.
		hasSavedGame = true;
		buildMenu();
	}

	public final void commandAction(Command c, Displayable d) {
		returnToMenu();
	}

	/**
	 * The first matching label wins, and text matching no cached label goes to onUnknownAction.
	 */
	public final void handleMenuAction(int selectedIndex, String action) {
		if (action.equals(continueLabel)) {
			continueGame();
		} else if (action.equals(newGameLabel)) {
			newGame();
		} else if (action.equals(optionsLabel)) {
			show(options);
		} else if (action.equals(highScoresLabel)) {
			showHighScores();
		} else if (action.equals(instructionsLabel)) {
			showInstructions();
		} else if (action.equals(aboutLabel)) {
			showAbout();
		} else if (action.equals(exitLabel))
			destroyApp(true);
		else {
			onUnknownAction(selectedIndex, action);
		}
	}

}
