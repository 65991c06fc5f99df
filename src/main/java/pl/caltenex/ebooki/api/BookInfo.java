package pl.caltenex.ebooki.api;

import pl.caltenex.ebooki.BookUtils;

/**
 * Klasa reprezentująca informacje o książce
 */
public final class BookInfo {

    /**
     * Kod produktu
     */
    private String productCode;

    /**
     * Tytuł
     */
    private String title;

    /**
     * Opis
     */
    private String description;

    /**
     * Dane wizerunku
     */
    private byte[] imageData;

    /**
     * Adres URL do miniaturki
     */
    private String thumbnailUrl;

    /**
     * Kod autoryzacji
     */
    private String authCode;

    /**
     * Kategoria
     */
    private String category;

    /**
     * Status dopasowania z wpisem w bazie lokalnej
     */
    boolean matched;

    /**
     * Konstruktor
     *
     * @param bProductCode   Kod produktu
     * @param bTitle         Tytuł
     * @param bThumbnailUrl  Adres URL do miniaturki
     * @param bAuthcode      Kod autoryzacji
     * @param bDescription   Opis
     * @param bCategory      Kategoria
     */
    public BookInfo(String bProductCode, String bTitle, String bThumbnailUrl, String bAuthcode, String bDescription, String bCategory) {
        // The image data is not set here. It stays null until setImageData is called after the
        // thumbnail download.
        productCode = bProductCode;
        title = bTitle;
        thumbnailUrl = bThumbnailUrl;
        authCode = bAuthcode;
        description = bDescription;
        category = bCategory;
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
     * Zwraca opis
     *
     * @return Opis
     */
    public final String getDescription() {
        return description;
    }

    /**
     * Zwraca kod autoryzacji
     *
     * @return Kod
     */
    public final String getAuthCode() {
        return authCode;
    }

    /**
     * Ustawia dane wizerunku
     *
     * @param imgData  Wizerunek w postaci danych obrazu
     */
    public final void setImageData(byte[] imgData) {
        // The array is stored as given. BookEntry.mergeInfo copies it only when it is non-null and
        // non-empty.
        imageData = imgData;

        // For a null array this logs a length of 0 rather than failing.
        BookUtils.log("Book, img data set," + imgData + " bytes: " + (imgData != null ? imgData.length : 0));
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
     *Zwraca kod produktu
     *
     * @return Kod id
     */
    public final String getProductCode() {
        return productCode;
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
     * Zwraca adres URL do miniaturki
     *
     * @return Adres
     */
    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {
        // Equality uses only the product code, so title, image and the matched flag are ignored.
        // Any object that is not a BookInfo gives false.
        if ((obj instanceof BookInfo) && productCode.equals(((BookInfo) obj).productCode))
            return true;
        else
            return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        return productCode != null ? productCode.hashCode() : 0;
    }
}
