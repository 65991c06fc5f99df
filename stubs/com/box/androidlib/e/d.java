// Stand-in for the old Box Android library's cancelable transfer (com.box.androidlib.e.d in the
// app's build): a() cancels the upload or download it stands for.
package com.box.androidlib.e;

public interface d {
    void a();
}
