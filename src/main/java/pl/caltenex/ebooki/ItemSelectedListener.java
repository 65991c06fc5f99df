/*
 * Callback that receives the id of the list dialog item the user chose; this is the item's own id,
 * not its row position.
 */
package pl.caltenex.ebooki;

public interface ItemSelectedListener {
	void onSelected(int i);
}
