package pl.caltenex.ebooki;

/**
 * Receives a shelf action together with the shelf item view it came from.
 */
public interface ShelfActionListener {
    void onShelfAction(ShelfAction action, BookShelfItemView itemView);
}
