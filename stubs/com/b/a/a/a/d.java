// Stand-in for the socket.io-style client's disconnect callback (com.b.a.a.a.d in the app's
// build): the connection was lost or closed by the server.
package com.b.a.a.a;

public interface d {
    void a(Exception cause);
}
