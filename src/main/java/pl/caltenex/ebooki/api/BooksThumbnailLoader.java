/*
 * Downloads thumbnails for a fetched book list off the callback thread, then delivers the list to
 * the BooksRequest's listener. Unless a refresh is forced, it loads the saved entries for the
 * current client login. A thumbnail is downloaded only for books whose saved entry is missing or
 * has no image bytes, and the bytes are stored in the BookInfo. Progress is reported after each
 * book. A cancel is noticed between books and ends the run without any further listener call.
 */
package pl.caltenex.ebooki.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import pl.caltenex.ebooki.ProductionBookShelfActivity;

final class BooksThumbnailLoader implements Runnable {

    final Vector books;
    final BooksRequest owner;
    final Object callback;

    BooksThumbnailLoader(BooksRequest request, Vector bookInfos, Object callContext) {
        owner = request; books = bookInfos; callback = callContext;
    }

    @Override
    public final void run() {
        try {
            BookEntries bookEntries = new BookEntries(owner.context);
            // With a forced refresh the entries stay empty, so findEntry returns null for every
            // book.
            if (!owner.forceThumbnailRefresh) {
                bookEntries.load(ProductionBookShelfActivity.getClientLogin(owner.context));
            }
            int step = 1;
            // The update clause reports progress after each book, skipped ones included; for 3
            // books it reports steps 1, 2 and 3 of 3.
            for (Iterator iterator = books.iterator(); iterator.hasNext(); owner.listener.onProgress(
                    step++, books.size())) {
                BookInfo bookInfo = ((BookInfo) iterator.next());
                System.out.println("BooksGetter getting books thumbnail:"
                        + bookInfo.getTitle() + "   " + bookInfo.getThumbnailUrl());

                BookEntry bookEntry = bookEntries.findEntry(bookInfo);

                // A skipped book keeps null image data. BookEntry.mergeInfo copies image data only
                // when it is non-empty, so the saved image survives a later merge.
                if (owner.forceThumbnailRefresh || bookEntry == null || bookEntry.getImageData() == null || bookEntry.getImageData().length == 0) {

                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                    try {
                    // Stored on the owner so BooksRequest.cancel can abort this GET.
                    owner.request = new HttpGet(bookInfo.getThumbnailUrl());
                    HttpResponse httpResponse = defaultHttpClient
                            .execute(owner.request);

                    InputStream responceStream = httpResponse.getEntity().getContent();
                    try {
                    int n;
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Reads the whole response body in 1024-byte chunks.
                    while ((n = responceStream.read(buffer)) != -1)
                        byteArrayOutputStream.write(buffer, 0, n);
                    bookInfo.setImageData(byteArrayOutputStream
                            .toByteArray());
                    } finally {
                        responceStream.close();
                    }
                    } finally {
                        // Each thumbnail gets a new client, which is shut down here even if the
                        // read fails.
                        defaultHttpClient.getConnectionManager().shutdown();
                    }
                } else {
                    System.out.println("Skipping thumbnail update!");
                }

                // Checked after each book; returning here skips both the progress update and
                // onResult.
                if (owner.cancelled) return;
            }
            owner.listener.onResult(books, callback);
        } catch (ClientProtocolException clientprotocolexception) {
            clientprotocolexception.printStackTrace();
            if (!owner.cancelled)
                owner.listener.onFailure(clientprotocolexception
                        .getLocalizedMessage(), callback, -1);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            if (!owner.cancelled)
                owner.listener.onFailure(ioexception.getLocalizedMessage(),
                        callback, -1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (!owner.cancelled)
                owner.listener
                        .onFailure(exception.getLocalizedMessage(), callback, -1);
        }
    }

}
