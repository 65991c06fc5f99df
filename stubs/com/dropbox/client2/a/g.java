// Stand-in for the Dropbox Android SDK 1.x server exception (com.dropbox.client2.a.g in the app's
// build): b = HTTP status, a = the error body (a.a = error, a.b = message for the user).
package com.dropbox.client2.a;

public class g extends a_2 {
    public final int b;
    public final Body a;

    public g(int status, String error, String userError) {
        super(status + " " + error);
        b = status;
        a = new Body(error, userError);
    }

    /** The error body of a server reply. */
    public static final class Body {
        public final String a;
        public final String b;

        Body(String error, String userError) {
            a = error;
            b = userError;
        }
    }
}
