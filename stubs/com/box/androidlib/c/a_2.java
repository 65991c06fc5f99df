// Stand-in for the old Box Android library's create-folder listener (com.box.androidlib.c.a_2 in
// the app's build). Called on the main thread.
package com.box.androidlib.c;

import java.io.IOException;

public interface a_2 {
    void a(IOException e);

    void a(com.box.androidlib.a.b_2 folder, String status);
}
