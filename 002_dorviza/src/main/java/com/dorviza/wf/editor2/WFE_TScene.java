/*
 * Builds and runs the interactive canvas of a workflow graph editor on the NetBeans Visual
 * Library. It stacks nine layer widgets and asks a widget factory for a widget for each node, pin,
 * edge, sticky note, feedback item and operation, then places each in its layer. A small set of
 * action instances is shared across those widgets: select, hover, move, edit, connect, reconnect,
 * and drag-and-drop accept. Drag/drop, node edits and edge re-anchoring are passed on to
 * registered scene listeners, and visibility toggles are published as property changes. A custom
 * viewport layout and scroll pane UI size the scrollbars from the scene's content bounds.
 * setEdgeFactory must run before pins and edges are attached for them to get connect and reconnect
 * actions, and createScrollPaneUI must run before updateScrollbars.
 */
package com.dorviza.wf.editor2;

import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TFocusColor;
import com.dorviza.wf.editor2.action.WFE_TEdgeMultiReconnectDecorator;
import com.dorviza.wf.editor2.action.WFE_TEdgeMultiReconnectProvider;
import com.dorviza.wf.editor2.action.WFE_TEdgeReconnectDecorator;
import com.dorviza.wf.editor2.action.WFE_TEdgeReconnectProvider;
import com.dorviza.wf.editor2.action.WFE_TEdgeTargetHoverAction;
import com.dorviza.wf.editor2.action.WFE_TNodeMoveProvider;
import com.dorviza.wf.editor2.action.WFE_TNodeMoveStrategy;
import com.dorviza.wf.editor2.action.WFE_TPanAction;
import com.dorviza.wf.editor2.action.WFE_TPinConnectDecorator;
import com.dorviza.wf.editor2.action.WFE_TPinConnectProvider;
import com.dorviza.wf.editor2.action.WFE_TRectangularSelectDecorator;
import com.dorviza.wf.editor2.action.WFE_TRectangularSelectProvider;
import com.dorviza.wf.editor2.action.WFE_TSelectAction;
import com.dorviza.wf.editor2.action.WFE_TSelectProvider;
import com.dorviza.wf.editor2.action.WFE_TZoomToRectangleAction;
import com.dorviza.wf.editor2.anchor.WFE_TFanAnchor;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_IEdgeFactory;
import com.dorviza.wf.editor2.model.WFE_INode;
import com.dorviza.wf.editor2.model.WFE_IOutput;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.model.WFE_TFeedback;
import com.dorviza.wf.editor2.model.WFE_TOperation;
import com.dorviza.wf.editor2.model.WFE_TOutputChannel;
import com.dorviza.wf.editor2.model.WFE_TStickyNote;
import com.dorviza.wf.editor2.model.WFE_TToken;
import com.dorviza.wf.editor2.privileges.WFE_IPrivileges;
import com.dorviza.wf.editor2.widget.WFE_IEdgeWidget;
import com.dorviza.wf.editor2.widget.WFE_IElementWidget;
import com.dorviza.wf.editor2.widget.WFE_INodeWidget;
import com.dorviza.wf.editor2.widget.WFE_IPinWidget;
import com.dorviza.wf.editor2.widget.WFE_IWidgetFactory;
import com.dorviza.wf.editor2.widget.WFE_TFeedbackWidget;
import com.dorviza.wf.editor2.widget.WFE_TGridWidget;
import com.dorviza.wf.editor2.widget.WFE_TOperationWidget;
import com.dorviza.wf.editor2.widget.WFE_TStickyNoteWidget;
import com.dorviza.wf.editor2.widget.WFE_TWFNodeWidget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.plaf.ScrollPaneUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.EditProvider;
import org.netbeans.api.visual.action.HoverProvider;
import org.netbeans.api.visual.action.MoveProvider;
import org.netbeans.api.visual.action.MoveStrategy;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.widget.EventProcessingType;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Widget;

public class WFE_TScene extends WFE_IGraphPinScene
{
	/**
	 * Drags and drops whose source actions include neither copy nor link are rejected; an offered
	 * MOVE is accepted as COPY instead.
	 */
	private static final int ALLOWED_ACTIONS = DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK;
	/**
	 * A 16384 x 16384 square used both as the scene's maximum bounds and as the size of the
	 * background widget, so pan and zoom-to-rectangle react anywhere in that area.
	 */
	private static final Rectangle MAX_BOUNDS = new Rectangle(0, 0, 16384, 16384);

	private WFE_IWidgetFactory iWidgetFactory;
	/**
	 * Indexes this class fills: 0 grid, 1 sticky notes and pin anchor widgets, 2 edges and connect
	 * decorations, 4 pins, 5 nodes, 7 feedback, 8 move and rectangle-select feedback. The whole
	 * array is also handed to node, pin, operation and sticky-note widgets through setLayers.
	 */
	private LayerWidget[] iLayers = new LayerWidget[9];
	private WFE_TGridWidget iGridWidget;
	private WidgetAction iNodeMoveAction;
	/**
	 * Shared by every node widget; a left double-click on a node ends in fireEditNode.
	 */
	private WidgetAction iNodeEditAction = new WFE_TEditAction(new WFE_TNodeEditProvider());
	/**
	 * Stays null until setEdgeFactory runs, and attachPinWidget skips it while null.
	 */
	private WidgetAction iPinConnectAction = null;
	/**
	 * Stays null until setEdgeFactory runs, and attachEdgeWidget skips it while null.
	 */
	private WidgetAction iEdgeReconnectAction = null;
	private WidgetAction iAcceptAction = new WFE_TAcceptAction();
	/**
	 * One instance serves the scene, every node widget and every operation widget.
	 */
	private WidgetAction iSelectAction = new WFE_TSelectAction(new WFE_TSelectProvider(this), true);
	/**
	 * Field initializers run in declaration order, so iHoverAction is still null when this call
	 * runs. The method therefore creates the hover action, also installs it on the scene, and
	 * returns it for this field.
	 */
	private WidgetAction iHoverAction = createJComponentAwareObjectHoverAction();
	private WFE_TEdgeTargetHoverAction iEdgeTargetHoverAction = new WFE_TEdgeTargetHoverAction(this);
	/**
	 * Built at the end of the constructor, not here, and handed to every edge widget as its
	 * Alt-drag reconnect action.
	 */
	private MultiReconnectAction iEdgeMultiReconnectAction;
	private WFE_TPanAction iPanAction = new WFE_TPanAction();
	private WFE_TZoomToRectangleAction iZoomToRectangleAction = new WFE_TZoomToRectangleAction();
	/**
	 * Set only by createScrollPaneUI; updateScrollbars dereferences it without a null check.
	 */
	private WFE_TScrollPaneUI iScrollPaneUI;

	private EventListenerList iListeners = new EventListenerList();
	/**
	 * A single handler is registered on every attached pin and removed again in detachPinWidget.
	 */
	private PinPropertyChangeHandler iPinPropertyChangeHandler = new PinPropertyChangeHandler();
	private boolean iStickyNotesVisible = true;
	private boolean iGridVisible = false;
	private boolean iSnapToGridEnabled = false;

