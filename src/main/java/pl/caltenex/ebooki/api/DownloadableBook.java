package pl.caltenex.ebooki.api;

import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.caltenex.ebooki.SplashActivity;

/**
 * A book the service has registered for this device (registerBook reply): what to download, its
 * size, version and end date. The download service rebuilds it from the Bundle made by toBundle.
 */
public final class DownloadableBook {

    private String productCode;
    /** Kod pobrania; the file is served under it. */
    private String bookDownloadCode;
    /** Data do */
    private Date dateTo;
    /** Version in RemoteBook.parseVersion form */
    private long version;
    /** Size in MB */
    private int bookContentSize;
    private String checksum;
    private byte[] imageData;

    /**
     * @param dateTo the server's end date, "yyyy-MM-dd"
     */
    public DownloadableBook(String productCode, String dateTo, String bookDownloadCode, long version,
                            int bookContentSize, String checksum) throws ParseException {
        this.productCode = productCode;
        this.dateTo = new SimpleDateFormat("yyyy-MM-dd").parse(dateTo);
        this.bookDownloadCode = bookDownloadCode;
        this.version = version;
        this.bookContentSize = bookContentSize;
        this.checksum = checksum;
        this.imageData = new byte[0];
    }

    public DownloadableBook(Bundle bundle) {
        // Keys must match toBundle().
        productCode = bundle.getString("productCode");
        dateTo = new Date(bundle.getLong("dateTo"));
        bookDownloadCode = bundle.getString("bookDownloadCode");
        version = bundle.getLong("version");
        bookContentSize = bundle.getInt("bookContentSize");
        checksum = bundle.getString("checksum");
        imageData = bundle.getByteArray("imgData");
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("productCode", productCode);
        bundle.putLong("dateTo", dateTo.getTime());
        bundle.putString("bookDownloadCode", bookDownloadCode);
        bundle.putLong("version", version);
        bundle.putInt("bookContentSize", bookContentSize);
        bundle.putString("checksum", checksum);
        bundle.putByteArray("imgData", imageData);
        return bundle;
    }

    public final String getProductCode() {
        return productCode;
    }

    public final Date getDateTo() {
        return dateTo;
    }

    public final long getVersion() {
        return version;
    }

    public final int getBookContentSize() {
        return bookContentSize;
    }

    public final byte[] getImgData() {
        return imageData;
    }

    public final void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    /**
     * Address of the book file: {bookserviceurl}/api/download/{bookDownloadCode}.
     */
    public final String getContentUrl() {
        return SplashActivity.getBookServiceUrl() + "/api/download/" + bookDownloadCode;
    }
}
