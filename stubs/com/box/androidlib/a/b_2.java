// Stand-in for the old Box Android library's folder record (com.box.androidlib.a.b_2 in the app's
// build): id, name, its files (a_2) and its sub-folders (b_2).
package com.box.androidlib.a;

import java.util.ArrayList;
import java.util.Collection;

public class b_2 {
    private final long id;
    private final String name;
    private final Collection files = new ArrayList();
    private final Collection folders = new ArrayList();

    public b_2(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Id. */
    public long a() {
        return id;
    }

    /** Name. */
    public String b() {
        return name;
    }

    /** Files (a_2). */
    public Collection d() {
        return files;
    }

    /** Sub-folders (b_2). */
    public Collection e() {
        return folders;
    }
}
