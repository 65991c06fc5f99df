// Stand-in for the Dropbox Android SDK 1.x base exception (com.dropbox.client2.a.a_2 in the app's
// build): every API call of the stand-in storage throws it or one of its subclasses.
package com.dropbox.client2.a;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
