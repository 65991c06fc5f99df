/*
 * Single-method callback that receives a BookAction together with the BookEntry it applies to.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.api.BookEntry;

public interface BookActionListener
{

    public abstract void onAction(BookAction bookaction, BookEntry bookentry);
}
