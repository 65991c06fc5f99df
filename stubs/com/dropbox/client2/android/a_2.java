// Stand-in for the Dropbox Android SDK 1.x Android session (com.dropbox.client2.android.a_2 in the
// app's build). AuthActivity leaves its sign-in result here, where it stays until the next sign-in
// starts: the static a() reports it, b() takes its token pair into this session, e() hands the
// pair, c() unlinks.
package com.dropbox.client2.android;

import com.dropbox.client2.c.k;
import com.dropbox.client2.c.l;
import com.dropbox.client2.c.n;
import com.dropbox.client2.c.p;

public class a_2 {
    /** The token pair of the last sign-in, until a new sign-in starts. */
    static volatile k result;

    private final l appKeys;
    private final n accessType;
    private volatile p accessToken;

    public a_2(l appKeys, n accessType) {
        this(appKeys, accessType, null);
    }

    public a_2(l appKeys, n accessType, k accessToken) {
        this.appKeys = appKeys;
        this.accessType = accessType;
        this.accessToken = accessToken;
    }

    /** True when the last sign-in has succeeded. */
    public static boolean a() {
        return result != null;
    }

    /** Finishes the sign-in: takes its token pair into this session. */
    public void b() {
        k token = result;
        if (token == null) {
            throw new IllegalStateException("No sign-in to finish.");
        }
        accessToken = token;
    }

    /** Unlinks: the session forgets its token pair. */
    public void c() {
        accessToken = null;
    }

    /** The app key pair. */
    public l d() {
        return appKeys;
    }

    /** The access token pair, or null when not linked. */
    public p e() {
        return accessToken;
    }
}
