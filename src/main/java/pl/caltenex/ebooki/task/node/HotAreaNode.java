package pl.caltenex.ebooki.task.node;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.task.view.Answerable;
import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.BackgroundView;
import pl.caltenex.ebooki.task.view.HotAreaView;
import pl.caltenex.ebooki.task.view.ViewBinder;

/**
 * Drop area for sprite nodes; the sprites placed in it are checked against answerIds, either in
 * order or as a set.
 */
public final class HotAreaNode extends PositionedNode implements Answerable, ViewBinder{

	private BackgroundView listener;
	private Vector sprites = new Vector();
	private Vector savedSprites = new Vector();
	private boolean answerShown;
	private boolean checked;
	private Vector answerIds;
	private String nodeId;
	private int alignment;
	private Integer maxSprites;
	private Integer minSprites;
	private boolean ordered;
	private boolean horizontal;	
	
	public HotAreaNode(Node2 parent, String nodeId2, double x, double y, double w, double h,
			String alignment, Vector answers, String name, boolean ordering, boolean horizontal) {
		// The name argument, not nodeId2, becomes the label returned by getLabel.
		super(parent, nodeId2, x, y, w, h);
		nodeId=name;		
		answerIds=answers;
		this.ordered = ordering;
		this.horizontal = horizontal;
		
		AppUtils.logDebug("aaa HotAreaNode align:"+alignment+"   index of separator "+alignment.indexOf(";")+"  orientationHorizontal:"+horizontal);
		// alignment must have the form "left;top". Without a semicolon the substring call throws,
		// and non-numeric parts throw NumberFormatException.
		int left = Integer.parseInt(alignment.substring(0,alignment.indexOf(";")));
		int top = Integer.parseInt(alignment.substring(alignment.indexOf(";")+1));
		BookUtils.log("aaa HotAreaNode alignleft:"+left+"  top:"+top);
		
		// Packs both values as left | top*4, so "2;1" gives 6. left stays in the low two bits only
		// while it is 0 to 3.
		this.alignment=left;  BookUtils.log("aaa HotAreaNode alignment1:"+this.alignment);
		this.alignment|=top*4;  BookUtils.log("aaa HotAreaNode alignment2:"+this.alignment);
	}
	
	public final boolean isHorizontal()
	{
		return horizontal;
	}

	/**
	 * Set minimum sprites that have to be placed in the node
	 * @param minSprites minimum num of sprites
	 */
	public final void setMinSprites( Integer minSprites )
	{
		this.minSprites = minSprites;
	}

	/**
	 * Set max sprites that can be placed in the node
	 * @param maxSprites max num of sprites
	 */
	public final void setMaxSprites( Integer maxSprites )
	{
		this.maxSprites = maxSprites;
	}	

	/**
	 * Returns array of sprites attached to hot area
	 * @return array of sprites attached to hot area
	 */
	public final Vector getSprites() {
		return sprites;
	}
	
	/**
	 * When ordered, only sprites whose name is one of the answer ids may be placed. Unordered
	 * areas accept any sprite.
	 */
	public final boolean isAllowedSprite( SpriteNode sprite )
	{
		if ( ordered )
		{
			Iterator iter = answerIds.iterator();
			for ( ; iter.hasNext(); )
			{
				String id = (String)iter.next();
				if ( sprite.getName2().compareTo( id ) == 0 )
					return true;
			}	
			return false;			
		}
		return true;
	}

