package engine;

// fixed-point value: a whole part plus a fraction below the given unit
public class Mover {
	
	
	short whole;
	short fraction;
	// -1 or 1 when the last advance borrowed from or carried into the whole part
	short carry;

	public final void setPosition(int whole, int fraction) {
		this.whole = (short) whole;
		this.fraction = (short) fraction;
		carry = 0;
	}
	
	/**
	 * Handles only one carry or borrow per call, so delta must lie within -unit to unit; e.g.
	 * fraction 7, delta 5, unit 10 gives fraction 2, whole+1, carry 1.
	 */
	public final void advance(int delta, int unit) {
		fraction += delta;
		carry = 0;
		if (fraction < 0) {
			fraction += unit;
			whole--;
			carry = -1;
		} else {
			if (fraction >= unit) {
				fraction -= unit;
				whole++;
				carry = 1;
			}
		}
	}

	public final short getWhole() {
		return whole;
	}
}
