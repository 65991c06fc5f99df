/*
 * Reads the help index file named by the splash activity from the ebook package. The file has a
 * root help element with a title, and page elements that each carry a path. Loading runs in the
 * constructor, and isLoaded reports whether parsing finished without an exception.
 */
package pl.caltenex.ebooki;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class HelpLoader {

    private String title;
    private boolean loaded = false;
    ArrayList pagePaths;

    public HelpLoader() {
        // With no help file, loaded stays false and pagePaths stays null.
        if(SplashActivity.getHelpFile() != null) {
            this.loaded = loadHelp(SplashActivity.getHelpFile());
        }
    }

    private boolean loadHelp(String helpFile) {
        pagePaths = new ArrayList();

        try {
            Element el = BookUtils.parseDocumentRoot(EbookPackage.getInstance().openAsset(helpFile), "help");
            title = BookUtils.parseMandatoryString(el, "help", "title");
            NodeList nl = el.getElementsByTagName("page");
            for(int n = 0; n < nl.getLength(); n++) {
                Element e = (Element) nl.item(n);
                String path = BookUtils.parseMandatoryString(e, "page", "path");
                pagePaths.add(path);
            }

        } catch (Exception e) {
            // Any exception reports failure, even one thrown after some paths were added;
            // pagePaths then keeps that partial list.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final String getTitle() {
        return title;
    }
}
