package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.bgtypes.BG_TUtils;
import com.dorviza.enterprise.product.part.Part;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that holds thumbnails in a flowlayout. The panel is scrollable by means
 * of the scroll bar.
 */
@SuppressWarnings("serial")
public class ScrollableFlowPanel extends JPanel implements Scrollable {
	private ListSelectionModel		iSelectionModel;
	private ProductTableModel		iModel;

	public ScrollableFlowPanel() {
		super();

		addMouseListener(new DoubleClickHandler());
		addMouseListener(new ShowPopupHandler());
		addMouseListener(new MouseSelectionHandler());
	}

	/**
	 * Override the setBounds method to set our Parent's width instead of the
	 * argument passed in the width bounds. This is used to defeat horizontal
	 * scrolling that is a side effect of how its parent JScrollPane handles
	 * viewports that are bigger then their container.
	 */
	public void setBounds(int x, int y, int width, int height) {
		int w = width;
		// Before the panel has a parent, the requested width is used as given.
		if (getParent() != null) {
			w = getParent().getWidth();
		}
		super.setBounds(x, y, w, height);
	}

	/**
	 * Increase the height by 1 and revalidate the layout. That latter part
	 * will only work if parent is JScrollPane.
	 */
	public void revalidateScroll() {
		// Changing the size makes the next revalidate lay the children out again, even when
		// nothing else has changed.
		Dimension size = getSize();
		size.setSize(size.getWidth(), size.getHeight() + 1.0D);
		setSize(size);

		revalidate();
	}

	public void setSelectionModel(ListSelectionModel selectionModel) {
		iSelectionModel = selectionModel;
		// Each call adds another listener to the given model, and a model set earlier keeps its
		// listener.
		iSelectionModel.addListSelectionListener(new ListSelectionHandler());
	}

	/** @see Component#getPreferredSize */
	public Dimension getPreferredSize() {
		// The width stays at its current value so that the FlowLayout wraps within the viewport;
		// only the height follows the content.
		return new Dimension(getWidth(), getPreferredHeight());
	}

	/** @see Scrollable#getPreferredScrollableViewportSize */
	public Dimension getPreferredScrollableViewportSize() {
		return super.getPreferredSize();
	}

	/** @see Scrollable#getScrollableUnitIncrement */
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// A unit step is one percent of the visible extent, never less than 1; e.g. a 250-pixel
		// viewport scrolls 2 pixels, and an 80-pixel one scrolls 1.
		int increment = (orientation == SwingConstants.VERTICAL) ? getParent()
				.getHeight() : getParent().getWidth();

		increment /= 100;