	/**
	 * Inserts the sprite at index, clamped to the list end, and returns the index used. Returns -1
	 * when a sprite with the same name is already attached.
	 */
	public final int attachSprite( SpriteNode sprite, int index ) 
	{
		BookUtils.log("aaa HotAreaNode:addSpriteNode:"+sprite);
		//check if sprite with the same id is attached already
		for ( Iterator iter = sprites.iterator();iter.hasNext();)
		{
			SpriteNode sp = (SpriteNode)iter.next();
			if ( sp.getName2().compareTo( sprite.getName2() ) == 0  )
			{
				// A name is held at most once, so the incoming sprite is the one released.
				BookUtils.log("aaa HotAreaNode:addSpriteNode: found sprite with same id already in the node!!");
				//sprite with same id found, so just remove the new one
				sprite.clearNode();
				return -1;
			}
		}

		// respect maxSprites
		while( sprites.size() > ( ( maxSprites != null ) ? maxSprites.intValue()-1 : answerIds.size()-1 ) && sprites.size() > 0 )
		{
			// Capacity is maxSprites, or the number of answers when unset. The oldest sprites are
			// dropped until one slot is free, so limit 3 with 3 attached leaves 2. A limit of 0 or
			// less still lets the new sprite in.
			BookUtils.log("aaa HotAreaNode:addSpriteNode: too many sprites attached removing first one!!");
			//too many sprites attached - remove the first one
			SpriteNode sp = (SpriteNode)sprites.elementAt(0);
			sp.clearNode();
			sprites.remove( 0 );
		}
		int ins = Math.min( index, sprites.size() );
		sprites.add( ins, sprite );
		// The view is not rearranged by this method.
		sprite.node = this;
		return ins;
	}

	/**
	 * Removes the sprite, then lays out the remaining ones again and brings correct ones to front.
	 */
	public final void detachSprite( SpriteNode sprite )
	{
		BookUtils.log("aaa HotAreaNode:detachSprite:"+sprite);
		sprites.remove( sprite );
		sprite.node = null;
		
		// rearange all sprites
		reorganizeSpritePositions();
	}

	/**
	 * The view bound to this node must be a HotAreaView.
	 */
	public final void reorganizeSpritePositions() {
		BookUtils.log("aaa HotAreaNode:reorganizeSpritePositions");
		
		// arrange sprites in the node
		((HotAreaView)getView()).arrangeSprites( sprites );		
		TaskLayout.getCurrent().bringCorrectsToFront();
	}
	
	public final int getAlignment() {		
		return alignment;
	}
	
	@Override
	public final String getLabel() {
		return nodeId;
	}

	@Override
	public final void bindTo( BackgroundView lniner ) {
		this.listener = lniner;
	}

	/**
	 * Alternates between showing the answer and reset, which empties the area.
	 */
	@Override
	public final void showAnswer()
	{
		if ( answerShown )
			reset();
		else
			showHint();
	}

	/**
	 * Without minSprites every answer must be present. Changes no state and no background.
	 */
	private boolean checkAnswer()
	{
		//evaluation of result
		int minSpr = ( minSprites != null ) ? minSprites.intValue() : answerIds.size();
		boolean result = false;

		if ( ordered )
		{
			if ( sprites.size() >= minSpr && sprites.size() <= answerIds.size() )
			{
				//go through ordered list
				result = true;
				// Each answer id is either matched by the next sprite in order or counted as
				// omitted, and up to answerIds.size() - minSpr omissions are allowed. With answers
				// a,b,c, minSprites 2 and sprites a,c, b is omitted once and the result is true.
				int omit=0;
				for ( int i=0; i<answerIds.size(); i++ ){
					// a missing trailing sprite counts as an omitted answer
					if ( i-omit >= sprites.size()
							|| ((String)answerIds.elementAt( i ) ).compareTo( ((SpriteNode)sprites.elementAt( i-omit )).getName2() ) != 0 )
					{
						if ( omit < answerIds.size() - minSpr )
						{
							omit++;
						} else {
							result = false;
							break;
						}
					} 
				}
				// every placed sprite must have been matched to an answer
				if ( answerIds.size() - omit != sprites.size() )
					result = false;
			}
		} else {
			//check if sprites match unordered answers
			Hashtable spr2ans = new Hashtable();
			// Each answer id is paired with at most one sprite of that name, so a repeated sprite
			// stays unpaired.
			for ( Iterator iter = sprites.iterator();iter.hasNext();)
			{
				SpriteNode sprite = (SpriteNode)iter.next();
				// go through anwsers
				for ( Iterator iterI = answerIds.iterator(); iterI.hasNext(); )
				{
					String ansId = (String)iterI.next();
					if ( sprite.getName2().compareTo( ansId ) == 0 
							&& spr2ans.get( ansId ) == null)
					{
						//add new sprites - answers mapping
						spr2ans.put( ansId, sprite );
						break;
					}
				}
			}
			//final evaluation
			if ( spr2ans.size() >= minSpr 
					&& spr2ans.size() <= answerIds.size() 
					&& spr2ans.size() == sprites.size() )
			{
				// Passes only when every sprite was paired and the count lies between minSpr and
				// answerIds.size(). Answers a,b with sprites b,a pass; with sprites a,x they fail.
				result = true;
			}
		}
		return result;
	}

