/*
 * Holds fixed arrays of attribute resource ids for obtainStyledAttributes, which returns values in
 * the order of the array. PageAdapter passes attrs3 and reads index 0. The final modifier fixes
 * only the array references, not their elements.
 */
package pl.caltenex.ebooki.splash;

public final class StyleableIds {
    public static final int[] attrs1 = { 0x7f010000, 0x7f010001, 0x7f010002 };
    public static final int[] attrs2 = { 0x7f010025 };
    public static final int[] attrs3 = { 0x0101004c };
    public static final int[] attrs4 = { 0x7f010003, 0x7f010004, 0x7f010005 };
    public static final int[] attrs5 = { 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015 };
    public static final int[] attrs6 = { 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019 };
    public static final int[] attrs7 = { 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024 };
}
