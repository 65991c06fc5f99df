/*
 * Carries one node's saved state: its id, a value string whose meaning depends on the node type,
 * and a CheckState.
 */
package pl.caltenex.ebooki.task.node;

public final class NodeStateBean {

	String id;
	CheckState state;
	/**
	 * Value of the node - depending on the node type 
	 */
	String value;

	public NodeStateBean( String id, String value, CheckState state ) {
		this.id = id;
		this.value = value;
		this.state = state;
	}

	public NodeStateBean( String id, String value, String strState ) {
		this.id = id;
		this.value = value;
		// A null state name falls back to normal, while a name that matches no constant makes
		// valueOf throw IllegalArgumentException.
		if ( strState != null )
			this.state = (CheckState)CheckState.valueOf( strState );
		else
			state = CheckState.normal;
	}


	@Override
	public String toString() {
		return "NodeStateBean: id:"+id+" value:"+value+" state:"+state.toString();
	}
}
