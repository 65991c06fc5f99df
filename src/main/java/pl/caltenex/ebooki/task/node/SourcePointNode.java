/*
 * Models one starting point of a linking task. It tracks the destination nodes the user linked it
 * to, the names it should link to, and a saved copy of the user's links kept while the solution is
 * shown. Checking walks up to the root and then through the whole tree to gather the other source
 * points, so a link from another point to this one counts as well. Destination nodes are also
 * found by name from the root. A bound BackgroundView, if any, is recolored by refreshView and
 * cleared by reset and showHint.
 */
package pl.caltenex.ebooki.task.node;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.task.view.Answerable;
import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.BackgroundView;
import pl.caltenex.ebooki.task.view.ViewBinder;

public final class SourcePointNode extends PositionedNode implements Answerable, ViewBinder {

	/**
	 * Returned by getLabel. Only setText assigns it, so the label is null until then.
	 */
	private String text;

	/**
	 * Bound by bindTo and released by dispose. Every use checks for null, so the node also works
	 * with no view.
	 */
	private BackgroundView listener;

	/**
	 * Set by showHint and cleared by reset. isChecked returns it.
	 */
	private boolean started;

	/**
	 * Non-null only between check and uncheck; while set, getState2 stores it instead
	 * of the links currently shown.
	 */
	private Vector savedDestinations;

	/**
	 * The user's current links. addDestination keeps it free of repeats.
	 */
	private Vector sourceDestinations = new Vector();

	/**
	 * Names of the nodes this point should link to. The constructor keeps the caller's Vector
	 * itself, so dispose clears that same Vector.
	 */
	private Vector destinationIds = new Vector();

    private String expectedId;

    /**
     * Set by a correct refreshView and cleared only by reset. isAnswerShown returns it, and
     * getState2 maps it to CheckState.checked.
     */
    private boolean checked;

	public SourcePointNode(
			Node2 parent,
			double x,
			double y,
			double width,
			double height,
			String name,
			Vector destinationIds,
            String expectedId) {
		super(parent, name, x, y, width, height);
        this.expectedId = expectedId;
        this.destinationIds = destinationIds;
	}

    public final String getExpectedId() {
        return expectedId;
    }

	public final void setText(String text) {
		this.text = text;
	}

	@Override
	public final void dispose() {
		sourceDestinations.clear();
		destinationIds.clear();
		if (listener != null) {
			listener.release();
			listener = null;
		}
	}

	@Override
	public final String getLabel() {
		return text;
	}

	public final Vector getSourceDestinations() {
		return sourceDestinations;
	}

	public final void addDestination(SimpleNode destination) {
		// contains compares with equals, so a destination already in the list is not added again.
		if (!sourceDestinations.contains(destination)) {
			sourceDestinations.add(destination);
		}
	}

    private static Vector collectAllSourcePoints(Node2 node) {
        Vector sourcePoints = new Vector();
        // Climbs to the root first, so the search covers the whole tree and not only this subtree.
        while (node.getParent() != null) {
            node = node.getParent();
        }
        collectSourcePoints(node, sourcePoints);
        return sourcePoints;
    }

    private static void collectSourcePoints(Node2 node, Vector sourcePoints) {
        // The walk is depth-first, visiting a node before its children. The starting root is
        // included too, which is how this point itself ends up in the list.
        if (node instanceof SourcePointNode) {
            sourcePoints.add((SourcePointNode) node);
        }
        Iterator it = node.getChildren().iterator();
        while (it.hasNext()) {
            Node2 child = (Node2) it.next();
            collectSourcePoints(child, sourcePoints);
        }
    }

