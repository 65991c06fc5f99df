// Stand-in for the Dropbox Android SDK 1.x partial-file exception (com.dropbox.client2.a.e in the
// app's build): a transfer stopped before its end (aborted upload).
package com.dropbox.client2.a;

public class e extends a_2 {
    public e(long bytes) {
        super("Transfer stopped after " + bytes + " bytes.");
    }
}
