/*
 * Sound metadata parsed from the first XMLcontent node. Only item children are accepted. From each
 * item's first child element it reads an optional autoplay flag, a mandatory id and a mandatory
 * path, storing the path through setPath. Any failure, including an unknown child or a missing id
 * or path, is rethrown unchanged through sneakyThrow.
 */
package pl.caltenex.ebooki;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SoundController extends BookMetadata
{

    public SoundController(String s, String s1, String s2, NodeList nodelist)
    {
        super(s, s1, null, s2, null);
        try
        {
            Element element = null;
            int i = 0;
            Element element1;
            Node node;
            for(; i < nodelist.getLength(); i++)
            {
                node = nodelist.item(i);
                if(node.getNodeName().equals("XMLcontent"))
                {
                    element = (Element)node;
                    break;
                }
            }

            // If no XMLcontent node was found, element is still null, so getChildNodes throws
            // NullPointerException, which the catch rethrows.
            NodeList nodelist2 = element.getChildNodes();
            for(int j = 0; j < nodelist2.getLength(); j++)
                System.out.println((new StringBuilder()).append("soundController:nodename:").append(nodelist2.item(j).getNodeName()).toString());

            for(int k = 0; k < nodelist2.getLength(); k++)
            {
                Element element2 = (Element)nodelist2.item(k);
                if(element2.getNodeName().compareTo("item") == 0)
                {
                    // Only the item's first child node is read, and it must itself be an Element,
                    // or the cast throws.
                    element1 = (Element)element2.getChildNodes().item(0);
                    autoplay = BookUtils.parseOptionalBoolean(element1, "soundController", "autoplay");
                    // The id overwrites the parameter s after super has already received the
                    // original. Here it only feeds the null check below.
                    s = BookUtils.parseMandatoryString(element1, "soundController", "id");
                    // With several items, each one overwrites autoplay and the path, so the last
                    // item wins.
                    setPath(BookUtils.parseMandatoryString(element1, "soundController", "path"));
                } else
                {
                    throw new Exception((new StringBuilder()).append("XMLcontent soundController, unsupported item ").append(element2.getNodeName()).toString());
                }
            }

            // With no item children, s is still the caller's argument, so the check then depends
            // on getPath() alone.
            if(s == null || getPath() == null)
                throw new Exception("XMLcontent soundController missing one of the mandatory elements!");
        }
        catch(Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception from the constructor without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable)
        throws T
    {
        throw (T)throwable;
    }

    boolean autoplay;
}
