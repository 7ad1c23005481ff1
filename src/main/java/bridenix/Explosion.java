package bridenix;

import engine.ResourceArchive;

/**
 * Pool of up to five reusable explosions on a tile grid; only the first GameState.defenseLevel
 * entries are ever acquired, counted or advanced.
 */
public class Explosion {

	/**
	 * Indexed by grid cell code: 0 lets the blast pass, 1 stops it after that cell and counts a
	 * wall hit, 2 stops it before the cell. A code of 57 or more, or negative, throws.
	 */
	static final byte[] CELL_FLAGS = {
		// 0-9        
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		// 10-19
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		// 20-29
		2, 2, 2, 2, 2, 2, 2, 0, 0, 0,
		// 30-39
		0, 0, 0, 0, 0, 0, 2, 2, 2, 2,
		// 40-49
		2, 1, 1, 1, 0, 0, 2, 0, 2, 1, 
		// 50...
		0, 0, 2, 2, 2, 2, 2
	};

	static Explosion[] INSTANCES = new Explosion[5];
	static { 
		for (int i = 0;i < INSTANCES.length;i++) {
			INSTANCES[i] = new Explosion();
		}
	}
	
	/**
	 * Obtiene una explosión inactiva.
	 * @return null si todas las explosiones están activas
	 */
	public final static Explosion acquire() {
		// Only the first defenseLevel slots count, so raising it with grow() exposes more of the
		// preallocated instances.
		for (int i = 0;i < GameState.defenseLevel;i++) {
			if (INSTANCES[i].isIdle()) return INSTANCES[i];
		}
		return null;
	}
	
	/**
	 * Devuelve la cantidad de explosiones inactivas.
	 */
	public final static int countIdle() {
		int n = 0;
		for (int i = 0;i < GameState.defenseLevel;i++) {
			if (INSTANCES[i].isIdle()) n++;
		}
		return n;
	}
	
	/**
	 * Aumenta en uno el número de explosiones disponibles,
	 * hasta un máximo de cinco.
	 */
	public final static void grow() {
		// Capped at five to match the size of INSTANCES; a higher level would index past the
		// array.
		if (GameState.defenseLevel < 5) GameState.defenseLevel++;
	}
	
		// Se definen todas las direcciones de expansión.

	byte [][] directions = {
		// desplazamiento x, desplazamiento y, estado, casilla de cuerpo, casilla de punta
		{ -1, 0, 0, 28, 27 },
		{  1, 0, 0, 28, 30 },
		{ 0, -1, 0, 32, 31 },
		{ 0,  1, 0, 32, 33 },
	};

	/**
	 * Dimensiones de una casilla de la retícula, en píxeles.
	 */
	private short gridWidth, gridHeight;

		// Posición de la explosión, en casillas.
		
	private short col, row;

	/**
	 * Tick en el que comienza la explosión.
	 */
	short explodeTime;
	
	/**
	 * Tick en el que comienza a borrarse la explosión.
	 */
	short clearTime;
	
	/**
	 * Duración máxima de la expansión, en ticks.
	 * Un valor negativo significa
	 * que la explosión está inactiva.
	 */
	short duration;
	
	/**
	 * Ticks realizados desde que se inicializó la explosión.
	 */
	short elapsed;
	
	/**
	 * Posición para dibujar la etiqueta.
	 */
	short textX, textY;
	
	/**
	 * Cuenta atrás mostrada antes de la detonación.
	 */
	String label = null;
	
	/**
	 * Crea una nueva explosión inactiva.
	 */
	public Explosion() {
		duration = -1;
		gridWidth = ResourceArchive.gridWidth;
		gridHeight = ResourceArchive.gridHeight;
	}
	
	/**
	 * ¿Está inactiva la explosión?
	 */
	public final boolean isIdle() { return duration < 0; }
	
	/**
	 * Inicia la explosión en una localización dada.
	 * @param matrix retícula del juego
	 * @param col columna destino
	 * @param row fila destino
	 * @param duration duración de la explosión, en ticks
	 */
	public final void start(short [][] matrix, short col, short row, short duration) {

		this.col = col;
		this.row = row;
		this.duration = duration;

		// Coloca el símbolo de detonación en la retícula.
		
		matrix[row][col] = 34;
		updateLabel();

		explodeTime = 50;
		// The +2 gap means clearing starts two ticks after expansion ends. For example, duration 3
		// gives clearTime 55, so expansion runs ticks 50 to 53 and clearing from 55.
		clearTime = (short) (explodeTime + duration + 2);
		
		elapsed = 0;
		
		// Resets each arm's stop state, since the shared direction rows keep the state of the
		// previous run.
		for (int i = 0; i < directions.length; i++) directions[i][2] = 0;
	}
	
	public final short getCell(short [][] matrix, short col, short row) {
		// Out-of-range cells read as code 0, which CELL_FLAGS maps to stopping, so arms halt at
		// the grid edge.
		if (col < 0 || row < 0 || row >= matrix.length || col >= matrix[row].length) return 0;
		return matrix[row][col];
	}
	
	public final void setCell(short [][] matrix, short col, short row, short value) {
		if (col < 0 || row < 0 || row >= matrix.length || col >= matrix[row].length) return;
		matrix[row][col] = value;
	}