	@Override
	public final boolean isCorrect() {
		// Runs the same test as refreshView but leaves checked and the background untouched.
		boolean result = checkAnswer();
		return result;
	}

	@Override
	public final boolean refreshView() {
		boolean result = checkAnswer();
		if ( result )
		{
			// A failed evaluation leaves checked as it was.
			checked = true;
			//show correct background
			if ( listener != null )
				listener.applyPrimaryBackground();
		} else {
			//show wrong background
			if ( listener != null )
				listener.applySecondaryBackground();
		}
		return result;
	}

	@Override
	public final void reset()
	{
		// Resets the background, releases all sprites and clears both the answer and checked
		// flags.
		if ( listener != null )
			listener.clearBackground();
		//remove sprites from hot area
		for (Iterator iter = sprites.iterator();iter.hasNext(); )
		{
			SpriteNode sprite = (SpriteNode)iter.next();
			sprite.clearNode();
		}
		//remove sprites from hot area
		for (Iterator iter = sprites.iterator();iter.hasNext(); )
		{
			SpriteNode sprite = (SpriteNode)iter.next();
			sprite.clearNode();
		}
		sprites.clear();
		answerShown = false;
		checked = false;
	}

	private static boolean containsId( String id, Vector v) {
		for ( Iterator iter = v.iterator();iter.hasNext();) {
			if ( ((String)iter.next()).compareTo( id ) == 0 )
				return true;
		}
		return false;
	}

	 
	@Override
	public final void showHint()
	{
		// getState2 reads savedSprites while this flag is set, so the user's sprites must be saved
		// first.
		answerShown = true;
		AppUtils.logDebug("HotAreaNode showAnswer() start");
		attachSprites2( answerIds );
	}

	/**
	 * Searches the whole tree from the root. For each requested id, in list order, the first
	 * sprite with that name and no node is attached. Ids with no free sprite are skipped.
	 */
	private void attachSprites2( Vector spriteList ) {
		//set answer sprites
		Vector all = new Vector();
		//get root node
		Node2 root = this;
		while( root.getParent() != null ) root = root.getParent();
		collectSprites( root, all ); 
		AppUtils.logDebug("HotAreaNode attachSprites() found sprites: "+all.size() );
		for ( Iterator iter = spriteList.iterator();iter.hasNext(); )
		{
			// log requested sprite ids
			AppUtils.logDebug( "HotAreaNode attachSprites() sprite ids:"+(String)iter.next());
		}
		for ( int i=0; i<spriteList.size(); i++ ){
			for ( int j=0; j<all.size(); j++ ){
				SpriteNode sp = (SpriteNode)all.get(j);
				if ( sp.node == null && containsId( sp.getName2(), spriteList ) 
						&& ((String)spriteList.get(i)).compareTo( ((SpriteNode)all.get(j)).getName2() ) == 0 )
				{
					sp.teleportToHotArea( this );
					break;
				}
			}
		}
	}

	/**
	 * Depth-first with parents before children, so sprites nested under other nodes are found too.
	 */
	private static void collectSprites( Node2 n, Vector all ) {
		if ( n instanceof SpriteNode )
		{
			all.add( (SpriteNode)n );
		}
		//recurse into children
		for ( Iterator iter = n.getChildren().iterator();iter.hasNext(); )
		{
			collectSprites( (Node2)iter.next(), all );
		}
	}

