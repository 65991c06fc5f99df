/*
 * Static helpers for the book shelf: decoding bitmaps, finding local .bin books and reading each
 * one's manifest, loading the remote book list from the app's private files, and reading
 * attributes from XML elements. getLocalBooks loads each file into the shared EbookPackage
 * singleton and then reads manifest.xml and the icon from it, so getManifestData relies on that
 * load having just happened. XML goes through parseDocumentRoot, which closes the stream after a
 * successful parse and returns the single element with the expected name. The attribute helpers
 * differ in failure: optional ones return null or false, while mandatory ones throw NodeException.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.caltenex.ebooki.task.node.NodeException;

/**
 * Contains utility functions being used by the book shelf application.
 */
public final class BookUtils {

  /**
   * Opens fileName from the app's private files through Context.openFileInput, decodes it and
   * wraps the bitmap; an IOException from opening propagates, and data that cannot be decoded
   * gives a null bitmap.
   */
  public static BitmapDrawable loadBitmapDrawable(final String fileName,
                                                  final Context ctx)
                                       throws IOException {

    InputStream iscr = null;
    Bitmap bitmap = null;
    iscr = ctx.openFileInput(fileName);
    bitmap = BitmapFactory.decodeStream(iscr);
    if (null != iscr) iscr.close();

    return new BitmapDrawable(bitmap);
  }

  /**
   * The three decoders differ only in inPreferredConfig, which is a preference the decoder may not
   * follow; a null array throws NullPointerException at length, and data that cannot be decoded
   * returns null.
   */
  public static Bitmap decodeBitmapArgb8888(final byte[] bitmapData) {

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
  }

  /**
   * RGB_565 has no alpha channel and stores 2 bytes per pixel.
   */
  public static Bitmap decodeBitmapRgb565(final byte[] bitmapData) {

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
  }

  /**
   * ARGB_4444 stores 2 bytes per pixel, with 4 bits for each channel.
   */
  public static Bitmap decodeBitmapArgb4444(final byte[] bitmapData) {

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
    return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
  }

  /**
   * Scans bookDir itself, not its subdirectories, for regular files ending in .bin, then loads
   * each one and reads its manifest, keying the resulting LocalBookInfo by its id. A file that
   * fails to load or parse is logged and skipped, and the other files are still returned. A later
   * file with the same id replaces the earlier entry.
   */
  @SuppressWarnings("unchecked")
  public static Hashtable getLocalBooks(Context context, File bookDir) {


    BookUtils.log("Utils Utils::getLocalBooks start");
    Hashtable localBooks = new Hashtable();
    Vector bookFiles = new Vector();
    File[] files = bookDir.listFiles();
    for (File file: files) {
      if (file.isFile() && file.getName().endsWith(".bin") ) {
        bookFiles.add(file);
        BookUtils.log("Utils Found BIN file:" + file.getName());
      }
    }
    for (Object fileat : bookFiles) {
      try {
        File file = (File)fileat;
        log("Utils \nCurrent file: " + file.getName());
        BookSource bookSource = new BookSource(context, file.getPath());
        // Loading into the shared package has to come first, because getManifestData reads
        // manifest.xml from whatever package was loaded last.
        EbookPackage.getInstance().load(bookSource);
        LocalBookInfo bookInfo = getManifestData(context, file.getAbsolutePath());
        localBooks.put(bookInfo.getId(), bookInfo);
      } catch (Exception e) {
        e.printStackTrace();
        BookUtils.log("Utils Utils::getLocalBooks exception:"+e.getMessage());
      }
    }

    BookUtils.log("Utils Utils::getLocalBooks end");
    return localBooks;
  }