	/**
	 * Sets up the layers, the grid and the interaction actions. The widget factory must be
	 * non-null, because every attach method calls it.
	 */
	public WFE_TScene(WFE_IWidgetFactory pWidgetFactory)
	{
		super();
		iWidgetFactory = pWidgetFactory;
		setCheckClipping(true);
		setOpaque(false);
		setMaximumBounds(MAX_BOUNDS);
		// Key events go to the focused widget and then up its parent chain, which is why a mouse
		// press on the view requests focus.
		setKeyEventProcessingType(EventProcessingType.FOCUSED_WIDGET_AND_ITS_PARENTS);

		// Layers are added in index order, so a higher index paints above a lower one; for
		// example, edges on layer 2 paint over pin anchors on layer 1.
		for (int i = 0; i < iLayers.length; ++i)
		{
			iLayers[i] = new LayerWidget(this);
			iLayers[i].setCheckClipping(true);
			addChild(iLayers[i]);
		}
		// The grid sits on the lowest layer and starts hidden, matching the initial false value of
		// iGridVisible.
		iGridWidget = new WFE_TGridWidget(getScene());
		iGridWidget.setVisible(false);
		iLayers[0].addChild(iGridWidget);

		// The move provider is given layer 8 and shared by the move strategy and the move action.
		WFE_TNodeMoveProvider nodeMoveProvider = new WFE_TNodeMoveProvider(this, iLayers[8]);
		iNodeMoveAction = ActionFactory.createMoveAction(new WFE_TNodeMoveStrategy(nodeMoveProvider), nodeMoveProvider);

		getActions().addAction(iEdgeTargetHoverAction);
		// Drops onto the scene are possible only while structure changes are allowed;
		// notifyPrivilegesChanged adds or removes this action later.
		if (getPrivileges().areWorkflowStructureChangesAllowed())
			getActions().addAction(iAcceptAction);
		// A transparent widget covering MAX_BOUNDS that carries the pan and zoom-to-rectangle
		// actions.
		Widget background = new Widget(this);
		background.setPreferredBounds(MAX_BOUNDS);
		addChild(background);
		background.getActions().addAction(iPanAction);
		background.getActions().addAction(iZoomToRectangleAction);
		getActions().addAction(iSelectAction);
		// The selection rectangle is drawn in layer 8.
		getActions().addAction(ActionFactory.createRectangularSelectAction(new WFE_TRectangularSelectDecorator(this),
				iLayers[8], new WFE_TRectangularSelectProvider()));

		// Handle highlighting of edges of selected transitions
		addTokenSceneListener(new WFE_TTransitionHighlightHandler());

		// On Mac OS X, mouse exit events are consumed before other actions see them
		getPriorActions().addAction(new WidgetAction.Adapter() {
			@Override
			public State mouseExited(Widget pWidget, WidgetMouseEvent pEvent)
			{
				if (BG_TSystem.MAC_OS_X)
					return State.CONSUMED;
				return State.REJECTED; // Allow next actions to process this event as well
			}
		});

		// Created last; its constructor builds a reconnect provider and decorator bound to this
		// scene.
		iEdgeMultiReconnectAction = new MultiReconnectAction();
	}

	///////////////////////////////////////////////////////////////////////////
	// Accessors
	///////////////////////////////////////////////////////////////////////////

	public LayerWidget getLayer(int pLayer)
	{
		// Valid indexes are 0 to 8; any other value throws ArrayIndexOutOfBoundsException.
		return iLayers[pLayer];
	}

	/**
	 * Builds the connect action for pins and the reconnect action for edges on one shared connect
	 * provider. Pins and edges attached after this call receive them. A later call replaces the
	 * fields, but widgets keep the actions they already hold.
	 */
	public void setEdgeFactory(WFE_IEdgeFactory pEdgeFactory)
	{
		WFE_TPinConnectProvider pinConnectProvider = new WFE_TPinConnectProvider(this, pEdgeFactory);
		// Connect decorations are drawn in layer 2, the same layer as the edges.
		iPinConnectAction = ActionFactory.createConnectAction(
				new WFE_TPinConnectDecorator(this, pinConnectProvider, iWidgetFactory), iLayers[2], pinConnectProvider);

		WFE_TEdgeReconnectProvider reconnectProvider = new WFE_TEdgeReconnectProvider(this, pinConnectProvider);
		iEdgeReconnectAction = ActionFactory.createReconnectAction(new WFE_TEdgeReconnectDecorator(this,
				reconnectProvider), reconnectProvider);
	}

	public void addSceneListener(WFE_ISceneListener pListener)
	{
		// Registered under WFE_ISceneListener in an EventListenerList; every fire method notifies
		// listeners of that type.
		iListeners.add(WFE_ISceneListener.class, pListener);
	}

	public void removeSceneListener(WFE_ISceneListener pListener)
	{
		iListeners.remove(WFE_ISceneListener.class, pListener);
	}

	///////////////////////////////////////////////////////////////////////////
	// Scene overrides
	///////////////////////////////////////////////////////////////////////////

	@Override
	public JComponent createView()
	{
		// Adds view-level handlers to the base view: focus on mouse press, Shift tracking, window
		// key bindings, and focus and frame activity that drive setActive.
		JComponent view = super.createView();
		view.addMouseListener(new ViewMouseHandler());
		view.addKeyListener(new ViewKeyHandler());
		view.addAncestorListener(new ViewAncestorHandler());
		view.addFocusListener(new WFE_TFocusHandler());
		view.addPropertyChangeListener("Frame.active", new WFE_TActiveFrameChangeHandler());
		return view;
	}

	public LayoutManager createViewportLayout()
	{
		// A ViewportLayout that clamps the view position and sizes the view for this scene's
		// viewport.
		return new ViewportLayout();
	}

	public ScrollPaneUI createScrollPaneUI()
	{
		// The instance is kept so updateScrollbars can reach it; each call replaces the stored UI.
		iScrollPaneUI = new WFE_TScrollPaneUI();
		return iScrollPaneUI;
	}

	@Override
	public void updateScrollbars()
	{
		// First update the scroll pane UI
		iScrollPaneUI.updateScrollbars();
		// This precondition is not checked, so if createScrollPaneUI was never called, the
		// iScrollPaneUI call above throws NullPointerException.
		super.updateScrollbars();
	}

	///////////////////////////////////////////////////////////////////////////
	// Public implementation
	///////////////////////////////////////////////////////////////////////////

	public void editNode(WFE_INode pNode)
	{
		// Notifies scene listeners only; the scene itself does not change.
		fireEditNode(pNode);
	}

	public void setStickyNotesVisible(boolean pVisible)
	{
		// An unchanged value returns early, so no validate, repaint or property event happens.
		if (pVisible == iStickyNotesVisible)
			return;

		iStickyNotesVisible = pVisible;

		// Notes that have no widget yet are skipped; attachStickyNoteWidget applies the flag when
		// one is created.
		for (WFE_TStickyNote note : getStickyNotes())
		{
			Widget widget = findWidget(note);
			if (widget != null)
				widget.setVisible(pVisible);
		}
		validate();
		repaint();

		// The value has just flipped, so its negation is the correct old value for the event.
		firePropertyChange("stickyNotesVisible", !iStickyNotesVisible, iStickyNotesVisible);
	}

	public boolean areStickyNotesVisible()
	{
		return iStickyNotesVisible;
	}

	public void setGridVisible(boolean pVisible)
	{
		if (pVisible == iGridVisible)
			return;

		// Only the visibility of the grid widget changes; snap-to-grid is a separate flag.
		iGridVisible = pVisible;
		iGridWidget.setVisible(pVisible);

		validate();
		repaint();

		// Old value is the negation of the new one, because the early return rules out equal
		// values.
		firePropertyChange("gridVisible", !iGridVisible, iGridVisible);
	}

	public boolean isGridVisible()
	{
		return iGridVisible;
	}

	public void setSnapToGridEnabled(boolean pEnabled)
	{
		if (pEnabled == iSnapToGridEnabled)
			return;

		iSnapToGridEnabled = pEnabled;
		// Published on the view as the client property "snapToGridEnabled", set to "1" when on and
		// removed with null when off.
		if (pEnabled)
			getView().putClientProperty("snapToGridEnabled", "1");
		else
			getView().putClientProperty("snapToGridEnabled", null);

		validate();
		repaint();

		firePropertyChange("snapToGridEnabled", !iSnapToGridEnabled, iSnapToGridEnabled);
	}

	public boolean isSnapToGridEnabled()
	{
		return iSnapToGridEnabled;
	}