    //returns true if semantic of user answer is correct
    //links drawn from other source points to this one count as well
    private boolean isAnswerCorrect() {

        System.out.println("eeee start =================== " + getName2());


        //collect current validIds
        Vector vector0 = new Vector();
        // vector0 starts as the names of this point's own destinations. For example, point A
        // linked to B gives [B].
        Iterator it00 = sourceDestinations.iterator();
        while (it00.hasNext()) {
            SimpleNode sn = (SimpleNode) it00.next();
            vector0.add(sn.getName2());
            System.out.println("eeee ids:" + sn.getName2());
        }
        //collect all sourcepoints
        Vector sourcePoints = collectAllSourcePoints(this);
        //find sourcepoints which have this point in 'their' destinations list
        Iterator it = sourcePoints.iterator();
        while (it.hasNext()) {
            SourcePointNode spn = (SourcePointNode) it.next();
            // This point is skipped, because its own links are already in vector0.
            if (spn != this) {
                System.out.println("eeee sourcepoint to check link id:" + spn.getName2());
                //for every destination point of found sourcepoint
                Iterator it2 = spn.sourceDestinations.iterator();
                while (it2.hasNext()) {
                    SimpleNode sn = (SimpleNode) it2.next();
                    String dId = sn.getName2();
                    //the found sourcepoint links to this point
                    if (dId.compareTo(this.getName2()) == 0) {

                        System.out.println("eeee sourcepoint destpoints id:" + dId);
                        //validIds
                        Vector v = vector0;
                        // A source point that links here is added by its own name, once only. For
                        // example, if A links to B and C links to A, A's collected names become
                        // [B, C].
                        boolean exists3 = false;
                        Iterator it3 = v.iterator();
                        while (it3.hasNext()) {
                            String vv = (String) it3.next();
                            if (spn.getName2().compareTo(vv) == 0) {
                                exists3 = true;
                                System.out.println("eeee sourcepoint destpoints id:" + spn.getName2()
                                        + "  exists!");
                                break;
                            }
                        }
                        if (!exists3) {
                            System.out.println("eeee sourcepoint destpoints id:" + spn.getName2()
                                    + "  doesnt exists!, adding");
                            vector0.add(spn.getName2());
                        }
                    }
                }
            }

        }

        //compare collected ids with the expected destination ids
        if (vector0.size() == destinationIds.size()) {
            // The check needs equal sizes plus a match for each expected name. Expected [B, C]
            // against collected [C, B] gives true. Against [B, D] it fails on C, and against [B]
            // it fails on size.
            Iterator it4 = destinationIds.iterator();
            while (it4.hasNext()) {
                String str = (String) it4.next();
                BookUtils.log("eeee SPN:isAnswerCorrect d:" + str);
                Iterator it6 = vector0.iterator();
                boolean exists = false;
                while (it6.hasNext()) {
                    String destinationId = (String) it6.next();
                    if (destinationId.compareTo(str) == 0) {
                        // destinations ok
                        exists = true;
                        AppUtils.logDebug("eeee exists!");
                        break;
                    }
                }
                if (!exists) {
                    BookUtils.log("eeee PN:isAnswerCorrect d:" + str + " doesntexist");
                    System.out.println("eeee end ===================");
                    return false;
                }
            }
            System.out.println("eeee end ===================");
            return true;
        }
        // Reached only when the two counts differ.
        BookUtils.log("eeee SPN:isAnswerCorrect false:" + vector0.size() + "  " + destinationIds.size());
        return false;
    }

    @Override
    public final boolean isCorrect() {
        return isAnswerCorrect();
    }

	@Override
	public final boolean refreshView() {

		boolean answerCorrect = isAnswerCorrect();
		if (answerCorrect) {
            // checked is never reset here on a wrong answer. Once a refreshView succeeds, it stays
            // true until reset.
            checked = true;
			// The primary background marks a correct answer and the secondary background a wrong
			// one.
			if (listener != null) {
				listener.applyPrimaryBackground();
			}
		}
		else {
			if (listener != null) {
				listener.applySecondaryBackground();
			}
		}
		return answerCorrect;
	}

	@Override
	public final void showAnswer() {
		// started records whether the solution is shown; showAnswer switches between the solution and
		// a cleared board.
		if (started) {
			reset();
		}
		else {
			showHint();
		}
	}

	@Override
	public final void reset() {
		if (listener != null) {
			listener.clearBackground();
		}
		// With started and checked both false, getState2 reports normal afterwards.
		sourceDestinations.clear();
		started = false;
        checked = false;
	}

	@Override
	public final void showHint() {
		started = true;
		if (listener != null) {
			listener.clearBackground();
		}
		// Replaces the user's links with the expected destinations, looked up by name from the
		// root. Call check first to keep the user's links.
		sourceDestinations.clear();
		Iterator i = destinationIds.iterator();
		while (i.hasNext()) {
			String id = (String) i.next();
			SimpleNode point = findDestinationNode(id);
			sourceDestinations.add(point);
		}
	}

