// Stand-in for the Dropbox Android SDK 1.x metadata entry (com.dropbox.client2.e in the app's
// build), filled from a file or folder of the stand-in storage folder.
package com.dropbox.client2;

import java.util.List;

public class e {
    /** Size in bytes. */
    public long a;
    /** True for a folder. */
    public boolean d;
    /** Last modified, in the form l.a(String) reads. */
    public String e;
    /** Path from the storage root, starting with "/". */
    public String g;
    /** A folder's entries (e), or null for a file. */
    public List n;

    e() {
    }

    /** The last part of the path. */
    public String a() {
        int index = g.lastIndexOf('/');
        return g.substring(index + 1);
    }
}
