// Stand-in for the Dropbox Android SDK 1.x parse exception (com.dropbox.client2.a.d in the app's
// build): a reply that cannot be read.
package com.dropbox.client2.a;

public class d extends a_2 {
    public d(String message) {
        super(message);
    }
}
