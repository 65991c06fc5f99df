/*
 * Holds a page index: a map from key to BookLocator, plus width, height, page count, zoom level
 * and a lock flag. The constructor also builds a reverse map from each locator's position back to
 * its key. getPage then looks a locator up by its integer key, and findIndexOf goes the other way,
 * from a position to its key. Nothing is changed after construction.
 */
package pl.caltenex.ebooki;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BookContent
{

    public BookContent(Map map, int i, int j, int k, int l, boolean flag)
    {
        // The caller's map is kept by reference and not copied, so later changes to it show in
        // getPage but never in reverseIndex, which is built only once here.
        spots = map;
        width = i;
        height = j;
        pageCount = k;
        zoomLevel = l;
        locked = flag;
        reverseIndex = new HashMap();
        Map.Entry entry;
        // If two locators share a position, the entry iterated later overwrites the earlier one in
        // reverseIndex, so findIndexOf returns just one key for that position.
        for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); reverseIndex.put(((BookLocator)entry.getValue()).getPosition(), entry.getKey()))
            entry = (Map.Entry)iterator.next();

        BookUtils.log((new StringBuilder()).append("BookContent ").append(i).append(" ").append(j).append("  ").append(k).append("  ").append(l).append("  ").append(flag).toString());
    }

    public final BookLocator getPage(int i)
    {
        return (BookLocator)spots.get(Integer.valueOf(i));
    }

    public final Integer findIndexOf(Integer integer)
    {
        // Returns null when no locator had this position.
        return reverseIndex.containsKey(integer) ? (Integer)reverseIndex.get(integer) : null;
    }

    public final boolean isLocked()
    {
        return locked;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getPageCount()
    {
        return pageCount;
    }

    private Map spots;
    private int width;
    private int height;
    private int pageCount;
    private int zoomLevel;
    private boolean locked;
    private Map reverseIndex;
}
