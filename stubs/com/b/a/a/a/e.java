// Stand-in for the socket.io-style client's event callback (com.b.a.a.a.e in the app's build):
// a(args) gets the arguments of one event.
package com.b.a.a.a;

import org.json.JSONArray;

public interface e {
    void a(JSONArray args);
}
