/*
 * Keeps workflow nodes in insertion order and gives the group one location. That location is the
 * origin when the group is empty, the node's own preferred location when there is one node, and
 * otherwise the integer mean of all preferred locations.
 */
package com.dorviza.wf.editor2.model;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WFE_TWFNodeGroup {

	private ArrayList<WFE_TWFNode> iWFNodes = new ArrayList<>();

	public void add(WFE_TWFNode aWFNode) {
		iWFNodes.add(aWFNode);
	}

	public List<WFE_TWFNode> getNodes() {
		return Collections.unmodifiableList(iWFNodes);
	}

	public Point getPreferredLocation() {
		if (iWFNodes.isEmpty()) {
			return new Point(0, 0);
		} else if (iWFNodes.size() == 1) {
			return iWFNodes.get(0).getPreferredLocation();
		} else {
			// Take average point from all nodes
			int x = 0;
			int y = 0;
			for (WFE_TWFNode n : iWFNodes) {
				x += n.getPreferredLocation().x;
				y += n.getPreferredLocation().y;
			}
			// Integer division truncates: nodes at (10,0) and (15,5) sum to (25,5) and give
			// (12,2).
			x = (x / iWFNodes.size());
			y = (y / iWFNodes.size());
			return new Point(x, y);
		}
	}

	@Override
	public String toString() {
		return iWFNodes.toString();
	}
}
