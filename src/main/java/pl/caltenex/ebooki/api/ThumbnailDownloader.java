/*
 * Finishes a BookRegisterRequest by fetching the thumbnail for the matched saved entry. The bytes
 * are stored in the DownloadableBook, and the book is then delivered to the owner's listener. When
 * no saved entry matched, it reports a failure through the owner instead. It shares request and
 * cancelled with the owner, so a cancel can abort the GET and suppress the later listener calls.
 */
package pl.caltenex.ebooki.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ThumbnailDownloader implements Runnable {
    final DownloadableBook info;
    final BookRegisterRequest owner;
    final BookEntry entry;
    final Object callback;

    ThumbnailDownloader(BookRegisterRequest request, BookEntry bookEntry, DownloadableBook book,
                        Object callContext) {
        owner = request;entry = bookEntry;info = book;callback = callContext;
    }

    @Override
    public final void run() {
        try {
            // The thumbnail URL comes from the saved entry; the registerBook reply carries none.
            if (entry != null) {
                System.out.println("BookRegister getting book thumbnail:"
                        + entry.getTitle() + "   " + entry.getThumbnailUrl());
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                try {
                // Stored on the owner so BookRegisterRequest.cancel can abort this GET.
                owner.request = new HttpGet(entry.getThumbnailUrl());
                HttpResponse httpResponse = defaultHttpClient
                        .execute(owner.request);

                InputStream responceStream = httpResponse.getEntity().getContent();
                try {
                int n;
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Reads the whole response body in 1024-byte chunks before closing the stream.
                while ((n = responceStream.read(buffer)) != -1)
                    byteArrayOutputStream.write(buffer, 0, n);
                info.setImageData(byteArrayOutputStream
                        .toByteArray());
                } finally {
                    responceStream.close();
                }
                } finally {
                    defaultHttpClient.getConnectionManager().shutdown();
                }
                // Step 2 of 3 follows the step 1 of 3 that onResult reported when an entry was
                // found.
                if (!owner.cancelled) {
                    owner.listener.onProgress(2, 3);
                    owner.listener.onResult(info, callback);
                }
            } else {
                // A null entry means the product code from the reply was not among the saved
                // entries. This path reports through owner.onFailure without checking cancelled.
                owner.onFailure(
                        "Serwer zwr\ufffdci\ufffd niepoprawny kod produktu!",
                        callback, -1);
                return;
            }
        } catch (ClientProtocolException clientprotocolexception) {
            // ClientProtocolException must be caught before IOException, its superclass. Every
            // handler reports code -1 unless the request was cancelled.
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