	///////////////////////////////////////////////////////////////////////////
	// Protected implementation
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected Widget attachStickyNoteWidget(WFE_TStickyNote pNote)
	{
		// Each attach method follows one pattern: any Throwable is printed, and the method returns
		// whatever widget exists at that point. That is null if the factory threw, or a partly
		// configured widget if a later step threw.
		WFE_TStickyNoteWidget newWidget = null;
		try
		{
			newWidget = iWidgetFactory.createStickyNoteWidget(pNote, this);
			iLayers[1].addChild(newWidget);
			newWidget.setLayers(iLayers);
			newWidget.setModel(pNote);
			newWidget.getActions().addAction(iHoverAction);
			// A null strategy makes MoveStickyNoteAction fall back to a free move strategy; the
			// provider records undo edits.
			newWidget.getActions().addAction(new MoveStickyNoteAction(null, new WFE_TStickyNoteMoveProvider()));
			// New notes follow the current toggle, so a note added while notes are hidden starts
			// hidden.
			newWidget.setVisible(iStickyNotesVisible);
			pNote.addPropertyChangeListener(newWidget);
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		return newWidget;
	}

	@Override
	protected Widget attachFeedbackWidget(WFE_IPin pNewEdgeTarget, WFE_TFeedback pFeedback)
	{
		WFE_TFeedbackWidget newWidget = null;
		try
		{
			newWidget = iWidgetFactory.createFeedbackWidget(pFeedback, this);
			// Feedback widgets go to layer 7, above the node layer.
			iLayers[7].addChild(newWidget);
			newWidget.setModel(pFeedback);
			newWidget.getActions().addAction(iHoverAction);
			pFeedback.addPropertyChangeListener(newWidget);
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		return newWidget;
	}

	@Override
	protected Widget attachOperationWidget(WFE_TOperation pOperation)
	{
		WFE_TOperationWidget newWidget = null;
		try
		{
			// No layer child is added here; the widget only receives the layer array.
			newWidget = iWidgetFactory.createOperationWidget(pOperation, this);
			newWidget.setLayers(iLayers);
			newWidget.setModel(pOperation);
			newWidget.getActions().addAction(iHoverAction);
			newWidget.getActions().addAction(iSelectAction);
			pOperation.addPropertyChangeListener(newWidget);
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		return newWidget;
	}

	@Override
	protected void attachEdgeSourceAnchor(WFE_IEdge pEdge, WFE_IPin pOldSourcePin, WFE_IPin pSourcePin)
	{
		// A null pin, or one that is not a potential edge source, leaves the edge's current source
		// anchor in place and fires no event.
		if (pSourcePin != null && pSourcePin.isPotentialEdgeSource())
		{
			WFE_IPinWidget pinWidget = (WFE_IPinWidget) findWidget(pSourcePin);
			((WFE_IEdgeWidget) findWidget(pEdge))
					.setSourceAnchor(AnchorFactory.createCenterAnchor(pinWidget.getAnchorWidget()));
			fireEdgeSourceChanged(pEdge);
		}
	}

	@Override
	protected void attachEdgeTargetAnchor(WFE_IEdge pEdge, WFE_IPin pOldTargetPin, WFE_IPin pTargetPin)
	{
		// As with the source, a null or non-target pin leaves the anchor unchanged and listeners
		// are not told.
		if (pTargetPin != null && pTargetPin.isPotentialEdgeTarget())
		{
			WFE_IPinWidget pinWidget = (WFE_IPinWidget) findWidget(pTargetPin);
			((WFE_IEdgeWidget) findWidget(pEdge)).setTargetAnchor(new WFE_TFanAnchor(pinWidget, this));
			fireEdgeTargetChanged(pEdge);
		}
	}

	@Override
	protected Widget attachEdgeWidget(WFE_IEdge pEdge)
	{
		WFE_IEdgeWidget newWidget = null;
		try
		{
			newWidget = iWidgetFactory.createEdgeWidget(pEdge, this);
			iLayers[2].addChild(newWidget);
			newWidget.setModel(pEdge);
			// Every edge gets the shared target-hover action, whose grouped edges are set by
			// PinPropertyChangeHandler.
			newWidget.setTargetHoverAction(iEdgeTargetHoverAction);
			newWidget.setMultiReconnectAction(iEdgeMultiReconnectAction);
			// Edges attached before setEdgeFactory run without a reconnect action until a
			// privilege change to allowed installs one.
			if (iEdgeReconnectAction != null)
				newWidget.setReconnectAction(iEdgeReconnectAction);
			pEdge.addPropertyChangeListener(newWidget);
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		return newWidget;
	}

	@Override
	protected Widget attachNodeWidget(WFE_INode pNode)
	{
		WFE_INodeWidget newWidget = null;
		try
		{
			newWidget = iWidgetFactory.createNodeWidget(pNode, this);
			iLayers[5].addChild(newWidget);
			newWidget.setLayers(iLayers);
			newWidget.setModel(pNode);
			newWidget.getActions().addAction(iHoverAction);
			newWidget.setSelectAction(iSelectAction);
			newWidget.setEditAction(iNodeEditAction);
			newWidget.setMoveAction(iNodeMoveAction);
			pNode.addPropertyChangeListener(newWidget);
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		return newWidget;
	}

	@Override
	protected Widget attachPinWidget(WFE_INode pNode, WFE_IPin pPin)
	{
		WFE_IPinWidget newWidget = null;
		try
		{
			newWidget = iWidgetFactory.createPinWidget(pPin, this);
			// The factory may return null for a pin; in that case the pin gets no widget and no
			// listeners.
			if (newWidget == null)
				return null;

			iLayers[4].addChild(newWidget);
			// The anchor widget goes to layer 1, below the edges on layer 2, and is not a child of
			// the pin widget; detachPinWidget removes it separately.
			iLayers[1].addChild(newWidget.getAnchorWidget());
			newWidget.setLayers(iLayers);
			newWidget.setModel(pPin);
			newWidget.setHoverAction(iHoverAction);
			// Connect needs both an edge factory and either no privileges object or privileges
			// that allow structure changes.
			if (iPinConnectAction != null && (getPrivileges() == null
					|| getPrivileges().areWorkflowStructureChangesAllowed()))
				newWidget.setConnectAction(iPinConnectAction);
			pPin.addPropertyChangeListener(newWidget);
			pPin.addPropertyChangeListener(iPinPropertyChangeHandler);
			((WFE_INodeWidget) findWidget(pNode)).addPinWidget(newWidget);
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		return newWidget;
	}

	@Override
	protected void detachNodeWidget(WFE_INode pNode, Widget pWidget)
	{
		// The base detach runs first, then the listener registered in attachNodeWidget is removed
		// and the widget disposed.
		super.detachNodeWidget(pNode, pWidget);
		pNode.removePropertyChangeListener((WFE_INodeWidget) pWidget);
		((WFE_INodeWidget) pWidget).dispose();
	}

	@Override
	protected void detachPinWidget(WFE_IPin pPin, Widget pWidget)
	{
		super.detachPinWidget(pPin, pWidget);
		pPin.removePropertyChangeListener((WFE_IPinWidget) pWidget);
		pPin.removePropertyChangeListener(iPinPropertyChangeHandler);
		// A null widget occurs for pins whose factory returned none; the anchor widget has its own
		// parent, so it is removed here before dispose.
		if (pWidget != null)
		{
			((WFE_IPinWidget) pWidget).getAnchorWidget().removeFromParent();
			((WFE_IPinWidget) pWidget).dispose();
		}
	}

	@Override
	protected void detachEdgeWidget(WFE_IEdge pEdge, Widget pWidget)
	{
		super.detachEdgeWidget(pEdge, pWidget);
		// Removes the widget registered as a listener in attachEdgeWidget.
		pEdge.removePropertyChangeListener((WFE_IEdgeWidget) pWidget);
	}

	@Override
	protected void detachFeedbackWidget(WFE_TFeedback pFeedback, Widget pWidget)
	{
		super.detachFeedbackWidget(pFeedback, pWidget);
		pFeedback.removePropertyChangeListener((WFE_TFeedbackWidget) pWidget);
	}

	@Override
	protected void detachOperationWidget(WFE_TOperation pOperation, Widget pWidget)
	{
		super.detachOperationWidget(pOperation, pWidget);
		pOperation.removePropertyChangeListener((WFE_TOperationWidget) pWidget);
	}

	@Override
	protected void detachStickyNoteWidget(WFE_TStickyNote pNote, Widget pWidget)
	{
		super.detachStickyNoteWidget(pNote, pWidget);
		pNote.removePropertyChangeListener((WFE_TStickyNoteWidget) pWidget);
	}

	///////////////////////////////////////////////////////////////////////////
	// Event posting
	///////////////////////////////////////////////////////////////////////////

	protected boolean fireIsDragAcceptable(Transferable pTransferable, Point pPoint)
	{
		// EventListenerList stores (class, listener) pairs, so the loop steps by two from the end
		// and visits the most recently added listener first.
		Object[] listeners = iListeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == WFE_ISceneListener.class)
			{
				// A veto: the first listener that returns false stops the loop and rejects the
				// drag. With no listeners the result is true. Each listener gets its own copy of
				// the point.
				if (!((WFE_ISceneListener) listeners[i + 1]).isDragAcceptable(pTransferable, new Point(pPoint)))
					return false;
			}
		}
		return true;
	}

	protected void fireAcceptDrag(Transferable pTransferable, int pDragAction, Point pPoint)
	{
		// Every listener is told, in reverse order of registration, with a fresh copy of the point
		// each time.
		Object[] listeners = iListeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == WFE_ISceneListener.class)
			{
				((WFE_ISceneListener) listeners[i + 1]).acceptDrag(pTransferable, pDragAction, new Point(pPoint));
			}
		}
	}

	protected void fireDragExit()
	{
		Object[] listeners = iListeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == WFE_ISceneListener.class)
			{
				((WFE_ISceneListener) listeners[i + 1]).dragExit();
			}
		}
	}