	@Override
	public final void check() {
		// Keeps references to the current sprites in their order, not copies.
		savedSprites.clear();
		for ( Iterator iter = sprites.iterator(); iter.hasNext(); )
		{
			savedSprites.add( (SpriteNode)iter.next() );
		}
	}

	@Override
	public final void uncheck() {
		// remove all attached sprites that have new ids

		Hashtable nidx2sprite = new Hashtable();
		// Current sprites whose name matches no saved sprite are released, so an empty saved list
		// releases all of them.
		for( Iterator iter = sprites.iterator(); iter.hasNext(); )
		{	
			boolean match = false;
			SpriteNode spr2 = (SpriteNode)iter.next();
			for ( Iterator t = savedSprites.iterator(); t.hasNext(); )
			{
				//check if sprite may be set
				SpriteNode sp = (SpriteNode)t.next();
				if ( sp.getName2().compareTo( spr2.getName2() ) == 0
						&& nidx2sprite.get( sp.getName2() ) != spr2 )
				{
					//remember matched sprite
					nidx2sprite.put( sp.getName2(), spr2 );
					match = true;
					break;
				}
			}
			if ( !match )
			{
				//clear sprite from node
				spr2.clearNode();
			}
		}
		//attach saved sprites if not already done
		for ( Iterator iter = savedSprites.iterator(); iter.hasNext(); )
		{
			SpriteNode sprite = (SpriteNode)iter.next();
			if ( nidx2sprite.get( sprite.getName2() ) == null )
				sprite.teleportToHotArea( this );
		}
		// A saved state is used once.
		savedSprites.clear();
	}

	@Override
	public final boolean isChecked() {
		return answerShown;
	}

	@Override
	public final boolean isAnswerShown() {
		return checked;
	}

	@Override
	public final NodeStateBean getState2() {
		BookUtils.log("HotAreaNode: getState(): start");
		// The value is each sprite name followed by ";", e.g. "a;b;". An empty area gives "".
		String sprs = "";
		// While the answer is shown, the user's saved sprites are stored instead of the displayed
		// answer.
		if ( answerShown )
		{
			// get saved ones
			for ( Iterator iter = savedSprites.iterator(); iter.hasNext(); )
			{
				sprs += ((SpriteNode)iter.next()).getName2();
				sprs += ";";
			}
		} else {
			for ( Iterator iter = sprites.iterator(); iter.hasNext(); )
			{
				sprs += ((SpriteNode)iter.next()).getName2();
				sprs += ";";
			}
		}
		//evaluate state
		CheckState state = CheckState.normal;
		// checked takes priority over hint.
		if ( checked )
		{
			state = CheckState.checked;
		} else if ( answerShown ) {
			state = CheckState.hint;
		}
		NodeStateBean ret = new NodeStateBean( 
				getName2(),
				sprs,
				state );
		BookUtils.log("HotAreaNode: getState(): end: "+ret);
		return ret;
	}

	@Override
	public final void setState2(NodeStateBean nsb) {
		BookUtils.log("HotAreaNode: setState(): start "+nsb);
		//get sprite ids
		String value = nsb.value;
		// Empty tokens are skipped, so "a;;b;" yields a and b. Sprites are attached without first
		// releasing those already in the area.
		StringTokenizer st = new StringTokenizer( value, ";" );
		Vector spriteIds = new Vector();
		while( st.hasMoreElements() )
		{
			String tok = st.nextToken();
			BookUtils.log("HotAreaNode: setState(): found id in token:"+tok);
			spriteIds.add( tok );
		}

		//repeat joining previously
		attachSprites2( spriteIds );
		
		//check state
		if ( nsb.state == CheckState.checked ){
			//show evaluated
			refreshView();
		} else if ( nsb.state == CheckState.hint ){
			//show tips
			check();
			// Saves the restored sprites before showing the answer, matching what getState2 stored
			// for a hint.
			showHint();
		}
		BookUtils.log("HotAreaNode: setState(): end");
	}	 
}
