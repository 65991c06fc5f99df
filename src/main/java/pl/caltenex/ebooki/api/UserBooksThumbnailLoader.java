package pl.caltenex.ebooki.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fills in the thumbnails of the user's books on a worker thread, as BooksThumbnailLoader does for
 * BooksRequest: a book whose stored entry already has an image is skipped. Reports the whole vector
 * once every book has been handled; a failed download fails the list.
 */
final class UserBooksThumbnailLoader implements Runnable {

    final UserBooksRequest owner;
    final Vector<BookInfo> books;
    final Object callContext;

    UserBooksThumbnailLoader(UserBooksRequest owner, Vector<BookInfo> books, Object callContext) {
        this.owner = owner;
        this.books = books;
        this.callContext = callContext;
    }

    @Override
    public final void run() {
        try {
            BookEntries bookEntries = new BookEntries(owner.context);
            bookEntries.load(owner.login);
            int step = 1;
            for (BookInfo bookInfo : books) {
                BookEntry bookEntry = bookEntries.findEntry(bookInfo);
                if (bookEntry == null || bookEntry.getImageData() == null || bookEntry.getImageData().length == 0) {
                    HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(bookInfo.getThumbnailUrl()));
                    InputStream stream = httpResponse.getEntity().getContent();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = stream.read(buffer)) != -1)
                        bytes.write(buffer, 0, n);
                    stream.close();
                    bookInfo.setImageData(bytes.toByteArray());
                }
                owner.listener.onProgress(step++, books.size());
            }
            owner.listener.onResult(books, callContext);
        } catch (Exception exception) {
            exception.printStackTrace();
            owner.listener.onFailure(exception.getLocalizedMessage(), callContext, -1);
        }
    }
}