  /**
   * Reads the manifest root of the loaded package and builds a LocalBookInfo from its
   * formatVersion, packageVersion, icon, packageId and label attributes plus a fixed description.
   * Returns null when manifest.xml cannot be opened or any step throws.
   */
  private static LocalBookInfo getManifestData(
                                     Context context,
                                     String bookFilePath
                                   ) {

    InputStream inp = null;
    try {
      BookUtils.log("Utils getManifestData start:" + bookFilePath);
      inp = EbookPackage.getInstance().openAsset("manifest.xml");
      LocalBookInfo elem = null;
      if (null != inp) {

        Element root = parseDocumentRoot(inp, "manifest");

        String formatVersion =
               parseOptionalString(root, "manifest", "formatVersion");

        String packageVersion =
               parseOptionalString(root, "manifest", "packageVersion");

        String iconFileName =
               parseOptionalString(root, "manifest", "icon");

        // Slashes in the icon path become underscores before the icon is opened from the package,
        // so "img/icon.png" is opened as "img_icon.png".
        iconFileName = iconFileName.replaceAll("/","_");

        String packageId =
               parseOptionalString(root, "manifest", "packageId");

        String label =
               parseOptionalString(root, "manifest", "label");

        InputStream bitmapIs = EbookPackage.getInstance()
                               .openAsset(iconFileName);
        BitmapDrawable drawable = null;
        // A missing icon leaves drawable null instead of failing the whole manifest.
        if (bitmapIs != null) {
          drawable = new BitmapDrawable(context.getResources(), bitmapIs);
          bitmapIs.close();
        }


        // TODO Implement and set description
        String description = "No description provided!" ;

        elem = new LocalBookInfo(
                        packageVersion
                      , bookFilePath
                      , drawable
                      , packageId
                      , label
                      , description
                      , formatVersion
       );

        inp.close();
      } else {
        BookUtils.log("Utils Manifest not found! Will return null element!");
      }
      BookUtils.log("Utils getManifestData end");
      return elem;
    } catch (Exception e) {
        e.printStackTrace();
        BookUtils.log("Utils getManifestData Exception " + e.getMessage());
        if (null != inp) {
          try {
            inp.close();
          } catch (IOException ioe) {
            // ignore
          }
        }
        return null;
    }
  }

  /**
   * Reads remote_books.xml from the app's private files and maps each remote_book element anywhere
   * under the remote_books root to a RemoteBook keyed by its book id. Any failure is printed and
   * ends the loop, and the entries added before it are still returned; a missing file gives an
   * empty table.
   */
  public static Hashtable getRemoteBooks(Context ctx) {

    Hashtable remoteBooks = new Hashtable();

    InputStream inp = null;
    try {
      BookUtils.log("Utils getRemoteBooks start");
      inp = ctx.openFileInput("remote_books.xml");
      Element root = parseDocumentRoot(inp, "remote_books");
      NodeList nodes = root.getElementsByTagName("remote_book");
      for (int i = 0; i < nodes.getLength(); i++) {
        Node reg = nodes.item(i);
        RemoteBook remoteBook = new RemoteBook((Element)reg);
        // A later element with an id already in the table replaces the earlier entry.
        remoteBooks.put(remoteBook.getBookId(), remoteBook);
      }

      BookUtils.log("Utils getRemoteBooks end " + remoteBooks.size());

    } catch (Exception e) {
        e.printStackTrace();
        if (null != inp) {
          try {
            inp.close();
          } catch (IOException ioe) {
            // ignore
          }
        }
    }
    return remoteBooks;
  }

    /**
     * Parses an optional (not mandatory) string value from attributes of
     * the <code>source</code> element.
     *
     * @param source The element being parsed
     *
     * @param answerAttribute Name of the attribute that stores the value
     *
     * @return Parsed value or <code>null</code> if the attribute is missing
     *             or an exception is thrown during parsing.
     */
    public static String parseOptionalString(
                           final Element source
                         , final String sourceName
                         , final String answerAttribute
                         )  {
        String answerValue = null;
        try {
          final NamedNodeMap regAtr = source.getAttributes();
          final Node a = regAtr.getNamedItem(answerAttribute);
          // A missing attribute makes getNamedItem return null, so getNodeValue throws
          // NullPointerException, which the catch turns into a null result; sourceName appears
          // only in the log line.
          answerValue = a.getNodeValue();
          log(sourceName +
                  ": parse optional string value \"" +
                          answerAttribute + "\", result: " + answerValue);
        } catch (Exception e) {
            // ignore, optional
            e.printStackTrace();
        }
        return answerValue;
    }

