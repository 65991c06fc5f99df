/*
 * Sorts notes by reading position. It first compares the index the book model gives each note's
 * page, then the vertical position, then the horizontal position, and last the note text. A note
 * whose page id does not parse, or whose page lookup fails or returns null, sorts before notes
 * with a known page index.
 */
package pl.caltenex.ebooki;

import java.util.Comparator;

import pl.caltenex.ebooki.notes.Note;

final class BookPositionComparator implements Comparator
{
    final MBookActivity activity;

    BookPositionComparator(MBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        Note one = (Note)obj;
        Note two = (Note)obj1;
        return compareBooks(one, two);
    }
    
    private int compareBooks(Note one, Note two)
    {        
        // Null means the page index is unknown: the id did not parse, the lookup threw, or
        // findIndexOf returned null.
        Integer d1 = null;
        Integer d2 = null;
        try {
        	d1 = activity.bookView.getBookModel().findIndexOf(Integer.parseInt((one.getPageId()))); 
        }
        catch (Exception e) {}
        try {
        	d2 = activity.bookView.getBookModel().findIndexOf(Integer.parseInt((two.getPageId()))); 
        }
        catch (Exception e) {}
        // A known index sorts after an unknown one; for example, d1=3 and d2=null gives 1. If both
        // are unknown, or both are equal, the comparison falls through to the position on the
        // page.
        if (d1 != null) {
        	if (d2 != null) {
		        if (d1.intValue() != d2.intValue())
		        	return d1 < d2 ? -1 : 1;
        	}
        	else
        		return 1;
        }
        else {
        	if (d2 != null)
        		return -1;
        }
        //they are on the same page 
        int result = -1;
        double x1 = one.getPositionX(), x2 = two.getPositionX();
        double y1 = one.getPositionY(), y2 = two.getPositionY();
        // Smaller Y comes first. With equal Y, smaller X comes first. With equal X and Y, the note
        // texts decide.
        if (y1 == y2) {
        	result = x1 == x2 ? one.getText().compareTo(two.getText()) : (x1 < x2) ? -1 : 1;
        }
        else {
        	result = y1 < y2 ? -1 : 1;
        }
        
		return result;
    }
}
