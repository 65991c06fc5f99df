package pl.caltenex.ebooki.task.node;

/**
 * Defines state for node component
 *
 */
public enum CheckState {

	/**
	 * Node is in default state
	 */
	normal, 

	/**
	 * Node shows the correct answer
	 */
	hint, 
			
	/**
	 * 	Node was checked as correct
	 */
	checked;
}
