// Stand-in for the old Box Android library's file record (com.box.androidlib.a.a_2 in the app's
// build), filled from a file of the stand-in storage folder. Times are in seconds.
package com.box.androidlib.a;

public class a_2 {
    private final long id;
    private final String name;
    private final long created;
    private final long updated;
    private final long size;
    private final long read;

    public a_2(long id, String name, long created, long updated, long size) {
        this.id = id;
        this.name = name;
        this.created = created;
        this.updated = updated;
        this.size = size;
        this.read = System.currentTimeMillis();
    }

    /** Id. */
    public long a() {
        return id;
    }

    /** Name. */
    public String b() {
        return name;
    }

    /** Created, in seconds. */
    public long c() {
        return created;
    }

    /** Updated, in seconds. */
    public long d() {
        return updated;
    }

    /** Size in bytes. */
    public long e() {
        return size;
    }

    /** Permissions: the stand-in lets the owner do everything. */
    public String f() {
        return "download,upload,delete,rename";
    }

    /** When this record was read from storage, in milliseconds. */
    public long h() {
        return read;
    }

    /** A line for debugging. */
    public String i() {
        return "BoxFile{id=" + id + ", name=" + name + ", created=" + created + ", updated=" + updated
                + ", size=" + size + "}";
    }
}
