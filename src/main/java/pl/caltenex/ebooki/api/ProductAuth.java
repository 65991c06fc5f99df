/*
 * Holds one product's code, version and auth string and renders them by concatenation as a JSON
 * object, for example {"productCode":"X","version":"3","auth":"a"}.
 */
package pl.caltenex.ebooki.api;

public final class ProductAuth {
    private String productCode;
    private String version;
    private String auth;

    public ProductAuth(String productCode, String version, String auth) {
        this.productCode = productCode;
        this.version = version;
        this.auth = auth;
    }

    @Override
    public final String toString() {
        return "{\"productCode\":\"" + productCode + "\",\"version\":\"" + version + "\",\"auth\":\"" + auth + "\"}";
    }
}