    /**
     * Parses a mandatory attribute value from the given source object. In case
     * of any problem, a {@link NodeException} is thrown.
     *
     * @param source The element being parsed
     * @param sourceName Name of the element being parsed
     *
     * @param answerAttribute Name of the attribute that stores the value
     *
     * @return Parsed value.
     */
    public static String parseMandatoryString(
                           final Element source
                         , final String sourceName
                         , final String answerAttribute
                         ) {
        String answerValue = null;
        try {
          final NamedNodeMap regAtr = source.getAttributes();
          final Node a = regAtr.getNamedItem(answerAttribute);
          // A missing attribute fails here with NullPointerException; the catch below wraps it,
          // and the NodeException thrown for a null value, into a new NodeException whose message
          // ends with the cause's message.
          answerValue = a.getNodeValue();
          if (answerValue == null) {
            throw new NodeException(
                    "Error parsing mandatory string value \""
                            + answerAttribute + "\" of " + sourceName
                            + ": value is null!");
          } else {
            log(sourceName + ": parse mandatory string value \""
                    + answerAttribute + "\", result: " + answerValue);
          }
        } catch (Exception e) {
            // throwUnchecked lets the checked NodeException escape although this method declares
            // no throws clause.
            throw throwUnchecked(new NodeException(
                    "Error parsing mandatory string value \""
                            + answerAttribute + "\" of " + sourceName
                            + ": " + e.getMessage()));
        }
        return answerValue;
    }

    /**
     * Parses a mandatory attribute value from the given source object. In case
     * of any problem, an exception is thrown.
     *
     * @param source The element being parsed
     *
     * @param answerAttribute Name of the attribute that stores the value
     *
     * @return Parsed value.
     */
    public static Integer parseMandatoryInteger(
                           final Element source
                         , final String sourceName
                         , final String answerAttribute
                         ) throws NodeException {
        Integer answerValue = null;
        try {
          final NamedNodeMap regAtr = source.getAttributes();
          final Node a = regAtr.getNamedItem(answerAttribute);
          String s = a.getNodeValue();
          if (s == null) {
            throw new NodeException(
                    "Error parsing mandatory Integer value \""
                            + answerAttribute + "\" of " + sourceName
                            + ": value is null!");
          } else {
            // Integer.parseInt accepts only an optional sign and decimal digits: "42" gives 42,
            // while " 42", "4.2" or a value outside the int range throws NumberFormatException,
            // which is rewrapped below as NodeException.
            answerValue = Integer.parseInt(s);
            log(sourceName + ": parse mandatory Integer value \""
                    + answerAttribute + "\", result: " + s);
          }
        } catch (Exception e) {
            throw new NodeException(
                    "Error parsing mandatory Integer value \""
                            + answerAttribute + "\" of " + sourceName
                            + ": " + e.getMessage());
        }
        return answerValue;
    }

    /**
     * Parses a mandatory attribute value from the given source object. In case
     * of any problem, an exception is thrown.
     *
     * @param source The element being parsed
     *
     * @param answerAttribute Name of the attribute that stores the value
     *
     * @return Parsed value.
     */
    public static Boolean parseMandatoryBoolean(
                           final Element source
                         , final String sourceName
                         , final String answerAttribute
                         ) throws NodeException {
        Boolean answerValue = null;
        try {
          final NamedNodeMap regAtr = source.getAttributes();
          final Node a = regAtr.getNamedItem(answerAttribute);
          String s = a.getNodeValue();
          if (s == null) {
            throw new NodeException(
                    "Error parsing mandatory Boolean value \""
                            + answerAttribute + "\" of " + sourceName
                            + ": value is null!");
          } else {
            // Boolean.parseBoolean never throws: only "true" in any letter case gives true, so
            // "yes" or "1" parse to false instead of failing, and only a missing attribute reaches
            // the catch.
            answerValue = Boolean.parseBoolean(s);
            log(sourceName + ": parse mandatory Boolean value \""
                    + answerAttribute + "\", result: " + s);
          }
        } catch (Exception e) {
            throw new NodeException(
                    "Error parsing mandatory Boolean value \""
                            + answerAttribute + "\" of " + sourceName
                            + ": " + e.getMessage());
        }
        return answerValue;
    }

