// Stand-in for the old Box Android library's folder-listing listener (com.box.androidlib.c.d in
// the app's build). Called on the main thread.
package com.box.androidlib.c;

import java.io.IOException;

public interface d {
    void a(IOException e);

    void a(com.box.androidlib.a.b_2 folder, String status);
}
