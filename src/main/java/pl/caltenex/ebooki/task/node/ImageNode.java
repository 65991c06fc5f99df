/*
 * Positioned node that holds an image source path and keeps the path it was built with, so
 * revertPath can restore it and make the bound BackgroundView2 reload.
 */
package pl.caltenex.ebooki.task.node;

import pl.caltenex.ebooki.task.view.BackgroundView2;

public final class ImageNode extends PositionedNode{
	
	String path;
	String originalPath;
	
	public ImageNode(Node2 parent, String nodeId, double x, double y, double w, double h, String srcPath) {
		super(parent, nodeId, x, y, w, h);
		path=srcPath; originalPath=path;
		
		System.out.println( "ss ImageNode: path:"+path+"  id:"+nodeId+" path:"+path);
	}	
	
	public final String getPath() {		
		return path;		
	}
	
	public final void revertPath() {
		// restore the original path and reload the view
		path=originalPath;
		((BackgroundView2)getView()).reloadBackground();
		System.out.println( "ss ImageNode: revertIdiotsPath");
	}	
	
	/**
	 * Compares references, not string contents, so this is true only when path points to a
	 * different String object than the one given to the constructor.
	 */
	public final boolean isPathChanged() {
		System.out.println( "ss ImageNode: probablyIdiotsPathIsEnabled:"+(path!=originalPath));
		return path!=originalPath; 
	}
}
