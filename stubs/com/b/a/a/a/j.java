// Stand-in for the socket.io-style client (com.b.a.a.a.j in the app's build), handing on to
// org.java-websocket's WebSocketClient. The http(s) URL given is reached as ws(s) at the same host,
// port and path. Each text frame is one event, {"name":"<event>","args":[...]}, both ways (see the
// notes-socket protocol). Every callback runs on the Handler given to connect.
package com.b.a.a.a;

import android.os.Handler;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class j {
    private final Handler handler;
    private final Map<String, e> events = new ConcurrentHashMap<String, e>();
    private volatile c errorCallback;
    private volatile d disconnectCallback;
    private volatile boolean closedHere;
    private Client client;

    private j(Handler handler) {
        this.handler = handler;
    }

    /** Connects to url; callback hears on handler whether it worked. */
    public static void a(String url, final b_2 callback, Handler handler) {
        final j socket = new j(handler);
        try {
            socket.client = socket.new Client(webSocketUri(url), callback);
            socket.client.setDaemon(true);
            socket.client.connect();
        } catch (final Exception ex) {
            handler.post(() -> callback.a(ex, null));
        }
    }

    /** Sets the error callback (null: none). */
    public void a(c callback) {
        errorCallback = callback;
    }

    /** Sets the disconnect callback (null: none). */
    public void a(d callback) {
        disconnectCallback = callback;
    }

    /** Sets the callback of an event. */
    public void a(String event, e callback) {
        events.put(event, callback);
    }

    /** Sends an event with its arguments. */
    public void a(String event, JSONArray args) {
        try {
            JSONObject frame = new JSONObject();
            frame.put("name", event);
            frame.put("args", args);
            client.send(frame.toString());
        } catch (final Exception ex) {
            final c callback = errorCallback;
            if (callback != null) {
                handler.post(() -> callback.a("Cannot send " + event + ": " + ex));
            }
        }
    }

    /** True while connected. */
    public boolean a() {
        return client != null && client.isOpen() && !closedHere;
    }

    /** Disconnects; the disconnect callback is not called for a disconnect asked for here. */
    public void b() {
        closedHere = true;
        if (client != null) {
            client.close();
        }
    }

    private static URI webSocketUri(String url) throws Exception {
        URI uri = new URI(url);
        String scheme = uri.getScheme();
        if ("https".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme)) {
            scheme = "wss";
        } else if ("http".equalsIgnoreCase(scheme) || "ws".equalsIgnoreCase(scheme)) {
            scheme = "ws";
        } else {
            throw new IOException("Not an http(s) address: " + url);
        }
        String path = uri.getRawPath();
        if (path == null || path.length() == 0) {
            path = "/";
        }
        return new URI(scheme + "://" + uri.getRawAuthority() + path
                + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
    }

    private final class Client extends WebSocketClient {
        private b_2 connectCallback;

        Client(URI uri, b_2 connectCallback) {
            super(uri);
            this.connectCallback = connectCallback;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            final b_2 callback = takeConnectCallback();
            if (callback != null) {
                handler.post(() -> callback.a(null, j.this));
            }
        }

        @Override
        public void onMessage(String message) {
            final String name;
            final JSONArray args;
            try {
                JSONObject frame = new JSONObject(message);
                name = frame.getString("name");
                JSONArray given = frame.optJSONArray("args");
                args = given == null ? new JSONArray() : given;
            } catch (JSONException ex) {
                final c callback = errorCallback;
                if (callback != null) {
                    handler.post(() -> callback.a("Bad frame: " + message));
                }
                return;
            }
            handler.post(() -> {
                e callback = events.get(name);
                if (callback != null) {
                    callback.a(args);
                }
            });
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            final Exception cause = new IOException("Connection closed (" + code + ") " + reason);
            final b_2 callback = takeConnectCallback();
            if (callback != null) {
                handler.post(() -> callback.a(cause, null));
                return;
            }
            final d disconnect = disconnectCallback;
            if (disconnect != null && !closedHere) {
                handler.post(() -> disconnect.a(cause));
            }
        }

        @Override
        public void onError(final Exception ex) {
            final b_2 callback = takeConnectCallback();
            if (callback != null) {
                handler.post(() -> callback.a(ex, null));
                return;
            }
            final c error = errorCallback;
            if (error != null) {
                handler.post(() -> error.a(String.valueOf(ex)));
            }
        }

        private synchronized b_2 takeConnectCallback() {
            b_2 callback = connectCallback;
            connectCallback = null;
            return callback;
        }
    }
}
