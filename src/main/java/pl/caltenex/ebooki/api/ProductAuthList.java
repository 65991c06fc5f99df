/*
 * A Vector of ProductAuth entries, either empty or filled from a BookEntries collection with one
 * entry per book, in the collection's order.
 */
package pl.caltenex.ebooki.api;

import java.util.Vector;

public final class ProductAuthList extends Vector<ProductAuth> {
    public ProductAuthList(BookEntries books) {
        for (BookEntry book : (Vector<BookEntry>) books) {
            // The local version becomes text by concatenation with "", so a version of 3 becomes
            // "3".
            add(new ProductAuth(book.getProductCode(), "" + book.getLocalVersion(), book.getAuthCode()));
        }
    }

    /**
     * Tworzy pustą listę
     */
    public ProductAuthList() {
    }

    @Override
    public synchronized final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (ProductAuth item : this) {
            if (sb.length() > 1) {
                sb.append(",");
                sb.append(item.toString());
            }
        }
        sb.append("]");
        return super.toString();
    }
}
