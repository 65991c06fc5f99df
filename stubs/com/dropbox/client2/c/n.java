// Stand-in for the Dropbox Android SDK 1.x access type (com.dropbox.client2.c.n in the app's
// build). The app asks only for full Dropbox access.
package com.dropbox.client2.c;

public enum n {
    DROPBOX
}
