/*
 * HashMap subclass with no added behaviour, giving such maps their own type name.
 */
package pl.caltenex.ebooki;

import java.util.HashMap;

public final class PageMap extends HashMap
{

    public PageMap()
    {
    }
}
