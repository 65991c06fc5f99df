package pl.caltenex.ebooki.api;

import android.content.Context;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import pl.caltenex.ebooki.BookSource;
import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.EbookPackage;
import pl.caltenex.ebooki.RemoteBook;
import pl.caltenex.ebooki.task.node.TaskLayout;

/**
 * Klasa reprezentująca wpis o książce
 */
public final class BookEntry {

    /**
     * Kod produktu
     */
    private String productCode;
    /**
     * Kod autoryzacji
     */
    private String authCode;
    /**
     * Tytuł
     */
    private String title;
    /**
     * Opis
     */
    private String description;
    /**
     * Kategoria
     */
    private String category;
    /**
     * Dane wizerunku
     */
    private byte[] imageData;
    /**
     * Adres URL do miniaturki
     */
    private String thumbnailUrl;
    /**
     * Lokalna ścieżka
     */
    private String localPath;
    /**
     * Suma kontrolna
     */
    private String checksum;
    /**
     * Data do
     */
    private long dateTo;
    /**
     * Last usage
     */
    private long lastUsage;
    /**
     * Lokalna wersja
     */
    private long localVersion;
    /**
     * Wersja zdalna
     */
    private long remoteVersion;
    /**
     * Źródło
     */
    private BookSource archive;

    /**
     * Konstruktor
     *
     * @param bookinfo Informacje o książce
     */
    public BookEntry(BookInfo bookinfo) {
        // Defaults are assigned first and then overwritten from the info. imageData takes the
        // info's array as it is, null included.
        authCode = "";
        title = "";
        description = "";
        category = "";
        imageData = new byte[0];
        thumbnailUrl = "";
        localVersion = 0L;
        remoteVersion = 0L;
        localPath = "";
        checksum = "";
        dateTo = 0L;
        lastUsage = 0L;
        archive = null;
        productCode = bookinfo.getProductCode();
        imageData = bookinfo.getImageData();
        title = bookinfo.getTitle();
        thumbnailUrl = bookinfo.getThumbnailUrl();
        authCode = bookinfo.getAuthCode();
        description = bookinfo.getDescription();
        category = bookinfo.getCategory();
    }

    /**
     * Konstruktor
     *
     * @param dataInputStream  Strumień wejściowy
     * @param formatversion    Wersja formatu
     * @throws IOException
     */
    public BookEntry(DataInputStream dataInputStream, int formatversion)
            throws IOException {
        productCode = "";
        authCode = "";
        title = "";
        description = "";
        category = "";
        imageData = new byte[0];
        thumbnailUrl = "";
        localVersion = 0L;
        remoteVersion = 0L;
        localPath = "";
        checksum = "";
        dateTo = 0L;
        lastUsage = 0L;
        archive = null;
        // The field order must match write() exactly, because the stream has no tags to resync on
        // after a mismatch.
        productCode = dataInputStream.readUTF();
        title = dataInputStream.readUTF();
        // The stored length comes first and sizes the image array.
        imageData = new byte[dataInputStream.readInt()];
        dataInputStream.readFully(imageData);
        thumbnailUrl = dataInputStream.readUTF();
        remoteVersion = dataInputStream.readLong();
        localVersion = dataInputStream.readLong();
        localPath = dataInputStream.readUTF();
        checksum = dataInputStream.readUTF();
        dateTo = dataInputStream.readLong();
        lastUsage = dataInputStream.readLong();
        authCode = dataInputStream.readUTF();
        description = dataInputStream.readUTF();
        // Kategoria występuje dopiero w wersji 2 formatu
        switch (formatversion) {
            case 2:
                category = dataInputStream.readUTF();
                break;
            default:
                break;
        }
        archive = null;
    }


