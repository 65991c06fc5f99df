package pl.caltenex.ebooki.api;

import android.content.Context;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Klasa przechowująca wpisy o książkach
 */
public final class BookEntries
        extends Vector<BookEntry> {
    /**
     * Kontekst
     */
    private Context context;

    /**
     * Konstruktor
     *
     * @param ctx Kontekst
     */
    public BookEntries(Context ctx) {
        context = ctx;
    }

    /**
     * Zwraca wpis dla podanej książki
     *
     * @param bookinfo Wpis
     * @return Książka zawierająca dany wpis
     */
    public final BookEntry findEntry(BookInfo bookinfo) {
        // Returns the first entry with the same product code, or null when none matches.
        for (Iterator iterator = iterator(); iterator.hasNext(); ) {
            BookEntry bookentry = (BookEntry) iterator.next();
            if (bookentry.getProductCode().compareTo(bookinfo.getProductCode()) == 0)
                return bookentry;
        }
        return null;
    }

    /**
     * Funkcja mergująca
     * @param vector  Vector
     */
    public final void mergeInfos(Vector vector) {
        Iterator iterator;
        // Order matters here. This first pass lets each stored entry claim the first unmatched
        // info with its code, which sets that info's matched flag. Stored entries with no info in
        // the vector keep their data.
        for (iterator = iterator(); iterator.hasNext(); ((BookEntry)iterator.next()).mergeInfo(vector));
        // The second pass appends a new entry for every info no entry claimed. A second info with
        // an already claimed code therefore also becomes a new entry.
        for (iterator = vector.iterator(); iterator.hasNext(); ) {
            BookInfo bookinfo = (BookInfo) iterator.next();
            if (!bookinfo.matched)
                add(new BookEntry(bookinfo));
        }

    }

    /**
     * Zwraca listę książek dostępnych lokalnie
     * @return Lista książek
     */
    public final BookEntryList collectLocalBooks() {
        BookEntryList booklist = new BookEntryList();
        for (Iterator iterator = iterator(); iterator.hasNext(); ) {
            BookEntry bookentry = (BookEntry) iterator.next();
            // Only entries whose local file exists are reported, as pairs of product code and
            // local version.
            if (bookentry.isDownloaded(context))
                booklist.add(new BookEntry2(bookentry.getProductCode(), bookentry.getLocalVersion()));
        }

        return booklist;
    }

    /**
     * Zwraca wpisy, dla których podano wersję zdalną
     * @param vector Wersje zdalne
     * @return Wpisy
     */
    public final Vector selectUpdatable(Vector vector) {
        Vector vector2 = new Vector();
        for (Iterator iterator = iterator(); iterator.hasNext(); ) {
            BookEntry bookentry = (BookEntry) iterator.next();
            // updateRemoteVersion overwrites the remote version as a side effect. Entries absent
            // from the vector keep their old value and are not returned.
            if (bookentry.updateRemoteVersion(vector))
                vector2.add(bookentry);
        }

        return vector2;
    }

    /**
     * Zapisuje pobraną książkę w pierwszym pasującym wpisie
     * @param downloadablebook Pobrana książka
     * @param s Lokalna ścieżka
     * @param s1 Suma kontrolna
     */
    public final void applyDownload(DownloadableBook downloadablebook, String s, String s1) {
        Iterator iterator = iterator();
        // Stops at the first entry whose product code matches. If none matches, nothing is updated
        // and no entry is added.
        do {
            if (!iterator.hasNext())
                break;
            BookEntry bookentry = (BookEntry) iterator.next();
            if (bookentry.applyDownload(downloadablebook, s, s1))
                break;
        } while (true);
    }

    /**
     * Wczytuje
     * @param dataInputStream
     */
    private void readEntries(DataInputStream dataInputStream) {
        try {
            int k = dataInputStream.readInt();
            // A leading -1 marks the versioned layout: -1, format version, count, then the
            // entries. Any other first value is the entry count of legacy format 1, which has no
            // category field.
            if (-1 == k) {
                int l = dataInputStream.readInt();
                switch (l) {
                    case 2: {
                        int j = dataInputStream.readInt();
                        for (int i = 0; i < j; ++i) {
                            add(new BookEntry(dataInputStream, 2));
                        }

                        break;
                    }

                    default:
                        // Entries read before a failure stay in this list.
                        throw new Exception("Unknown book entries file version");
                }
            } else {
                readLegacyEntries(dataInputStream, k);
            }
        } catch (Throwable throwable) {
            // Checked exceptions such as IOException leave this method unchanged, even though they
            // are not declared.
            throw rethrow(throwable);
        }
    }

    /**
     * Funkcja wczytująca
     * @param dataInputStream  Strumień danych wejściowych
     * @param k          Liczba wpisów
     * @throws IOException
     */
    private void readLegacyEntries(DataInputStream dataInputStream, int k)
            throws IOException {
        // Each format 1 entry is read without a category, so its category stays empty.
        for (int j = 0; j < k; j++)
            add(new BookEntry(dataInputStream, 1));

    }

    /**
     * Funkcja zapisu
     * @param dataOutputStream
     * @throws IOException
     */
    private void writeEntries(DataOutputStream dataOutputStream)
            throws IOException {
        // Always writes format 2, so a legacy file is converted on its next save.
        dataOutputStream.writeInt(-1);
        dataOutputStream.writeInt(2);
        dataOutputStream.writeInt(size());
        for (Iterator iterator = iterator(); iterator.hasNext();) {
            BookEntry bookentry = (BookEntry) iterator.next();
            bookentry.write(dataOutputStream);
        }

    }

    /**
     * Wczytuje wpisy z pliku danego użytkownika
     * @param s Login
     * @throws FileNotFoundException
     */
    public final void load(String s)
            throws FileNotFoundException {
        // A missing file leaves the list unchanged. Entries that are read are appended to whatever
        // the list already holds.
        if (fileExists(s)) {
            DataInputStream datainputstream = null;
            FileInputStream fileinputstream = null;
            try {
                fileinputstream = new FileInputStream(fileFor(s));
                datainputstream = new DataInputStream(fileinputstream);
                readEntries(datainputstream);
            } finally {
                try {
                    datainputstream.close();
                } catch (Exception exception1) {
                }
                try {
                    fileinputstream.close();
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Zwraca wpis o podanym kodzie produktu
     * @param s Kod produktu
     * @return Wpis lub null
     */
    public final BookEntry findEntryByCode(String s) {
        // Only the first match is returned.
        for (int i = 0; i < size(); i++)
            if (s.compareTo(((BookEntry) elementAt(i)).getProductCode()) == 0)
                return (BookEntry) elementAt(i);

        return null;
    }

    /**
     * Podmienia wpis o tym samym kodzie produktu
     * @param bookentry Nowy wpis
     */
    public final void replaceEntry(BookEntry bookentry) {
        // Only the first entry with the same code is replaced. With no match the list is
        // unchanged.
        for (int i = 0; i < size(); i++)
            if (bookentry.getProductCode().compareTo(((BookEntry) elementAt(i)).getProductCode()) == 0) {
                super.setElementAt(bookentry, i);
                break;
            }

    }

    /**
     * Usuwa wpis o tym samym kodzie produktu
     * @param bookentry Wpis
     */
    public final void removeEntry(BookEntry bookentry) {
        // Same rule as replaceEntry: only the first match is removed.
        for (int i = 0; i < size(); i++)
            if (bookentry.getProductCode().compareTo(((BookEntry) elementAt(i)).getProductCode()) == 0) {
                remove(i);
                break;
            }

    }

    /**
     * Zapisuje wpisy do pliku danego użytkownika
     * @param s Login
     * @throws IOException
     */
    public final void save(String s)
            throws IOException {
        // The old file is deleted before the new one is written.
        if (fileExists(s))
            fileFor(s).delete();
        DataOutputStream dataoutputstream = null;
        FileOutputStream fileoutputstream = null;
        try {
            fileoutputstream = new FileOutputStream(fileFor(s));
            dataoutputstream = new DataOutputStream(fileoutputstream);
            writeEntries(dataoutputstream);
        } finally {
            try {
                dataoutputstream.close();
            } catch (Exception exception1) {
            }
            try {
                fileoutputstream.close();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Sprawdza, czy plik wpisów istnieje
     * @param s Login
     * @return true, jeśli istnieje
     */
    private boolean fileExists(String s) {
        return fileFor(s).exists();
    }

    /**
     * Zwraca plik wpisów; nazwa zawiera login w Base64
     * @param s Login
     * @return Plik
     */
    private File fileFor(String s) {
        // Flag 8 is Base64.URL_SAFE, so the encoded login contains no '/' that could act as a path
        // separator. A null login maps to the file named just "bookentries".
        String s1 = s != null ? Base64.encodeToString(s.getBytes(), 8) : "";
        return new File(context.getFilesDir(), ((new StringBuilder("bookentries")).append(s1)).toString());
    }

    /**
     * Rzuca wyjątek bez deklarowania go w sygnaturze
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
