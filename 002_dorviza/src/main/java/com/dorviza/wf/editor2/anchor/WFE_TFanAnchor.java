/*
 * Places the end of each connection on a pin widget so that several connections spread as a
 * vertical fan down the anchor widget. compute takes the pin's sorted edges and drops those hidden
 * by the pin's "edgeReconnectMode" and "edgeReconnectGroup" client properties. It then gives the
 * attached edge a slot by its index in the kept list, and when any edge is hidden, the top slot is
 * reserved for the hidden ones.
 */
package com.dorviza.wf.editor2.anchor;

import com.dorviza.wf.editor2.WFE_TEdgeComparator;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_INode;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.model.WFE_TOutputChannel;
import com.dorviza.wf.editor2.widget.WFE_IPinWidget;
import com.dorviza.wf.editor2.widget.WFE_IWidgetConstants;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.netbeans.api.visual.anchor.Anchor;
import org.netbeans.api.visual.widget.Widget;

public class WFE_TFanAnchor extends Anchor {

	private WFE_IPinWidget iPinWidget;
	private WFE_IGraphPinScene iScene;
	
	public WFE_TFanAnchor (WFE_IPinWidget iPinWidget, WFE_IGraphPinScene iScene) {
		super (iPinWidget.getAnchorWidget());
		this.iPinWidget = iPinWidget;
		this.iScene = iScene;
	}

	@Override
	public Result compute (Anchor.Entry entry) {
		Widget widget = getRelatedWidget ();
		Rectangle bounds = widget.getPreferredBounds ();
		ArrayList<WFE_IEdge> edges = getEdgesSorted ();
		ArrayList<WFE_IEdge> reducedEdges = edges;

		WFE_IPin pin = (WFE_IPin)iPinWidget.getModel();
		String connectToGroup = null;

		String connectionMode = (String) iPinWidget.getModel ().getClientProperty ("edgeReconnectMode");
		connectToGroup = (String) iPinWidget.getModel ().getClientProperty ("edgeReconnectGroup");
		// In this mode, edges to unselected nodes are always kept; an edge to a selected node is
		// kept only if a group is set and its far end is an output channel with a different ID.
		if ("selectedSourceNodes".equals (connectionMode)) {
			// edges to selected nodes are only shown if a connect group is defined on the pin
			// and they lead to an output channel outside of that group

			reducedEdges = new ArrayList<>();
			Set<?> selection = iScene.getSelectedObjects ();
			for (WFE_IEdge eachEdge : edges) {
				// do not show edges to selected other nodes
				WFE_IPin oppositePin = getOppositePin (pin, eachEdge);
				WFE_INode targetNode = iScene.getPinNode(oppositePin);
				if (!selection.contains (targetNode)) {
					reducedEdges.add (eachEdge);
				} else {
					if (connectToGroup != null) {
						if ((oppositePin instanceof WFE_TOutputChannel) && !((WFE_TOutputChannel)oppositePin).getID().equals(connectToGroup)) {
							reducedEdges.add (eachEdge);
						}
					}
				}
			}
		} else {
			// Without this mode, a set group keeps only edges to output channels outside it, and
			// with no group every edge is kept.
			if (connectToGroup != null) {
				reducedEdges = new ArrayList<>(reducedEdges.size());
				for (WFE_IEdge eachEdge : edges) {
					// only show edges to output channels outside of the connect group
					WFE_IPin oppositePin = getOppositePin (pin, eachEdge);
					if ((oppositePin instanceof WFE_TOutputChannel) && !((WFE_TOutputChannel)oppositePin).getID().equals(connectToGroup)) {
						reducedEdges.add (eachEdge);
					}
				}
			}
		}

		// Never negative, since the kept list is a subset of edges.
		int hiddenEdges = edges.size () - reducedEdges.size ();
		edges = reducedEdges;
		WFE_IEdge edge = (WFE_IEdge) iScene.findObject (entry.getAttachedConnectionWidget ());
		// The index is -1 when the attached edge is not in the kept list, and the point then stays
		// at the top slot.
		int idx = edges.indexOf (edge);

		// The starting point is the centre of the top slot.
		int x = WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.width / 2;
		int y = WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.height / 2;

		// Example: bounds height 100, channel height 20 and 3 kept edges with none hidden give a
		// step of 80/2=40, so y is 10, 50 and 90. With one hidden edge the step is 80/3=26, and
		// index 0 gets y 36. The condition keeps the divisor at least 1.
		if ((idx > 0) || ((hiddenEdges > 0) && (idx >= 0))) {
			int height = bounds.height - WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.height;
			height /= (edges.size () + (hiddenEdges > 0 ? 1 : 0) - 1);
			y += (idx + (hiddenEdges > 0 ? 1 : 0)) * height;
		}

		return new Result (widget.convertLocalToScene ( new Point(x, y)), Anchor.DIRECTION_ANY);
	}

	private ArrayList<WFE_IEdge> getEdgesSorted () {
		// Edges without a source are printed with their target node plus a stack trace and left
		// out before sorting.
		Collection<WFE_IEdge> edges = iScene.findPinEdges((WFE_IPin) iPinWidget.getModel(), true, true);

		// Sort fan
		ArrayList<WFE_IEdge> copy = new ArrayList<>(edges);
		ArrayList<WFE_IEdge> toRemove = new ArrayList<>();
		for (WFE_IEdge edge : edges) {
			if (iScene.getEdgeSource(edge) == null) {
				toRemove.add(edge);
			}
		}
		if (!toRemove.isEmpty ()) {
			for (WFE_IEdge edge : toRemove) {
				System.out.println ("Sourceless edge to: " + iScene.getPinNode( iScene.getEdgeTarget(edge) ).toString());
				copy.remove (edge);
			}
			new Throwable().printStackTrace();
		}
		Collections.sort (copy, new WFE_TEdgeComparator (iScene,
				(WFE_IPin) iPinWidget.getModel()));
		return copy;

	}

	/**
	 * The comparison is by identity; if the pin is not the edge's source, the source is returned.
	 */
	private WFE_IPin getOppositePin (WFE_IPin pin, WFE_IEdge edge) {
		WFE_IPin ret = iScene.getEdgeSource (edge);
		if (pin == ret) {
			ret = iScene.getEdgeTarget (edge);
		}
		return ret;
	}
}
