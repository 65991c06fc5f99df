// Stand-in for the old Box Android library's upload listener (com.box.androidlib.c.c in the app's
// build): progress in bytes, the finishing status, or the failure. Called on the main thread.
package com.box.androidlib.c;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface c {
    void a(IOException e);

    void a(long bytes);

    void a(MalformedURLException e);

    void a(FileNotFoundException e);

    void a(String status);
}