	private SimpleNode findDestinationNode(String destinationId) {
		AppUtils.logDebug("SourcePointNode getDestinationPointNodes() searching root "
				+ getName2());
		// Walks up through parents until one has none. The name search starts from that root.
		Node2 root = this;
		while (true) {
			if (root.getParent() != null) {
				root = root.getParent();
				AppUtils.logDebug("SourcePointNode getDestinationPointNodes() searching root "
						+ root.getName2());
			}
			else {
				break;
			}
		}
		return findDestinationNode(root, destinationId);
	}

	private SimpleNode findDestinationNode(Node2 node, String destinationId) {
		// Returns the first SimpleNode with exactly this name in depth-first order, or null when
		// none matches.
		if (node instanceof SimpleNode && node.getName2().compareTo(destinationId) == 0) {
			return (SimpleNode) node;
		}
		Iterator i = node.getChildren().iterator();
		while (i.hasNext()) {
			Node2 child = (Node2) i.next();
			SimpleNode rep = findDestinationNode(child, destinationId);
			if (rep != null) {
				return rep;
			}
		}
		return null;
	}

	@Override
	public final void bindTo(BackgroundView listener) {
		this.listener = listener;
	}

	@Override
	public final void check() {
		// Copies the links into a new Vector. Later changes to sourceDestinations, such as
		// showHint clearing it, therefore leave the copy intact.
		savedDestinations = new Vector();
		Iterator i = sourceDestinations.iterator();
		while (i.hasNext()) {
			savedDestinations.add((SimpleNode) i.next());
		}
	}

	@Override
	public final void uncheck() {
		// Must follow check. Afterwards savedDestinations is null again, which getState2
		// reads as no hint pending.
		sourceDestinations.clear();
		Iterator i = savedDestinations.iterator();
		while (i.hasNext()) {
			sourceDestinations.add((SimpleNode) i.next());
		}
		savedDestinations.clear();
		savedDestinations = null;
	}

	@Override
	public final boolean isChecked() {
		return started;
	}

    @Override
    public final boolean isAnswerShown() {
        return checked;
    }

	@Override
	public final NodeStateBean getState2() {
    	BookUtils.log("SourcePointNode: getState(): start");
    	// Links are stored as names each followed by a semicolon, such as "B;C;", or as an empty
    	// string when there are none.
    	String value = "";
    	Vector v;
		// While a hint is shown, the live list holds the expected links, so the user's saved links
		// are stored instead.
		if (savedDestinations != null) {
			v = savedDestinations;
		}
		else {
			v = sourceDestinations;
		}
    	Iterator i = v.iterator();
    	while (i.hasNext()) {
    		SimpleNode sn = (SimpleNode)i.next();
    		value += sn.getName2() + ";";
    	}
    	CheckState state = CheckState.normal;
    	if (checked) {
    		state = CheckState.checked;
    	}
    	else {
    		// Hint needs both a saved copy and a shown solution. checked takes priority over both.
    		if (savedDestinations != null && started) {
        		state = CheckState.hint;
    		}
    	}
    	NodeStateBean state0 = new NodeStateBean(getName2(), value, state);
    	BookUtils.log("SourcePointNode: getState(): end: " + state0);
    	return state0;
	}


	@Override
	public final void setState2(NodeStateBean state) {
		BookUtils.log("SourcePointNode: setState(): start " + state);
    	String value = state.value;
    	// StringTokenizer skips empty tokens, so "B;C;" yields B and then C, and an empty value
    	// adds nothing.
    	StringTokenizer st = new StringTokenizer(value, ";");
    	while (st.hasMoreElements()) {
    		String token = st.nextToken();
    		SimpleNode sn = findDestinationNode(token);
    		// Tokens are appended to the current links without clearing them first and without
    		// addDestination's repeat check.
    		sourceDestinations.add(sn);
    	}
    	if (state.state == CheckState.checked) {
    		refreshView();
    	}
    	else {
    		if (state.state == CheckState.hint) {
    			// check must save the restored links before showHint replaces them with the
    			// expected ones.
    			check();
    			showHint();
    		}
    	}
    	BookUtils.log("SourcePointNode: setState(): end");
	}
}