	protected void fireAcceptDrop(Transferable pTransferable, int pDropAction, Point pPoint)
	{
		// Unlike the drag path, a drop is not vetted with isDragAcceptable before listeners
		// receive it.
		Object[] listeners = iListeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == WFE_ISceneListener.class)
				((WFE_ISceneListener) listeners[i + 1]).acceptDrop(pTransferable, pDropAction, new Point(pPoint));
		}
	}

	protected void fireEditNode(WFE_INode pNode)
	{
		Object[] listeners = iListeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == WFE_ISceneListener.class)
			{
				((WFE_ISceneListener) listeners[i + 1]).editNode(pNode);
			}
		}
	}

	protected void fireEdgeSourceChanged(WFE_IEdge pEdge)
	{
		Object[] listeners = iListeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == WFE_ISceneListener.class)
			{
				((WFE_ISceneListener) listeners[i + 1]).edgeSourceChanged(pEdge);
			}
		}
	}

	protected void fireEdgeTargetChanged(WFE_IEdge pEdge)
	{
		Object[] listeners = iListeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == WFE_ISceneListener.class)
			{
				((WFE_ISceneListener) listeners[i + 1]).edgeTargetChanged(pEdge);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Listener
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void notifyNodeAdded(WFE_INode pNode, Widget pWidget)
	{
		super.notifyNodeAdded(pNode, pWidget);
		// Only WFE_TWFNodeWidget nodes have an operation queue; they start in the collapse state
		// of the current view options.
		if (pWidget instanceof WFE_TWFNodeWidget)
		{
			((WFE_TWFNodeWidget) pWidget).setOperationQueueCollapsed(getViewOptions().isOperationQueueCollapsed());
		}
	}

	@Override
	protected void notifyPrivilegesChanged(WFE_IPrivileges pOldPrivileges, WFE_IPrivileges pNewPrivileges)
	{
		// Acts only when the structure-change flag actually flips; either way the base class is
		// notified afterwards.
		if (pOldPrivileges.areWorkflowStructureChangesAllowed() != pNewPrivileges
				.areWorkflowStructureChangesAllowed())
		{
			if (pNewPrivileges.areWorkflowStructureChangesAllowed())
			{
				// Pin connect actions
				for (WFE_IPin pin : (Collection<WFE_IPin>) (Collection) getPins())
				{
					WFE_IPinWidget pinWidget = (WFE_IPinWidget) findWidget(pin);
					if (pinWidget != null)
						pinWidget.setConnectAction(iPinConnectAction);
				}

				// Reconnect actions
				for (WFE_IEdge edge : (Collection<WFE_IEdge>) (Collection) getEdges())
				{
					WFE_IEdgeWidget edgeWidget = (WFE_IEdgeWidget) findWidget(edge);
					if (edgeWidget != null)
					{
						// Both the Alt-drag multi reconnect and the plain reconnect action are put
						// back on each edge.
						edgeWidget.setMultiReconnectAction(iEdgeMultiReconnectAction);
						edgeWidget.setReconnectAction(iEdgeReconnectAction);
					}
				}

				// Accept action
				getActions().addAction(iAcceptAction);
			} else
			{
				// Pin connect actions
				for (WFE_IPin pin : (Collection<WFE_IPin>) (Collection) getPins())
				{
					WFE_IPinWidget pinWidget = (WFE_IPinWidget) findWidget(pin);
					if (pinWidget != null)
						pinWidget.removeConnectAction(iPinConnectAction);
				}

				// Reconnect actions
				for (WFE_IEdge edge : (Collection<WFE_IEdge>) (Collection) getEdges())
				{
					WFE_IEdgeWidget edgeWidget = (WFE_IEdgeWidget) findWidget(edge);
					if (edgeWidget != null)
					{
						// Removing these actions and the accept action makes the graph read-only
						// for connecting, reconnecting and dropping.
						edgeWidget.removeMultiReconnectAction(iEdgeMultiReconnectAction);
						edgeWidget.removeReconnectAction(iEdgeReconnectAction);
					}
				}

				// Accept action
				getActions().removeAction(iAcceptAction);
			}
		}
		super.notifyPrivilegesChanged(pOldPrivileges, pNewPrivileges);
	}

	@Override
	protected void notifyViewOptionsChanged(WFE_IViewOptions pOldViewOptions, WFE_IViewOptions pNewViewOptions)
	{
		// Nothing is done unless the collapse option changed; validate then relays out the resized
		// node widgets.
		if (pOldViewOptions.isOperationQueueCollapsed() != pNewViewOptions.isOperationQueueCollapsed())
		{
			boolean isCollapsed = pNewViewOptions.isOperationQueueCollapsed();
			for (WFE_INode node : (Collection<WFE_INode>) (Collection) getNodes())
			{
				WFE_INodeWidget widget = (WFE_INodeWidget) findWidget(node);
				if (widget instanceof WFE_TWFNodeWidget)
				{
					((WFE_TWFNodeWidget) widget).setOperationQueueCollapsed(isCollapsed);
				}
			}
			validate();
		}
		super.notifyViewOptionsChanged(pOldViewOptions, pNewViewOptions);
	}

	///////////////////////////////////////////////////////////////////////////
	// Implementation
	///////////////////////////////////////////////////////////////////////////

	private WidgetAction createJComponentAwareObjectHoverAction()
	{
		// Lazy creation: it builds and installs the action only on the first call and returns the
		// existing instance afterwards.
		if (iHoverAction == null)
		{
			iHoverAction = new WFE_THoverAction();
			getActions().addAction(iHoverAction);
		}
		return iHoverAction;
	}

	///////////////////////////////////////////////////////////////////////////
	// Protected and private inner classes
	///////////////////////////////////////////////////////////////////////////

	private static class MoveStickyNoteAction extends WidgetAction.LockedAdapter
	{
		/**
		 * A move action that starts only from the top 24 pixels of a note and keeps the widget
		 * locked to itself while dragging.
		 */
		private MoveStrategy iStrategy;
		private MoveProvider iProvider;
		private Widget iMovingWidget;
		private Point iDragSceneLocation;
		private Point iOriginalSceneLocation;
		private Point iInitialMouseLocation;

		public MoveStickyNoteAction(MoveStrategy pMoveStrategy, MoveProvider pMoveProvider)
		{
			super();
			iStrategy = pMoveStrategy != null ? pMoveStrategy : ActionFactory.createFreeMoveStrategy();
			iProvider = pMoveProvider;
		}

		protected boolean isLocked()
		{
			// A drag is in progress exactly while iMovingWidget is non-null.
			return iMovingWidget != null;
		}

		@Override
		public State mousePressed(Widget pWidget, WidgetMouseEvent pEvent)
		{
			if (isLocked())
				return State.createLocked(pWidget, this);
			// Only a single left click inside the top 24 local pixels starts a move; presses
			// elsewhere are rejected and go to other actions.
			if (pEvent.getButton() == MouseEvent.BUTTON1 && pEvent.getClickCount() == 1
					&& pEvent.getPoint().y < 24) // Press within the top 24 pixels of the note
			{
				iMovingWidget = pWidget;
				iInitialMouseLocation = pEvent.getPoint();
				// A null original location is treated as the origin, so the offset arithmetic in
				// move never sees null.
				iOriginalSceneLocation = iProvider.getOriginalLocation(iMovingWidget);
				if (iOriginalSceneLocation == null)
					iOriginalSceneLocation = new Point();
				// The press point is stored in scene coordinates because the widget moves during
				// the drag, so local coordinates would drift.
				iDragSceneLocation = iMovingWidget.convertLocalToScene(pEvent.getPoint());
				iProvider.movementStarted(iMovingWidget);
				return State.createLocked(pWidget, this);
			}
			return State.REJECTED;
		}

		@Override
		public State mouseReleased(Widget pWidget, WidgetMouseEvent pEvent)
		{
			boolean moved;
			// A release at the exact press point, with no drag in between, ends the move without
			// changing the location. move clears iInitialMouseLocation, so after any drag this
			// path is not taken.
			if (iInitialMouseLocation != null && iInitialMouseLocation.equals(pEvent.getPoint()))
			{
				// No move
				moved = true;
			} else
			{
				moved = move(pWidget, pEvent.getPoint());
			}
			// If the release reaches a widget other than the moving one, move returns false; the
			// lock then stays and the event is rejected.
			if (moved)
			{
				iMovingWidget = null;
				iDragSceneLocation = null;
				iOriginalSceneLocation = null;
				iInitialMouseLocation = null;
				iProvider.movementFinished(pWidget);
			}
			return moved ? State.CONSUMED : State.REJECTED;
		}

		@Override
		public State mouseDragged(Widget pWidget, WidgetMouseEvent pEvent)
		{
			return move(pWidget, pEvent.getPoint()) ? State.createLocked(pWidget, this) : State.REJECTED;
		}

		private boolean move(Widget pWidget, Point pPoint)
		{
			// Only the widget that started the move is moved.
			if (iMovingWidget != pWidget)
				return false;

			iInitialMouseLocation = null;

			Point newSceneLocation = pWidget.convertLocalToScene(pPoint);
			// The new location is the original location plus the scene-space mouse delta. Example:
			// original (100,50), press at scene (110,60), pointer now at scene (140,90), giving
			// (130,80).
			Point newLocation = new Point(iOriginalSceneLocation.x + newSceneLocation.x - iDragSceneLocation.x,
					iOriginalSceneLocation.y + newSceneLocation.y - iDragSceneLocation.y);

			// The strategy may adjust the suggested point before the provider writes it to the
			// model.
			iProvider.setNewLocation(pWidget, iStrategy.locationSuggested(pWidget, iOriginalSceneLocation, newLocation));
			return true;
		}
	}

	/**
	 * Highlights the chain of edges that led to the token behind the current selection.
	 */
	private class WFE_TTransitionHighlightHandler extends TokenSceneAdapter
	{
		@Override
		public void selectionChanged(Set<WFE_IOutput> pOldSelection, Set<WFE_IOutput> pSelection)
		{
			Set highlightedTokens = new HashSet();

			WFE_TToken token = null;
			// All selected outputs must map to one token; two different tokens, or an empty
			// selection, leave token null and clear the highlight.
			for (WFE_IOutput output : pSelection)
			{
				WFE_TToken newToken = getOutputToken(output);
				if (token == null)
					token = newToken;
				else if (newToken != token)
				{
					token = null;
					break;
				}
			}
			if (token != null)
			{
				Set edges = new HashSet();
				List<WFE_TToken> tokens = new ArrayList<WFE_TToken>();
				tokens.add(token);

				List<WFE_TToken> previousTokens = new ArrayList<WFE_TToken>();
				// Depth-first walk backwards through previous IDs, using the list as a stack.
				// highlightedTokens doubles as the visited set, so cycles and shared ancestors are
				// walked once. Example: C with previous B, and B with previous A, highlights A, B
				// and C and the edges B to C and A to B.
				while (!tokens.isEmpty())
				{
					WFE_TToken tok = tokens.get(tokens.size() - 1);
					tokens.remove(tok);

					if (!highlightedTokens.add(tok))
						continue;
					if (tok.getCloneID() != null)
					{
						// Include cloned token, so the edges of cloned tokens
						// are highlighted
						WFE_TToken cloneTok = getToken(tok.getCloneID());
						if (cloneTok != null)
							highlightedTokens.add(cloneTok);
					}

					WFE_IPin pin = getTokenPin(tok);
					previousTokens.clear();
					for (String id : tok.getPreviousIDs())
					{
						// IDs with no matching token are ignored; a token whose predecessors all
						// fail to resolve ends that branch.
						WFE_TToken previousToken = getToken(id);
						if (previousToken != null)
							previousTokens.add(previousToken);
					}
					if (previousTokens.isEmpty())
						continue; // Stop exploring this path.

					for (WFE_TToken previousToken : previousTokens)
					{
						WFE_IPin previousPin = getTokenPin(previousToken);
						if (previousPin != null && pin != null)
						{
							// Edges are searched from the predecessor's pin to the current token's
							// pin, and only when both pins exist.
							edges.addAll(findEdgesBetween(previousPin, pin));
						}
					}
					tokens.addAll(previousTokens);
				}

				setHighlightedObjects(edges);
			} else
			{
				// Any selection that does not reduce to a single token clears highlighted objects;
				// highlightedTokens is then empty too.
				setHighlightedObjects(Collections.emptySet());
			}
			setHighlightedTokens(highlightedTokens);
			validate();
		}
	}

	private final class WFE_TEditAction extends WidgetAction.Adapter
	{
		private EditProvider iProvider;

		public WFE_TEditAction(EditProvider pProvider)
		{
			iProvider = pProvider;
		}

		public State mouseClicked(Widget pWidget, WidgetMouseEvent pEvent)
		{
			// Only a left double-click edits; everything else is rejected so select and move still
			// see the event.
			if (pEvent.getButton() == MouseEvent.BUTTON1 && pEvent.getClickCount() == 2)
			{
				iProvider.edit(pWidget);
				return State.CONSUMED;
			}
			return State.REJECTED;
		}
	}

	private final class WFE_TAcceptAction extends WidgetAction.Adapter
	{
		public WFE_TAcceptAction()
		{
		}

		/**
		 * Enter, over and action-change all go through the same check, so acceptance is
		 * re-evaluated on every drag update.
		 */
		@Override
		public State dragEnter(Widget pWidget, WidgetDropTargetDragEvent pEvent)
		{
			return handleDragEvent(pWidget, pEvent);
		}

		@Override
		public State dragOver(Widget pWidget, WidgetDropTargetDragEvent pEvent)
		{
			return handleDragEvent(pWidget, pEvent);
		}

		@Override
		public State dropActionChanged(Widget pWidget, WidgetDropTargetDragEvent pEvent)
		{
			return handleDragEvent(pWidget, pEvent);
		}

		@Override
		public State dragExit(Widget pWidget, WidgetDropTargetEvent pEvent)
		{
			// Consumed so listeners can drop any drag feedback they show.
			fireDragExit();
			return State.CONSUMED;
		}

		@Override
		public State drop(Widget pWidget, WidgetDropTargetDropEvent pEvent)
		{
			// Drops are checked only against ALLOWED_ACTIONS before being accepted; the point
			// listeners receive is in scene coordinates.
			if ((pEvent.getSourceActions() & ALLOWED_ACTIONS) == 0)
				return State.REJECTED;

			int action = pEvent.getDropAction();
			if (action == DnDConstants.ACTION_MOVE)
				action = DnDConstants.ACTION_COPY;
			pEvent.acceptDrop(action);

			fireAcceptDrop(pEvent.getTransferable(), action, pWidget.convertLocalToScene(pEvent.getPoint()));
			return State.CONSUMED;
		}

		// Private methods
		private State handleDragEvent(Widget pWidget, WidgetDropTargetDragEvent pEvent)
		{
			// Two gates: the source must offer copy or link, then every listener must accept the
			// transferable at this scene point.
			if ((pEvent.getSourceActions() & ALLOWED_ACTIONS) == 0)
				return State.REJECTED;
			if (!fireIsDragAcceptable(pEvent.getTransferable(), pWidget.convertLocalToScene(pEvent.getPoint())))
				return State.REJECTED;

			int action = pEvent.getDropAction();
			if (action == DnDConstants.ACTION_MOVE)
				action = DnDConstants.ACTION_COPY;
			pEvent.acceptDrag(action);
			fireAcceptDrag(pEvent.getTransferable(), action, pWidget.convertLocalToScene(pEvent.getPoint()));
			return State.CONSUMED;
		}
	}

	private class WFE_TNodeEditProvider implements EditProvider
	{
		public void edit(Widget pWidget)
		{
			// The widget must be a WFE_INodeWidget whose model is the node; the edit goes to
			// listeners through fireEditNode.
			WFE_INode node = (WFE_INode) ((WFE_INodeWidget) pWidget).getModel();
			fireEditNode(node);
		}
	}

	private class PinPropertyChangeHandler implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent pEvent)
		{
			WFE_IPin pin = (WFE_IPin) pEvent.getSource();
			// A pin's "visible" change is copied to each of its edges; the new value must be a
			// Boolean.
			if ("visible".equals(pEvent.getPropertyName()))
			{
				for (WFE_IEdge edge : (Collection<WFE_IEdge>) (Collection) findPinEdges(pin, true, true))
					edge.setVisible((Boolean) pEvent.getNewValue());
			} else if ("edgeReconnectGroup".equals(pEvent.getPropertyName()))
			{
				// Changes to the reconnect group or mode both recompute which edges the
				// target-hover action treats as one group.
				updateGroupedEdges(pin);
			} else if ("edgeReconnectMode".equals(pEvent.getPropertyName()))
			{
				updateGroupedEdges(pin);
			}
		}

		private WFE_IPin getOppositePin(WFE_IPin pPin, WFE_IEdge pEdge)
		{
			// Returns the edge's source unless that is the given pin, in which case it returns the
			// target.
			WFE_IPin oppositePin = getEdgeSource(pEdge);
			if (pPin == oppositePin)
				oppositePin = getEdgeTarget(pEdge);
			return oppositePin;
		}

		private void updateGroupedEdges(WFE_IPin pin)
		{
			Collection<WFE_IEdge> groupedEdges;
			String mode = (String) pin.getClientProperty("edgeReconnectMode");
			// Mode "all" takes every edge from findPinEdges(pin, false, true);
			// "selectedSourceNodes" keeps only those whose opposite pin's node is selected; any
			// other mode, including none, yields null.
			if ("all".equals(mode))
			{
				groupedEdges = (Collection<WFE_IEdge>) (Collection) findPinEdges(pin, false, true);
			} else if ("selectedSourceNodes".equals(mode))
			{
				Collection<WFE_IEdge> unconnectedEdges = (Collection<WFE_IEdge>) (Collection) findPinEdges(pin, false,
						true);
				Set selection = getSelectedObjects();
				groupedEdges = new HashSet<WFE_IEdge>(unconnectedEdges.size());
				for (WFE_IEdge edge : unconnectedEdges)
				{
					WFE_IPin oppositePin = getOppositePin(pin, edge);
					if (selection.contains(getPinNode(oppositePin)))
						groupedEdges.add(edge);
				}
			} else
			{
				groupedEdges = null;
			}

			String groupID = (String) pin.getClientProperty("edgeReconnectGroup");
			// With a group ID set, the result narrows to edges whose opposite pin is a
			// WFE_TOutputChannel with exactly that ID.
			if (groupID != null && groupedEdges != null)
			{
				Collection<WFE_IEdge> groupedEdges2 = new HashSet<WFE_IEdge>(groupedEdges.size());
				for (WFE_IEdge edge : groupedEdges)
				{
					WFE_IPin oppositePin = getOppositePin(pin, edge);
					if (oppositePin instanceof WFE_TOutputChannel
							&& ((WFE_TOutputChannel) oppositePin).getID().equals(groupID))
						groupedEdges2.add(edge);
				}

				groupedEdges = groupedEdges2;
			}

			// A null here means no grouping is in effect for the hover action.
			iEdgeTargetHoverAction.setGroupedEdges(groupedEdges);
		}
	}

	private class WFE_TObjectHoverProvider implements HoverProvider
	{
		public void widgetHovered(Widget pWidget)
		{
			// The scene itself is replaced by null before the lookup.
			if (WFE_TScene.this == pWidget)
				pWidget = null;
			setHoveredObject(findObject(pWidget));
		}
	}

	/**
	 * Action to set an object as hovered when the mouse hovers the object.
	 */
	private class WFE_THoverAction extends WidgetAction.Adapter
	{
		/**
		 * ID of the last mouse event handled. The same event reaches every widget that carries
		 * this action, so only the first widget to see a given ID updates the hovered object.
		 */
		private long iEventID = Integer.MIN_VALUE;
		private HoverProvider iProvider;

		public WFE_THoverAction()
		{
			super();
			iProvider = new WFE_TObjectHoverProvider();
		}

		@Override
		public State mouseMoved(Widget pWidget, WidgetMouseEvent pEvent)
		{
			long eventID = pEvent.getEventID();
			if (eventID != iEventID)
			{
				iEventID = eventID;
				iProvider.widgetHovered(pWidget);
			}
			// Always rejected so selection, move and other actions still receive the event.
			return State.REJECTED;
		}

		@Override
		public State mouseExited(Widget pWidget, WidgetMouseEvent pEvent)
		{
			Point widgetSceneLoc = pWidget.convertLocalToScene(pEvent.getPoint());
			Point sceneLoc = new Point(widgetSceneLoc);
			// Scene coordinates are multiplied by the zoom factor to compare them with the view
			// rectangle. For example, scene (100,40) at zoom 2 becomes (200,80).
			sceneLoc.x *= getZoomFactor();
			sceneLoc.y *= getZoomFactor();

			JViewport viewport = (JViewport) getView().getParent();
			Point viewPos = viewport.getViewPosition();
			Rectangle viewBounds = viewport.getBounds();
			// The viewport's size is kept, but its location is replaced by the view position,
			// giving the visible part of the view.
			viewBounds.setLocation(viewPos.x, viewPos.y);
			// Leaving one widget for another inside the visible area is ignored; only an exit that
			// leaves the visible area clears the hover.
			if (viewBounds.contains(sceneLoc))
				return State.REJECTED;

			long eventID = pEvent.getEventID();
			if (eventID != iEventID)
			{
				iEventID = eventID;
				iProvider.widgetHovered(null);
			}
			return State.REJECTED;
		}
	}

	/**
	 * Lays out the single view of a JViewport: it sizes the view and clamps the view position so
	 * the viewport never scrolls past the view's end.
	 */
	private static class ViewportLayout implements LayoutManager, Serializable
	{
		///////////////////////////////////////////////////////////////////////////
		// LayoutManager
		///////////////////////////////////////////////////////////////////////////

		public void addLayoutComponent(String s, Component c)
		{
		}

		public void layoutContainer(Container parent)
		{
			JViewport viewport = (JViewport) parent;
			Component view = viewport.getView();
			Scrollable scrollableView = null;

			if (view == null)
			{
				return;
			}

			if (view instanceof Scrollable)
			{
				scrollableView = (Scrollable) view;
			}

			Dimension viewPrefSize = view.getPreferredSize();
			Dimension extentSize = viewport.getSize();
			Dimension viewDesiredExtentSize = viewport.toViewCoordinates(extentSize);
			// The view's own size starts at its preferred size, and each dimension a Scrollable
			// tracks is replaced by the viewport's size.
			Dimension viewExtentSize = new Dimension(viewPrefSize);

			if (scrollableView != null)
			{
				if (scrollableView.getScrollableTracksViewportWidth())
				{
					viewExtentSize.width = extentSize.width;
				}

				if (scrollableView.getScrollableTracksViewportHeight())
				{
					viewExtentSize.height = extentSize.height;
				}
			}

			// If the new viewport size requires a different origin,
			// adjust the viewport origin.

			Point viewPosition = viewport.getViewPosition();

			// For a right-to-left orientation, keep the view anchored
			// at the right side of the viewport
			//
			if (scrollableView != null && viewport.getParent() != null
					&& !viewport.getParent().getComponentOrientation().isLeftToRight())
			{

				if (viewDesiredExtentSize.width > viewExtentSize.width)
				{
					// In right-to-left layout, a view narrower than the viewport gets a negative x
					// so it stays on the right. For example, a view 800 wide in a viewport 1000
					// wide gives x = -200.
					viewPosition.x = viewExtentSize.width - viewDesiredExtentSize.width;
				} else
				{
					viewPosition.x = Math.max(0, Math.min(viewExtentSize.width - viewDesiredExtentSize.width,
							viewPosition.x));
				}
			} else
			{
				// Pulls the position back when the visible window would pass the view's end. For
				// example, x 500, extent 600 and view width 800 gives x = max(0, 200) = 200.
				if (viewPosition.x + viewDesiredExtentSize.width > viewExtentSize.width)
				{
					viewPosition.x = Math.max(0, viewExtentSize.width - viewDesiredExtentSize.width);
				}
			}

			if (viewPosition.y + viewDesiredExtentSize.height > viewExtentSize.height)
			{
				viewPosition.y = Math.max(0, viewExtentSize.height - viewDesiredExtentSize.height);
			}

			// If the view is not a Scrollable, let it fill the viewport
			// when it is smaller than the viewport.
			//
			if (scrollableView == null)
			{
				// A non-Scrollable view at the origin is stretched to the viewport when smaller.
				// For example, a preferred width of 800 in a viewport 1000 wide becomes 1000.
				if (viewPosition.x == 0 && (extentSize.width > viewPrefSize.width))
					viewExtentSize.width = extentSize.width;

				if (viewPosition.y == 0 && (extentSize.height > viewPrefSize.height))
					viewExtentSize.height = extentSize.height;
			}

			viewport.setViewPosition(viewPosition);
			viewport.setViewSize(viewExtentSize);
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			// A fixed 4 x 4 minimum, regardless of the view.
			return new Dimension(4, 4);
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			Component view = ((JViewport) parent).getView();

			if (view == null)
			{
				// No view means no preferred size; a Scrollable supplies its own preferred
				// viewport size.
				return new Dimension(0, 0);
			} else if (view instanceof Scrollable)
			{
				return ((Scrollable) view).getPreferredScrollableViewportSize();
			}

			return view.getPreferredSize();
		}

		public void removeLayoutComponent(Component c)
		{
		}
	}

	/**
	 * A scroll pane UI whose scrollbar ranges cover both the current view position and the scene's
	 * content bounds. Viewport and scrollbar changes share one handler.
	 */
	private class WFE_TScrollPaneUI extends BasicScrollPaneUI
	{
		private MyHandler iMyHandler;
		private boolean iSetValueCalled = false;
		private boolean iHSBStateChanged = false;
		private boolean iVSBStateChanged = false;

		public void updateScrollbars()
		{
			// Does nothing until the UI is installed on a scroll pane.
			if (scrollpane == null)
				return;

			JViewport viewport = scrollpane.getViewport();
			JScrollBar vsb = scrollpane.getVerticalScrollBar();
			JScrollBar hsb = scrollpane.getHorizontalScrollBar();
			JViewport rowHeader = scrollpane.getRowHeader();
			JViewport colHeader = scrollpane.getColumnHeader();
			boolean ltr = scrollpane.getComponentOrientation().isLeftToRight();

			if (viewport != null)
			{
				Dimension extentSize = viewport.getExtentSize();
				Dimension oldViewSize = viewport.getViewSize();
				Point viewPosition = viewport.getViewPosition();

				// Content bounds are converted from scene to view coordinates and merged with the
				// rectangle currently shown, so the range reaches both.
				Rectangle sceneBounds = calculateMinimumBounds();
				Rectangle viewBounds = convertSceneToView(sceneBounds);
				Dimension viewSize = viewport.getSize();
				Rectangle viewSizeBounds = new Rectangle(viewPosition, viewSize);
				viewSizeBounds.add(viewBounds);

				if (vsb != null)
				{
					int extent = extentSize.height;
					int oldMax = oldViewSize.height;
					// The value is the view y clamped to [0, old view height - extent]; the
					// minimum is whichever is smaller of the view y and the content top, floored
					// at 0.
					int newValue = Math.max(0, Math.min(viewPosition.y, oldMax - extent));
					int min = Math.min(viewPosition.y, viewBounds.y);
					if (min < 0)
						min = 0;
					int visible = viewSize.height;
					int max = viewSizeBounds.height + min;
					// The long cast keeps the sum from overflowing int. Example: view y 0,
					// viewport height 400, content from y 50 with height 1000 gives union height
					// 1050, so the range is min 0, max 1050, extent 400.
					if (visible + (long) newValue > max)
						max = newValue + visible;
					// While a scrollbar change is being pushed into the viewport, the existing min
					// and max are kept, so the re-entrant call changes only the value and extent.
					if (iHSBStateChanged || iVSBStateChanged)
					{
						min = vsb.getMinimum();
						max = vsb.getMaximum();
					}
					vsb.setValues(newValue, visible, min, max);
				}

				if (hsb != null)
				{
					int extent = extentSize.width;
					int oldMax = oldViewSize.width;
					int newValue;

					// Left-to-right uses the view x directly; right-to-left measures the value
					// from the right edge.
					if (ltr)
						newValue = Math.max(0, Math.min(viewPosition.x, oldMax - extent));
					else
					{
						int oldVal = hsb.getValue();
						// Handles a value set while the extent was zero: the old value is kept
						// while it still matches the position, and the flag clears once the extent
						// is non-zero.
						if (iSetValueCalled && oldMax - oldVal == viewPosition.x)
						{
							newValue = Math.max(0, Math.min(oldMax - extent, oldVal));
							if (extent != 0)
								iSetValueCalled = false;
						} else
						{
							// A viewport wider than the view pushes the view position negative to
							// keep it right-aligned, and the value becomes 0.
							if (extent > oldMax)
							{
								viewPosition.x = oldMax - extent;
								viewport.setViewPosition(viewPosition);
								newValue = 0;
							} else
								newValue = Math.max(0, Math.min(oldMax - extent, oldMax - extent - viewPosition.x));
						}
					}
					int min = Math.min(viewPosition.x, viewBounds.x);
					if (min < 0)
						min = 0;
					int visible = viewSize.width;
					int max = viewSizeBounds.width + min;
					if (visible + (long) newValue > max)
						max = newValue + visible;
					if (iHSBStateChanged || iVSBStateChanged)
					{
						min = hsb.getMinimum();
						max = hsb.getMaximum();
					}

					hsb.setValues(newValue, visible, min, max);
				}

				if (rowHeader != null)
				{
					Point p = rowHeader.getViewPosition();
					// must match the start y of the viewport
					p.y = viewport.getViewPosition().y;
					// The row header scrolls only vertically, following the viewport's y.
					p.x = 0;
					rowHeader.setViewPosition(p);
				}

				if (colHeader != null)
				{
					Point p = colHeader.getViewPosition();
					// must match the start x of the viewport
					if (ltr)
					{
						p.x = viewport.getViewPosition().x;
					} else
					{
						// In right-to-left layout a negative viewport x is floored at 0 for the
						// column header.
						if (viewport.getViewPosition().x < 0)
						{
							p.x = 0;
						} else
						{
							p.x = viewport.getViewPosition().x;
						}
					}
					p.y = 0;

					colHeader.setViewPosition(p);
				}
			}
		}

		@Override
		protected ChangeListener createViewportChangeListener()
		{
			// One shared handler serves the viewport and both scrollbar models; stateChanged sorts
			// events by their source.
			return getMyHandler(); // Don't create a new change listener
		}

		@Override
		protected ChangeListener createHSBChangeListener()
		{
			return getMyHandler(); // Don't create a new change listener
		}

		@Override
		protected ChangeListener createVSBChangeListener()
		{
			return getMyHandler(); // Don't create a new change listener
		}

		@Override
		protected void syncScrollPaneWithViewport()
		{
			// Every viewport change ends here, so scrollbar ranges are recomputed from the scene's
			// content bounds rather than the view size alone.
			updateScrollbars();
		}

		private MyHandler getMyHandler()
		{
			if (iMyHandler == null)
				iMyHandler = new MyHandler();
			return iMyHandler;
		}

		// Sub classes
		class MyHandler implements ChangeListener
		{
			public void stateChanged(ChangeEvent pEvent)
			{
				JViewport viewport = scrollpane.getViewport();
				if (viewport != null)
				{
					if (pEvent.getSource() == viewport)
						viewportStateChanged(pEvent);
					else
					{
						JScrollBar hsb = scrollpane.getHorizontalScrollBar();
						if (hsb != null && pEvent.getSource() == hsb.getModel())
							hsbStateChanged(viewport, pEvent);
						else
						{
							JScrollBar vsb = scrollpane.getVerticalScrollBar();
							if (vsb != null && pEvent.getSource() == vsb.getModel())
								vsbStateChanged(viewport, pEvent);
						}
					}
				}
			}

			private void vsbStateChanged(JViewport pViewport, ChangeEvent pEvent)
			{
				// setViewPosition fires a viewport change that re-enters updateScrollbars; the
				// flag stays true for that call so the scrollbar keeps its range.
				iVSBStateChanged = true;
				BoundedRangeModel model = (BoundedRangeModel) pEvent.getSource();
				Point p = pViewport.getViewPosition();
				p.y = model.getValue();
				pViewport.setViewPosition(p);
				iVSBStateChanged = false;
			}

			private void hsbStateChanged(JViewport pViewport, ChangeEvent pEvent)
			{
				iHSBStateChanged = true;
				BoundedRangeModel model = (BoundedRangeModel) pEvent.getSource();
				Point p = pViewport.getViewPosition();
				int newPos = model.getValue();
				if (scrollpane.getComponentOrientation().isLeftToRight())
					p.x = newPos;
				else
				{
					int oldMax = pViewport.getViewSize().width;
					int oldExtent = pViewport.getExtentSize().width;
					int oldPos = p.x;

					// In right-to-left layout the scrollbar value counts from the right. Example:
					// view width 1000, extent 400 and value 100 give x = 500.
					p.x = oldMax - oldExtent - newPos;

					if (oldExtent == 0 && newPos != 0 && oldPos == oldMax)
					{
						// Remember that the value was set while the extent was zero
						iSetValueCalled = true;
					} else if (oldExtent != 0 && oldPos < 0 && p.x == 0)
					{
						// A negative old position that maps to 0 gets the new value added.
						p.x += newPos;
					}
				}
				pViewport.setViewPosition(p);
				iHSBStateChanged = false;
			}

			private void viewportStateChanged(ChangeEvent pEvent)
			{
				syncScrollPaneWithViewport();
			}
		}
	}

	private class ViewMouseHandler extends MouseAdapter
	{
		@Override
		public void mousePressed(MouseEvent pEvent)
		{
			// Gives the view keyboard focus on any press, which key handling and the active state
			// both depend on.
			getView().requestFocusInWindow();
		}
	}

	private class ViewKeyHandler implements KeyListener
	{

		public void keyPressed(KeyEvent pEvent)
		{
			if (pEvent.getKeyCode() == KeyEvent.VK_SHIFT)
			{
				// While Shift is held, the view carries the client property "shiftPressed" = "1";
				// the check skips the write on auto-repeated presses.
				if (!"1".equals(getView().getClientProperty("shiftPressed")))
					getView().putClientProperty("shiftPressed", "1");
			}
		}

		public void keyReleased(KeyEvent pEvent)
		{
			if (pEvent.getKeyCode() == KeyEvent.VK_SHIFT)
			{
				// Releasing Shift removes the property by setting it to null.
				getView().putClientProperty("shiftPressed", null);
			}
		}

		public void keyTyped(KeyEvent pEvent)
		{
		}
	}

	private class ViewAncestorHandler implements AncestorListener
	{
		private JRootPane iRootPane;

		public void ancestorAdded(AncestorEvent pEvent)
		{
			Window rootWindow = SwingUtilities.getWindowAncestor(pEvent.getComponent());

			// Only a JFrame or JDialog ancestor gets window-wide pan and zoom key bindings; any
			// other window gets none.
			iRootPane = null;
			if (rootWindow instanceof JFrame)
			{
				iRootPane = ((JFrame) rootWindow).getRootPane();
			} else if (rootWindow instanceof JDialog)
			{
				iRootPane = ((JDialog) rootWindow).getRootPane();
			}
			if (iRootPane != null)
			{
				iPanAction.installKeyBindings(iRootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW),
						iRootPane.getActionMap(), iRootPane);
				iZoomToRectangleAction.installKeyBindings(iRootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW),
						iRootPane.getActionMap(), iRootPane);
			}
		}

		public void ancestorMoved(AncestorEvent pEvent)
		{
		}

		public void ancestorRemoved(AncestorEvent pEvent)
		{
			// Bindings are uninstalled only if a root pane was found when the view was added.
			if (iRootPane != null)
			{
				iPanAction.uninstallKeyBindings();
				iZoomToRectangleAction.uninstallKeyBindings();
			}
		}
	}

	private class WFE_TActiveFrameChangeHandler implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent pEvent)
		{
			// Runs when the view's "Frame.active" property changes and recomputes the scene's
			// active state from the view.
			setActive(BG_TFocusColor.isActive(getView()));
			validate();
		}
	}

	private class WFE_TFocusHandler implements FocusListener
	{
		public void focusGained(FocusEvent pEvent)
		{
			setActive(BG_TFocusColor.isActive(getView()));
			validate();
		}

		public void focusLost(FocusEvent pEvent)
		{
			// Temporary focus loss is ignored, so the scene keeps its active state.
			if (!pEvent.isTemporary())
			{
				setActive(BG_TFocusColor.isActive(getView()));
				validate();
			}
		}
	}

	private class WFE_TStickyNoteMoveProvider implements MoveProvider
	{
		/**
		 * The note's location when the move began; movementFinished subtracts it to get the move's
		 * offset.
		 */
		private Point iFrom;

		public Point getOriginalLocation(Widget pWidget)
		{
			return ((WFE_IElementWidget) pWidget).getModel().getPreferredLocation();
		}

		public void movementFinished(Widget pWidget)
		{
			Point pos = getOriginalLocation(pWidget);
			Point offset = new Point(pos.x - iFrom.x, pos.y - iFrom.y);
			// A move that ends where it began records no undo edit. Otherwise the offset is the
			// distance moved; for example, a move from (100,50) to (130,80) records (30,30).
			if (offset.x == 0 && offset.y == 0)
				return;

			WFE_TMoveStickyNoteEdit edit = new WFE_TMoveStickyNoteEdit((WFE_TStickyNote) ((WFE_IElementWidget) pWidget)
					.getModel(), offset);
			UndoableEditEvent undoableEditEvent = new UndoableEditEvent(WFE_TScene.this, edit);
			fireUndoableEditEvent(undoableEditEvent);
		}

		public void movementStarted(Widget pWidget)
		{
			iFrom = getOriginalLocation(pWidget);
		}

		public void setNewLocation(Widget pWidget, Point pLocation)
		{
			((WFE_IElementWidget) pWidget).getModel().setPreferredLocation(pLocation);
		}
	}

	private class WFE_TMoveStickyNoteEdit extends AbstractUndoableEdit
	{
		/**
		 * The edit stores a relative offset, not absolute positions, so undo and redo shift the
		 * note from wherever it is at that moment.
		 */
		private WFE_TStickyNote mNote;
		private Point mOffset;

		public WFE_TMoveStickyNoteEdit(WFE_TStickyNote pNote, Point pOffset)
		{
			mNote = pNote;
			mOffset = pOffset;
		}

		@Override
		public String getPresentationName()
		{
			return WFE_TLoc.translate("wfedit.action.move");
		}

		@Override
		public void undo() throws CannotUndoException
		{
			// The base call runs first and throws if undo is not allowed, leaving the note
			// unchanged.
			super.undo();
			Point pos = mNote.getPreferredLocation();
			Point newPos = new Point(pos.x - mOffset.x, pos.y - mOffset.y);
			mNote.setPreferredLocation(newPos);
			validate();
		}

		@Override
		public void redo() throws CannotRedoException
		{
			// Redo adds the same offset again, then validates the scene to apply the new location.
			super.redo();
			Point pos = mNote.getPreferredLocation();
			Point newPos = new Point(pos.x + mOffset.x, pos.y + mOffset.y);
			mNote.setPreferredLocation(newPos);
			validate();
		}
	}

	/**
	 * Wraps a standard reconnect action so that it starts only with Alt held and then locks the
	 * widget to this wrapper instead of the delegate.
	 */
	private class MultiReconnectAction extends WidgetAction.LockedAdapter
	{
		private WidgetAction iDelegate;
		private boolean iLocked = false;

		public MultiReconnectAction()
		{
			WFE_TEdgeMultiReconnectProvider reconnectProvider = new WFE_TEdgeMultiReconnectProvider(WFE_TScene.this);
			iDelegate = ActionFactory.createReconnectAction(new WFE_TEdgeMultiReconnectDecorator(WFE_TScene.this,
					reconnectProvider), reconnectProvider);
		}

		@Override
		protected boolean isLocked()
		{
			return iLocked;
		}

		@Override
		public State mousePressed(Widget pWidget, WidgetMouseEvent pEvent)
		{
			if (isLocked())
				return State.createLocked(pWidget, this);
			// Without Alt the press goes to other actions, such as the plain reconnect.
			if (!pEvent.isAltDown())
				return State.REJECTED;

			State state = iDelegate.mousePressed(pWidget, pEvent);
			// When the delegate locks the widget, the lock is moved to this wrapper so later drag
			// and release events come here.
			if (state.getLockedWidget() == pWidget)
			{
				iLocked = true;
				state = State.createLocked(pWidget, this);
			}
			return state;
		}

		@Override
		public State mouseReleased(Widget pWidget, WidgetMouseEvent pEvent)
		{
			State state = iDelegate.mouseReleased(pWidget, pEvent);
			// The lock ends once the delegate consumes the release.
			if (State.CONSUMED == state)
				iLocked = false;

			return state;
		}

		@Override
		public State mouseDragged(Widget pWidget, WidgetMouseEvent pEvent)
		{
			State state = iDelegate.mouseDragged(pWidget, pEvent);
			if (state.getLockedWidget() == pWidget)
				state = State.createLocked(pWidget, this);

			return state;
		}

		@Override
		public State keyPressed(Widget pWidget, WidgetKeyEvent pEvent)
		{
			// A consumed key press also ends the reconnect and the lock; otherwise a delegate lock
			// is moved to this wrapper, as on drag.
			State state = iDelegate.keyPressed(pWidget, pEvent);
			if (State.CONSUMED == state)
				iLocked = false;
			else if (state.getLockedWidget() == pWidget)
				state = State.createLocked(pWidget, this);

			return state;
		}
	}
}