	private final void spreadTo(GameState d, byte [] direction, int radius, boolean front) {

		short [][] matrix = d.grid;
		// Once an arm has stopped, later ticks leave it alone.
		if (direction[2] != 0) return;

		short col = (short) (this.col + direction[0] * radius);
		short row = (short) (this.row + direction[1] * radius);

		// Comprueba si la explosión llega a otro símbolo de detonación.

		short code = getCell(matrix, col, row);
		if (code == 34 || code == 35) {
			// Reaching another pending detonation triggers it at once, which chains explosions.
			detonateAt(col, row);
		}
		else if (code == 45) {
			d.replaceValue((short) 46, (short) 44);
		}
		else if (code == 47) {
			d.replaceValue((short) 48, (short) 44);
		}

		// Sigue expandiéndose mientras no choque con un obstáculo.

		direction[2] = CELL_FLAGS[code];

		// Comprueba si la casilla encontrada es un obstáculo.
		
		if (direction[2] != 2) {

			// Estado 1: la expansión se detiene tras esta casilla.
			
			if (direction[2] == 1) GameState.wallHits++;
			
			// The tip cell (index 4) goes on the newly reached cell. The previous cell is
			// rewritten to body (3 + 0) when it stayed open, or to tip again (3 + 1) when it
			// stopped.
			setCell(matrix, col, row, direction[3 + (front ? 1 : direction[2])]);
		}
	}

	public final void explode(GameState d, int tick) {

		if (tick == 0) {
			setCell(d.grid, col, row, (short) 29);
		}
		else {
			for (int i = 0; i < directions.length; i++) {
				byte [] dir = directions[i];

				// Before advancing, turns last tick's tip into body so only the front cell shows a
				// tip.
				if (tick > 1) spreadTo(d, dir, tick - 1, false);
				spreadTo(d, dir, tick, true);
			}
		}
	}
	
	/**
	 * Shrinks the arms from the outside in. The cell at radius is erased only if it still shows
	 * this arm's body or tip, and the next inner cell becomes the new tip.
	 */
	public final void clear(short [][] matrix, short radius) {
		if (radius == 0) {
			setCell(matrix, col, row, (short) 44);
			return;
		}

		for (int i = 0; i < directions.length; i++) {
			byte [] dir = directions[i];

			short col = (short) (this.col + dir[0] * radius);
			short row = (short) (this.row + dir[1] * radius);
			short code = getCell(matrix, col, row);
			if (code == dir[4] || code == dir[3]) {
				setCell(matrix, col, row, (short) 44);
				if (radius <= 1) continue;
				setCell(matrix, (short) (col - dir[0]), (short) (row - dir[1]), dir[4]);
			}
		}
	}
	
	/**
	 * Borra la etiqueta y recoloca su posición sobre la explosión.
	 */
	private void updateLabel() {
		label = null;
		textX = (short) (col * gridWidth + 5);
		textY = (short) (row * gridHeight);
	}
	
	/**
	 * Avanza la explosión un tick.
	 * @param d estado del juego
	 */
	public final void advance(GameState d) {

		// Si está inactiva, no hace nada.
		
		if (duration <= 0) return;
		elapsed++;

		// Si ha comenzado la explosión...
		
		if (elapsed >= explodeTime) {
			// Expansion ticks run from 1 to duration, plus tick 0 for the centre.
			if (elapsed <= explodeTime + duration) {
				label = null;
				explode(d, elapsed - explodeTime);
			}
		}
		// Dibuja la detonación.
		else {
			// Swaps between codes 34 and 35 every fourth tick for a blinking effect. Both codes
			// count as a detonation in spreadTo.
			d.grid[row][col] = (elapsed & 3) == 3 ? (short) 35 : (short) 34;
			// Hides the label for two ticks out of every ten. Otherwise it shows the seconds left
			// (explodeTime - elapsed = 25 gives "3") and drifts up and to the right.
			if ((explodeTime - elapsed) % 10 < 2) {
				updateLabel();
			} else {
				label = String.valueOf((explodeTime - elapsed) / 10 + 1);
				textX++;
				textY--;
			}
		}
		
		if (elapsed >= clearTime) {
			if (elapsed <= clearTime + duration) {
				// The radius counts down from duration to 0, so the centre is cleared last.
				clear(d.grid, (short) (clearTime + duration - elapsed));
			} else {
				// Setting a negative value frees the slot for acquire().
				duration = -1;
			}
		}
	}

	/**
	 * Hace avanzar cada explosión activa hasta que termina.
	 * @param d estado del juego
	 */
	public static final void updateAll(GameState d) {
		for (int i = 0; i < GameState.defenseLevel; i++) {
			Explosion expl = INSTANCES[i];
			while (!expl.isIdle()) expl.advance(d);
		}
	}

	/**
	 * Buscar un símbolo de detonación y activarlo.
	 * @param col columna del símbolo buscado
	 * @param row fila del símbolo buscado
	 */
	public final void detonateAt(int col, int row) {
		for (int i = 0; i < GameState.defenseLevel; i++) {
			Explosion expl = INSTANCES[i];
			if (expl.isIdle()) continue;
			if (expl.col != col || expl.row != row) continue;
			// Uses this instance's explodeTime, which every start() sets to 50, so the matched
			// explosion detonates on its next advance.
			expl.elapsed = explodeTime;
		}
	}
}
