/*
 * Extends BookMetadata with the canvas size, base image path, colour-map path and ordered layers
 * of a layered map. The NodeList constructor takes the first XMLcontent node and reads width and
 * height from it. It then walks that node's children, accepting only image, color_map and layer
 * elements, and passes any failure out unchanged through sneakyThrow. toByteArray writes the same
 * data in a fixed DataOutputStream order, which any reader must follow exactly. The other two
 * constructors leave every field but layers unset.
 */
package pl.caltenex.ebooki;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.caltenex.ebooki.task.view.AppUtils;

public final class SchematMap extends BookMetadata
{

    public SchematMap()
    {
        super("", "", "", "", null);
        layers = new Vector();
    }

    public SchematMap(String s, String s1, String s2)
    {
        super(s, s1, null, s2, null);
        layers = new Vector();
    }

    public SchematMap(String s, String s1, String s2, NodeList nodelist)
    {
        super(s, s1, null, s2, null);
        try
        {
            int i = 0;
            layers = new Vector();
            // Only the first node named XMLcontent is used; any later ones are ignored.
            Element element = null;
            Node node;
            for(int j1 = 0; j1 < nodelist.getLength(); j1++)
            {
                node = nodelist.item(j1);
                if(!node.getNodeName().equals("XMLcontent"))
                    continue;
                element = (Element)node;
                break;
            }

            // Integer.parseInt throws NumberFormatException for a non-numeric size, and the catch
            // rethrows it unchanged.
            width = Integer.parseInt(BookUtils.parseMandatoryString(element, "SchematMaps", "width"));
            height = Integer.parseInt(BookUtils.parseMandatoryString(element, "SchematMaps", "height"));
            NodeList nodelist2 = element.getChildNodes();
            for(int l = 0; l < nodelist2.getLength(); l++)
                System.out.println((new StringBuilder()).append("SchematMaps:nodename:").append(nodelist2.item(l).getNodeName()).toString());

            // Every child node is cast to Element, so text, whitespace or comment nodes among the
            // children throw ClassCastException. The XMLcontent element must contain element
            // children only.
            for(; i < nodelist2.getLength(); i++)
            {
                Element element2 = (Element)nodelist2.item(i);
                // compareTo equal to 0 means an exact, case-sensitive name match.
                if(element2.getNodeName().compareTo("image") == 0)
                {
                    imagePath = BookUtils.parseMandatoryString(element2, "image", "path");
                    System.out.println((new StringBuilder()).append("SchematMaps:image:").append(imagePath).toString());
                } else
                if(element2.getNodeName().compareTo("color_map") == 0)
                {
                    colorMapPath = BookUtils.parseMandatoryString(element2, "color_map", "path");
                    System.out.println((new StringBuilder()).append("SchematMaps:colorMap:").append(colorMapPath).toString());
                } else
                if(element2.getNodeName().compareTo("layer") == 0)
                {
                    SchematLayer schematlayer = new SchematLayer(this);
                    // The colour string is turned into an int by AppUtils.parseColor.
                    // layers.size(), taken before the add, is the new layer's zero-based index,
                    // which the log lines use.
                    int j = AppUtils.parseColor(BookUtils.parseMandatoryString(element2, "layer", "color"));
                    System.out.println((new StringBuilder()).append("SchematMaps:Layer:").append(layers.size()).append(":color:").append(j).toString());
                    schematlayer.color = j;
                    String s3 = BookUtils.parseMandatoryString(element2, "layer", "title");
                    schematlayer.title = s3;
                    System.out.println((new StringBuilder()).append("SchematMaps:Layer:").append(layers.size()).append(":layerTitle:").append(s3).toString());
                    String s4 = BookUtils.parseMandatoryString(element2, "layer", "image");
                    System.out.println((new StringBuilder()).append("SchematMaps:Layer:").append(layers.size()).append(":path:").append(s4).toString());
                    schematlayer.imagePath = s4;
                    String s5 = BookUtils.parseMandatoryString(element2, "layer", "image1");
                    System.out.println((new StringBuilder()).append("SchematMaps:Layer:").append(layers.size()).append(":path2:").append(s5).toString());
                    schematlayer.imagePath2 = s5;
                    // sound is the only optional layer field. It may stay null here, and
                    // toByteArray then writes it as an empty string.
                    String s6 = BookUtils.parseOptionalString(element2, "layer", "sound");
                    System.out.println((new StringBuilder()).append("SchematMaps:Layer:").append(layers.size()).append(":sound:").append(s6).toString());
                    schematlayer.soundPath = s6;
                    // Layers keep document order, which is also the order toByteArray writes them
                    // in.
                    layers.add(schematlayer);
                } else
                {
                    // Any other element name aborts the whole parse instead of being skipped.
                    throw new Exception((new StringBuilder()).append("XMLcontent, unsupported item ").append(element2.getNodeName()).toString());
                }
            }

            // Checked after the loop so the three kinds of element may appear in any order. A map
            // needs an image, a colour map and at least one layer.
            if(imagePath == null || colorMapPath == null || layers.size() == 0)
                throw new Exception("XMLcontent missing one of the mandatory elements!");
        }
        catch(Throwable throwable)
        {
            // The original Throwable is rethrown without wrapping, so callers get, for example,
            // the plain Exception from the checks above, even though the constructor declares
            // none.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Layout: id, type and title as UTF strings; width and height as ints; image and colour-map
     * paths as UTF strings; the layer count as an int. Then, for each layer: its colour int, two
     * UTF image paths and a UTF sound path.
     */
    public final byte[] toByteArray()
        throws IOException
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        dataoutputstream.writeUTF(getId());
        dataoutputstream.writeUTF(getType());
        dataoutputstream.writeUTF(getTitle());
        dataoutputstream.writeInt(width);
        dataoutputstream.writeInt(height);
        dataoutputstream.writeUTF(imagePath);
        dataoutputstream.writeUTF(colorMapPath);
        dataoutputstream.writeInt(layers.size());
        SchematLayer schematlayer;
        // The loop's update step writes each layer's sound path after its colour and images. A
        // missing sound becomes an empty string, so a reader cannot tell it apart from an empty
        // path.
        for(Iterator iterator = layers.iterator(); iterator.hasNext(); dataoutputstream.writeUTF(schematlayer.soundPath != null ? schematlayer.soundPath : ""))
        {
            schematlayer = (SchematLayer)iterator.next();
            dataoutputstream.writeInt(schematlayer.color);
            dataoutputstream.writeUTF(schematlayer.imagePath);
            dataoutputstream.writeUTF(schematlayer.imagePath2);
        }

        dataoutputstream.close();
        // ByteArrayOutputStream.toByteArray returns a new copy on each call, so this log line
        // makes an extra array besides the one returned.
        System.out.println((new StringBuilder()).append("getAsByteArray:size:").append(bytearrayoutputstream.toByteArray().length).toString());
        return bytearrayoutputstream.toByteArray();
    }

    // Rethrows a checked exception from the constructor without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable)
        throws T
    {
        // The cast to T is erased at runtime, so the thrown object keeps its real class. Meanwhile
        // the call site infers T as RuntimeException and needs no throws clause.
        throw (T)throwable;
    }

    int width;
    int height;
    String imagePath;
    String colorMapPath;
    /**
     * Raw Vector of SchematLayer. Every constructor that completes leaves it non-null.
     */
    Vector layers;
}