    /**
     * Konstruktor
     *
     * @param bundle
     */
    public BookEntry(Bundle bundle) {
        productCode = "";
        authCode = "";
        title = "";
        description = "";
        category = "";
        imageData = new byte[0];
        thumbnailUrl = "";
        localVersion = 0L;
        remoteVersion = 0L;
        localPath = "";
        checksum = "";
        dateTo = 0L;
        lastUsage = 0L;
        archive = null;
        // Keys must match toBundle(). A missing string key yields null and a missing long yields
        // 0.
        productCode = bundle.getString("productCode");
        authCode = bundle.getString("authCode");
        title = bundle.getString("title");
        description = bundle.getString("description");
        imageData = bundle.getByteArray("imgData");
        thumbnailUrl = bundle.getString("thumbnailURL");
        remoteVersion = bundle.getLong("remoteBookContentVersion");
        localVersion = bundle.getLong("localBookContentVersion");
        localPath = bundle.getString("localBookPath");
        checksum = bundle.getString("localBookChecksum");
        dateTo = bundle.getLong("dateTo");
        lastUsage = bundle.getLong("lastUsage");
        category = bundle.getString("category");
        archive = null;
    }

    /**
     * Zwraca informacje
     *
     * @return {@link Bundle}
     */
    public final Bundle toBundle() {
        // This key set is the counterpart of the Bundle constructor. Renaming a key here needs the
        // same change there.
        Bundle bundle = new Bundle();
        bundle.putString("productCode", productCode);
        bundle.putString("authCode", authCode);
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putByteArray("imgData", imageData);
        bundle.putString("thumbnailURL", thumbnailUrl);
        bundle.putLong("remoteBookContentVersion", remoteVersion);
        bundle.putLong("localBookContentVersion", localVersion);
        bundle.putString("localBookPath", localPath);
        bundle.putString("localBookChecksum", checksum);
        bundle.putLong("dateTo", dateTo);
        bundle.putLong("lastUsage", lastUsage);
        bundle.putString("category", category);
        return bundle;
    }

    /**
     * Ustawia datę do
     *
     * @param l Data w ms
     */
    public final void setDateTo(long l) {
        dateTo = l;
    }

    /**
     * Zwraca kod autoryzacji
     *
     * @return kod
     */
    public final String getAuthCode() {
        return authCode;
    }

    /**
     * Zwraca adres URL do miniaturki
     *
     * @return adres
     */
    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Zwraca wersję lokalną
     *
     * @return wersja
     */
    public final long getLocalVersion() {
        return localVersion;
    }

    /**
     * Funkcja konwertująca wersję do wersji czytelnej dla użytkownika
     *
     * @param l Wersja
     * @return Wersja
     */
    public static String formatVersion(long l) {
        // The version packs three parts as i*1,000,000 + j*1,000 + k and is printed in reverse as
        // k.j.i. For example, 2003001 gives i=2, j=3, k=1 and the result "1.3.2".
        int i = (int) (l / 1E06);
        l = (long) (l - i * 1E06);
        int j = (int) (l / 1000.0);
        int k = (int) (long) (l - j * 1000.0);
        return (new StringBuilder(Integer.toString(k))).append(".").append(Integer.toString(j)).append(".").append(Integer.toString(i)).toString();
    }

    /**
     * Zwraca kod produktu
     *
     * @return kod
     */
    public final String getProductCode() {
        return productCode;
    }

    /**
     * Zapis do pliku
     *
     * @param dataOutputStream Strumień wyjściowy danych
     * @throws IOException
     */
    public final void write(DataOutputStream dataOutputStream)
            throws IOException {
        // Always writes the format 2 layout with category last. BookEntries writes the matching
        // version header before the entries.
        dataOutputStream.writeUTF(productCode);
        dataOutputStream.writeUTF(title);
        byte[] data = imageData != null ? imageData : new byte[0];
        dataOutputStream.writeInt(data.length);
        dataOutputStream.write(data);
        dataOutputStream.writeUTF(thumbnailUrl);
        dataOutputStream.writeLong(remoteVersion);
        dataOutputStream.writeLong(localVersion);
        dataOutputStream.writeUTF(localPath);
        dataOutputStream.writeUTF(checksum);
        dataOutputStream.writeLong(dateTo);
        dataOutputStream.writeLong(lastUsage);
        dataOutputStream.writeUTF(authCode);
        dataOutputStream.writeUTF(description);
        dataOutputStream.writeUTF(category);
    }

