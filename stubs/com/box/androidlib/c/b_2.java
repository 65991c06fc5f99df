// Stand-in for the old Box Android library's download listener (com.box.androidlib.c.b_2 in the
// app's build): progress in bytes, completion a(), or the failure. Called on the main thread.
package com.box.androidlib.c;

import java.io.IOException;

public interface b_2 {
    void a(IOException e);

    void a(long bytes);

    void a();
}
