// Stand-in for the Dropbox Android SDK 1.x progress listener (com.dropbox.client2.i in the app's
// build): a(bytes) is told how many bytes an upload has sent so far.
package com.dropbox.client2;

public abstract class i {
    public i() {
    }

    public abstract void a(long bytes);
}
