/*
 * Vector of StickyButton. loadBooks appends a button for each non-deleted note that
 * NoteCollection.loadForPage returns for the four string keys, and never clears entries added
 * earlier.
 */
package pl.caltenex.ebooki;

import android.content.Context;

import java.util.Vector;

import pl.caltenex.ebooki.notes.Note;
import pl.caltenex.ebooki.notes.NoteCollection;

public final class StickyButtonList extends Vector
{

    public final void loadBooks(Context context, String s, String s1, String s2, String s3)
    {
        for(Note noteentry : (Iterable<Note>)NoteCollection.loadForPage(context, s, s1, s2, s3))
        {
            if(!noteentry.isDeleted())
                add(new StickyButton(context, noteentry));
        }

    }
}
