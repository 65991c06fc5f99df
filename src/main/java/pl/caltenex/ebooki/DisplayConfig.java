/*
 * Static display settings. maxWidth and maxHeight are computed from scale only once, when the
 * class loads, so later changes to scale do not update them.
 */
package pl.caltenex.ebooki;

public final class DisplayConfig {
	public static double scale = 1.00;
	public static boolean enabled = false;
	public static int maxWidth = (int)(100*scale);
	public static int maxHeight = (int)(100*scale);
}