    /**
     * Uzupełnia wpis danymi z pierwszej niedopasowanej informacji o tym samym kodzie produktu
     *
     * @param vector Informacje o książkach
     * @return true, jeśli znaleziono informację
     */
    public final boolean mergeInfo(Vector vector) {
        for (Iterator iterator = vector.iterator(); iterator.hasNext(); ) {
            BookInfo bookinfo = (BookInfo) iterator.next();
            // Infos already claimed by another entry are skipped, so each info fills at most one
            // entry.
            if (bookinfo.getProductCode().compareTo(productCode) != 0 || bookinfo.matched)
                continue;
            // A null or empty incoming image keeps the stored one, so a thumbnail skipped during
            // download does not wipe the cached image.
            if (bookinfo.getImageData() != null && bookinfo.getImageData().length > 0)
                imageData = bookinfo.getImageData();
            title = bookinfo.getTitle();
            description = bookinfo.getDescription();
            category = bookinfo.getCategory();
            thumbnailUrl = bookinfo.getThumbnailUrl();
            authCode = bookinfo.getAuthCode();
            // Marking the info stops BookEntries.mergeInfos from adding it again as a new entry.
            bookinfo.matched = true;
            return true;
        }
        return false;
    }

    /**
     * Ustawia wersję zdalną z listy wersji
     *
     * @param vector Wersje zdalne
     * @return true, jeśli znaleziono wersję dla tej książki
     */
    public final boolean updateRemoteVersion(Vector vector) {
        for (Iterator iterator = vector.iterator(); iterator.hasNext(); ) {
            BookEntry2 bookentry2 = (BookEntry2) iterator.next();
            // The first version with a matching code wins.
            if (bookentry2.getProductCode().compareTo(productCode) == 0) {
                remoteVersion = bookentry2.getVersion();
                return true;
            }
        }
        return false;
    }

