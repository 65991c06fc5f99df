// Stand-in for the Dropbox Android SDK 1.x upload request (com.dropbox.client2.h in the app's
// build): b() writes the stream into the stand-in storage folder, a() aborts it.
package com.dropbox.client2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class h {
    private final File target;
    private final InputStream in;
    private final long length;
    private final i listener;
    private volatile boolean aborted;

    h(File target, InputStream in, long length, i listener) {
        this.target = target;
        this.in = in;
        this.length = length;
        this.listener = listener;
    }

    /** Aborts the upload; a running b() stops with a partial-file exception. */
    public void a() {
        aborted = true;
    }

    /** Uploads: the file appears under its name only once all of it is written. */
    public void b() throws com.dropbox.client2.a.a_2 {
        File part = new File(target.getParentFile(), "." + target.getName() + ".upload");
        long sent = 0;
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                while (length < 0 || sent < length) {
                    if (aborted) {
                        throw new com.dropbox.client2.a.e(sent);
                    }
                    int max = length < 0 ? buffer.length : (int) Math.min(buffer.length, length - sent);
                    int n = in.read(buffer, 0, max);
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    if (listener != null) {
                        listener.a(sent);
                    }
                }
            } finally {
                out.close();
            }
            if (aborted) {
                throw new com.dropbox.client2.a.e(sent);
            }
            if (!part.renameTo(target)) {
                throw new IOException("Cannot store " + target);
            }
        } catch (IOException ex) {
            throw new com.dropbox.client2.a.b_2(ex);
        } finally {
            part.delete();
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
