package pl.caltenex.ebooki.api;

/**
 * A product code with a book version (RemoteBook.parseVersion form): a local version sent to the
 * update check, or a remote version read from its reply.
 */
public final class BookEntry2 {
    private final String productCode;
    private final long version;

    public BookEntry2(String productCode, long version) {
        this.productCode = productCode;
        this.version = version;
    }

    public final String getProductCode() {
        return productCode;
    }

    public final long getVersion() {
        return version;
    }
}
