// Stand-in for the old Box Android library's logout listener (com.box.androidlib.c.g in the app's
// build). Called on the main thread.
package com.box.androidlib.c;

import java.io.IOException;

public interface g {
    void a(IOException e);

    void a(String status);
}