    /**
     * Zapisuje dane pobranej książki, jeśli kod produktu się zgadza
     *
     * @param downloadablebook Pobrana książka
     * @param s Lokalna ścieżka
     * @param s1 Suma kontrolna
     * @return true, jeśli kod produktu się zgadza
     */
    public final boolean applyDownload(DownloadableBook downloadablebook, String s, String s1) {
        if (downloadablebook.getProductCode().compareTo(productCode) == 0) {
            localVersion = downloadablebook.getVersion();
            localPath = s;
            checksum = s1;
            imageData = downloadablebook.getImgData();
            // dateTo is kept in milliseconds since the epoch.
            dateTo = downloadablebook.getDateTo().getTime();
            lastUsage = System.currentTimeMillis();
            // Drops the cached source so that getSource rebuilds it from the new local path.
            archive = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Zwraca tytuł
     *
     * @return Tytuł
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Zwraca opis
     *
     * @return Opis
     */
    public final String getDescription() {
        return description;
    }

    /**
     * Zwraca kategorię
     *
     * @return Kategoria
     */
    public final String getCategory() {
        return category;
    }

    /**
     * Ustawia dane wizerunku
     *
     * @param s Dane
     */
    public final void setImageData(byte[] s) {
        imageData = s;
    }

    /**
     * Zwraca dane wizerunku
     *
     * @return Dane
     */
    public final byte[] getImageData() {
        return imageData;
    }

    /**
     * Zwraca lokalną ścieżkę
     *
     * @return Ścieżka
     */
    public final String getLocalPath() {
        return localPath;
    }

    /**
     * Zwraca datę do jako tekst
     *
     * @return Data
     */
    public final String getDateToText() {
        return formatDate(dateTo);
    }

    /**
     * Formatuje datę jako dd.MM.yyyy
     *
     * @param l Data w ms
     * @return Data
     */
    public static String formatDate(long l) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(l);
        // Formatting uses the device's default time zone.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd.MM.yyyy");
        return simpledateformat.format(calendar.getTime());
    }

    /**
     * Sprawdza, czy data do już minęła
     *
     * @return true, jeśli minęła
     */
    public final boolean isExpired() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTo);
        // A dateTo of 0 lies in 1970, so an entry with no download date counts as expired.
        return calendar.before(Calendar.getInstance());
    }

    /**
     * Sprawdza, czy bieżący czas jest wcześniejszy od ostatniego użycia
     *
     * @return true, jeśli jest wcześniejszy
     */
    public final boolean isBeforeLastUsage() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastUsage);
        Calendar calendar1 = Calendar.getInstance();
        // True when the clock now reads earlier than the recorded last use, for example after the
        // device time was set back.
        return calendar1.before(calendar);
    }

    /**
     * Ustawia ostatnie użycie na bieżący czas
     */
    public final void updateLastUsage() {
        lastUsage = System.currentTimeMillis();
    }

    /**
     * Sprawdza, czy książka jest dostępna lokalnie
     *
     * @return true, jeśli jest dostępna
     */
    public final boolean isDownloaded(Context context) {
        try {
            // Any exception during the check is logged and treated as not downloaded.
            return getSource(context).exists();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Usuwa lokalną kopię książki wraz z plikami pakietu
     *
     * @param ctx Kontekst
     * @return true, jeśli usunięto
     */
    public final boolean deleteLocalBook(Context ctx) {
        BookUtils.log("deleteLocalBook: start");
        boolean deleted;
        if (isDownloaded(ctx)) {
            try {
                // Package files are found through the packageId in the package metadata. They must
                // therefore be removed while the source still exists and can be loaded.
                EbookPackage bookpackage = new EbookPackage();
                bookpackage.load(getSource(ctx));
                String s = (String) bookpackage.getSplashAndVideoPaths().get("packageId");
                File file[] = (new File(TaskLayout.getFilesPrefix(ctx))).listFiles(new BookFileFilter(this, s));
                File afile[] = file;
                int l = afile.length;
                for (int i = 0; i < l; i++) {
                    File file1 = afile[i];
                    BookUtils.log((new StringBuilder("deleting: ")).append(file1.getAbsolutePath()).toString());
                    BookUtils.log((new StringBuilder("deleted_: ")).append(file1.delete()).toString());
                }
            } catch (Exception exception) {
                // A failure here only skips the package files. The source itself is still deleted
                // below.
                exception.printStackTrace();
            }
            deleted = getSource(ctx).delete();
            // Local fields are reset only when the source file was actually deleted. Otherwise the
            // entry keeps pointing at it.
            if (deleted) {
                localPath = "";
                localVersion = 0L;
                checksum = "";
                dateTo = 0L;
                lastUsage = 0L;
            }
        } else {
            deleted = false;
        }
        BookUtils.log("deleteLocalBook: end");
        return deleted;
    }


    /**
     * Sprawdza, czy dostępna jest nowsza wersja lokalnej książki
     *
     * @param ctx Kontekst
     * @return true, jeśli dostępna
     */
    public final boolean isUpdateAvailable(Context ctx) {
        // Needs both a newer remote version and a local copy. A remote version that was never
        // fetched stays 0 and gives false.
        return remoteVersion > localVersion && isDownloaded(ctx);
    }

    /**
     * Zwraca źródło lokalnej książki
     *
     * @param ctx Kontekst
     * @return Źródło
     */
    public final BookSource getSource(Context ctx) {
        // The source is built once from localPath and reused until archive is set back to null.
        if (archive == null)
            archive = new BookSource(ctx, localPath);
        return archive;
    }

    /**
     * Sprawdza sumę kontrolną lokalnej książki
     *
     * @param context Kontekst
     * @return true, jeśli suma się zgadza
     */
    public final boolean isChecksumValid(Context context) {
        if (isDownloaded(context)) {
            try {
                EbookPackage bookpackage = EbookPackage.getInstance();
                // Any failure while opening or checksumming the package yields false, and a null
                // checksum never matches.
                bookpackage.loadIndex(getSource(context), true);
                String s = bookpackage.computeHash(getSource(context));
                if (s != null && s.compareTo(checksum) == 0)
                    return true;
            } catch (Exception exception) {
            }
            return false;
        }
        return false;
    }

    /**
     * Sprawdza, czy otwarty pakiet odpowiada tej książce i jej lokalnej wersji
     *
     * @param context Kontekst
     * @return true, jeśli odpowiada
     */
    public final boolean isCurrentPackage(Context context) {
        if (isDownloaded(context)) {
            // This checks the metadata of the package currently open in the shared EbookPackage
            // instance, not this entry's own file.
            Hashtable hashtable = EbookPackage.getInstance().getSplashAndVideoPaths();
            String s = (String) hashtable.get("productCode");
            String s1 = (String) hashtable.get("packageVersion");
            try {
                // A missing productCode or an unparsable packageVersion throws, which gives false.
                return s.compareTo(productCode) == 0 && localVersion == RemoteBook.parseVersion(s1);
            } catch (Exception exception) {
                return false;
            }
        } else {
            return false;
        }
    }
}