    /**
     * Returns false both when the attribute is missing and when it holds anything but "true" in
     * any letter case, so a caller cannot tell absence from an explicit false.
     */
    public static boolean parseOptionalBoolean(
                           final Element source
                         , final String sourceName
                         , final String answerAttribute
                         ) {
        boolean answerValue = false;
        try {
          final NamedNodeMap regAtr = source.getAttributes();
          final Node a = regAtr.getNamedItem(answerAttribute);
          String s = a.getNodeValue();
          if (s != null) {
            answerValue = Boolean.parseBoolean(s);
            log(sourceName + ": parse Boolean value \""
                    + answerAttribute + "\", result: " + s);
          }
        } catch (Exception e) {
            // ignore, don't care if it fails
        }
        return answerValue;
    }

  /**
   * Method responsible for parsing document root.
   */
  public static Element parseDocumentRoot(
            final InputStream inputStream,
            final String expectedRootNodeName
          ) throws NodeException {

    DocumentBuilderFactory documentBuilderFactory =
                                 DocumentBuilderFactory.newInstance();
    documentBuilderFactory.setIgnoringComments(true);
    documentBuilderFactory.setIgnoringElementContentWhitespace(true);
    // Comment nodes are dropped and entity references are kept as nodes instead of being replaced
    // by their text.
    documentBuilderFactory.setExpandEntityReferences(false);

    Document document = null;

    DocumentBuilder documentBuilder = null;
    try {
      documentBuilder = documentBuilderFactory.newDocumentBuilder();
    } catch (ParserConfigurationException pce) {
      throw new NodeException(
              "Error creating new DocumentBuilder: " +
              pce.getMessage());
    }

    try {
      // A null inputStream makes parse throw IllegalArgumentException, which is not converted into
      // a NodeException here.
      document = documentBuilder.parse(inputStream);
    } catch (IOException ioe) {
      throw new NodeException(
              "IO Exception while parsing xml source: " +
              ioe.getMessage());
    } catch (SAXException se) {
      throw new NodeException(
              "SAXException while parsing xml source: " +
              se.getMessage());
    }

    // normalize merges adjacent text nodes under the document element.
    document.getDocumentElement().normalize();
    try {
      // The stream is closed only after a successful parse; when parsing fails it stays open for
      // the caller to close.
      inputStream.close();
    } catch (IOException ioe) {
      throw new NodeException(
              "IO Exception while closing xml source: " +
              ioe.getMessage());
    }

    // The search covers the whole document, so a nested element with the same name also counts: a
    // remote_books root that contains another remote_books element fails with the more-than-one
    // error.
    NodeList packages =
             document.getElementsByTagName(expectedRootNodeName);

    if (null == packages || 0 == packages.getLength()) {
      throw new NodeException(
              "Can't find root node!");
    }

    if (1 < packages.getLength()) {
      throw new NodeException(
              "Found more than one root nodes!");
    }
    return (Element)packages.item(0);
  }

    /**
     * Public and mutable; setting it to false silences every call to log, including calls from
     * other classes.
     */
    public static boolean loggingEnabled = true;

    public static void log(String message) {
        if (loggingEnabled) {
            Log.i("MBOOK_UTILS", message);
        }
    }

    /** Returns the consumer friendly device name */
    public static String getDeviceModel() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // When the model already starts with the manufacturer, only the model is used:
        // manufacturer "Maker" with model "Maker X1" gives "Maker X1", and with model "X1" gives
        // "Maker X1". The check is case-sensitive, so "maker" with "Maker X1" gives "Maker Maker
        // X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Only the first character is upper-cased, so "maker tab" becomes "Maker tab" and the rest is
     * kept as it is; null or empty input gives an empty string.
     */
    private static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /** Throws the given throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as it is; the return
        // type only lets callers write throw throwUnchecked(e).
        throw (T) thrown;
    }
}
