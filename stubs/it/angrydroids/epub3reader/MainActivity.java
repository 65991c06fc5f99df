// Stand-in for the EPUB3Reader renderer (it.angrydroids.epub3reader.MainActivity). A plain
// Activity: it reads the EPUB (a zip) handed to it in the static stream a, closes that stream, and
// shows the text of the book's first page: the first spine item of the package file named in
// META-INF/container.xml.
package it.angrydroids.epub3reader;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class MainActivity extends Activity {
    /** The EPUB to show; set before the activity starts. */
    public static InputStream a;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);

        InputStream in = a;
        a = null;
        if (in == null) {
            text.setText("No book.");
            return;
        }
        try {
            Map<String, byte[]> entries = readZip(in);
            String page = firstPage(entries);
            if (page == null) {
                text.setText("No page found in the book.");
            } else {
                text.setText(Html.fromHtml(body(new String(entries.get(page), "UTF-8"))).toString().trim());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            text.setText("Cannot read the book: " + ex.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Map<String, byte[]> readZip(InputStream in) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = zip.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                continue;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n;
            while ((n = zip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            entries.put(entry.getName(), out.toByteArray());
        }
        return entries;
    }

    /** The zip entry name of the first page, or null when the book names none it holds. */
    private static String firstPage(Map<String, byte[]> entries) throws Exception {
        String opfPath = first(parse(entries.get("META-INF/container.xml")), "rootfile").getAttribute("full-path");
        Document opf = parse(entries.get(opfPath));
        String idref = first(opf, "itemref").getAttribute("idref");
        NodeList items = opf.getElementsByTagNameNS("*", "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            if (idref.equals(item.getAttribute("id"))) {
                String name = opfPath.substring(0, opfPath.lastIndexOf('/') + 1)
                        + URLDecoder.decode(item.getAttribute("href"), "UTF-8");
                return entries.containsKey(name) ? name : null;
            }
        }
        return null;
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element first(Document document, String localName) {
        return (Element) document.getElementsByTagNameNS("*", localName).item(0);
    }

    /** The inside of the body element, or the whole page when it has none. */
    private static String body(String html) {
        String lower = html.toLowerCase();
        int start = lower.indexOf("<body");
        if (start < 0) {
            return html;
        }
        start = lower.indexOf('>', start) + 1;
        int end = lower.indexOf("</body>", start);
        return end < 0 ? html.substring(start) : html.substring(start, end);
    }
}
