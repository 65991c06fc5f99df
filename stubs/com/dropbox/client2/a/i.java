// Stand-in for the Dropbox Android SDK 1.x "unlinked" exception (com.dropbox.client2.a.i in the
// app's build): thrown when the session holds no access token.
package com.dropbox.client2.a;

public class i extends a_2 {
    public i() {
        super("The session is not linked to an account.");
    }
}
