// Stand-in for the socket.io-style client's connect callback (com.b.a.a.a.b_2 in the app's
// build): a(error, client) with error null and the connected client, or an error and null.
package com.b.a.a.a;

public interface b_2 {
    void a(Exception error, j client);
}
