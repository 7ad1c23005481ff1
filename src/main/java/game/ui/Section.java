/*
 * Marker interface with no members, implemented by the options form.
 */
package game.ui;

public interface Section {
}
