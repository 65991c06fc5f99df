// Stand-in for the socket.io-style client's error callback (com.b.a.a.a.c in the app's build).
package com.b.a.a.a;

public interface c {
    void a(String message);
}
