// Stand-in for the old Box Android library's client (com.box.androidlib.a_2 in the app's build).
// Instead of the service it keeps the files in a local folder: "box" under the folder named by the
// system property "cloudstoragedir" when set, else under "cloudstorage" in the app's files dir.
// Folder 0 is that folder. Listing, create folder, upload, download and logout run one after
// another on a background thread; every listener call is delivered on the main (UI) thread.
package com.box.androidlib;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a_2 {
    private static final Map<String, a_2> clients = new HashMap<String, a_2>();
    private static final Map<Long, String> paths = new HashMap<Long, String>();
    private static final Map<String, Long> ids = new HashMap<String, Long>();
    private static final Set<String> loggedOut = new HashSet<String>();
    private static long nextId = 1;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "box-standin");
        thread.setDaemon(true);
        return thread;
    });

    static {
        paths.put(0L, "");
        ids.put("", 0L);
    }

    private final String apiKey;

    private a_2(String apiKey) {
        this.apiKey = apiKey;
    }

    /** The client for an API key. */
    public static synchronized a_2 a(String apiKey) {
        a_2 client = clients.get(apiKey);
        if (client == null) {
            client = new a_2(apiKey);
            clients.put(apiKey, client);
        }
        return client;
    }

    /**
     * Lists a folder: status "listing_ok" with the folder, its files and sub-folders ("onelevel":
     * one level only; else the whole tree below; "nofiles": folders only).
     */
    public void a(final String token, final long folderId, final String[] params,
            final com.box.androidlib.c.d listener) {
        worker.execute(() -> {
            try {
                if (!signedIn(token)) {
                    post(() -> listener.a(null, "not_logged_in"));
                    return;
                }
                String path = path(folderId);
                File dir = path == null ? null : file(path);
                if (dir == null || !dir.isDirectory()) {
                    post(() -> listener.a(null, "e_folder_id"));
                    return;
                }
                Set<String> options = new HashSet<String>(Arrays.asList(params == null ? new String[0] : params));
                final com.box.androidlib.a.b_2 folder = folder(path, dir,
                        !options.contains("onelevel"), !options.contains("nofiles"));
                post(() -> listener.a(folder, "listing_ok"));
            } catch (final IOException e) {
                post(() -> listener.a(e));
            }
        });
    }

    /** Creates a folder in folder 0: status "create_ok" with the new folder. */
    public void a(final String token, final String folderName, final com.box.androidlib.c.a_2 listener) {
        worker.execute(() -> {
            try {
                if (!signedIn(token)) {
                    post(() -> listener.a(null, "not_logged_in"));
                    return;
                }
                File dir = file(folderName);
                if (dir.exists()) {
                    final com.box.androidlib.a.b_2 existing = new com.box.androidlib.a.b_2(id(folderName), folderName);
                    post(() -> listener.a(existing, "e_folder_exists"));
                    return;
                }
                if (!dir.mkdirs()) {
                    throw new IOException("Cannot create folder " + folderName);
                }
                final com.box.androidlib.a.b_2 folder = new com.box.androidlib.a.b_2(id(folderName), folderName);
                post(() -> listener.a(folder, "create_ok"));
            } catch (final IOException e) {
                post(() -> listener.a(e));
            }
        });
    }

    /** Logs the token out: status "logout_ok"; the token is refused afterwards. */
    public void a(final String token, final com.box.androidlib.c.g listener) {
        worker.execute(() -> {
            if (!signedIn(token)) {
                post(() -> listener.a("not_logged_in"));
                return;
            }
            synchronized (a_2.class) {
                loggedOut.add(token);
            }
            post(() -> listener.a("logout_ok"));
        });
    }

    /**
     * Uploads a file into a folder under the given name (replacing a file of that name): progress
     * in bytes, then status "upload_ok". The returned transfer's a() cancels it.
     */
    public com.box.androidlib.e.d a(final String token, final String action, final File source,
            final String name, final long folderId, final com.box.androidlib.c.c listener) {
        final Transfer transfer = new Transfer();
        worker.execute(() -> {
            try {
                if (!signedIn(token)) {
                    throw new IOException("not_logged_in");
                }
                String path = path(folderId);
                File dir = path == null ? null : file(path);
                if (dir == null || !dir.isDirectory()) {
                    throw new IOException("e_folder_id");
                }
                File target = new File(dir, name);
                File part = new File(dir, "." + name + ".upload");
                try {
                    InputStream in = new FileInputStream(source);
                    try {
                        OutputStream out = new FileOutputStream(part);
                        try {
                            copy(in, out, transfer, bytes -> listener.a(bytes));
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("Cannot store " + name);
                    }
                } finally {
                    part.delete();
                }
                post(() -> listener.a("upload_ok"));
            } catch (final FileNotFoundException e) {
                post(() -> listener.a(e));
            } catch (final IOException e) {
                post(() -> listener.a(e));
            }
        });
        return transfer;
    }

    /**
     * Downloads a file into out: progress in bytes, then a(). The returned transfer's a() cancels
     * it. Only the current version is kept, so the version asked for is not looked at.
     */
    public com.box.androidlib.e.d a(final String token, final long fileId, final OutputStream out,
            final Long version, final com.box.androidlib.c.b_2 listener) {
        final Transfer transfer = new Transfer();
        worker.execute(() -> {
            try {
                if (!signedIn(token)) {
                    throw new IOException("not_logged_in");
                }
                String path = path(fileId);
                File file = path == null ? null : file(path);
                if (file == null || !file.isFile()) {
                    throw new FileNotFoundException("No file with id " + fileId);
                }
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out, transfer, bytes -> listener.a(bytes));
                    out.flush();
                } finally {
                    in.close();
                }
                post(() -> listener.a());
            } catch (final IOException e) {
                post(() -> listener.a(e));
            }
        });
        return transfer;
    }

    private interface Progress {
        void a(long bytes);
    }

    private static final class Transfer implements com.box.androidlib.e.d {
        volatile boolean cancelled;

        @Override
        public void a() {
            cancelled = true;
        }
    }

    private static void copy(InputStream in, OutputStream out, Transfer transfer, final Progress progress)
            throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) >= 0) {
            if (transfer.cancelled) {
                throw new IOException("Transfer cancelled");
            }
            out.write(buffer, 0, n);
            total += n;
            final long sent = total;
            post(() -> progress.a(sent));
        }
        if (transfer.cancelled) {
            throw new IOException("Transfer cancelled");
        }
    }

    private static com.box.androidlib.a.b_2 folder(String path, File dir, boolean deep, boolean withFiles)
            throws IOException {
        com.box.androidlib.a.b_2 folder = new com.box.androidlib.a.b_2(id(path), path.length() == 0 ? "" : dir.getName());
        File[] children = dir.listFiles();
        if (children == null) {
            throw new IOException("Cannot list " + path);
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            String childPath = path.length() == 0 ? child.getName() : path + "/" + child.getName();
            if (child.isDirectory()) {
                folder.e().add(deep ? folder(childPath, child, true, withFiles)
                        : new com.box.androidlib.a.b_2(id(childPath), child.getName()));
            } else if (withFiles) {
                long seconds = child.lastModified() / 1000;
                folder.d().add(new com.box.androidlib.a.a_2(id(childPath), child.getName(), seconds, seconds,
                        child.length()));
            }
        }
        return folder;
    }

    private static synchronized boolean signedIn(String token) {
        // Any non-empty token that has not been logged out counts as signed in, whereas the Box
        // service accepts only tokens it issued; the logged-out set is static, so a logout is
        // remembered across all API keys and tests for the rest of the JVM.
        return token != null && token.length() > 0 && !loggedOut.contains(token);
    }

    /**
     * Ids come from one JVM-wide counter keyed by path, starting at 1, so they differ from the ids
     * the Box service assigns. They last only for the JVM and stay tied to a path even when the
     * "cloudstoragedir" folder behind it changes.
     */
    private static synchronized long id(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = nextId++;
            ids.put(path, id);
            paths.put(id, path);
        }
        return id;
    }

    private static synchronized String path(long id) {
        return paths.get(id);
    }

    private static File file(String path) throws IOException {
        return path.length() == 0 ? root() : new File(root(), path);
    }

    private static File root() throws IOException {
        String dir = System.getProperty("cloudstoragedir");
        File base;
        if (dir != null && dir.length() > 0) {
            base = new File(dir);
        } else {
            Application app = ActivityThread.currentApplication();
            if (app == null) {
                throw new IOException("No storage folder");
            }
            base = new File(app.getFilesDir(), "cloudstorage");
        }
        File root = new File(base, "box");
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("Cannot create " + root);
        }
        return root;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
