/*
 * Draggable note marker backed by a Note, whose position and text it reads and writes directly.
 * State 0 is normal, 1 pressed and 2 dragging. Each state maps to a drawable whose decoded Bitmap
 * is cached in a static array shared by all instances. beginDrag records the note's position as
 * the origin, and moveBy or moveClampedBy then set the position to that origin plus an offset, so
 * beginDrag must come before moving. open and recordOpen persist the note through a Context.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import pl.caltenex.ebooki.notes.Note;
import pl.caltenex.ebooki.notes.NoteCollection;
import pl.caltenex.ebooki.splash.R;

public final class StickyButton
{

    public StickyButton(Context context1, Note noteentry1)
    {
        state = 0;
        context = context1;
        bookEntry = noteentry1;
        // A fixed 50 dp square, converted to pixels for this context.
        width = BookTools.dpToPx(context1, 50F);
        height = BookTools.dpToPx(context1, 50F);
        reset();
    }

    public final boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(obj == this)
            return true;
        // Two buttons are equal when their notes share an id, so any two unsaved notes with id -1
        // count as equal.
        return (obj instanceof StickyButton) && ((StickyButton)obj).bookEntry.getId() == bookEntry.getId();
    }

    public final void moveBy(double d, double d1)
    {
        // Offsets are added to the origin from beginDrag, not to the current position, so callers
        // pass the total drag distance each time.
        double d2 = originX + d;
        double d3 = originY + d1;
        bookEntry.setPositionX(d2);
        bookEntry.setPositionY(d3);
    }

    public final void moveClampedBy(double d, double d1)
    {
        // Clamps each coordinate into 0 to 1. For example, origin 0.9 plus 0.3 gives 1.0, and
        // origin 0.1 minus 0.4 gives 0.0.
        double d2 = Math.max(0.0D, Math.min(1.0D, originX + d));
        double d3 = Math.max(0.0D, Math.min(1.0D, originY + d1));
        bookEntry.setPositionX(d2);
        bookEntry.setPositionY(d3);
    }

    public final void setPressed()
    {
        state = 1;
        updateBitmap();
    }

    public final void beginDrag()
    {
        state = 2;
        updateBitmap();
        originX = bookEntry.getPositionX();
        originY = bookEntry.getPositionY();
    }

    public final boolean isDragging()
    {
        return state == 2;
    }

    public final void reset()
    {
        state = 0;
        updateBitmap();
    }

    private void updateBitmap()
    {
        // Each state's bitmap is decoded once, on first use, with the context of whichever
        // instance gets there first. Every StickyButton then shares it.
        if(stateBitmaps[state] == null)
            stateBitmaps[state] = BitmapFactory.decodeResource(context.getResources(), stateDrawables[state]);
        currentBitmap = stateBitmaps[state];
    }

    public final Bitmap getBitmap()
    {
        return currentBitmap;
    }

    public final String getTitle()
    {
        return bookEntry.getText();
    }

    public final void setTitle(String s)
    {
        bookEntry.setText(s);
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final double getPosX()
    {
        return bookEntry.getPositionX();
    }

    public final double getPosY()
    {
        return bookEntry.getPositionY();
    }

    public static void noop()
    {
    }

    public final void open(Context context1)
    {
        // A free note is saved as new. An existing note gets a timestamp one past the last update
        // for its login and is then updated.
        if(isFree())
        {
            bookEntry.save(context1);
        } else
        {
            long l = NoteCollection.getLastUpdate(context1, bookEntry.getLogin());
            bookEntry.setTimestamp(1L + l);
            bookEntry.update(context1);
        }
    }

    public final void recordOpen(Context context1)
    {
        long l;
        // Marks the note deleted, then stamps it one past the login's last update, so the deletion
        // is recorded as the newest change.
        bookEntry.markDeleted();
        l = NoteCollection.getLastUpdate(context1, bookEntry.getLogin());
        bookEntry.setTimestamp(1L + l);
        bookEntry.update(context1);
    }

    public final boolean isFree()
    {
        // Id -1 marks a note with no stored id yet; open uses this to choose save over update.
        return bookEntry.getId() == -1L;
    }

    public static boolean isSupported()
    {
        return false;
    }

    private static final int stateDrawables[] = {
        R.drawable.sticky, R.drawable.sticky_pressed, R.drawable.sticky_floating
    };
    /**
     * Shared across instances and indexed by state, with the same order as stateDrawables.
     */
    private static Bitmap stateBitmaps[] = new Bitmap[3];
    private int state;
    private Note bookEntry;
    private int width;
    private int height;
    private Bitmap currentBitmap;
    /**
     * Note position taken at beginDrag; both move methods offset from it.
     */
    private double originX;
    private double originY;
    private Context context;

}