		return increment == 0 ? 1 : increment;
	}

	/** @see Scrollable#getScrollableBlockIncrement */
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// A block step scrolls one full visible extent.
		return (orientation == SwingConstants.VERTICAL) ? getParent()
				.getHeight() : getParent().getWidth();
	}

	/** @see Scrollable#getScrollableTracksViewportWidth */
	public boolean getScrollableTracksViewportWidth() {
		// Tracking the viewport width, together with the width override in setBounds, leaves only
		// vertical scrolling.
		return true;
	}

	/** @see Scrollable#getScrollableTracksViewportHeight */
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	public ProductTableModel getModel() {
		return iModel;
	}

	public void setModel(ProductTableModel model) {
		iModel = model;
	}

	/** Given x,y in the canvas return the node there or null. */
	public PartSelectionPanel getNodeAt(int x, int y) {
		Component componentAt = getComponentAt(x, y);
		// Clicks in the gaps between thumbnails, or on other children, give null.
		if (componentAt instanceof PartSelectionPanel == false) {
			return null;
		}

		PartSelectionPanel ret = (PartSelectionPanel) componentAt;

		return ret;
	}

	public ListSelectionModel getSelectionModel() {
		return iSelectionModel;
	}

	/** Return the greatest y from the bounds of all the components which live in this container, plus the layout's vertical gap.
	 * This gives the consumers of this containers preferred size and knowledge of the greatest y which they could use as an offset for what to display below this container
	 * If there are no components, or that value is smaller than the height of an enclosing ancestor, the ancestor's height is used. */
	private int getPreferredHeight() {
		int y = 0;
		Component[] components = getComponents();
		for(Component c : components){

			Rectangle bounds = c.getBounds();
			int height = bounds.y + bounds.height;
			if (height>y){
				y=height;
			}
		}

		// The height is at least the height of the ancestor four levels up, so the panel always
		// fills that view; e.g. children reaching y=230 with a vgap of 5 give 235, which becomes
		// 400 inside a 400-pixel-high ancestor. This requires a FlowLayout and at least four
		// ancestors.
		return Math.max(y + ((FlowLayout)getLayout()).getVgap(), getParent().getParent().getParent().getParent().getHeight());
	}

	//----------- Inner classes. ------------------------------

	/** Handle double clicks in the panel */
	private class DoubleClickHandler extends MouseAdapter {
		public void mouseClicked(MouseEvent event) {
			// Only handle left button
			if (event.getButton() != MouseEvent.BUTTON1) {
				return;
			}

			if (event.getClickCount() == 2) {
				int x = event.getX();
				int y = event.getY();
				if (getNodeAt(x, y) == null) {
					return;
				}
				try {
					// This acts on the model's current selection, not on the clicked node alone;
					// the press of the same click has already updated that selection.
					Part selection = iModel.getSelection(iSelectionModel);
					new ProductActionManager(ProductView.getInstance())
							.doubleClicked(selection);
				} catch (Throwable exc) {
					exc.printStackTrace();
				}
			}
		}
	}

	/**
	 * Show popup menu on panel when right mouse click occurs
	 */
	private class ShowPopupHandler extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			showPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			showPopup(e);
		}

		private void showPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				// Select node pointed to
				PartSelectionPanel aNode = getNodeAt(e.getPoint().x, e
						.getPoint().y);

				if (aNode != null) {
					final int index = aNode.getIndex();
					final ListSelectionModel selection = getSelectionModel();
					if (index >= 0) {
						// If we are not already selected, deselect everything
						// else
						// Popups only selects a single node
						if (!selection.isSelectedIndex(index)) {
							selection.setSelectionInterval(index, index);
						}
					}
				} else {
					// else we are outside a node, deselect all
					getSelectionModel().clearSelection();
				}

				// Show popup
				ProductView.getInstance().getPopup().show(e.getComponent(),
						e.getX(), e.getY());
			}
		}
	}

	/** Handle selections using the mouse. */
	private class MouseSelectionHandler extends MouseAdapter {
		/**
		 * Anchor for Shift range selection; -1 until a node has been clicked.
		 */
		private int	iLastMouseIndex	= -1;

		public void mousePressed(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				return;
			}
			int x = ev.getX();
			int y = ev.getY();
			PartSelectionPanel aNode = getNodeAt(x, y);
			// A modifier click on empty space leaves the selection unchanged.
			if (aNode == null && selectionPressed(ev)) {
				return;
			}
			int index = aNode != null ? aNode.getIndex() : -1;
			// A plain press on a node that is already selected keeps the selection for now;
			// mouseReleased then narrows it to that node.
			if (!selectionPressed(ev)
					&& (index == -1 || !getSelectionModel()
							.isSelectedIndex(index))) {
				getSelectionModel().clearSelection();
			}
			if (aNode == null) {
				return;
			}

			// Shift adds the range from the anchor to this node to the existing selection.
			if (listSelectionPressed(ev) && iLastMouseIndex != -1) {
				getSelectionModel().addSelectionInterval(iLastMouseIndex, index);
			} else if (additionalSelectionPressed(ev)
					&& getSelectionModel().isSelectedIndex(index)) {
				getSelectionModel().removeSelectionInterval(index, index);
			} else {
				getSelectionModel().addSelectionInterval(index, index);
			}
			// Toggling with the multiple-selection key does not move the Shift anchor.
			if (!additionalSelectionPressed(ev)) {
				iLastMouseIndex = index;
			}
		}

		public void mouseReleased(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				return;
			}
			// The popup menu handler will handle if ev.isPopupTrigger() == true
			PartSelectionPanel aNode = getNodeAt(ev.getX(), ev.getY());
			if (aNode == null) {
				return;
			}
			// Releases with a modifier keep what mousePressed built up.
			if (selectionPressed(ev)) {
				return;
			}
			// deselect all other nodes
			int index = aNode.getIndex();
			getSelectionModel().setSelectionInterval(index, index);
		}

		/** Return true is a multiple selection key is pressed. */
		private boolean additionalSelectionPressed(MouseEvent ev) {
			// The multiple-selection key is Meta on Mac and Control elsewhere.
			if (BG_TUtils.RunningOnMac()){
				return ev.isMetaDown();
			}else{
				return ev.isControlDown();
			}
		}

		/** Return true if a list selection key is pressed. */
		private boolean listSelectionPressed(MouseEvent ev) {
			return ev.isShiftDown();
		}

		/** Return true if any of the selection modifiers are pressed */
		private boolean selectionPressed(MouseEvent ev) {
			return additionalSelectionPressed(ev) || listSelectionPressed(ev);
		}
	}

	/** Handle selection events */
	private class ListSelectionHandler implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent ev) {
			// Not interested when they are adjusting
			if (ev.getValueIsAdjusting()) {
				return;
			}
			nodeSelection(ev.getFirstIndex(), ev.getLastIndex());
		}

		private void nodeSelection(int n1, int n2) {
			// The node array must be indexed by model row and cover every index in the event's
			// range.
			PartSelectionPanel[] thumbnails = ((ProductGridPanel) (getParent()
					.getParent().getParent())).getNodes();

			// The first and last indexes are inclusive bounds; rows inside them may be unchanged,
			// so each row is set from the model.
			for (int i = n1; i <= n2; ++i) {
				thumbnails[i].setSelected(iSelectionModel.isSelectedIndex(i));
			}
		}
	}
}
