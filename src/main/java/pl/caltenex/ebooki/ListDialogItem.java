/*
 * Row data for a list dialog: the label, an optional icon, and the id reported when the row is
 * selected.
 */
package pl.caltenex.ebooki;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ListDialogItem
{
    public final CharSequence label;
    public final Drawable     icon;
    public final int          id;
    final ListDialogBuilder owner;

    public ListDialogItem(ListDialogBuilder owner, Resources resources, CharSequence label, int resIcon, int id)
    {
        this.owner = owner;
        this.label = label;
        // A resIcon of -1 means no icon; any other value is loaded from resources right away.
        this.icon = resIcon != -1 ? resources.getDrawable(resIcon) : null;
        this.id = id;
    }
}
