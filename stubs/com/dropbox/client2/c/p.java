// Stand-in for the Dropbox Android SDK 1.x token pair (key and secret), under the shrunk name
// com.dropbox.client2.c.p that the app's build uses. Written from the app's calls.
package com.dropbox.client2.c;

public abstract class p {
    public final String a;
    public final String b;

    protected p(String key, String secret) {
        a = key;
        b = secret;
    }
}
