// Stand-in for the Dropbox Android SDK 1.x access token pair (com.dropbox.client2.c.k in the app's
// build). Written from the app's calls.
package com.dropbox.client2.c;

public final class k extends p {
    public k(String key, String secret) {
        super(key, secret);
    }
}
