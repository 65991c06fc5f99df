// Stand-in for the Dropbox Android SDK 1.x I/O exception (com.dropbox.client2.a.b_2 in the app's
// build): wraps a failure reading or writing the stand-in's storage folder.
package com.dropbox.client2.a;

import java.io.IOException;

public class b_2 extends a_2 {
    public b_2(IOException cause) {
        super(cause.toString(), cause);
    }
}
