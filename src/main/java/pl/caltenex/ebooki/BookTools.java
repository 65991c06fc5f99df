/*
 * Reads the book's page structure and each page's interaction elements from XML assets opened
 * through EbookPackage, and adds an optional version label to an activity's layout.
 * loadBookContent turns structure.xml into BookLocator entries keyed by page number and wraps them
 * in a BookContent with the page range and page size; each locator keeps its page's pagePath and
 * interactionsPath text. loadActivities first reads Content, Icon and Frame elements into maps
 * keyed by id, then builds one PageData per Activity element by looking up its references in those
 * maps. Neither loader shares state between calls; every map and list is created fresh inside the
 * call.
 */
package pl.caltenex.ebooki;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.caltenex.ebooki.splash.R;

public final class BookTools {

    /**
     * Returns one PageData per Activity that is a direct child of the first Intersections element,
     * in document order. Returns an empty list when str is null, when the asset is missing, or
     * when there is no Intersections element. An IOException or NodeException from opening or
     * parsing is printed and also leaves the list empty.
     */
    public static List loadActivities(String str) {
        Log.d("Tools", String.format("Getting activities from: %1$s", new Object[]{str}));
        // The list is created before the null check, so every path returns a non-null list.
        List synchronizedList = Collections.synchronizedList(new ArrayList());
        if (str != null) {
            try {
                InputStream open = EbookPackage.getInstance().openAsset(str);
                // A page whose interactions asset is missing gets no elements.
                if (open == null) throw new IOException("No interactions asset " + str);
                Document parseCleanedXml;
                // The finally block closes the asset stream whether or not parsing throws.
                try {
                    parseCleanedXml = pl.caltenex.ebooki.task.node.TaskLayout.parseCleanedXml(open);
                } finally {
                    open.close();
                }
                // normalize merges adjacent text nodes, so the getFirstChild reads of Title and
                // Content text below see the whole text as one node.
                parseCleanedXml.getDocumentElement().normalize();
                // The three maps are keyed by element id: contents, icons and frames. A repeated
                // id replaces the earlier value but keeps the first insertion position.
                Map synchronizedMap = Collections.synchronizedMap(new LinkedHashMap());
                Map synchronizedMap2 = Collections.synchronizedMap(new LinkedHashMap());
                Map synchronizedMap3 = Collections.synchronizedMap(new LinkedHashMap());
                NodeList elementsByTagName = parseCleanedXml.getElementsByTagName("Intersections");
                if (elementsByTagName.getLength() > 0) {
                    Element element = (Element) elementsByTagName.item(0);
                    // getElementsByTagName matches descendants at any depth, including Content
                    // elements nested in Activity elements. The parent check below keeps only
                    // direct children; nested Content is read later as a reference.
                    NodeList elementsByTagName2 = element.getElementsByTagName("Content");
                    for (int i = 0; i < elementsByTagName2.getLength(); i++) {
                        // This per-item try is the only one. A Content missing id or type, or with
                        // an empty Title, or a generic one missing path, is printed and skipped
                        // while the rest still load.
                        try {
                            Node item = elementsByTagName2.item(i);
                            if (item.getParentNode().equals(element)) {
                                String nodeValue = item.getAttributes().getNamedItem("id").getNodeValue();
                                String nodeValue2 = item.getAttributes().getNamedItem("type").getNodeValue();
                                // The title defaults to empty, and the first Title child wins if
                                // there are several.
                                String str4 = "";
                                NodeList childNodes = item.getChildNodes();
                                for (int i2 = 0; i2 < childNodes.getLength(); i2++) {
                                    Node item2 = childNodes.item(i2);
                                    if (item2.getNodeName().equals("Title")) {
                                        str4 = item2.getFirstChild().getNodeValue();
                                        break;
                                    }
                                }
                                BookMetadata schematMap;
                                // The type attribute picks the class. "schematMaps" builds a
                                // SchematMap and "_richText" builds a SoundController, both given
                                // the raw child nodes. Any other type needs a path attribute and
                                // becomes a plain BookMetadata.
                                if (nodeValue2.compareTo("schematMaps") == 0) {
                                    schematMap = new SchematMap(nodeValue, nodeValue2, str4, childNodes);
                                }
                                else if (nodeValue2.compareTo("_richText") == 0) {
                                    System.out.println("_richText !");
                                    schematMap = new SoundController(nodeValue, nodeValue2, str4, childNodes);
                                } else {

                                    String nodeValue3 = item.getAttributes().getNamedItem("path").getNodeValue();
                                    Node namedItem = item.getAttributes().getNamedItem("closeOnFinish");
                                    if (namedItem != null) {

                                        String nodeValue4 = namedItem.getNodeValue();
                                        // The extras map exists only when closeOnFinish is
                                        // present; otherwise the constructor receives null.
                                        HashMap hashMap = new HashMap();
                                        hashMap.put("closeOnFinish", nodeValue4);

                                        schematMap = new BookMetadata(nodeValue, nodeValue2, nodeValue3, str4, hashMap);
                                    } else {
                                        BookMetadata bookMetadata = new BookMetadata(nodeValue, nodeValue2, nodeValue3, str4, null);
                                        schematMap = bookMetadata;
                                    }
                                }
                                // Frames and Activities resolve contents from this map. All
                                // Content elements are read before either loop, whatever their
                                // order in the file.
                                synchronizedMap.put(nodeValue, schematMap);
                            } else {
                                System.out.println("aaa_ !content.getParentNode().equals(el)");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Unlike the Content loop, this loop has no per-item try. A missing id, type
                    // or position attribute, or a non-numeric number, throws out of loadActivities
                    // to the caller.
                    NodeList elementsByTagName3 = element.getElementsByTagName("Icon");
                    for (int i3 = 0; i3 < elementsByTagName3.getLength(); i3++) {
                        Node item3 = elementsByTagName3.item(i3);
                        if (item3.getParentNode().equals(element)) {
                            String nodeValue5 = item3.getAttributes().getNamedItem("id").getNodeValue();
                            String nodeValue6 = item3.getAttributes().getNamedItem("type").getNodeValue();
                            Node namedItem2 = item3.getAttributes().getNamedItem("y");
                            // y is optional and defaults to 0, while position is required. For
                            // example, Icon id="i1" type="t" position="3" gives IconEntry("i1",
                            // "t", 0, 3).
                            int intValue = namedItem2 != null ? Integer.valueOf(namedItem2.getNodeValue()).intValue() : 0;
                            synchronizedMap2.
                                    put(nodeValue5,
                                            new IconEntry(nodeValue5, nodeValue6, intValue,
                                                    Integer.valueOf(item3.getAttributes().
                                                            getNamedItem("position")
                                                            .getNodeValue()).intValue()));
                        }
                    }
                    // x, y, width and height are required integers, and color is optional and
                    // stays null when absent. first_content_ref yields null when it is absent or
                    // names an unknown content id.
                    NodeList elementsByTagName4 = element.getElementsByTagName("Frame");
                    for (int i4 = 0; i4 < elementsByTagName4.getLength(); i4++) {
                        Node item4 = elementsByTagName4.item(i4);
                        if (item4.getParentNode().equals(element)) {
                            String nodeValue7 = item4.getAttributes().getNamedItem("id").getNodeValue();
                            BookMetadata bookMetadata2 = null;
                            Node namedItem3 = item4.getAttributes().getNamedItem("first_content_ref");
                            if (namedItem3 != null) {
                                bookMetadata2 = (BookMetadata) synchronizedMap.get(namedItem3.getNodeValue());
                            }
                            int intValue2 = Integer.valueOf(item4.getAttributes().getNamedItem("x").getNodeValue()).intValue();
                            int intValue3 = Integer.valueOf(item4.getAttributes().getNamedItem("y").getNodeValue()).intValue();
                            int intValue4 = Integer.valueOf(item4.getAttributes().getNamedItem("width").getNodeValue()).intValue();
                            int intValue5 = Integer.valueOf(item4.getAttributes().getNamedItem("height").getNodeValue()).intValue();
                            String str5 = null;
                            Node namedItem4 = item4.getAttributes().getNamedItem("color");
                            if (namedItem4 != null) {
                                str5 = namedItem4.getNodeValue();
                            }
                            synchronizedMap3.put(nodeValue7, new FrameEntry(nodeValue7, bookMetadata2, intValue2, intValue3, intValue4, intValue5, str5));
                        }
                    }
                    // Activities run last so that their frame, icon and content references can be
                    // resolved against the three finished maps.
                    NodeList elementsByTagName5 = element.getElementsByTagName("Activity");
                    for (int i5 = 0; i5 < elementsByTagName5.getLength(); i5++) {
                        Node item5 = elementsByTagName5.item(i5);
                        if (item5.getParentNode().equals(element)) {
                            String nodeValue8 = item5.getAttributes().getNamedItem("id").getNodeValue();
                            String nodeValue9 = item5.getAttributes().getNamedItem("type").getNodeValue();
                            Node namedItem5 = item5.getAttributes().getNamedItem("frame_ref");
                            ArrayList arrayList = new ArrayList();
                            if (namedItem5 != null) {
                                // frame_ref is a semicolon-separated id list, and unknown or empty
                                // ids are dropped. For example, "f1;;f2;fx" with only f1 and f2
                                // defined gives the frames [f1, f2] in that order.
                                String[] split = namedItem5.getNodeValue().split(";");
                                for (int i6 = 0; i6 < split.length; i6++) {
                                    FrameEntry frameEntry = (FrameEntry) synchronizedMap3.get(split[i6]);
                                    if (frameEntry != null) {
                                        arrayList.add(frameEntry);
                                    }
                                }
                            }
                            Node namedItem6 = item5.getAttributes().getNamedItem("icon_ref");
                            // An absent or unknown icon_ref gives a null icon.
                            IconEntry iconEntry = namedItem6 != null ? (IconEntry) synchronizedMap2.get(namedItem6.getNodeValue()) : null;
                            ArrayList arrayList2 = new ArrayList();
                            // Only direct child Content elements are scanned here. Their text is a
                            // content id, unknown ids are dropped, and an empty Content element
                            // throws.
                            NodeList childNodes2 = item5.getChildNodes();
                            for (int i7 = 0; i7 < childNodes2.getLength(); i7++) {
                                Node item6 = childNodes2.item(i7);
                                if (item6.getNodeName().equals("Content")) {
                                    BookMetadata bookMetadata3 = (BookMetadata) synchronizedMap.get(item6.getFirstChild().getNodeValue());
                                    if (bookMetadata3 != null) {
                                        arrayList2.add(bookMetadata3);
                                    }
                                }
                            }
                            synchronizedList.add(new PageData(nodeValue8, nodeValue9, arrayList, iconEntry, arrayList2));
                        }
                    }
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            } catch (pl.caltenex.ebooki.task.node.NodeException nodeException) {
                nodeException.printStackTrace();
            }
        }
        return synchronizedList;
    }

    /**
     * Returns null when structure.xml is missing, when it has no content element, or when parsing
     * or parser setup fails; each of these is printed. A missing id or number attribute on a page,
     * or a non-numeric one, is not caught and reaches the caller.
     */
    public static BookContent loadBookContent() {
        Log.d("Tools", String.format("Loading book content.", new Object[0]));
        BookContent bookContent = null;
        try {
            // Uses a plain factory parser, unlike loadActivities, which parses through
            // TaskLayout.parseCleanedXml.
            DocumentBuilder newDocumentBuilder = (DocumentBuilderFactory.newInstance()).newDocumentBuilder();
            InputStream open;
            open = EbookPackage.getInstance().openAsset("structure.xml");
            if (open == null) throw new IOException("No structure asset");
            Document parse;
            try {
                parse = newDocumentBuilder.parse(open);
            } finally {
                open.close();
            }
            parse.getDocumentElement().normalize();
            NodeList elementsByTagName = parse.getElementsByTagName("content");
            if (elementsByTagName.getLength() > 0) {
                Element element = (Element) elementsByTagName.item(0);
                NodeList elementsByTagName2 = element.getElementsByTagName("page_size");
                int i = 0;
                int i2 = 0;
                // page_size is optional; without it the width and height passed to BookContent
                // stay 0.
                if (elementsByTagName2.getLength() > 0) {
                    Node item = elementsByTagName2.item(0);
                    i = Integer.valueOf(item.getAttributes().getNamedItem("width").getNodeValue()).intValue();
                    i2 = Integer.valueOf(item.getAttributes().getNamedItem("height").getNodeValue()).intValue();
                }
                // Keyed by page number across all spreads. A number repeated in a later spread
                // replaces the earlier locator, which leaves the map smaller than the range and
                // triggers the check further down.
                Map synchronizedMap = Collections.synchronizedMap(new LinkedHashMap());
                // The extremes let the first page set both bounds. With no pages at all they stay
                // reversed: (MIN_VALUE - MAX_VALUE) wraps to 1, plus 1 gives 2, which is not 0, so
                // the inconsistency is logged.
                int i3 = Integer.MAX_VALUE;
                int i4 = Integer.MIN_VALUE;
                NodeList elementsByTagName3 =
                        element.getElementsByTagName("spread");
                boolean firstSpreadHack = false;
                for (int i5 = 0; i5 < elementsByTagName3.getLength(); i5++) {
                    NodeList elementsByTagName4 = ((Element) elementsByTagName3.item(i5)).
                            getElementsByTagName("page");
                    // The flag is set only when the first spread holds exactly one page; later
                    // single-page spreads do not set it.
                    if ((i5 == 0) && (elementsByTagName4.getLength() == 1)) {
                        firstSpreadHack = true;
                        pl.caltenex.ebooki.task.view.AppUtils.logDebug("Tools ---firstSpreadHack:true");
                    }
                    for (int i6 = 0; i6 < elementsByTagName4.getLength(); i6++) {
                        Node item2 = elementsByTagName4.item(i6);
                        int intValue = Integer.valueOf(item2.getAttributes().getNamedItem("id").getNodeValue()).intValue();
                        int intValue2 = Integer.valueOf(item2.getAttributes().getNamedItem("number").getNodeValue()).intValue();
                        NodeList elementsByTagName5 = ((Element) item2).getElementsByTagName("pagePath");
                        String nodeValue = null;
                        // Takes the text of the first pagePath descendant. When there is none the
                        // path stays null and a debug line is logged; an empty pagePath element
                        // throws.
                        if (elementsByTagName5.getLength() > 0) {
                            nodeValue = elementsByTagName5.item(0).getFirstChild().getNodeValue();
                        } else {
                            pl.caltenex.ebooki.task.view.AppUtils.logDebug("Tools !!!!NO pagePath:!!!!");
                        }
                        NodeList elementsByTagName6 = ((Element) item2).getElementsByTagName("interactionsPath");
                        String nodeValue2 = null;
                        if (elementsByTagName6.getLength() > 0) {
                            nodeValue2 = elementsByTagName6.item(0).getFirstChild().getNodeValue();
                        } else {
                            pl.caltenex.ebooki.task.view.AppUtils.logDebug("Tools !!!!NO interactionsPath:!!!!");
                        }
                        BookLocator bookLocator = new BookLocator(intValue, intValue2, nodeValue, nodeValue2);
                        synchronizedMap.put(intValue2, bookLocator);
                        if (intValue2 > i4) {
                            i4 = intValue2;
                        }
                        if (intValue2 < i3) {
                            i3 = intValue2;
                        }
                    }
                }
                // A single-page first spread gets an empty page in front of it
                if (firstSpreadHack) {
                    // Example: with pages numbered 1 to 5 and a one-page first spread, a blank
                    // locator numbered 0 is added, giving a range of 0 to 5 and 6 entries. Its id
                    // is the current time in milliseconds cast to int, and both paths are null.
                    // Because it is put last, it comes last in the map's iteration order despite
                    // having the lowest number.
                    int i7 = i3 - 1;
                    BookLocator bookLocator2 = new BookLocator((int) System.currentTimeMillis(), i7, null, null);
                    synchronizedMap.put(i7, bookLocator2);
                    i3 = i7;
                }
                // Gaps or duplicates only log here, and the content is still returned. For
                // example, numbers 1, 2 and 4 give a range of 4 against 3 entries.
                if ((i4 - i3) + 1 != synchronizedMap.size()) {
                    Log.d("Tools", "Loaded book content inconsistent!");
                }
                bookContent = new BookContent(synchronizedMap, i3, i4, i, i2, firstSpreadHack);
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (ParserConfigurationException e3) {
            e3.printStackTrace();
        }
        return bookContent;
    }

    /**
     * Scales by the display density, adds 0.5 and truncates, which rounds non-negative results to
     * the nearest pixel: 11 dp at density 1.5 gives 16.5 + 0.5 = 17. Truncation goes toward zero,
     * so -10 dp at 1.5 gives -14.5, which becomes -14.
     */
    public static int dpToPx(Context context, float f) {
        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5);
    }

    /**
     * Does nothing unless the enableversionlabel setting is on and versionlabel has a value. The
     * label is added to the first child of the container looked up by that id on the activity.
     */
    public static void addVersionLabel(Activity activity) {
        if (SplashActivity.isSettingEnabled("enableversionlabel")) {
            String setting = SplashActivity.getSetting("versionlabel");
            if (setting != null) {
                View inflate = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.version_indicator_layout, null);
                ((TextView) inflate.findViewById(R.id.textView)).setText(setting);
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(16908290)).getChildAt(0);
                // ScrollView is a FrameLayout but accepts only one direct child, so it is sent to
                // the RelativeLayout search instead. A plain FrameLayout gets the label at its
                // bottom-right corner at its wrapped size.
                if ((viewGroup instanceof FrameLayout) && !(viewGroup instanceof ScrollView)) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                    layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    viewGroup.addView(inflate, layoutParams);
                    return;
                }
                // Uses the first RelativeLayout found below the root. When there is none, the
                // label goes into the root group itself, still with RelativeLayout parameters.
                RelativeLayout findRelativeLayout = findRelativeLayout(viewGroup);
                if (findRelativeLayout != null) {
                    viewGroup = findRelativeLayout;
                }
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams2.addRule(11);
                layoutParams2.addRule(12);
                viewGroup.addView(inflate, layoutParams2);
            }
        }
    }

    /**
     * Depth-first, in child order. Returns the group itself when it is a RelativeLayout, otherwise
     * the first match among its descendants, or null when there is none.
     */
    private static RelativeLayout findRelativeLayout(ViewGroup viewGroup) {
        if (viewGroup instanceof RelativeLayout) {
            return (RelativeLayout) viewGroup;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                RelativeLayout findRelativeLayout = findRelativeLayout((ViewGroup) viewGroup.getChildAt(i));
                if (findRelativeLayout != null) {
                    return findRelativeLayout;
                }
            }
        }
        return null;
    }
}
