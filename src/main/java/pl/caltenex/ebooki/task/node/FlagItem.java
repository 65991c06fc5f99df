package pl.caltenex.ebooki.task.node;

/**
 * Bean that describes flag option node
 *
 */
public final class FlagItem {
	
	/**
	 * Plain holder of a label and whether it is selected.
	 */
	public FlagItem( String label, boolean selected ) {
		this.label = label;
		this.selected = selected;
	}
	String label;
	boolean selected;
}
