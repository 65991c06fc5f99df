/*
 * Plain mutable holder pairing a string key with x,y coordinates.
 */
package pl.caltenex.ebooki.task.node;

public final class AnchorBean {

	public String key;

	public double x,y;
	
}
