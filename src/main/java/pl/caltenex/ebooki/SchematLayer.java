/*
 * Plain per-layer record, filled field by field by SchematMap's XML constructor, with a link back
 * to its owning map.
 */
package pl.caltenex.ebooki;

public final class SchematLayer
{

    public SchematLayer(SchematMap schematmap)
    {
        owner = schematmap;
    }

    final SchematMap owner;
    int color;
    String title;
    String imagePath;
    String imagePath2;
    String soundPath;
    boolean enabled;
}
