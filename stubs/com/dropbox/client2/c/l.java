// Stand-in for the Dropbox Android SDK 1.x app key pair (com.dropbox.client2.c.l in the app's
// build). Written from the app's calls.
package com.dropbox.client2.c;

public final class l extends p {
    public l(String key, String secret) {
        super(key, secret);
    }
}
