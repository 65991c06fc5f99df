/*
 * Receives the dragged item's adapter position and a different drop position.
 */
package pl.caltenex.ebooki.customviews;

public interface OnItemMovedListener {

    void onItemMoved(int from, int to);
}
