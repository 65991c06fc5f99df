// Stand-in for the secondary-storage probe (de.jockels.open.e in the app's build): a() gives the
// removable card's directory, here the one named by the system property "secondarystorage" when
// it is set and exists; else it throws f (no card).
package de.jockels.open;

import java.io.File;

public class e {
    public static File a() throws f {
        String path = System.getProperty("secondarystorage");
        if (path != null && path.length() > 0) {
            File dir = new File(path);
            if (dir.exists()) {
                return dir;
            }
        }
        throw new f("No secondary storage");
    }
}
