// Stand-in for the Dropbox Android SDK 1.x API object (com.dropbox.client2.a_2 in the app's build).
// Instead of the service it keeps the files in a local folder: the one named by the system
// property "cloudstoragedir" when set, else "cloudstorage" under the app's files dir. Names, sizes
// and modified dates are the real ones of those files. Calls need a linked session (a token).
package com.dropbox.client2;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class a_2 {
    private final com.dropbox.client2.android.a_2 session;

    public a_2(com.dropbox.client2.android.a_2 session) {
        this.session = session;
    }

    /** The session this API was built on. */
    public com.dropbox.client2.android.a_2 a() {
        return session;
    }

    /** Metadata of a file, or of a folder with its entries one level down. */
    public e a(String path) throws com.dropbox.client2.a.a_2 {
        File file = file(path);
        if (!file.exists()) {
            throw new com.dropbox.client2.a.g(404, "Path not found", null);
        }
        String name = normalize(path);
        e entry = entry(file, name);
        if (file.isDirectory()) {
            List contents = new ArrayList();
            File[] children = file.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    if (child.getName().startsWith(".")) {
                        continue;
                    }
                    contents.add(entry(child, (name.equals("/") ? "" : name) + "/" + child.getName()));
                }
            }
            entry.n = contents;
        }
        return entry;
    }

    /** Writes the whole file at path into out. */
    public void a(String path, OutputStream out) throws com.dropbox.client2.a.a_2 {
        File file = file(path);
        if (!file.isFile()) {
            throw new com.dropbox.client2.a.g(404, "File not found", null);
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
                out.flush();
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            throw new com.dropbox.client2.a.b_2(ex);
        }
    }

    /** An upload of length bytes from in to path (overwriting); it runs when b() is called. */
    public h a(String path, InputStream in, long length, i listener) throws com.dropbox.client2.a.a_2 {
        File target = file(path);
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new com.dropbox.client2.a.b_2(new IOException("Cannot create " + parent));
        }
        return new h(target, in, length, listener);
    }

    private File file(String path) throws com.dropbox.client2.a.a_2 {
        if (session == null || session.e() == null) {
            throw new com.dropbox.client2.a.i();
        }
        String name = normalize(path);
        File root = root();
        return name.equals("/") ? root : new File(root, name.substring(1));
    }

    private static String normalize(String path) {
        String name = path == null ? "" : path.trim();
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        return name;
    }

    private static e entry(File file, String path) {
        e entry = new e();
        entry.g = path;
        entry.d = file.isDirectory();
        entry.a = entry.d ? 0 : file.length();
        entry.e = l.b(new Date(file.lastModified()));
        return entry;
    }

    private static File root() throws com.dropbox.client2.a.a_2 {
        String dir = System.getProperty("cloudstoragedir");
        File root;
        if (dir != null && dir.length() > 0) {
            root = new File(dir);
        } else {
            Application app = ActivityThread.currentApplication();
            if (app == null) {
                throw new com.dropbox.client2.a.b_2(new IOException("No storage folder"));
            }
            root = new File(app.getFilesDir(), "cloudstorage");
        }
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new com.dropbox.client2.a.b_2(new IOException("Cannot create " + root));
        }
        return root;
    }
}
