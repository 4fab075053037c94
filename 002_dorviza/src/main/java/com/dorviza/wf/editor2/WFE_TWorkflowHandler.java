/*
 * Connects a workflow XML definition to an editable graph scene. It parses a process definition
 * into nodes, channel pins and transitions on WFE_TScene, and writes the scene back into the same
 * XML layout, including resources, layout data and sticky notes. It keeps its own registry of
 * workflow nodes by ID, which loading, pasting, dropping, undo and removal all update alongside
 * the scene. User commands are Swing actions whose effects are reported as undoable edits to
 * registered listeners. Scene callbacks for selection, hover, highlighting, drops and edge changes
 * feed back into action enablement, hidden-transition display and property events. Nodes must be
 * added before the transitions that refer to them, because transition parsing looks up both
 * endpoints by ID.
 */
package com.dorviza.wf.editor2;

import com.barco.bg.core.server.ui.general.BG_TPenClickRecognizer;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.dorviza.wf.editor2.animator.WFE_IAnimator2;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.loc.WFE_IImageProvider;
import com.dorviza.wf.editor2.loc.WFE_ILocalizer;
import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_IContextAction;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_INode;
import com.dorviza.wf.editor2.model.WFE_IOutput;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.model.WFE_TChannel;
import com.dorviza.wf.editor2.model.WFE_TFeedback;
import com.dorviza.wf.editor2.model.WFE_TInputChannel;
import com.dorviza.wf.editor2.model.WFE_TInternalChannel;
import com.dorviza.wf.editor2.model.WFE_TOperation;
import com.dorviza.wf.editor2.model.WFE_TOutput;
import com.dorviza.wf.editor2.model.WFE_TOutputChannel;
import com.dorviza.wf.editor2.model.WFE_TStickyNote;
import com.dorviza.wf.editor2.model.WFE_TToken;
import com.dorviza.wf.editor2.model.WFE_TTransition;
import com.dorviza.wf.editor2.model.WFE_TWFNode;
import com.dorviza.wf.editor2.model.WFE_TWFNodeGroup;
import com.dorviza.wf.editor2.param.WFE_IParamPanelFactory;
import com.dorviza.wf.editor2.param.WFE_TAbstractParamPanel;
import com.dorviza.wf.editor2.param.WFE_TParamDialog;
import com.dorviza.wf.editor2.privileges.WFE_IPrivileges;
import com.dorviza.wf.editor2.widget.WFE_IPinWidget;
import com.dorviza.wf.editor2.widget.WFE_IWidgetConstants;
import com.dorviza.wf.editor2.widget.WFE_IWidgetFactory;
import com.dorviza.wf.editor2.widget.WFE_TGridWidget;
import com.dorviza.wf.editor2.widget.WFE_TStickyNoteWidget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.ScrollPaneUI;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.netbeans.api.visual.model.ObjectSceneEvent;
import org.netbeans.api.visual.model.ObjectSceneEventType;
import org.netbeans.api.visual.model.ObjectSceneListener;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.modules.visual.util.GeomUtil;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Owns the scene and every action for one editor. Callers install a node factory with
 * setWFNodeFactory before loading, saving or accepting drops, because all three call
 * iWFNodeFactory.
 */
public class WFE_TWorkflowHandler {
	/**
	 * The first eleven keys, zoom in through navigate down, index iActions through getAction. The
	 * distribute, align and show/hide keys are not in that map. They serve as action types and
	 * command keys of the actions returned by their own getters.
	 */
	public static final String ACTION_ZOOM_IN = "WFHandler/ZoomIn";
	public static final String ACTION_ZOOM_OUT = "WFHandler/ZoomOut";
	public static final String ACTION_ZOOM_FIT = "WFHandler/ZoomFit";
	public static final String ACTION_ZOOM_TO_SELECTION = "WFHandler/ZoomToSelection";
	public static final String ACTION_ACTUAL_SIZE = "WFHandler/ActualSize";
	public static final String ACTION_ADD_STICKY_NOTE = "WFHandler/AddStickyNote";
	public static final String ACTION_PRINT = "WFHandler/Print";
	public static final String ACTION_NAVIGATE_LEFT = "WFHandler/NavigateLeft";
	public static final String ACTION_NAVIGATE_RIGHT = "WFHandler/NavigateRight";
	public static final String ACTION_NAVIGATE_UP = "WFHandler/NavigateUp";
	public static final String ACTION_NAVIGATE_DOWN = "WFHandler/NavigateDown";
	public static final String ACTION_HORIZONTAL_DISTRIBUTE_SPACE = "WFHandler/HorizontalDistributeSpace";
	public static final String ACTION_VERTICAL_DISTRIBUTE_SPACE = "WFHandler/VerticalDistributeSpace";
	public static final String ACTION_HORIZONTAL_ALIGN_LEFT = "WFHandler/HorizontalAlignLeft";
	public static final String ACTION_HORIZONTAL_ALIGN_RIGHT = "WFHandler/HorizontalAlignRight";
	public static final String ACTION_VERTICAL_ALIGN_TOP = "WFHandler/VerticalAlignTop";
	public static final String ACTION_VERTICAL_ALIGN_BOTTOM = "WFHandler/VerticalAlignBottom";
	public static final String ACTION_SHOW_TRANSITIONS = "WFHandler/ShowTransitions";
	public static final String ACTION_HIDE_TRANSITIONS = "WFHandler/HideTransitions";

	/**
	 * Property names fired through firePropertyChange: one for dirty flag changes, one for scene
	 * selection changes and one for token selection changes. Sticky-note visibility is refired
	 * under the scene's own property name.
	 */
	public static final String PROPERTY_DIRTY = "WFHandler/Dirty";
	public static final String PROPERTY_SELECTION = "WFHandler/Selection";
	public static final String PROPERTY_TOKEN_SELECTION = "WFHandler/TokenSelection";

	/**
	 * Flavor whose transfer data is the JDOM Document itself. Cut, copy and paste inside the
	 * editor exchange the definition in this form, and plain XML text is offered as a second
	 * flavor.
	 */
	public static final DataFlavor JDOM_DOCUMENT_FLAVOR = new DataFlavor(Document.class, null);

	/**
	 * Child element names of the process root that hold data other than workflow nodes. Each loop
	 * over the root's children skips them, together with elements marked implicit.
	 */
	private static final String[] NON_WFNODE_ELEMENT_NAMES = { "resources", "layout", "extra" };

	private WFE_TScene iWFScene;

	private WFE_IWFNodeFactory iWFNodeFactory;
	private WFE_IParamPanelFactory iParamPanelFactory;
	/**
	 * Index from ID to node, used to resolve transition endpoints and to find free ID suffixes.
	 * addWFNode2Scene and removeWFNode keep it in step with iWFNodes.
	 */
	private Map<String, WFE_TWFNode> iID2WFNode = new HashMap<String, WFE_TWFNode>();
	/**
	 * Open parameter window per node, so a repeated edit request brings the existing window to the
	 * front. The entry is dropped when the dialog closes.
	 */
	private Map<WFE_TWFNode, Window> iWFNode2ParamWindow = new HashMap<WFE_TWFNode, Window>();
	/**
	 * Membership set behind isWFNode. Scene objects that are not in it, such as pins, edges and
	 * notes, are not treated as workflow nodes.
	 */
	private Set<WFE_TWFNode> iWFNodes = new HashSet<WFE_TWFNode>();
	private Map<String, Action> iActions = new HashMap<String, Action>();
	/**
	 * Kept as fields, not in iActions, so that setPrivileges and selection changes can call update
	 * on them. Callers reach them through dedicated getters.
	 */
	private CutAction iCutAction;
	private CopyAction iCopyAction;
	private PasteAction iPasteAction;
	private DeleteAction iDeleteAction;
	private EditAction iEditAction;
	private SelectAllAction iSelectAllAction;
	private DistributeSpaceAction iHorizontalDistributeSpaceAction;
	private DistributeSpaceAction iVerticalDistributeSpaceAction;
	private AlignAction iHorizontalAlignLeftAction;
	private AlignAction iHorizontalAlignRightAction;
	private AlignAction iVerticalAlignTopAction;
	private AlignAction iVerticalAlignBottomAction;
	private ShowHideTransitionsAction iShowTransitionsAction;
	private ShowHideTransitionsAction iHideTransitionsAction;
	/**
	 * Boxed so setDirty can pass old and new values to PropertyChangeSupport, which skips firing
	 * when they are equal.
	 */
	private Boolean iDirty = false;

	private PropertyChangeSupport mPropertyChangeListeners = new PropertyChangeSupport(this);
	/**
	 * Holds undoable-edit, workflow-node and transition listeners in one list of class and
	 * listener pairs. Each fire method picks its own entries by class.
	 */
	private EventListenerList mListeners = new EventListenerList();

	/**
	 * A single shared instance, so removeWFNode detaches exactly the listener that addWFNode2Scene
	 * attached.
	 */
	private NodePropertyChangeHandler iWFNodePropertyChangeHandler = new NodePropertyChangeHandler();
	private NavigateController iNavigateController;
	/**
	 * Last non-empty node selection, kept by updateHiddenEdges. When an edge is selected
	 * afterwards, the edges of that earlier node can still be shown.
	 */
	private List<WFE_TWFNode> iPreviousSelectedWFNodes;

	/**
	 * Returns the first resource child whose id attribute equals id, or null. The loop condition
	 * stops iterating as soon as a match is found.
	 */
	public static Element getResourcesChild(String id, Element resources) {
		Element result = null;
		for (Iterator iterator = resources.getChildren("resource").iterator(); iterator.hasNext()
				&& result == null; ) {
			Element e = (Element) iterator.next();
			if (id.equals(e.getAttributeValue("id")))
				result = e;
		}

		return result;
	}

	/**
	 * Collects, depth first, the non-empty texts of all resourceref elements below e. The set
	 * merges duplicates, so a resource referenced twice appears once. Only descendants are
	 * examined, never e itself.
	 */
	public static Collection<String> getResourceRefs(Element e) {
		Set<String> result = new HashSet<String>();
		for (Element child : ((List<Element>) e.getChildren())) {
			if (!child.getChildren().isEmpty())
				result.addAll(getResourceRefs(child));
			if ("resourceref".equals(child.getName())) {
				String s = child.getText();
				if (s != null && s.length() > 0)
					result.add(s);
			}
		}

		return result;
	}

	public static void setLocalizer(WFE_ILocalizer localizer) {
		WFE_TLoc.setLocalizer(localizer);
	}

	/**
	 * Builds a parser with external general and parameter entities switched off. Its entity
	 * resolver answers every lookup with an in-memory reader, so entity resolution does not read
	 * files or URLs named in the definition.
	 */
	private static SAXBuilder createSAXBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}

	public static void setImageProvider(WFE_IImageProvider imageProvider) {
		WFE_TLoc.setImageProvider(imageProvider);
	}

	/**
	 * Creates the scene and wires its listeners and edge factory before creating the actions.
	 * Actions whose update methods depend on privileges start in the state their constructors give
	 * them until setPrivileges or a selection change runs update.
	 */
	public WFE_TWorkflowHandler(WFE_IWidgetFactory widgetFactory) {
		iWFScene = new WFE_TScene(widgetFactory);
		iParamPanelFactory = new WFE_TDefaultParamPanelFactory();

		iWFScene.addSceneListener(new SceneHandler());
		iWFScene.setEdgeFactory(new EdgeFactory());

		iCutAction = new CutAction();
		iCopyAction = new CopyAction();
		iPasteAction = new PasteAction();
		iDeleteAction = new DeleteAction();
		iEditAction = new EditAction();
		iSelectAllAction = new SelectAllAction();
		iHorizontalDistributeSpaceAction = new DistributeSpaceAction(ACTION_HORIZONTAL_DISTRIBUTE_SPACE);
		iVerticalDistributeSpaceAction = new DistributeSpaceAction(ACTION_VERTICAL_DISTRIBUTE_SPACE);
		iHorizontalAlignLeftAction = new AlignAction(ACTION_HORIZONTAL_ALIGN_LEFT);
		iHorizontalAlignRightAction = new AlignAction(ACTION_HORIZONTAL_ALIGN_RIGHT);
		iVerticalAlignTopAction = new AlignAction(ACTION_VERTICAL_ALIGN_TOP);
		iVerticalAlignBottomAction = new AlignAction(ACTION_VERTICAL_ALIGN_BOTTOM);
		iShowTransitionsAction = new ShowHideTransitionsAction(ACTION_SHOW_TRANSITIONS);
		iHideTransitionsAction = new ShowHideTransitionsAction(ACTION_HIDE_TRANSITIONS);
		// Zoom in and zoom out multiply by the square root of two. Two zoom-in steps therefore
		// double the zoom factor, and one zoom-out undoes one zoom-in.
		double sqrt2 = Math.sqrt(2.0);

		iActions.put(ACTION_ZOOM_IN, new ZoomAction(sqrt2));
		iActions.put(ACTION_ZOOM_OUT, new ZoomAction(1.0 / sqrt2));
		iActions.put(ACTION_ZOOM_FIT, new ZoomToFitAction());
		iActions.put(ACTION_ZOOM_TO_SELECTION, new ZoomToSelectionAction());
		iActions.put(ACTION_ACTUAL_SIZE, new ActualSizeAction());
		iActions.put(ACTION_ADD_STICKY_NOTE, new AddStickyNoteAction());
		iActions.put(ACTION_PRINT, new PrintAction());
		iNavigateController = new NavigateController();
		iActions.put(ACTION_NAVIGATE_LEFT,
				iNavigateController.getNavigateAction(ACTION_NAVIGATE_LEFT));
		iActions.put(ACTION_NAVIGATE_RIGHT,
				iNavigateController.getNavigateAction(ACTION_NAVIGATE_RIGHT));
		iActions.put(ACTION_NAVIGATE_UP, iNavigateController.getNavigateAction(ACTION_NAVIGATE_UP));
		iActions.put(ACTION_NAVIGATE_DOWN,
				iNavigateController.getNavigateAction(ACTION_NAVIGATE_DOWN));

		// Edits that the scene reports are forwarded to this handler's own undoable-edit
		// listeners. The object scene listener subscribes only to selection, highlighting and
		// hover events.
		iWFScene.addUndoableEditListener(new UndoableEditHandler());
		iWFScene.addObjectSceneListener(
				new ObjectSceneHandler(),
				new ObjectSceneEventType[] { ObjectSceneEventType.OBJECT_SELECTION_CHANGED,
						ObjectSceneEventType.OBJECT_HIGHLIGHTING_CHANGED,
						ObjectSceneEventType.OBJECT_HOVER_CHANGED });
		// Zoom changes re-evaluate whether zoom in and zoom out are enabled. Sticky-note
		// visibility changes are refired under the same property name to this handler's listeners.
		iWFScene.addPropertyChangeListener("zoomFactor", new ZoomFactorChangedHandler());
		iWFScene.addPropertyChangeListener("stickyNotesVisible",
				new StickyNotesVisibilityChangedHandler());
		iWFScene.addTokenSceneListener(new TokenSceneHandler());
	}

	public void setWFNodeFactory(WFE_IWFNodeFactory factory) {
		iWFNodeFactory = factory;
	}

	public void setParamPanelFactory(WFE_IParamPanelFactory factory) {
		iParamPanelFactory = factory;
	}

	public WFE_IParamPanelFactory getParamPanelFactory() {
		return iParamPanelFactory;
	}

	/**
	 * Privileges decide which editing actions are enabled, so each update method is rerun here.
	 * The edit, select-all and show/hide transition actions have no update method and keep their
	 * state.
	 */
	public void setPrivileges(WFE_IPrivileges privileges) {
		iWFScene.setPrivileges(privileges);
		iDeleteAction.update();
		iCutAction.update();
		iCopyAction.update();
		iPasteAction.update();
		iHorizontalDistributeSpaceAction.update();
		iVerticalDistributeSpaceAction.update();
		iHorizontalAlignLeftAction.update();
		iHorizontalAlignRightAction.update();
		iVerticalAlignTopAction.update();
		iVerticalAlignBottomAction.update();
	}

	public WFE_IPrivileges getPrivileges() {
		return iWFScene.getPrivileges();
	}

	public void setViewOptions(WFE_IViewOptions viewOptions) {
		iWFScene.setViewOptions(viewOptions);
	}

	public WFE_IViewOptions getViewOptions() {
		return iWFScene.getViewOptions();
	}

	/**
	 * Replaces the whole scene with the parsed definition and returns the parsed document. Nodes
	 * are removed from a copy of iWFNodes, because removeWFNode removes from that set while it is
	 * being iterated. Removal passes regenerate as false, which lets listeners tell this clearing
	 * apart from user deletions.
	 */
	public Document setWorkflowDefinition(String wfDef) throws Exception {
		removeWFNodes(new HashSet<WFE_TWFNode>(iWFNodes), false);
		// Notes are removed from a copy of the scene's list, for the same reason the nodes are.
		for (WFE_TStickyNote note : new ArrayList<WFE_TStickyNote>(iWFScene.getStickyNotes()))
			iWFScene.removeStickyNote(note);

		StringReader sr = new StringReader(wfDef);
		// A malformed definition throws here, after the previous content has already been cleared.
		Document result = createSAXBuilder().build(sr);
		Element process = result.getRootElement();

		// Nodes must exist before addAllTransitions runs, because each transition finds its
		// endpoints through the ID index.
		addWFNodes(process);
		addAllTransitions(process);

		// Sticky notes are optional. A definition without extra or stickynotes simply loads no
		// notes.
		Element extra = process.getChild("extra");
		if (extra != null) {
			Element stickyNotes = extra.getChild("stickynotes");
			if (stickyNotes != null) {
				for (Iterator iterator = stickyNotes.getChildren().iterator(); iterator.hasNext(); ) {
					Element e = (Element) iterator.next();
					WFE_TStickyNote note = new WFE_TStickyNote();
					note.fromXML(e);
					iWFScene.addStickyNote(note);
				}
			}
		}

		// Applies the hidden-transition flags read from layout to the freshly created edges, using
		// the current selection.
		updateHiddenEdges(new HashSet<Object>(getSelectedObjects()));
		iWFScene.validate();

		// Deferred so the window's layout settles first. Zoom-to-fit measures the view's visible
		// rectangle, which has its real size only after revalidation.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Window w = SwingUtilities.getWindowAncestor(getView());
				if (w != null)
					w.revalidate();
				// The event's command and source do not matter, because ZoomToFitAction ignores
				// its event.
				getAction(ACTION_ZOOM_FIT).actionPerformed(new ActionEvent(this, 0, "manual"));
			}
		});

		return result;
	}

	/**
	 * Serializes with XMLOutputter's default format, without pretty printing; clipboard text uses
	 * the pretty format instead. ns becomes the namespace prefix of the root element.
	 */
	public String getWorkflowDefinition(String ns) throws IOException {
		Document d = getWorkflowDefinitionDocument(ns);
		XMLOutputter xmlOutputter = new XMLOutputter();
		StringWriter sw = new StringWriter();
		xmlOutputter.output(d, sw);
		return sw.toString();
	}

	/**
	 * Each call creates a new view from the scene and installs the document transfer handler. The
	 * standard cut, copy and paste names in the view's action map are rebound to this handler's
	 * actions, so keyboard shortcuts respect their enabled state.
	 */
	public JComponent createView() {
		JComponent result = iWFScene.createView();
		result.setTransferHandler(new DocumentTransferHandler());
		result.getActionMap().put(TransferHandler.getCutAction().getValue(Action.NAME),
				getCutAction());
		result.getActionMap().put(TransferHandler.getCopyAction().getValue(Action.NAME),
				getCopyAction());
		result.getActionMap().put(TransferHandler.getPasteAction().getValue(Action.NAME),
				getPasteAction());
		BG_TPenClickRecognizer.installRecognizer(result);

		return result;
	}

	public JComponent getView() {
		return iWFScene.getView();
	}

	public LayoutManager createViewportLayout() {
		return iWFScene.createViewportLayout();
	}

	public ScrollPaneUI createScrollPaneUI() {
		return iWFScene.createScrollPaneUI();
	}

	/**
	 * Adds the note to the scene before sizing it, because the widget that supplies the preferred
	 * height exists only after that. Only the height changes; the width stays as the note reports
	 * it. The note is then centered on the visible area: a scene center of (500, 400) and a size
	 * of 200x100 give (400, 350). Without a view it stays at (0, 0). Unlike the sticky-note
	 * action, no undoable edit is fired.
	 */
	public WFE_TStickyNote addStickyNote(String text) {
		WFE_TStickyNote result = new WFE_TStickyNote();
		result.setText(text);
		iWFScene.addStickyNote(result);
		WFE_TStickyNoteWidget widget = (WFE_TStickyNoteWidget) iWFScene.findWidget(result);
		result.setSize(new Dimension(result.getSize().width, widget.getPreferredHeight()));

		Point p = new Point(0, 0);
		JComponent view = getView();
		if (view != null) {
			Point screenCenter = GeomUtil.center(view.getVisibleRect());
			Point sceneCenter = iWFScene.convertViewToScene(screenCenter);
			p.x = sceneCenter.x - result.getSize().width / 2;
			p.y = sceneCenter.y - result.getSize().height / 2;
		}
		result.setPreferredLocation(p);

		iWFScene.validate();
		iWFScene.repaint();

		return result;
	}

	public void setStickyNotesVisible(boolean visible) {
		iWFScene.setStickyNotesVisible(visible);
	}

	public boolean areStickyNotesVisible() {
		return iWFScene.areStickyNotesVisible();
	}

	public void setGridVisible(boolean visible) {
		iWFScene.setGridVisible(visible);
	}

	public boolean isGridVisible() {
		return iWFScene.isGridVisible();
	}

	public void setSnapToGridEnabled(boolean snapToGrid) {
		iWFScene.setSnapToGridEnabled(snapToGrid);
	}

	public boolean isSnapToGridEnabled() {
		return iWFScene.isSnapToGridEnabled();
	}

	public Set<WFE_IOutput> getSelectedOutputs() {
		return iWFScene.getSelectedOutputs();
	}

	public Collection<WFE_INode> getNodes() {
		return iWFScene.getNodes();
	}

	public Collection<WFE_IEdge> getEdges() {
		return iWFScene.getEdges();
	}

	public Collection<WFE_TToken> getTokens() {
		return iWFScene.getTokens();
	}

	public WFE_TToken getToken(String id) {
		return iWFScene.getToken(id);
	}

	public WFE_TToken getOutputToken(WFE_IOutput output) {
		return iWFScene.getOutputToken(output);
	}

	public Collection<WFE_TOperation> getOperations() {
		return iWFScene.getOperations();
	}

	public Set<?> getSelectedObjects() {
		return iWFScene.getSelectedObjects();
	}

	/**
	 * Filters the current selection down to registered workflow nodes. Their order follows the
	 * scene's selection set.
	 */
	public Collection<WFE_TWFNode> getSelectedWFNodes() {
		Set<?> selection = iWFScene.getSelectedObjects();
		List<WFE_TWFNode> result = new ArrayList<WFE_TWFNode>(selection.size());
		for (Object o : selection) {
			if (isWFNode(o))
				result.add((WFE_TWFNode) o);
		}

		return result;
	}

	public Collection<WFE_IEdge> getSelectedEdges() {
		Set<?> selection = iWFScene.getSelectedObjects();
		List<WFE_IEdge> result = new ArrayList<WFE_IEdge>(selection.size());
		for (Object o : selection) {
			if (o instanceof WFE_IEdge)
				result.add((WFE_IEdge) o);
		}

		return result;
	}

	public void setSelectedObjects(Set<?> s) {
		iWFScene.setSelectedObjects(s);
	}

	public void editNode(WFE_INode node) {
		iWFScene.editNode(node);
	}

	public void requestAttention(WFE_TWFNode node) {
		node.requestAttention();
	}

	/**
	 * Clears the indicated flag on every registered node before setting it on the given ones, so
	 * the call replaces the indicated set instead of adding to it.
	 */
	public void setIndicatedNodes(Set<WFE_TWFNode> nodes) {
		for (WFE_TWFNode wfNode : getWFNodes())
			wfNode.setIndicated(false);
		for (WFE_TWFNode wfNode : nodes)
			wfNode.setIndicated(true);
	}

	public Set<WFE_TToken> getHighlightedTokens() {
		return iWFScene.getHighlightedTokens();
	}

	public Object getHoveredObject() {
		return iWFScene.getHoveredObject();
	}

	public WFE_IPin getTokenPin(WFE_TToken token) {
		return iWFScene.getTokenPin(token);
	}

	public WFE_INode getPinNode(WFE_IPin pin) {
		return iWFScene.getPinNode(pin);
	}

	public Collection<WFE_TToken> getPinTokens(WFE_IPin pin) {
		return iWFScene.getPinTokens(pin);
	}

	public WFE_TFeedback getPinFeedback(WFE_IPin pin) {
		return iWFScene.getPinFeedback(pin);
	}

	public WFE_IPin getEdgeSource(WFE_IEdge edge) {
		return iWFScene.getEdgeSource(edge);
	}

	public WFE_IPin getEdgeTarget(WFE_IEdge edge) {
		return iWFScene.getEdgeTarget(edge);
	}

	public Collection<WFE_IEdge> findPinEdges(WFE_IPin pin, boolean incoming, boolean outgoing) {
		return iWFScene.findPinEdges(pin, incoming, outgoing);
	}

	/**
	 * Does nothing for an object that is not a registered node, so a second removal of the same
	 * node is ignored. The property listener is detached first. The scene then drops the node
	 * together with its edges, and both registries are updated before listeners are told.
	 * Validation and repaint are left to removeWFNodes, which runs them once per batch.
	 */
	public void removeWFNode(WFE_TWFNode wfNode, boolean regenerate) {
		if (!isWFNode(wfNode))
			return;

		wfNode.removePropertyChangeListener(iWFNodePropertyChangeHandler);

		iWFScene.removeNodeWithEdges(wfNode);
		iID2WFNode.remove(wfNode.getID());
		iWFNodes.remove(wfNode);

		notifyWFNodeRemoved(wfNode, regenerate);
	}

	public void removeWFNodes(Collection<WFE_TWFNode> wfNodes, boolean regenerate) {
		for (WFE_TWFNode wfNode : wfNodes)
			removeWFNode(wfNode, regenerate);
		iWFScene.validate();
		iWFScene.repaint();
	}

	public Action getCutAction() {
		return iCutAction;
	}

	public Action getCopyAction() {
		return iCopyAction;
	}

	public Action getPasteAction() {
		return iPasteAction;
	}

	public Action getDeleteAction() {
		return iDeleteAction;
	}

	public Action getEditAction() {
		return iEditAction;
	}

	public Action getSelectAllAction() {
		return iSelectAllAction;
	}

	public Action getHorizontalDistributeSpaceAction() {
		return iHorizontalDistributeSpaceAction;
	}

	public Action getVerticalDistributeSpaceAction() {
		return iVerticalDistributeSpaceAction;
	}

	public Action getHorizontalAlignLeftAction() {
		return iHorizontalAlignLeftAction;
	}

	public Action getHorizontalAlignRightAction() {
		return iHorizontalAlignRightAction;
	}

	public Action getVerticalAlignTopAction() {
		return iVerticalAlignTopAction;
	}

	public Action getVerticalAlignBottomAction() {
		return iVerticalAlignBottomAction;
	}

	public Action getShowTransitionsAction() {
		return iShowTransitionsAction;
	}

	public Action getHideTransitionsAction() {
		return iHideTransitionsAction;
	}

	public Action getAction(String actionID) {
		return iActions.get(actionID);
	}

	/**
	 * Fires PROPERTY_DIRTY with the old and new values. PropertyChangeSupport suppresses the event
	 * when the value does not change.
	 */
	public void setDirty(boolean dirty) {
		Boolean old = iDirty;
		iDirty = dirty;
		firePropertyChange(PROPERTY_DIRTY, old, iDirty);
	}

	public boolean isDirty() {
		return iDirty;
	}

	/**
	 * Returns true only when the job printed. PrinterJob.pageDialog returns the same object it was
	 * given when the user cancels, so an identical reference means cancel. A failure inside
	 * printJob.print() is logged and reported as false rather than thrown.
	 */
	public boolean print() throws PrinterException {
		PrinterJob printJob = PrinterJob.getPrinterJob();
		PageFormat defaultFormat = printJob.defaultPage();
		PageFormat pageFormat = printJob.pageDialog(defaultFormat);
		if (pageFormat == defaultFormat)
			return false;

		printJob.setPrintable(new ScenePrintable(), pageFormat);
		if (printJob.printDialog()) {
			try {
				printJob.print();

				return true;
			} catch (PrinterException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		mPropertyChangeListeners.addPropertyChangeListener(l);
	}

	public void addUndoableEditListener(UndoableEditListener l) {
		mListeners.add(UndoableEditListener.class, l);
	}

	public void addWFNodeListener(WFE_IWFNodeListener l) {
		mListeners.add(WFE_IWFNodeListener.class, l);
	}

	public void addTransitionListener(WFE_ITransitionListener l) {
		mListeners.add(WFE_ITransitionListener.class, l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		mPropertyChangeListeners.removePropertyChangeListener(l);
	}

	public void removeUndoableEditListener(UndoableEditListener l) {
		mListeners.remove(UndoableEditListener.class, l);
	}

	public void removeWFNodeListener(WFE_IWFNodeListener l) {
		mListeners.remove(WFE_IWFNodeListener.class, l);
	}

	/**
	 * Lets code that removes transitions itself record each removal so it can later be bundled
	 * into createChangeParametersEdit.
	 */
	public UndoableEdit createDeleteTransitionEdit(
			WFE_IEdge edge,
			WFE_IPin source,
			WFE_IPin target) {
		return new DeleteTransitionEdit(edge, source, target);
	}

	/**
	 * Accepts only edits produced by createDeleteTransitionEdit and throws
	 * IllegalArgumentException for any other type. The resulting edit keeps only those deletions
	 * whose source pin is no longer an output channel of node at the moment it is built.
	 */
	public UndoableEdit createChangeParametersEdit(
			WFE_TWFNode node,
			WFE_TWFNode.Parameters oldParameters,
			WFE_TWFNode.Parameters newParameters,
			List<UndoableEdit> deleteTransitionEdits) {
		List<DeleteTransitionEdit> dtes = new ArrayList<DeleteTransitionEdit>(deleteTransitionEdits.size());
		for (UndoableEdit undoableEdit : deleteTransitionEdits) {
			if (!(undoableEdit instanceof DeleteTransitionEdit)) {
				throw new IllegalArgumentException(
						"The elements of inTransitions should be created by createDeleteTransitionEdit(...)");
			}
			dtes.add((DeleteTransitionEdit) undoableEdit);
		}

		return new ChangeParametersEdit(node, oldParameters, newParameters, dtes);
	}

	public void setActive(boolean active) {
		iWFScene.setActive(active);
	}

	public void ensureNodeIsVisible(WFE_INode node) {
		iWFScene.ensureNodeIsVisible(node);
	}

	protected void addFeedback(WFE_IPin pin, WFE_TFeedback feedback) {
		iWFScene.addFeedback(pin, feedback);
	}

	protected void clearFeedback() {
		iWFScene.clearFeedback();
	}

	protected void addToken(WFE_IPin pin, WFE_TToken token) {
		iWFScene.addToken(pin, token);
	}

	protected void removeToken(WFE_TToken token) {
		iWFScene.removeToken(token);
	}

	protected void addOutput(WFE_TToken token, WFE_TOutput output) {
		iWFScene.addOutput(token, output);
	}

	/**
	 * Registers a new node with a freshly generated ID, then validates and repaints at once.
	 */
	protected void addWFNode(WFE_TWFNode wfNode) {
		addWFNode(wfNode, true);
	}

	/**
	 * Overwrites any existing ID with the node's ID base, an underscore and the next free suffix.
	 * For example, base task with task_1 and task_2 present gives task_3. Passing optimize as
	 * false skips validate and repaint, so batch callers can do them once.
	 */
	protected void addWFNode(WFE_TWFNode wfNode, boolean optimize) {
		int idSuffix = generateWFNodeIDSuffix();
		wfNode.setID(wfNode.getIDBase() + "_" + idSuffix);
		addWFNode2Scene(wfNode, false);
		if (optimize) {
			iWFScene.validate();
			iWFScene.repaint();
		}
	}

	/**
	 * A null array means there is nothing to add. Each node gets a new ID through addWFNode, so
	 * nodes restored by undo do not necessarily keep their earlier IDs.
	 */
	protected void addWFNodes(WFE_TWFNode[] wfNodes) {
		if (wfNodes == null)
			return;

		for (WFE_TWFNode wfNode : wfNodes)
			addWFNode(wfNode, false);

		iWFScene.validate();
		iWFScene.repaint();
	}

	protected void addContextAction(WFE_IContextAction contextAction) {
		iWFScene.addContextAction(contextAction);
	}

	protected WFE_TWFNode getWFNode(String id) {
		return iID2WFNode.get(id);
	}

	/**
	 * Returns nameBase if no node uses it, otherwise the first free name among nameBase - 2,
	 * nameBase - 3 and so on. With Task and Task - 2 taken, the loop tries Task, then Task - 2,
	 * and returns Task - 3.
	 */
	protected String getUniqueWFNodeName(String nameBase, Collection<WFE_TWFNode> wfNodes) {
		Set<String> names = new HashSet<String>(wfNodes.size());
		for (WFE_TWFNode wfNode : wfNodes)
			names.add(wfNode.getName());
		String result = nameBase;
		int counter = 2;
		for (boolean ok = false; !ok;) {
			ok = !names.contains(result);
			if (!ok) {
				result = nameBase + " - " + counter;
				++counter;
			}
		}

		return result;
	}

	protected String getUniqueWFNodeName(String nameBase) {
		return getUniqueWFNodeName(nameBase, getWFNodes());
	}

	public void validate() {
		iWFScene.validate();
	}

	public void repaint() {
		iWFScene.repaint();
	}

	/**
	 * Opens the parameter dialog for a registered, non-broken node that names a param panel class,
	 * or brings an already open dialog to the front. Before showing the dialog it snapshots the
	 * node's XML with its resources and records the edges leaving its output channels. On close,
	 * the before and after states are compared and an undoable edit is built if they differ.
	 */
	protected void handleEditNode(WFE_INode node) {
		if (!isWFNode(node))
			return;

		WFE_TWFNode wfNode = (WFE_TWFNode) node;
		if (wfNode.isBroken())
			return;

		Window w = iWFNode2ParamWindow.get(wfNode);
		// Only a visible window counts. A registered but hidden window leads to a new dialog.
		if (w != null && w.isVisible()) {
			w.toFront();
			return;
		}

		if (wfNode.getParamPanelClassName() == null)
			return;

		// The snapshot uses a fresh resources element, so the node's resources are captured
		// together with its XML and compared with it as a pair.
		Element oldResources = new Element("resources");
		WFE_TResourceManager resourceManager = new WFE_TResourceManager(oldResources);
		Element oldNode = wfNode.toXML(resourceManager);
		final WFE_TWFNode.Parameters oldParameters =
				new WFE_TWFNode.Parameters(oldNode, Collections.singletonList(oldResources));
		// findPinEdges with true then false is the combination used throughout for edges that
		// leave a pin. These are the transitions a parameter change might disconnect.
		List<DeleteTransitionEdit> outTransitions = new ArrayList<DeleteTransitionEdit>();
		for (WFE_IPin outputChannel : wfNode.getOutputChannels()) {
			for (WFE_IEdge e : iWFScene.findPinEdges(outputChannel, true, false)) {
				WFE_IPin source = iWFScene.getEdgeSource(e);
				WFE_IPin target = iWFScene.getEdgeTarget(e);
				outTransitions.add(new DeleteTransitionEdit(e, source, target));
			}
		}
		final List<DeleteTransitionEdit> oldTransitions = outTransitions;

		// The factory may decline a node by returning null, and then no dialog appears.
		WFE_TAbstractParamPanel paramPanel = iParamPanelFactory.createParamPanel(wfNode);
		if (paramPanel == null)
			return;

		paramPanel.setWFNode(wfNode);
		paramPanel.setPrivileges(getPrivileges());

		Window owner = SwingUtilities.getWindowAncestor(getView());
		final WFE_TParamDialog wfParamDialog = new WFE_TParamDialog(owner);
		wfParamDialog.setWFNodeParamPanel(paramPanel);
		wfParamDialog.setTitle(WFE_TLoc.translate("wfeditor.paramdlg.tit", wfNode.getName()));
		// setLocationRelativeTo(null) centers the dialog on the screen.
		wfParamDialog.setLocationRelativeTo(null);
		wfParamDialog.pack();

		wfParamDialog.setVisible(true);

		iWFNode2ParamWindow.put(wfNode, wfParamDialog);
		wfParamDialog.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				iWFNode2ParamWindow.remove(wfNode);
				// A dialog result of 0 from getOptionExt leads to a new snapshot and comparison.
				// An edit is fired only when the serialized node or its resources differ, so
				// closing without changes records nothing.
				if (((WFE_TParamDialog) e.getWindow()).getOptionExt() == 0) {
					Element newResources = new Element("resources");
					WFE_TResourceManager resourceManager = new WFE_TResourceManager(newResources);
					Element newNode = wfNode.toXML(resourceManager);
					WFE_TWFNode.Parameters newParameters =
							new WFE_TWFNode.Parameters(newNode, Collections.singletonList(newResources));
					if (!oldParameters.equals(newParameters)) {
						UndoableEdit edit = new ChangeParametersEdit(wfNode, oldParameters, newParameters, oldTransitions);
						UndoableEditEvent ev = new UndoableEditEvent(wfNode, edit);
						fireUndoableEditEvent(ev);
						notifyWFNodeUpdated(wfNode);
					}
				}
				// The listener removes itself so it does not stay attached to the closed dialog.
				e.getWindow().removeWindowListener(this);
			}
		});

		notifyEditWFNode(wfNode);
	}

	protected void putVisibleParamWindow(WFE_TWFNode wfNode, Window paramWindow) {
		iWFNode2ParamWindow.put(wfNode, paramWindow);
	}

	protected void removeVisibleParamWindow(WFE_TWFNode wfNode) {
		iWFNode2ParamWindow.remove(wfNode);
	}

	protected Window getVisibleParamWindow(WFE_TWFNode wfNode) {
		return iWFNode2ParamWindow.get(wfNode);
	}

	/**
	 * Hook for subclasses. By default every drag is acceptable, and the notify methods below do
	 * nothing.
	 */
	protected boolean isDragAcceptable(Transferable tr, Point location) {
		return true;
	}

	protected void notifyAcceptDrag(Transferable tr, int action, Point location) {
	}

	protected void notifyDragExit() {
	}

	protected void notifyAcceptDrop(Transferable tr, int action, Point location) {
	}

	protected void notifyDropAccepted(WFE_TWFNode[] wfNodes) {
	}

	protected void notifyEditWFNode(WFE_TWFNode wfNode) {
	}

	/**
	 * The REMOVED event carries regenerate unchanged.
	 */
	protected void notifyWFNodeRemoved(WFE_TWFNode wfNode, boolean regenerate) {
		WFE_TWFNodeEvent wfNodeEvent =
				new WFE_TWFNodeEvent(this, WFE_TWFNodeEvent.REMOVED, wfNode, regenerate);
		fireWFNodeEvent(wfNodeEvent);
	}

	/**
	 * The ADDED event carries the negation of regenerate. Loading a definition passes true and so
	 * yields false. Nodes added by addWFNode, paste or undo pass false and so yield true.
	 */
	protected void notifyWFNodeAdded(WFE_TWFNode wfNode, boolean regenerate) {
		WFE_TWFNodeEvent wfNodeEvent =
				new WFE_TWFNodeEvent(this, WFE_TWFNodeEvent.ADDED, wfNode, !regenerate);
		fireWFNodeEvent(wfNodeEvent);
	}

	/**
	 * Update events always carry true.
	 */
	protected void notifyWFNodeUpdated(WFE_TWFNode wfNode) {
		WFE_TWFNodeEvent wfNodeEvent =
				new WFE_TWFNodeEvent(this, WFE_TWFNodeEvent.UPDATED, wfNode, true);
		fireWFNodeEvent(wfNodeEvent);
	}

	/**
	 * Builds the full process document with the given prefix and a fixed namespace. Nodes are
	 * sorted by ID so the output order is stable, followed by an optional implicit end node, then
	 * resources, layout and extra. All nodes share one resource manager, so their resources land
	 * in a single resources element.
	 */
	protected Document getWorkflowDefinitionDocument(String ns) {
		Element process = new Element("process-definition", ns, "urn:jbpm.org:jpdl-3.2");

		Element resources = new Element("resources");
		Element layout = new Element("layout");
		WFE_TResourceManager resourceManager = new WFE_TResourceManager(resources);

		// The factory may return null; error channels without transitions are then written with no
		// transition at all. Otherwise the end node's ID ends in _implicit, which keeps it apart
		// from the numeric suffixes of registered nodes.
		WFE_TWFNode endState = iWFNodeFactory.createImplicitEndError();
		if (endState != null)
			endState.setID(endState.getIDBase() + "_implicit");

		for (WFE_TWFNode wfNode : getWFNodesSortedByID()) {
			Element wfElement = wfNode.toXML(resourceManager);
			transitions2XML(wfNode, wfElement, endState);
			layout2XML(wfNode, layout);
			process.addContent(wfElement);
		}
		if (endState != null) {
			// Written without a resource manager and marked implicit, so loading and copying both
			// skip it.
			Element wfElement = endState.toXML(null);
			wfElement.setAttribute("implicit", "1");
			process.addContent(wfElement);
		}
		process.addContent(resources);
		process.addContent(layout);

		Element extra = new Element("extra");
		Element stickyNotes = new Element("stickynotes");
		for (WFE_TStickyNote note : iWFScene.getStickyNotes())
			stickyNotes.addContent(note.toXML());
		extra.addContent(stickyNotes);
		process.addContent(extra);

		return new Document(process);
	}

	protected void putAction(String id, Action action) {
		iActions.put(id, action);
	}

	protected Point convertSceneToView(Point sceneLocation) {
		return iWFScene.convertSceneToView(sceneLocation);
	}

	protected Point convertViewToScene(Point viewLocation) {
		return iWFScene.convertViewToScene(viewLocation);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		mPropertyChangeListeners.firePropertyChange(propertyName, oldValue, newValue);
	}

	protected void fireUndoableEditEvent(UndoableEditEvent e) {
		Object[] listeners = mListeners.getListenerList();
		// process the listeners last to first, notifying those that are
		// interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == UndoableEditListener.class)
				((UndoableEditListener) listeners[i + 1]).undoableEditHappened(e);
		}
	}

	/**
	 * Dispatches on the event's operation and ignores unknown operations. Like
	 * fireUndoableEditEvent, it calls listeners from the last registered to the first.
	 */
	protected void fireWFNodeEvent(WFE_TWFNodeEvent e) {
		Object[] listeners = mListeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] != WFE_IWFNodeListener.class)
				continue;
			switch (e.getOperation()) {
			case WFE_TWFNodeEvent.ADDED:
				((WFE_IWFNodeListener) listeners[i + 1]).wfNodeAdded(e);
				break;
			case WFE_TWFNodeEvent.UPDATED:
				((WFE_IWFNodeListener) listeners[i + 1]).wfNodeUpdated(e);
				break;
			case WFE_TWFNodeEvent.REMOVED:
				((WFE_IWFNodeListener) listeners[i + 1]).wfNodeRemoved(e);
				break;
			default:
				break;
			}
		}
	}

	protected void fireTransitionEvent(WFE_TTransitionEvent e) {
		Object[] listeners = mListeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] != WFE_ITransitionListener.class)
				continue;
			switch (e.getOperation()) {
			case WFE_TTransitionEvent.ADDED:
				((WFE_ITransitionListener) listeners[i + 1]).transitionAdded(e);
				break;
			case WFE_TTransitionEvent.SOURCE_CHANGED:
				((WFE_ITransitionListener) listeners[i + 1]).transitionSourceChanged(e);
				break;
			case WFE_TTransitionEvent.TARGET_CHANGED:
				((WFE_ITransitionListener) listeners[i + 1]).transitionTargetChanged(e);
				break;
			case WFE_TTransitionEvent.REMOVED:
				((WFE_ITransitionListener) listeners[i + 1]).transitionRemoved(e);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the live registry, not a copy. Callers that remove nodes while iterating must copy
	 * it first.
	 */
	protected Collection<WFE_TWFNode> getWFNodes() {
		return iWFNodes;
	}

	/**
	 * Uses an exact, case-sensitive match on getType().
	 */
	protected Collection<WFE_TWFNode> getWFNodesByType(String type) {
		List<WFE_TWFNode> result = new ArrayList<WFE_TWFNode>();
		for (WFE_TWFNode wfNode : getWFNodes()) {
			if (wfNode.getType().equals(type))
				result.add(wfNode);
		}

		return result;
	}

	protected boolean isWFNode(Object o) {
		return iWFNodes.contains(o);
	}

	/**
	 * Writes one wfelement keyed by node ID, with optional preferred x and y, a trimmed non-empty
	 * label and a hidden-transitions marker. createWFNode reads the same children back. A node at
	 * (120, 40) named " Review " gives preflocx 120, preflocy 40 and label Review.
	 */
	private void layout2XML(WFE_TWFNode wfNode, Element layout) {
		Element wfElement = new Element("wfelement");

		wfElement.setAttribute("name", wfNode.getID());
		Point prefLocation = wfNode.getPreferredLocation();
		if (prefLocation != null) {
			Element prefLocX = new Element("preflocx");
			prefLocX.setText("" + prefLocation.x);
			wfElement.addContent(prefLocX);
			Element prefLocY = new Element("preflocy");
			prefLocY.setText("" + prefLocation.y);
			wfElement.addContent(prefLocY);
		}
		String name = wfNode.getName();
		if (name != null) {
			name = name.trim();
			if (name.length() > 0) {
				Element label = new Element("label");
				label.setText(name);
				wfElement.addContent(label);
			}
		}

		// Only the flag set by markTransitionsAsHidden, or read from layout, is saved. Visible is
		// the default and writes nothing.
		if ("1".equals(wfNode.getClientProperty("transitionsHidden"))) {
			Element transitions = new Element("transitions");
			transitions.setAttribute("hidden", "1");
			wfElement.addContent(transitions);
		}

		layout.addContent(wfElement);
	}

	/**
	 * Writes one transition per edge leaving each output channel, named node ID + channel ID + "/"
	 * + counter. The second edge of channel ok on node task_3 is task_3ok/2. addTransitions later
	 * strips the node ID and everything after the last slash to recover ok. An unconnected error
	 * channel gets a single /1 transition to the implicit end node when there is one.
	 */
	private void transitions2XML(WFE_TWFNode wfNode, Element wfElement, WFE_TWFNode endState) {
		for (WFE_TOutputChannel outputChannel : wfNode.getOutputChannels()) {
			Collection<WFE_IEdge> outEdges;
			// Applies to a warning channel whose node's policy is not dedicatedhandling and that
			// has a substitute channel. The substitute's edges are then written under the warning
			// channel's ID. If that substitute is an error channel with no edges, the warning
			// channel points to the implicit end node instead.
			if (WFE_TChannel.Type.WARNING.equals(outputChannel.getType()) &&
					!"dedicatedhandling".equals(wfNode.getWarningPolicy()) &&
					wfNode.getWarningChannelSubstitute() != null) {
				WFE_TOutputChannel outputChannelSubstitute = wfNode.getWarningChannelSubstitute();
				outEdges = iWFScene.findPinEdges(outputChannelSubstitute, true, false);
				if (WFE_TChannel.Type.ERROR.equals(outputChannelSubstitute.getType()) &&
						outEdges.isEmpty() && endState != null) {
					Element transition = new Element("transition");
					transition.setAttribute("name", wfNode.getID() + outputChannel.getID() + "/1");
					transition.setAttribute("to", endState.getID());
					wfElement.addContent(transition);
				}
			}
			else
				outEdges = iWFScene.findPinEdges(outputChannel, true, false);

			// Sorting by target ID keeps the counters, and so the transition names, unchanged
			// across saves of an unchanged graph. Targets that are not registered nodes compare as
			// equal.
			List<WFE_IEdge> outEdgeList = new ArrayList<WFE_IEdge>(outEdges);
			Collections.sort(outEdgeList, new Comparator<WFE_IEdge>() {
				public int compare(WFE_IEdge edge1, WFE_IEdge edge2) {
					WFE_INode target1 =
							iWFScene.getPinNode(iWFScene.getEdgeTarget(edge1));
					WFE_INode target2 =
							iWFScene.getPinNode(iWFScene.getEdgeTarget(edge2));
					if (isWFNode(target1) && isWFNode(target2))
						return ((WFE_TWFNode) target1).getID().compareTo(((WFE_TWFNode) target2).getID());

					return 0;
				}
			});
			outEdges = outEdgeList;

			int counter = 1;
			for (WFE_IEdge edge : outEdges) {
				WFE_INode target = iWFScene.getPinNode(iWFScene.getEdgeTarget(edge));
				// Edges to non-node targets are skipped without using up a counter value, so the
				// numbers stay consecutive.
				if (!isWFNode(target))
					continue;

				WFE_TWFNode targetWFNode = (WFE_TWFNode) target;
				Element transition = new Element("transition");
				transition.setAttribute("name", wfNode.getID() + outputChannel.getID() + "/" + counter);
				transition.setAttribute("to", targetWFNode.getID());
				wfElement.addContent(transition);
				++counter;
			}
			// Tests the channel's own type, so a warning channel never reaches this branch.
			// outEdges is the sorted list at this point.
			if (WFE_TChannel.Type.ERROR.equals(outputChannel.getType()) && outEdges.isEmpty() && endState != null) {
				Element transition = new Element("transition");
				transition.setAttribute("name", wfNode.getID() + outputChannel.getID() + "/1");
				transition.setAttribute("to", endState.getID());
				wfElement.addContent(transition);
			}
		}
	}

	/**
	 * Sorts a copy of the registry in string order of ID, so task_10 comes before task_2.
	 */
	private Collection<WFE_TWFNode> getWFNodesSortedByID() {
		ArrayList<WFE_TWFNode> result = new ArrayList<WFE_TWFNode>(getWFNodes());
		Collections.sort(result, new Comparator<WFE_TWFNode>() {
			public int compare(WFE_TWFNode wfNode1, WFE_TWFNode wfNode2) {
				return wfNode1.getID().compareTo(wfNode2.getID());
			}
		});

		return result;
	}

	/**
	 * Creates and registers one node per child of the process root, skipping resources, layout,
	 * extra and implicit elements. Children the factory cannot build are left out. Unlike
	 * addWFNode, this keeps the IDs from the document.
	 */
	private Collection<WFE_TWFNode> addWFNodes(Element process) throws Exception {
		List children = process.getChildren();
		List<WFE_TWFNode> result = new ArrayList<WFE_TWFNode>(children.size());
		for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
			Element wfElement = (Element) iterator.next();
			if (!Arrays.asList(NON_WFNODE_ELEMENT_NAMES).contains(wfElement.getName())
					&& !isWFNodeImplicit(wfElement)) {
				WFE_TWFNode wfNode = createWFNode(wfElement, process.getChild("resources"),
						process.getChild("layout"), false);
				if (wfNode != null) {
					addWFNode2Scene(wfNode, true);
					result.add(wfNode);
				}
			}
		}

		return result;
	}

	/**
	 * Only the exact attribute value 1 marks an element as implicit.
	 */
	private boolean isWFNodeImplicit(Element wfElement) {
		String implicit = wfElement.getAttributeValue("implicit");

		return implicit != null && implicit.equals("1");
	}

	/**
	 * Builds a node from one element. The element name is the type, except that a node element
	 * takes the class of its action child, and an element whose name contains state takes its type
	 * attribute when present. The factory receives the raw element, and the node then reads its
	 * ID, its XML and its layout data. A layout coordinate that is not an integer makes
	 * Integer.parseInt throw, and the exception reaches the caller.
	 */
	private WFE_TWFNode createWFNode(
			Element wfElement,
			Element resources,
			Element layout,
			boolean regenerate) throws Exception {
		WFE_TResourceManager resourceManager = new WFE_TResourceManager(resources);

		String type = wfElement.getName();

		String id = wfElement.getAttributeValue("name");
		if (type.equals("node"))
			type = wfElement.getChild("action").getAttributeValue("class");
		else if (type.contains("state")) {
			if (wfElement.getAttributeValue("type") != null)
				type = wfElement.getAttributeValue("type");
		}
		WFE_TWFNode result = iWFNodeFactory.createWFNode(type, wfElement, resources, regenerate);
		if (result != null) {
			result.setID(id);
			result.fromXML(wfElement, resourceManager);
			// Layout is optional per node. Without an entry, the node keeps whatever fromXML gave
			// it.
			Element child = getLayoutChild(id, layout);
			if (child != null) {
				String prefLocX = child.getChildText("preflocx");
				String prefLocY = child.getChildText("preflocy");
				// Both coordinates are required; a single one is ignored.
				if (prefLocX != null && prefLocY != null) {
					int x = Integer.parseInt(prefLocX);
					int y = Integer.parseInt(prefLocY);
					result.setPreferredLocation(new Point(x, y));
				}
				// A label from layout overrides the name that fromXML set.
				String label = child.getChildText("label");
				if (label != null)
					result.setName(label);
				// The hidden flag goes on every input channel and on the node. edgeTargetChanged
				// checks the node's flag for each transition attached to it.
				Element transitions = child.getChild("transitions");
				if (transitions != null && "1".equals(transitions.getAttributeValue("hidden"))) {
					for (WFE_TInputChannel inputChannel : result.getInputChannels())
						inputChannel.putClientProperty("transitionsHidden", "1");
					result.putClientProperty("transitionsHidden", "1");
				}
			}
			// Without a stored location the node is parked at (0, 0), and the real default is
			// computed later. PreferredLocationSetter looks up the node's widget, and the caller
			// adds the node to the scene only after this method returns.
			if (result.getPreferredLocation() == null) {
				Runnable r = new PreferredLocationSetter(result, type);
				SwingUtilities.invokeLater(r);
				result.setPreferredLocation(new Point());
			}
		}

		return result;
	}

	/**
	 * Adds the node, then its input, internal and output channels as pins, then registers it. Pins
	 * must exist before any transition can attach to them. The property listener lets later
	 * output-channel changes reroute edges. Listeners hear ADDED last, when the node is fully in
	 * place.
	 */
	private void addWFNode2Scene(WFE_TWFNode wfNode, boolean regenerate) {
		iWFScene.addNode(wfNode);
		for (WFE_TInputChannel inputChannel : wfNode.getInputChannels())
			iWFScene.addPin(wfNode, inputChannel);
		for (WFE_TInternalChannel internalChannel : wfNode.getInternalChannels())
			iWFScene.addPin(wfNode, internalChannel);
		for (WFE_TOutputChannel outputChannel : wfNode.getOutputChannels())
			iWFScene.addPin(wfNode, outputChannel);
		iID2WFNode.put(wfNode.getID(), wfNode);
		iWFNodes.add(wfNode);

		wfNode.addPropertyChangeListener(iWFNodePropertyChangeHandler);

		notifyWFNodeAdded(wfNode, regenerate);
	}

	private void addTransition2Scene(
			WFE_TTransition transition,
			WFE_TOutputChannel source,
			WFE_TInputChannel target,
			boolean regenerate) {
		iWFScene.addEdge(transition);
		iWFScene.setEdgeSource(transition, source);
		iWFScene.setEdgeTarget(transition, target);
	}

	/**
	 * Searches layout's wfelement children for the first one with a matching name and returns null
	 * when none matches.
	 */
	private Element getLayoutChild(String id, Element layout) {
		Element result = null;
		for (Iterator iterator = layout.getChildren("wfelement").iterator(); iterator.hasNext()
				&& result == null; ) {
			Element e = (Element) iterator.next();
			if (id.equals(e.getAttributeValue("name")))
				result = e;
		}

		return result;
	}

	/**
	 * Uses the same skip rule as addWFNodes. For an element the factory rejected, addTransitions
	 * finds no source node and adds nothing.
	 */
	private void addAllTransitions(Element process) {
		for (Element node : (List<Element>) process.getChildren()) {
			if (Arrays.asList(NON_WFNODE_ELEMENT_NAMES).contains(node.getName()) || isWFNodeImplicit(node))
				continue;
			addTransitions(node);
		}
	}

	/**
	 * Recreates each transition element as a new edge from the named output channel to the target
	 * node's first input channel. The channel ID comes from the transition name: for element
	 * task_3 and name task_3ok/2, removing task_3 leaves ok/2, and cutting at the last slash
	 * leaves ok. Transitions from unknown or invisible channels, or to nodes without input
	 * channels, are dropped.
	 */
	private void addTransitions(Element wfElement) {
		String id1 = wfElement.getAttributeValue("name");
		for (Element transition : (List<Element>) wfElement.getChildren("transition")) {
			String name = transition.getAttributeValue("name");
			String id2 = transition.getAttributeValue("to");
			String outputID = name.substring(id1.length());
			int slash = outputID.lastIndexOf('/');
			if (slash >= 0)
				outputID = outputID.substring(0, slash);
			WFE_TOutputChannel source = getOutputChannel(id1, outputID);
			// Invisible channels get no edges. This matches NodePropertyChangeHandler, which moves
			// edges only to visible channels.
			if (source == null || !source.isVisible())
				continue;
			WFE_TInputChannel target = getInputChannel(id2);
			if (target != null)
				addTransition2Scene(new WFE_TTransition(), source, target, true);
		}
	}

	/**
	 * Looks up the node by ID, then the first of its output channels with the given ID. Returns
	 * null when wfNodeID is null or when either lookup finds nothing.
	 */
	private WFE_TOutputChannel getOutputChannel(String wfNodeID, String outputID) {
		if (wfNodeID == null)
			return null;

		WFE_TOutputChannel result = null;
		WFE_TWFNode wfNode = getWFNode(wfNodeID);
		if (wfNode != null)
			for (Iterator iterator = wfNode.getOutputChannels().iterator(); iterator.hasNext()
					&& result == null; ) {
				WFE_TOutputChannel outputChannel = (WFE_TOutputChannel) iterator.next();
				if (outputID.equals(outputChannel.getID()))
					result = outputChannel;
			}

		return result;
	}

	/**
	 * A node's first input channel is the only target for incoming transitions read from XML. A
	 * node without input channels yields null.
	 */
	private WFE_TInputChannel getInputChannel(String wfNodeID) {
		if (wfNodeID == null)
			return null;

		WFE_TInputChannel result = null;
		WFE_TWFNode wfNode = getWFNode(wfNodeID);
		if (wfNode != null) {
			Iterator iterator = wfNode.getInputChannels().iterator();
			if (iterator.hasNext())
				result = (WFE_TInputChannel) iterator.next();
		}

		return result;
	}

	/**
	 * Returns the first gap above the lowest existing suffix, or one past the highest. Suffixes 1,
	 * 2, 4 give 3; 1, 2, 3 give 4; an empty registry gives 1; 3, 5 give 4, so 1 and 2 are not
	 * reused while 3 is the lowest. Equal neighbours are skipped, so duplicate suffixes do not
	 * count as a gap. Each ID must end in digits after its last underscore, or Integer.valueOf
	 * throws NumberFormatException.
	 */
	private int generateWFNodeIDSuffix() {
		Set<String> keys = iID2WFNode.keySet();
		List<Integer> suffixes = new ArrayList<Integer>(keys.size());
		for (String key : keys) {
			int index = key.lastIndexOf('_');
			String suffix = key.substring(index + 1);
			suffixes.add(Integer.valueOf(suffix));
		}
		Collections.sort(suffixes);
		int result = Integer.MAX_VALUE;
		for (int i = 1; i < suffixes.size(); ++i) {
			int prevSuffix = suffixes.get(i - 1);
			int currentSuffix = suffixes.get(i);
			if (prevSuffix + 1 != currentSuffix && prevSuffix != currentSuffix) {
				result = prevSuffix + 1;
				break;
			}
		}
		if (result == Integer.MAX_VALUE)
			result = suffixes.isEmpty() ? 1 : suffixes.get(suffixes.size() - 1) + 1;

		return result;
	}

	/**
	 * Zoom in is enabled strictly below the maximum factor and zoom out strictly above the
	 * minimum, so each one is disabled at its own limit.
	 */
	private void updateZoomActions() {
		((ZoomAction) iActions.get(ACTION_ZOOM_IN)).setEnabled(iWFScene.getZoomFactor() < iWFScene
				.getMaximumZoomFactor());
		((ZoomAction) iActions.get(ACTION_ZOOM_OUT)).setEnabled(iWFScene.getZoomFactor() > iWFScene
				.getMinimumZoomFactor());
	}

	/**
	 * Adds a pasted fragment under fresh IDs, reconnects the transitions inside the fragment, and
	 * moves the new nodes as a block. The block's bounding box lands at the paste location, or
	 * else is centered in the visible area. The scene is validated before the new nodes are
	 * measured.
	 */
	private Collection<WFE_TWFNode> importWorkflowDefinition(Document fragment) throws Exception {
		Element process = fragment.getRootElement();

		Map<String, WFE_TWFNode> oldID2WFNode = importWFNodes(process);
		for (Element node : (List<Element>) process.getChildren()) {
			if (Arrays.asList(NON_WFNODE_ELEMENT_NAMES).contains(node.getName()) || isWFNodeImplicit(node))
				continue;
			importTransitions(node, oldID2WFNode);
		}

		iWFScene.validate();

		// The list follows the map's iteration order, not document order.
		List<WFE_TWFNode> result = new ArrayList<WFE_TWFNode>(oldID2WFNode.values());

		JComponent view = getView();
		if (view != null) {
			Rectangle bounds = iWFScene.calculateNodeBounds(result);
			Rectangle viewBounds = iWFScene.convertSceneToView(bounds);
			Point sceneLocation = null;
			// Non-null only while PasteAction runs from a popup menu. It is a point in view
			// coordinates, so the offset from the fragment's view bounds is converted back to
			// scene units.
			Point paneLocation = iPasteAction.getDesiredLocation();
			if (paneLocation != null) {
				int dx = paneLocation.x - viewBounds.x;
				int dy = paneLocation.y - viewBounds.y;
				Point location = new Point(dx, dy);
				sceneLocation = iWFScene.convertViewToScene(location);
			}
			if (sceneLocation == null) {
				Rectangle visibleRect = view.getVisibleRect();
				// Centering offset: with a visible rectangle at (0, 0) of 800x600 and fragment
				// view bounds at (100, 100) of 200x100, dx = 0 - 100 + 300 = 200 and dy = 0 - 100
				// + 250 = 150.
				int dx = visibleRect.x - viewBounds.x + (visibleRect.width - viewBounds.width) / 2;
				int dy = visibleRect.y - viewBounds.y + (visibleRect.height - viewBounds.height) / 2;
				Point location = new Point(dx, dy);
				sceneLocation = iWFScene.convertViewToScene(location);
			}
			// The same offset is added to every node's stored location, which keeps the fragment's
			// internal layout. Snapping is then applied to each node separately.
			for (WFE_TWFNode wfNode : result) {
				int x = wfNode.getPreferredLocation().x + sceneLocation.x;
				int y = wfNode.getPreferredLocation().y + sceneLocation.y;
				Point location = new Point(x, y);
				if (isSnapToGridEnabled())
					location = WFE_TSceneUtils.snapNodeToGrid(location);
				wfNode.setPreferredLocation(location);
			}
		}

		return result;
	}

	/**
	 * Maps each fragment ID to its created node, then renames the node. The old ID is read before
	 * setID. Each node is registered before the next suffix is generated, so two pasted nodes
	 * cannot get the same suffix. The map is a Hashtable, so an element without a name attribute
	 * would throw on put.
	 */
	private Map<String, WFE_TWFNode> importWFNodes(Element process) throws Exception {
		Map<String, WFE_TWFNode> result = new Hashtable<String, WFE_TWFNode>();
		for (Element wfElement : (List<Element>) process.getChildren()) {
			if (!Arrays.asList(NON_WFNODE_ELEMENT_NAMES).contains(wfElement.getName()) && !isWFNodeImplicit(wfElement)) {
				WFE_TWFNode wfNode =
						createWFNode(wfElement, process.getChild("resources"), process.getChild("layout"), true);
				if (wfNode != null) {
					String oldID = wfNode.getID();
					int idSuffix = generateWFNodeIDSuffix();
					String newID = wfNode.getIDBase() + "_" + idSuffix;
					result.put(oldID, wfNode);
					wfNode.setID(newID);
					addWFNode2Scene(wfNode, false);
				}
			}
		}

		return result;
	}

	/**
	 * Reconnects only transitions whose source and target are both in the fragment. The element's
	 * old name selects the source node, the node's new ID is used to find its output channel, and
	 * a target outside the map yields null and is skipped. Channel IDs are parsed from names the
	 * same way as in addTransitions.
	 */
	private void importTransitions(Element wfElement, Map<String, WFE_TWFNode> oldID2WFNode) {
		String idBase1 = wfElement.getAttributeValue("name");
		if (!oldID2WFNode.containsKey(idBase1))
			return;

		for (Element transition : (List<Element>) wfElement.getChildren("transition")) {
			String id1 = transition.getAttributeValue("name");
			String id2 = transition.getAttributeValue("to");
			String outputID = id1.substring(idBase1.length());
			int slash = outputID.lastIndexOf('/');
			if (slash >= 0)
				outputID = outputID.substring(0, slash);
			WFE_TWFNode sourceWFNode = oldID2WFNode.get(idBase1);
			WFE_TOutputChannel source = getOutputChannel(sourceWFNode == null ? null : sourceWFNode.getID(), outputID);
			if (source == null || !source.isVisible())
				continue;
			WFE_TWFNode targetWFNode = oldID2WFNode.get(id2);
			WFE_TInputChannel target = getInputChannel(targetWFNode == null ? null : targetWFNode.getID());
			if (target != null)
				addTransition2Scene(new WFE_TTransition(), source, target, false);
		}
	}

	/**
	 * Writes the flag that updateHiddenEdges reads: "1" on each edge entering the node's input
	 * channels when hiding, null when showing. It also sets the transitionsHidden marker on the
	 * channels and on the node, which layout2XML saves and edgeTargetChanged consults. Edge
	 * visibility itself is left to updateHiddenEdges and showTransitions.
	 */
	private void markTransitionsAsHidden(WFE_TWFNode wfNode, boolean hidden) {
		Collection<WFE_IEdge> inputEdges = new ArrayList<WFE_IEdge>();
		for (WFE_TInputChannel inputChannel : wfNode.getInputChannels())
			inputEdges.addAll(iWFScene.findPinEdges(inputChannel, false, true));
		for (WFE_IEdge inputEdge : inputEdges)
			inputEdge.putClientProperty("hidden", hidden ? "1" : null);

		for (WFE_TInputChannel inputChannel : wfNode.getInputChannels())
			inputChannel.putClientProperty("transitionsHidden", hidden ? "1" : null);
		wfNode.putClientProperty("transitionsHidden", hidden ? "1" : null);
	}

	/**
	 * Makes every edge that enters one of the node's target pins visible.
	 */
	private void showTransitions(WFE_TWFNode wfNode) {
		Collection<WFE_IEdge> inputEdges = new ArrayList<WFE_IEdge>();
		for (WFE_TInputChannel inputChannel : wfNode.getInputChannels())
			inputEdges.addAll(iWFScene.findPinEdges(inputChannel, false, true));

		showTransitions(getInputEdges(wfNode));
	}

	private void showTransitions(Collection<WFE_IEdge> edges) {
		for (WFE_IEdge edge : edges)
			edge.setVisible(true);
	}

	/**
	 * Recomputes which flagged edges are shown for the given selection. First, every edge flagged
	 * hidden is made invisible unless its widget is highlighted. Then the edges around each
	 * selected node are shown. For a selected edge, the other edges leaving its source node are
	 * shown, or the edges entering its target when that target was part of the last node
	 * selection. Callers pass a copy of the selection, sometimes with a hovered node added.
	 */
	private void updateHiddenEdges(Set<Object> selection) {
		for (WFE_IEdge edge : getEdges()) {
			if (!"1".equals(edge.getClientProperty("hidden")))
				continue;
			Widget edgeWidget = iWFScene.findWidget(edge);
			if (edgeWidget.getState().isHighlighted())
				continue;
			edge.setVisible(false);
		}

		// Only a non-empty node selection overwrites the stored list, so selecting an edge keeps
		// the node selected before it.
		Collection<WFE_TWFNode> selectedNodes = getSelectedWFNodes();
		if (!selectedNodes.isEmpty())
			iPreviousSelectedWFNodes = new ArrayList<WFE_TWFNode>(selectedNodes);
		for (Object o : selection) {
			if (isWFNode(o)) {
				WFE_TWFNode wfNode = (WFE_TWFNode) o;
				List<WFE_IEdge> inputEdges = getInputEdges(wfNode);
				List<WFE_IEdge> outputEdges = getOutputEdges(wfNode);
				Collection<WFE_IEdge> highlightedEdges = new ArrayList<WFE_IEdge>();
				highlightedEdges.addAll(inputEdges);
				highlightedEdges.addAll(outputEdges);
				showTransitions(highlightedEdges);
			}
			else if (o instanceof WFE_IEdge) {
				WFE_IEdge edge = (WFE_IEdge) o;
				// Both casts assume that the ends of a selected edge belong to workflow nodes.
				WFE_TWFNode sourceWFNode = (WFE_TWFNode) iWFScene.getPinNode(getEdgeSource(edge));
				WFE_TWFNode targetWFNode = (WFE_TWFNode) iWFScene.getPinNode(getEdgeTarget(edge));
				List<WFE_IEdge> outputEdges = getOutputEdges(sourceWFNode);
				if (iPreviousSelectedWFNodes != null && iPreviousSelectedWFNodes.contains(targetWFNode))
					outputEdges = getInputEdges(targetWFNode);

				showTransitions(outputEdges);
			}
		}
	}

	/**
	 * Relies on each pin's potential-target flag rather than its channel class, and follows the
	 * scene's pin order.
	 */
	private List<WFE_IEdge> getInputEdges(WFE_TWFNode wfNode) {
		List<WFE_IEdge> result = new ArrayList<WFE_IEdge>();
		for (WFE_IPin pin : iWFScene.getNodePins(wfNode))
			if (pin.isPotentialEdgeTarget())
				result.addAll(iWFScene.findPinEdges(pin, false, true));

		return result;
	}

	/**
	 * Mirror of getInputEdges, using each pin's potential-source flag and its leaving edges.
	 */
	private List<WFE_IEdge> getOutputEdges(WFE_TWFNode wfNode) {
		List<WFE_IEdge> result = new ArrayList<WFE_IEdge>();
		for (WFE_IPin pin : iWFScene.getNodePins(wfNode))
			if (pin.isPotentialEdgeSource())
				result.addAll(iWFScene.findPinEdges(pin, true, false));

		return result;
	}

	/**
	 * Passes every request straight to WFE_TDefaultEdgeFactory.
	 */
	private class EdgeFactory extends WFE_TDefaultEdgeFactory {
		@Override
		public WFE_IEdge createEdge(Class<? extends WFE_IEdge> edgeType) throws Exception {
			return super.createEdge(edgeType);
		}
	}

	/**
	 * Starts disabled. update enables it only when structure changes are allowed and at least one
	 * selected node is removable.
	 */
	private class CutAction extends AbstractAction {
		public CutAction() {
			super();
			putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.cut"));
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
					KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			setEnabled(false);
		}

		/**
		 * Reissues the event with the view as its source, because TransferHandler's shared cut
		 * action works on the component that is the event source. The view's
		 * DocumentTransferHandler then builds the transferable, and its exportDone removes the
		 * moved nodes.
		 */
		public void actionPerformed(ActionEvent e) {
			TransferHandler.getCutAction().actionPerformed(
					new ActionEvent(
							getView(),
							e.getID(),
							e.getActionCommand(),
							e.getWhen(),
							e.getModifiers()));
		}

		private void update() {
			if (!getPrivileges().areWorkflowStructureChangesAllowed()) {
				setEnabled(false);
				return;
			}

			boolean found = false;
			for (Object o : getSelectedObjects()) {
				if (isWFNode(o) && ((WFE_TWFNode) o).isRemovable()) {
					found = true;
					break;
				}
			}

			setEnabled(found);
		}
	}

	/**
	 * Enabled whenever anything is selected, regardless of privileges. A selection without nodes
	 * still enables it, but only selected nodes end up in the copied fragment.
	 */
	private class CopyAction extends AbstractAction {
		public CopyAction() {
			super();
			putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.copy"));
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
					KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			TransferHandler.getCopyAction().actionPerformed(
					new ActionEvent(
							getView(),
							e.getID(),
							e.getActionCommand(),
							e.getWhen(),
							e.getModifiers()));
		}

		private void update() {
			setEnabled(!getSelectedObjects().isEmpty());
		}
	}

	private class PasteAction extends AbstractAction {
		/**
		 * Paste target in view coordinates, taken from the popup menu that triggered the paste. It
		 * is non-null only during actionPerformed.
		 */
		private Point mDesiredLocation;

		public PasteAction() {
			super();
			putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.paste"));
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
					KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		/**
		 * TransferHandler's paste action calls importData on the view synchronously, so
		 * importWorkflowDefinition sees mDesiredLocation during this call. The finally block
		 * clears it even when the import fails, so a later keyboard paste centers the fragment
		 * instead.
		 */
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source instanceof Component) {
				WFE_TPopupMenu popup =
						(WFE_TPopupMenu) SwingUtilities.getAncestorOfClass(WFE_TPopupMenu.class, (Component) source);
				if (popup != null) {
					Point desiredLocation = popup.getDesiredLocation();
					if (desiredLocation != null)
						mDesiredLocation = new Point(desiredLocation);
				}
			}

			try {
				TransferHandler.getPasteAction().actionPerformed(
						new ActionEvent(
								getView(),
								e.getID(),
								e.getActionCommand(),
								e.getWhen(),
								e.getModifiers()));
			} finally {
				mDesiredLocation = null;
			}
		}

		public Point getDesiredLocation() {
			return mDesiredLocation;
		}

		/**
		 * Depends only on privileges, not on clipboard content; canImport checks the flavor later.
		 */
		private void update() {
			setEnabled(getPrivileges().areWorkflowStructureChangesAllowed());
		}
	}

	private class DeleteAction extends AbstractAction {
		public DeleteAction() {
			super();
			putValue(Action.NAME, WFE_TLoc.translate("wfedit.action.delete"));
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
			setEnabled(false);
		}

		/**
		 * Drops non-removable nodes from the selection copy. The compound edit is built before
		 * removal because it reads each node's edges from the scene, and those edges disappear
		 * with the node.
		 */
		public void actionPerformed(ActionEvent e) {
			Collection<WFE_TWFNode> selectedWFNodes = getSelectedWFNodes();
			for (Iterator<WFE_TWFNode> iterator = selectedWFNodes.iterator(); iterator.hasNext(); ) {
				WFE_TWFNode wfNode = iterator.next();
				if (!wfNode.isRemovable())
					iterator.remove();
			}
			if (!selectedWFNodes.isEmpty()) {
				UndoableEdit edit = new DeleteNodesAndTransitionsEdit(selectedWFNodes);

				removeWFNodes(selectedWFNodes, true);

				UndoableEditEvent event = new UndoableEditEvent(this, edit);
				fireUndoableEditEvent(event);
			}
		}

		private void update() {
			if (!getPrivileges().areWorkflowStructureChangesAllowed()) {
				setEnabled(false);
				return;
			}

			boolean found = false;
			for (Object o : getSelectedObjects()) {
				if (isWFNode(o) && ((WFE_TWFNode) o).isRemovable()) {
					found = true;
					break;
				}
			}

			setEnabled(found);
		}
	}

	private class EditAction extends AbstractAction {
		public EditAction() {
			super();
			putValue(Action.NAME, WFE_TLoc.translate("wfedit.action.edit"));
			putValue(
					Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(
							KeyEvent.VK_DOWN,
							BG_TSystem.MAC_OS_X ? Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
									: InputEvent.ALT_MASK));
		}

		/**
		 * Acts only when exactly one node is selected; otherwise nothing happens.
		 */
		public void actionPerformed(ActionEvent e) {
			WFE_TWFNode wfNode = null;
			Collection<WFE_TWFNode> selectedWFNodes = getSelectedWFNodes();
			if (selectedWFNodes.size() == 1) {
				wfNode = selectedWFNodes.iterator().next();

				iWFScene.editNode(wfNode);
			}
		}
	}

	/**
	 * Selects every node the scene returns from getNodes. It sets no name or accelerator of its
	 * own.
	 */
	private class SelectAllAction extends AbstractAction {
		public SelectAllAction() {
		}

		public void actionPerformed(ActionEvent e) {
			iWFScene.setSelectedObjects(new HashSet<Object>(iWFScene.getNodes()));

			iWFScene.validate();
			iWFScene.repaint();
		}
	}

	/**
	 * Spaces nodes evenly along one axis between the first and the last group while keeping their
	 * other coordinate.
	 */
	private class DistributeSpaceAction extends AbstractAction {
		private String iActionType;

		public DistributeSpaceAction(String actionType) {
			super();
			iActionType = actionType;
			if (ACTION_HORIZONTAL_DISTRIBUTE_SPACE.equals(actionType))
				putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.horizontaldistributespace"));
			else
				putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.verticaldistributespace"));
			if (ACTION_HORIZONTAL_DISTRIBUTE_SPACE.equals(actionType))
				putValue(
						Action.ACCELERATOR_KEY,
						KeyStroke.getKeyStroke(
								KeyEvent.VK_H,
								Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK));
			else
				putValue(
						Action.ACCELERATOR_KEY,
						KeyStroke.getKeyStroke(
								KeyEvent.VK_V,
								Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK));
			putValue(Action.ACTION_COMMAND_KEY, iActionType);
		}

		public void update() {
			setEnabled(getPrivileges().areWorkflowStructureChangesAllowed());
		}

		/**
		 * Works on the selection when it holds at least two nodes, otherwise on all nodes. With
		 * fewer than two nodes in total it does nothing. Old locations are recorded before
		 * anything moves, so the edit can animate back.
		 */
		public void actionPerformed(ActionEvent e) {
			List<WFE_TWFNode> wfNodes = new ArrayList<WFE_TWFNode>(getSelectedWFNodes());
			if (wfNodes.isEmpty() || wfNodes.size() == 1) {
				wfNodes = new ArrayList<WFE_TWFNode>(getWFNodes());
				if (wfNodes.size() <= 1)
					return;
			}

			Map<WFE_TWFNode, Point> oldPreferredLocationPerNode = new Hashtable<WFE_TWFNode, Point>(wfNodes.size());
			for (WFE_TWFNode wfNode : wfNodes)
				oldPreferredLocationPerNode.put(wfNode, wfNode.getPreferredLocation());

			List<WFE_TWFNode> sortedWFNodes = new ArrayList<WFE_TWFNode>(wfNodes);
			Collections.sort(sortedWFNodes, new Comparator<WFE_TWFNode>() {
				public int compare(WFE_TWFNode wfNode1, WFE_TWFNode wfNode2) {
					if (ACTION_HORIZONTAL_DISTRIBUTE_SPACE.equals(iActionType))
						return wfNode1.getPreferredLocation().x - wfNode2.getPreferredLocation().x;

					return wfNode1.getPreferredLocation().y - wfNode2.getPreferredLocation().y;
				}
			});

			// A sorted node less than 32 units from its predecessor joins that node's group, and
			// the group moves as one column or row. For x values 0, 20, 100 and 300 the groups are
			// {0, 20}, {100} and {300}. The gap is measured to the previous node, so a chain 0,
			// 30, 60 forms one group.
			List<WFE_TWFNodeGroup> wfNodeGroups = new ArrayList<WFE_TWFNodeGroup>();
			for (int i = 0; i < sortedWFNodes.size(); ++i) {
				WFE_TWFNode wfNode = sortedWFNodes.get(i);

				WFE_TWFNode previousWFNode = i > 0 ? sortedWFNodes.get(i - 1) : null;
				if (previousWFNode != null && getDistanceBetweenNodes(wfNode, previousWFNode) < 32) {
					WFE_TWFNodeGroup wfNodeGroup = wfNodeGroups.get(wfNodeGroups.size() - 1);
					wfNodeGroup.add(wfNode);
				}
				else {
					WFE_TWFNodeGroup wfNodeGroup = new WFE_TWFNodeGroup();
					wfNodeGroup.add(wfNode);
					wfNodeGroups.add(wfNodeGroup);
				}
			}

			Map<WFE_TWFNode, Point> newPreferredLocationPerNode = new Hashtable<WFE_TWFNode, Point>(wfNodes.size());
			if (ACTION_HORIZONTAL_DISTRIBUTE_SPACE.equals(iActionType)) {
				int firstNodePreferredLocationX = wfNodeGroups.get(0).getPreferredLocation().x;
				int lastNodePreferredLocationX =
						wfNodeGroups.get(wfNodeGroups.size() - 1).getPreferredLocation().x;
				// Spacing is the span divided by the number of gaps. If the first and last of
				// three groups report x values of 0 and 300, delta is 150 and the groups go to 0,
				// 150 and 300. With a single group the division is 0 / 0.0, which is NaN, and the
				// int cast turns it into 0. With snapping, delta is rounded to whole grid cells;
				// with a grid width of 20, 150 would become 160.
				int delta =
						(int) ((lastNodePreferredLocationX - firstNodePreferredLocationX) /
								(double) (wfNodeGroups.size() - 1));
				if (isSnapToGridEnabled())
					delta = Math.round((float) delta / WFE_TGridWidget.GRID_SIZE.width) * WFE_TGridWidget.GRID_SIZE.width;
				for (int i = 0; i < wfNodeGroups.size(); ++i) {
					WFE_TWFNodeGroup wfNodeGroup = wfNodeGroups.get(i);
					int x = firstNodePreferredLocationX + delta * i;
					for (WFE_TWFNode wfNode : wfNodeGroup.getNodes()) {
						Point newLocation = new Point(x, wfNode.getPreferredLocation().y);
						if (isSnapToGridEnabled())
							newLocation.x = WFE_TSceneUtils.snapNodeToGrid(newLocation).x;
						newPreferredLocationPerNode.put(wfNode, newLocation);
					}
				}
			}
			else {
				// Same steps on the y axis, using the grid height for snapping.
				int firstNodePreferredLocationY = wfNodeGroups.get(0).getPreferredLocation().y;
				int lastNodePreferredLocationY =
						wfNodeGroups.get(wfNodeGroups.size() - 1).getPreferredLocation().y;
				int delta =
						(int) ((lastNodePreferredLocationY - firstNodePreferredLocationY) /
								(double) (wfNodeGroups.size() - 1));
				if (isSnapToGridEnabled())
					delta =
							Math.round((float) delta / WFE_TGridWidget.GRID_SIZE.height) * WFE_TGridWidget.GRID_SIZE.height;
				for (int i = 0; i < wfNodeGroups.size(); ++i) {
					WFE_TWFNodeGroup wfNodeGroup = wfNodeGroups.get(i);
					int y = firstNodePreferredLocationY + delta * i;
					for (WFE_TWFNode wfNode : wfNodeGroup.getNodes()) {
						Point newLocation = new Point(wfNode.getPreferredLocation().x, y);
						if (isSnapToGridEnabled())
							newLocation.y = WFE_TSceneUtils.snapNodeToGrid(newLocation).y;
						newPreferredLocationPerNode.put(wfNode, newLocation);
					}
				}
			}

			// Nodes move through the animator rather than being set directly. The edit keeps both
			// maps, so undo and redo can animate between them.
			new MoveNodesAnimator(newPreferredLocationPerNode).start(50);

			UndoableEdit edit =
					new DistributeSpaceEdit(iActionType, oldPreferredLocationPerNode, newPreferredLocationPerNode);
			UndoableEditEvent event = new UndoableEditEvent(this, edit);
			fireUndoableEditEvent(event);
		}

		/**
		 * Distance along the action's axis only, ignoring the other coordinate.
		 */
		private int getDistanceBetweenNodes(WFE_TWFNode node1, WFE_TWFNode node2) {
			if (ACTION_HORIZONTAL_DISTRIBUTE_SPACE.equals(iActionType))
				return Math.abs(node2.getPreferredLocation().x - node1.getPreferredLocation().x);

			return Math.abs(node2.getPreferredLocation().y - node1.getPreferredLocation().y);
		}
	}

	/**
	 * Aligns nodes to the smallest or largest stored x or y among them.
	 */
	private class AlignAction extends AbstractAction {
		private String iActionType;

		public AlignAction(String actionType) {
			super();
			iActionType = actionType;
			if (ACTION_HORIZONTAL_ALIGN_LEFT.equals(actionType))
				putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.horizontalalignleft"));
			else if (ACTION_HORIZONTAL_ALIGN_RIGHT.equals(actionType))
				putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.horizontalalignright"));
			else if (ACTION_VERTICAL_ALIGN_TOP.equals(actionType))
				putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.verticalaligntop"));
			else
				putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.verticalalignbottom"));
			putValue(Action.ACTION_COMMAND_KEY, iActionType);
		}

		public void update() {
			setEnabled(getPrivileges().areWorkflowStructureChangesAllowed());
		}

		/**
		 * Uses the same node choice as distribute space: the selection when it holds at least two
		 * nodes, otherwise all nodes, and nothing at all with fewer than two.
		 */
		public void actionPerformed(ActionEvent e) {
			List<WFE_TWFNode> wfNodes = new ArrayList<WFE_TWFNode>(getSelectedWFNodes());
			if (wfNodes.isEmpty() || wfNodes.size() == 1) {
				wfNodes = new ArrayList<WFE_TWFNode>(getWFNodes());
				if (wfNodes.size() <= 1)
					return;
			}

			Map<WFE_TWFNode, Point> oldPreferredLocationPerNode = new Hashtable<WFE_TWFNode, Point>(wfNodes.size());
			for (WFE_TWFNode wfNode : wfNodes)
				oldPreferredLocationPerNode.put(wfNode, wfNode.getPreferredLocation());

			List<WFE_TWFNode> sortedWFNodes = new ArrayList<WFE_TWFNode>(wfNodes);
			Collections.sort(sortedWFNodes, new Comparator<WFE_TWFNode>() {
				public int compare(WFE_TWFNode wfNode1, WFE_TWFNode wfNode2) {
					if (ACTION_HORIZONTAL_ALIGN_LEFT.equals(iActionType)
							|| ACTION_HORIZONTAL_ALIGN_RIGHT.equals(iActionType))
						return wfNode1.getPreferredLocation().x - wfNode2.getPreferredLocation().x;

					return wfNode1.getPreferredLocation().y - wfNode2.getPreferredLocation().y;
				}
			});

			Map<WFE_TWFNode, Point> newPreferredLocationPerNode = new Hashtable<WFE_TWFNode, Point>(wfNodes.size());
			// Right and bottom use the largest stored coordinate, not one computed from widget
			// size. With x values 40, 120 and 80, left aligns to 40 and right aligns to 120.
			if (ACTION_HORIZONTAL_ALIGN_LEFT.equals(iActionType)) {
				int alignX = sortedWFNodes.get(0).getPreferredLocation().x;
				for (WFE_TWFNode wfNode : sortedWFNodes) {
					Point newLocation = new Point(alignX, wfNode.getPreferredLocation().y);
					if (isSnapToGridEnabled())
						newLocation.x = WFE_TSceneUtils.snapNodeToGrid(newLocation).x;
					newPreferredLocationPerNode.put(wfNode, newLocation);
				}
			}
			else if (ACTION_HORIZONTAL_ALIGN_RIGHT.equals(iActionType)) {
				int alignX = sortedWFNodes.get(sortedWFNodes.size() - 1).getPreferredLocation().x;
				for (WFE_TWFNode wfNode : sortedWFNodes) {
					Point newLocation = new Point(alignX, wfNode.getPreferredLocation().y);
					if (isSnapToGridEnabled())
						newLocation.x = WFE_TSceneUtils.snapNodeToGrid(newLocation).x;
					newPreferredLocationPerNode.put(wfNode, newLocation);
				}
			}
			else if (ACTION_VERTICAL_ALIGN_TOP.equals(iActionType)) {
				int alignY = sortedWFNodes.get(0).getPreferredLocation().y;
				for (WFE_TWFNode wfNode : sortedWFNodes) {
					Point newLocation = new Point(wfNode.getPreferredLocation().x, alignY);
					if (isSnapToGridEnabled())
						newLocation.y = WFE_TSceneUtils.snapNodeToGrid(newLocation).y;
					newPreferredLocationPerNode.put(wfNode, newLocation);
				}
			}
			else {
				int alignY = sortedWFNodes.get(sortedWFNodes.size() - 1).getPreferredLocation().y;
				for (WFE_TWFNode wfNode : sortedWFNodes) {
					Point newLocation = new Point(wfNode.getPreferredLocation().x, alignY);
					if (isSnapToGridEnabled())
						newLocation.y = WFE_TSceneUtils.snapNodeToGrid(newLocation).y;
					newPreferredLocationPerNode.put(wfNode, newLocation);
				}
			}

			new MoveNodesAnimator(newPreferredLocationPerNode).start(50);

			UndoableEdit edit = new AlignEdit(iActionType, oldPreferredLocationPerNode, newPreferredLocationPerNode);
			UndoableEditEvent event = new UndoableEditEvent(this, edit);
			fireUndoableEditEvent(event);
		}
	}

	private class ShowHideTransitionsAction extends AbstractAction {
		private String iActionType;

		public ShowHideTransitionsAction(String actionType) {
			super();
			iActionType = actionType;
			if (ACTION_SHOW_TRANSITIONS.equals(actionType))
				putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.showtransitions"));
			else
				putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.hidetransitions"));
			putValue(Action.ACTION_COMMAND_KEY, iActionType);
		}

		/**
		 * Affects only the selected nodes. With nothing selected, an edit listing no nodes is
		 * still fired.
		 */
		public void actionPerformed(ActionEvent e) {
			List<WFE_TWFNode> wfNodes = new ArrayList<WFE_TWFNode>(getSelectedWFNodes());
			if (ACTION_SHOW_TRANSITIONS.equals(iActionType)) {
				for (WFE_TWFNode wfNode : wfNodes)
					markTransitionsAsHidden(wfNode, false);
			}
			else {
				for (WFE_TWFNode wfNode : wfNodes)
					markTransitionsAsHidden(wfNode, true);
			}
			UndoableEdit edit = new ShowHideTransitionEdit(iActionType, wfNodes);
			UndoableEditEvent event = new UndoableEditEvent(this, edit);
			fireUndoableEditEvent(event);
		}
	}

	private class ZoomToFitAction extends AbstractAction {
		public ZoomToFitAction() {
			super();
			putValue(Action.NAME, WFE_TLoc.translate("wfedit.action.zoomfit"));
			putValue(Action.ACTION_COMMAND_KEY, ACTION_ZOOM_FIT);
		}

		/**
		 * Grows the minimum bounds by 40 on each side and picks the zoom that fits both
		 * dimensions, capped at 1.0. Bounds of 920x520 become 1000x600; in an 800x600 view that
		 * gives min(0.8, 1.0) = 0.8. Without a view, only validate and repaint run.
		 */
		public void actionPerformed(ActionEvent e) {
			JComponent view = getView();
			if (view != null) {
				int border = 40;
				Rectangle viewRect = view.getVisibleRect();
				Rectangle bounds = iWFScene.calculateMinimumBounds();
				bounds.grow(border, border);
				Point sceneCenter = GeomUtil.center(bounds);
				double zoom =
						Math.min(viewRect.width / (double) bounds.width, viewRect.height / (double) bounds.height);
				if (zoom > 1.0)
					zoom = 1.0;
				iWFScene.setZoomFactorEx(zoom, false);
				iWFScene.centerOn(sceneCenter);
			}

			iWFScene.validate();
			iWFScene.repaint();
		}
	}

	private class ZoomToSelectionAction extends AbstractAction {
		public ZoomToSelectionAction() {
			super();
			putValue(Action.NAME, WFE_TLoc.translate("wfedit.action.zoomtoselection"));
			putValue(Action.ACTION_COMMAND_KEY, ACTION_ZOOM_TO_SELECTION);
			setEnabled(false);
		}

		/**
		 * Works like zoom to fit but measures the selected nodes. With no selected node it returns
		 * early, skipping validate and repaint.
		 */
		public void actionPerformed(ActionEvent e) {
			JComponent view = getView();
			if (view != null) {
				int border = 40;
				Rectangle viewRect = view.getVisibleRect();
				Collection<WFE_TWFNode> selectedWFNodes = getSelectedWFNodes();
				if (selectedWFNodes.isEmpty())
					return;
				Rectangle bounds = iWFScene.calculateNodeBounds(selectedWFNodes);
				bounds.grow(border, border);
				Point sceneCenter = GeomUtil.center(bounds);
				double zoom =
						Math.min(viewRect.width / (double) bounds.width, viewRect.height / (double) bounds.height);
				if (zoom > 1.0)
					zoom = 1.0;
				iWFScene.setZoomFactorEx(zoom, false);
				iWFScene.centerOn(sceneCenter);
			}
			iWFScene.validate();
			iWFScene.repaint();
		}
	}

	private class ZoomAction extends AbstractAction {
		private double iZoomMultiplier;

		/**
		 * A multiplier above 1 makes a zoom-in action and any other accepted value a zoom-out
		 * action. A multiplier of 1.0 or a negative value throws IllegalArgumentException.
		 */
		public ZoomAction(double zoomMultiplier) {
			super();
			if (zoomMultiplier == 1.0 || zoomMultiplier < 0.0)
				throw new IllegalArgumentException();
			iZoomMultiplier = zoomMultiplier;
			if (zoomMultiplier > 1.0) {
				putValue(Action.NAME, WFE_TLoc.translate("wfedit.action.zoomin"));
				putValue(Action.ACTION_COMMAND_KEY, ACTION_ZOOM_IN);
			}
			else {
				putValue(Action.NAME, WFE_TLoc.translate("wfedit.action.zoomout"));
				putValue(Action.ACTION_COMMAND_KEY, ACTION_ZOOM_OUT);
			}
		}

		/**
		 * Reads the scene point at the middle of the visible area before zooming and centers on it
		 * again afterwards, so that point stays in the middle.
		 */
		public void actionPerformed(ActionEvent e) {
			double zoom = iWFScene.getZoomFactor() * iZoomMultiplier;
			JComponent view = iWFScene.getView();
			if (view != null) {
				Point sceneCenter = iWFScene.convertViewToScene(GeomUtil.center(view.getVisibleRect()));
				iWFScene.setZoomFactorEx(zoom);
				iWFScene.centerOn(sceneCenter);
			}
			else {
				iWFScene.setZoomFactorEx(zoom);
			}

			iWFScene.validate();
			iWFScene.repaint();
		}
	}

	private class ActualSizeAction extends AbstractAction {
		public ActualSizeAction() {
			super();
			putValue(Action.NAME, WFE_TLoc.translate("wfedit.action.actualsize"));
			putValue(Action.ACTION_COMMAND_KEY, ACTION_ACTUAL_SIZE);
		}

		/**
		 * Resets zoom to 1.0 while keeping the current center point, as ZoomAction does.
		 */
		public void actionPerformed(ActionEvent e) {
			JComponent view = iWFScene.getView();
			if (view != null) {
				Point sceneCenter = iWFScene.convertViewToScene(GeomUtil.center(view.getVisibleRect()));
				iWFScene.setZoomFactorEx(1.0);
				iWFScene.centerOn(sceneCenter);
			}
			else {
				iWFScene.setZoomFactorEx(1.0);
			}

			iWFScene.validate();
			iWFScene.repaint();
		}
	}

	private class AddStickyNoteAction extends AbstractAction {
		public AddStickyNoteAction() {
			super();
			putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.addnote"));
			putValue(Action.ACTION_COMMAND_KEY, ACTION_ADD_STICKY_NOTE);
		}

		/**
		 * Turns note visibility on first so the new note can be seen. If the source has a popup
		 * menu ancestor, that menu's point, converted to scene coordinates, becomes the note's
		 * corner. Otherwise the note is centered using the standard note widget size.
		 */
		public void actionPerformed(ActionEvent e) {
			JComponent view = getView();
			if (view != null) {
				setStickyNotesVisible(true);

				Point location = null;
				Object source = e.getSource();
				if (source instanceof Component) {
					WFE_TPopupMenu popup =
							(WFE_TPopupMenu) SwingUtilities.getAncestorOfClass(WFE_TPopupMenu.class, (Component) source);
					if (popup != null) {
						Point desiredLocation = popup.getDesiredLocation();
						Point p = iWFScene.convertViewToScene(desiredLocation);
						int x = p.x;
						int y = p.y;
						location = new Point(x, y);
					}
				}
				if (location == null) {
					Rectangle bounds = view.getVisibleRect();
					Point screenCenter = GeomUtil.center(bounds);
					Point sceneCenter = iWFScene.convertViewToScene(screenCenter);
					int x = sceneCenter.x - WFE_IWidgetConstants.SIZE_STICKY_NOTE_WIDGET.width / 2;
					int y = sceneCenter.y - WFE_IWidgetConstants.SIZE_STICKY_NOTE_WIDGET.height / 2;
					location = new Point(x, y);
				}

				WFE_TStickyNote stickyNote = new WFE_TStickyNote();
				stickyNote.setPreferredLocation(location);
				iWFScene.addStickyNote(stickyNote);

				iWFScene.validate();
				iWFScene.repaint();

				UndoableEdit edit = new AddStickyNoteEdit(stickyNote);
				UndoableEditEvent event = new UndoableEditEvent(this, edit);
				// Fired through the scene rather than through this class's fireUndoableEditEvent.
				// This class receives scene edits through the UndoableEditHandler added in the
				// constructor.
				iWFScene.fireUndoableEditEvent(event);
			}
		}
	}

	private class PrintAction extends AbstractAction {
		public PrintAction() {
			super();
			putValue(Action.NAME, WFE_TLoc.translate("wfeditor.action.PRINT"));
			putValue(Action.ACTION_COMMAND_KEY, ACTION_PRINT);
		}

		/**
		 * Print failures are logged here and not rethrown.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				print();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * When a node replaces its output channels, edges follow the channels by ID. Each old
	 * channel's leaving edges are recorded before its pin is removed, and the new channels are
	 * added as pins. A visible new channel whose ID was recorded takes those edges over as their
	 * source; edges whose channel ID disappeared or became invisible are removed. For old channels
	 * ok and error and new channels ok and warning, ok's edges move and error's edges are deleted.
	 */
	private class NodePropertyChangeHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			WFE_TWFNode wfNode = (WFE_TWFNode) e.getSource();
			if ("outputChannels".equals(e.getPropertyName())) {
				List<WFE_TOutputChannel> oldOutputChannels = (List<WFE_TOutputChannel>) e.getOldValue();
				List<WFE_TOutputChannel> newOutputChannels = (List<WFE_TOutputChannel>) e.getNewValue();
				Map<String, Collection<WFE_IEdge>> id2Edges = new HashMap<String, Collection<WFE_IEdge>>();
				for (WFE_TOutputChannel oldChannel : oldOutputChannels) {
					id2Edges.put(oldChannel.getID(), iWFScene.findPinEdges(oldChannel, true, false));
					iWFScene.removePin(oldChannel);
				}
				for (WFE_TOutputChannel channel : newOutputChannels) {
					iWFScene.addPin(wfNode, channel);
					if (channel.isVisible() && id2Edges.containsKey(channel.getID())) {
						for (WFE_IEdge edge : id2Edges.get(channel.getID()))
							iWFScene.setEdgeSource(edge, channel);
						id2Edges.remove(channel.getID());
					}
				}
				for (Iterator iterator = id2Edges.values().iterator(); iterator.hasNext(); ) {
					Collection<WFE_IEdge> edges = (Collection<WFE_IEdge>) iterator.next();
					for (WFE_IEdge edge : edges)
						iWFScene.removeEdge(edge);
				}
				iWFScene.validate();
			}
		}
	}

	/**
	 * Relays edits reported by the scene to this handler's own listeners.
	 */
	private class UndoableEditHandler implements UndoableEditListener {
		public void undoableEditHappened(UndoableEditEvent e) {
			fireUndoableEditEvent(e);
		}
	}

	/**
	 * Receives scene callbacks and routes them to the overridable hooks and to node, edit and
	 * transition handling.
	 */
	private class SceneHandler implements WFE_ISceneListener {
		public boolean isDragAcceptable(Transferable tr, Point location) {
			return WFE_TWorkflowHandler.this.isDragAcceptable(tr, location);
		}

		public void acceptDrag(Transferable tr, int action, Point location) {
			notifyAcceptDrag(tr, action, location);
		}

		public void dragExit() {
			notifyDragExit();
		}

		/**
		 * The factory turns the dropped transferable into nodes, which are added under fresh IDs,
		 * selected and recorded as one undoable edit. An empty array clears the selection and
		 * fires no edit.
		 */
		public void acceptDrop(Transferable tr, int action, Point location) {
			notifyAcceptDrop(tr, action, location);

			WFE_TWFNode[] wfNodes = iWFNodeFactory.createWFNodes(tr, action, location);
			addWFNodes(wfNodes);
			iWFScene.setSelectedObjects(new HashSet<WFE_TWFNode>(Arrays.asList(wfNodes)));
			if (wfNodes.length > 0) {
				UndoableEdit edit = new CreateNodesAndTransitionsEdit(Arrays.asList(wfNodes));
				UndoableEditEvent event = new UndoableEditEvent(this, edit);
				fireUndoableEditEvent(event);

				if (wfNodes.length > 1)
					iWFScene.updateScrollbars();
			}

			notifyDropAccepted(wfNodes);
		}

		public void editNode(WFE_INode node) {
			WFE_TWorkflowHandler.this.handleEditNode(node);
		}

		public void edgeSourceChanged(WFE_IEdge edge) {
			if (edge instanceof WFE_TTransition)
				fireTransitionEvent(
						new WFE_TTransitionEvent(
								WFE_TWorkflowHandler.this,
								WFE_TTransitionEvent.SOURCE_CHANGED,
								(WFE_TTransition) edge));
		}

		/**
		 * A transition attached to a node marked transitionsHidden is flagged hidden and made
		 * invisible at once, unless that node is selected. Attaching to any other node clears the
		 * flag. The target pin's node is assumed to be a workflow node.
		 */
		public void edgeTargetChanged(WFE_IEdge edge) {
			WFE_TWFNode wfNode = (WFE_TWFNode) iWFScene.getPinNode(getEdgeTarget(edge));
			if ("1".equals(wfNode.getClientProperty("transitionsHidden"))) {
				edge.putClientProperty("hidden", "1");
				if (!getSelectedObjects().contains(wfNode))
					edge.setVisible(false);
			}
			else {
				edge.putClientProperty("hidden", null);
			}
			if (edge instanceof WFE_TTransition)
				fireTransitionEvent(
						new WFE_TTransitionEvent(
								WFE_TWorkflowHandler.this,
								WFE_TTransitionEvent.TARGET_CHANGED,
								(WFE_TTransition) edge));
		}
	}

	/**
	 * Records an edge that has already been removed, together with its endpoints. Undo puts the
	 * edge back and redo removes it again. The super calls enforce AbstractUndoableEdit's usual
	 * state checks.
	 */
	protected class DeleteTransitionEdit extends AbstractUndoableEdit {
		private WFE_IEdge mEdge;
		private WFE_IPin mSource;
		private WFE_IPin mTarget;

		public DeleteTransitionEdit(WFE_IEdge edge, WFE_IPin source, WFE_IPin target) {
			super();
			mEdge = edge;
			mSource = source;
			mTarget = target;
		}

		public WFE_IPin getSourcePin() {
			return mSource;
		}

		public void undo() throws CannotUndoException {
			super.undo();

			iWFScene.addEdge(mEdge);
			iWFScene.setEdgeSource(mEdge, mSource);
			iWFScene.setEdgeTarget(mEdge, mTarget);
		}

		public void redo() throws CannotRedoException {
			super.redo();

			iWFScene.removeEdge(mEdge);
		}
	}

	/**
	 * Records a deletion before it happens: one DeleteTransitionEdit for each edge touching any of
	 * the nodes, then one edit for the nodes. CompoundEdit undoes its parts last to first, so
	 * nodes return before their edges are reattached, and redoes them first to last, so edges go
	 * before nodes. An edge between two deleted nodes is found from both ends but recorded once.
	 */
	private class DeleteNodesAndTransitionsEdit extends CompoundEdit {
		private Collection<WFE_TWFNode> mNodes;

		public DeleteNodesAndTransitionsEdit(Collection<WFE_TWFNode> nodes) {
			super();
			mNodes = nodes;
			Set<WFE_IEdge> processedEdges = new HashSet<WFE_IEdge>();
			for (WFE_TWFNode node : nodes) {
				for (WFE_IPin pin : iWFScene.getNodePins(node)) {
					for (WFE_IEdge edge : iWFScene.findPinEdges(pin, true, true)) {
						if (processedEdges.contains(edge))
							continue;
						processedEdges.add(edge);

						WFE_IPin source = iWFScene.getEdgeSource(edge);
						WFE_IPin target = iWFScene.getEdgeTarget(edge);
						addEdit(new DeleteTransitionEdit(edge, source, target));
					}
				}
			}

			addEdit(new DeleteNodesEdit(nodes));
			end();
		}

		public String getPresentationName() {
			if (mNodes.size() > 1)
				return WFE_TLoc.translate("wfedit.action.deleteNodes");

			return WFE_TLoc.translate("wfedit.action.deleteNode");
		}

		/**
		 * Prefixes the localized name with the look and feel's undo text; an empty name leaves the
		 * prefix on its own.
		 */
		public String getUndoPresentationName() {
			String name = getPresentationName();
			String undoName;
			if (!"".equals(name))
				undoName = UIManager.getString("AbstractUndoableEdit.undoText") + " " + name;
			else
				undoName = UIManager.getString("AbstractUndoableEdit.undoText");

			return undoName;
		}

		public String getRedoPresentationName() {
			String name = getPresentationName();
			String redoName;
			if (!"".equals(name))
				redoName = UIManager.getString("AbstractUndoableEdit.redoText") + " " + name;
			else
				redoName = UIManager.getString("AbstractUndoableEdit.redoText");

			return redoName;
		}

		/**
		 * Selects the restored nodes after the parts have been undone.
		 */
		public void undo() throws CannotUndoException {
			super.undo();

			iWFScene.setSelectedObjects(new HashSet<WFE_TWFNode>(mNodes));
			iWFScene.validate();
		}

		/**
		 * Clears the selection, because the nodes are gone again.
		 */
		public void redo() throws CannotRedoException {
			super.redo();

			iWFScene.setSelectedObjects(Collections.<Object> emptySet());
			iWFScene.validate();
		}

		/**
		 * Undo re-adds the nodes through addWFNodes, which gives each one a newly generated ID.
		 * Redo removes them with regenerate set.
		 */
		private class DeleteNodesEdit extends AbstractUndoableEdit {
			private Collection<WFE_TWFNode> mNodes;

			public DeleteNodesEdit(Collection<WFE_TWFNode> nodes) {
				super();
				mNodes = nodes;
			}

			public void undo() throws CannotUndoException {
				super.undo();

				WFE_TWFNode[] wfNodes = new WFE_TWFNode[mNodes.size()];
				mNodes.toArray(wfNodes);
				addWFNodes(wfNodes);
			}

			public void redo() throws CannotRedoException {
				super.redo();

				removeWFNodes(mNodes, true);
			}
		}
	}

	/**
	 * Built after the nodes are already in the scene. The nodes part is added first, so undo
	 * removes edges before nodes and redo re-adds nodes before reconnecting edges. It includes
	 * every edge touching the nodes, including edges to nodes that existed before.
	 */
	private class CreateNodesAndTransitionsEdit extends CompoundEdit {
		private Collection<WFE_TWFNode> mNodes;

		public CreateNodesAndTransitionsEdit(Collection<WFE_TWFNode> nodes) {
			super();
			mNodes = nodes;
			addEdit(new CreateNodesEdit(nodes));
			Set<WFE_IEdge> processedEdges = new HashSet<WFE_IEdge>();
			for (WFE_TWFNode node : nodes) {
				for (WFE_IPin pin : iWFScene.getNodePins(node)) {
					for (WFE_IEdge edge : iWFScene.findPinEdges(pin, true, true)) {
						if (processedEdges.contains(edge))
							continue;
						processedEdges.add(edge);

						WFE_IPin source = iWFScene.getEdgeSource(edge);
						WFE_IPin target = iWFScene.getEdgeTarget(edge);
						addEdit(new CreateTransitionEdit(edge, source, target));
					}
				}
			}

			end();
		}

		public String getPresentationName() {
			if (mNodes.size() > 1)
				return WFE_TLoc.translate("wfedit.action.addNodes");

			return WFE_TLoc.translate("wfedit.action.addNode");
		}

		public String getUndoPresentationName() {
			String name = getPresentationName();
			String undoName;
			if (!"".equals(name))
				undoName = UIManager.getString("AbstractUndoableEdit.undoText") + " " + name;
			else
				undoName = UIManager.getString("AbstractUndoableEdit.undoText");

			return undoName;
		}

		public String getRedoPresentationName() {
			String name = getPresentationName();
			String redoName;
			if (!"".equals(name))
				redoName = UIManager.getString("AbstractUndoableEdit.redoText") + " " + name;
			else
				redoName = UIManager.getString("AbstractUndoableEdit.redoText");

			return redoName;
		}

		public void undo() throws CannotUndoException {
			super.undo();

			iWFScene.setSelectedObjects(Collections.<Object> emptySet());
			iWFScene.validate();
		}

		public void redo() throws CannotRedoException {
			super.redo();

			iWFScene.setSelectedObjects(new HashSet<WFE_TWFNode>(mNodes));
			iWFScene.validate();
		}

		private class CreateNodesEdit extends AbstractUndoableEdit {
			private Collection<WFE_TWFNode> mNodes;

			public CreateNodesEdit(Collection<WFE_TWFNode> nodes) {
				super();
				mNodes = nodes;
			}

			public void undo() throws CannotUndoException {
				super.undo();

				removeWFNodes(mNodes, true);
			}

			public void redo() throws CannotRedoException {
				super.redo();

				WFE_TWFNode[] wfNodes = new WFE_TWFNode[mNodes.size()];
				mNodes.toArray(wfNodes);
				addWFNodes(wfNodes);
			}
		}

		/**
		 * Mirror of DeleteTransitionEdit: undo removes the edge, and redo re-adds it with the
		 * recorded endpoints.
		 */
		private class CreateTransitionEdit extends AbstractUndoableEdit {
			private WFE_IEdge mEdge;
			private WFE_IPin mSource;
			private WFE_IPin mTarget;

			public CreateTransitionEdit(WFE_IEdge edge, WFE_IPin source, WFE_IPin target) {
				super();
				mEdge = edge;
				mSource = source;
				mTarget = target;
			}

			public void undo() throws CannotUndoException {
				super.undo();

				iWFScene.removeEdge(mEdge);
			}

			public void redo() throws CannotRedoException {
				super.redo();

				iWFScene.addEdge(mEdge);
				iWFScene.setEdgeSource(mEdge, mSource);
				iWFScene.setEdgeTarget(mEdge, mTarget);
			}
		}
	}

	/**
	 * Switches a node between two XML snapshots of its parameters, each paired with one resources
	 * element.
	 */
	private class ChangeParametersEdit extends AbstractUndoableEdit {
		private WFE_TWFNode mNode;
		private WFE_TWFNode.Parameters mOldParameters;
		private WFE_TWFNode.Parameters mNewParameters;

		// removed transitions whose source channel is no longer among the
		// node's output channels
		private List<DeleteTransitionEdit> mTransitions;

		public ChangeParametersEdit(
				WFE_TWFNode node,
				WFE_TWFNode.Parameters oldParameters,
				WFE_TWFNode.Parameters newParameters,
				List<DeleteTransitionEdit> transitions) {
			super();
			mNode = node;
			mOldParameters = oldParameters;
			mNewParameters = newParameters;
			mTransitions = new ArrayList<DeleteTransitionEdit>();
			// Must run after the node already holds its new parameters, because it compares each
			// recorded source pin with the node's current output channels. Only edges the change
			// disconnected are kept.
			for (DeleteTransitionEdit transition : transitions) {
				WFE_IPin sourcePin = transition.getSourcePin();
				if (!mNode.getOutputChannels().contains(sourcePin))
					mTransitions.add(transition);
			}
		}

		public String getPresentationName() {
			return WFE_TLoc.translate("wfedit.action.changeParameters");
		}

		/**
		 * Old parameters are applied before the removed edges are re-added. Redo runs the same
		 * steps in the opposite order, removing the edges before applying the new parameters.
		 */
		public void undo() throws CannotUndoException {
			super.undo();

			// Only the first resources element of the snapshot is used.
			WFE_TResourceManager resourceManager =
					new WFE_TResourceManager(mOldParameters.getResources().iterator().next());
			mNode.fromXML(mOldParameters.getNode(), resourceManager);
			mNode.editUndone();

			for (DeleteTransitionEdit transition : mTransitions)
				transition.undo();

			iWFScene.validate();

			notifyWFNodeUpdated(mNode);
		}

		public void redo() throws CannotRedoException {
			super.redo();

			for (DeleteTransitionEdit transition : mTransitions)
				transition.redo();

			WFE_TResourceManager resourceManager =
					new WFE_TResourceManager(mNewParameters.getResources().iterator().next());
			mNode.fromXML(mNewParameters.getNode(), resourceManager);
			mNode.editRedone();

			iWFScene.validate();

			notifyWFNodeUpdated(mNode);
		}
	}

	/**
	 * Undo removes, and redo re-adds, the same note object.
	 */
	private class AddStickyNoteEdit extends AbstractUndoableEdit {
		private WFE_TStickyNote mNote;

		public AddStickyNoteEdit(WFE_TStickyNote note) {
			super();
			mNote = note;
		}

		public String getPresentationName() {
			return WFE_TLoc.translate("wfeditor.action.addnote");
		}

		public void undo() throws CannotUndoException {
			super.undo();

			iWFScene.removeStickyNote(mNote);
			iWFScene.validate();
		}

		public void redo() throws CannotRedoException {
			super.redo();

			iWFScene.addStickyNote(mNote);
			iWFScene.validate();
		}
	}

	/**
	 * Offers the fragment either as the JDOM document itself or as pretty-printed XML text; any
	 * other flavor throws UnsupportedFlavorException. The document object is handed out as it is,
	 * so a paste reads the object the copy built.
	 */
	private class DocumentTransferable implements Transferable {
		private Document iWFDefinition;
		private Set<DataFlavor> iFlavors = new HashSet<DataFlavor>();

		public DocumentTransferable(Document fragment) {
			iWFDefinition = fragment;
			iFlavors.add(JDOM_DOCUMENT_FLAVOR);
			iFlavors.add(DataFlavor.stringFlavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (flavor.equals(JDOM_DOCUMENT_FLAVOR))
				return iWFDefinition;
			else if (flavor.equals(DataFlavor.stringFlavor)) {
				XMLOutputter xmlOutputter = new XMLOutputter();
				xmlOutputter.setFormat(Format.getPrettyFormat());
				StringWriter sw = new StringWriter();
				xmlOutputter.output(iWFDefinition, sw);

				return sw.toString();
			}
			throw new UnsupportedFlavorException(flavor);
		}

		public DataFlavor[] getTransferDataFlavors() {
			return iFlavors.toArray(new DataFlavor[iFlavors.size()]);
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return iFlavors.contains(flavor);
		}
	}

	private class DocumentTransferHandler extends TransferHandler {
		public DocumentTransferHandler() {
			super();
		}

		/**
		 * Rejects transfers without the document flavor, or when structure changes are not
		 * allowed. Otherwise it imports the fragment, selects the new nodes and focuses the node
		 * when exactly one was pasted. An empty fragment returns true but fires no edit. Import
		 * errors are logged and yield false.
		 */
		public boolean importData(JComponent comp, Transferable t) {
			Document wfDef = null;
			if (!canImport(comp, t.getTransferDataFlavors()))
				return false;

			try {
				wfDef = (Document) t.getTransferData(JDOM_DOCUMENT_FLAVOR);
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			try {
				Collection<WFE_TWFNode> pastedWFNodes = importWorkflowDefinition(wfDef);
				iWFScene.setSelectedObjects(new HashSet<WFE_TWFNode>(pastedWFNodes));
				if (pastedWFNodes.size() == 1)
					iWFScene.setFocusedObject(pastedWFNodes.iterator().next());
				else
					iWFScene.setFocusedObject(null);
				if (!pastedWFNodes.isEmpty()) {
					UndoableEdit edit = new CreateNodesAndTransitionsEdit(pastedWFNodes);
					UndoableEditEvent event = new UndoableEditEvent(this, edit);
					fireUndoableEditEvent(event);
				}

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			if (!Arrays.asList(transferFlavors).contains(JDOM_DOCUMENT_FLAVOR))
				return false;

			return getPrivileges().areWorkflowStructureChangesAllowed();
		}

		/**
		 * Serializes the whole scene under prefix ccp, then prunes the result to the selection.
		 * Elements of unselected nodes and the implicit end node are removed along with their
		 * layout entries. Resources used only by removed elements are dropped, and sticky notes
		 * are removed. Transitions from selected nodes to unselected ones stay in the XML;
		 * importTransitions skips them because their targets are not in the fragment.
		 */
		protected Transferable createTransferable(JComponent c) {
			Document wfDef = getWorkflowDefinitionDocument("ccp");

			Set<WFE_TWFNode> remainingNodes = new HashSet<WFE_TWFNode>(getWFNodes());
			remainingNodes.removeAll(getSelectedWFNodes());
			Set<String> idsOfRemainingNodes = new HashSet<String>(remainingNodes.size());
			for (WFE_TWFNode node : remainingNodes)
				idsOfRemainingNodes.add(node.getID());

			Element process = wfDef.getRootElement();
			Element resources = process.getChild("resources");
			Element layout = process.getChild("layout");
			List wfElements = process.getChildren();
			List<Element> removedElements = new ArrayList<Element>(remainingNodes.size());
			Set<String> remainingResourceRefs = new HashSet<String>();
			Set<String> removedResourceRefs = new HashSet<String>();
			for (Iterator iterator = wfElements.iterator(); iterator.hasNext(); ) {
				Element wfElement = (Element) iterator.next();
				if (Arrays.asList(NON_WFNODE_ELEMENT_NAMES).contains(wfElement.getName())) {
					continue;
				}
				String id = wfElement.getAttributeValue("name");
				// Implicit elements are removed regardless of the selection.
				if (idsOfRemainingNodes.contains(id) || isWFNodeImplicit(wfElement))
					removedElements.add(wfElement);
				else
					remainingResourceRefs.addAll(getResourceRefs(wfElement));
			}
			// Each removed element's layout entry goes too, and its resource references are
			// gathered for pruning.
			for (Iterator<Element> iterator = removedElements.iterator(); iterator.hasNext(); ) {
				Element wfElement = iterator.next();
				process.removeContent(wfElement);
				removedResourceRefs.addAll(getResourceRefs(wfElement));
				String id = wfElement.getAttributeValue("name");
				Element child = getLayoutChild(id, layout);
				if (child != null)
					layout.removeContent(child);
			}
			// drop the resources referenced only by the removed elements
			removedResourceRefs.removeAll(remainingResourceRefs);
			for (String resourceRef : removedResourceRefs) {
				Element resource = getResourcesChild(resourceRef, resources);
				if (resource != null)
					resources.removeContent(resource);
			}
			// Sticky notes are not part of a copied fragment.
			process.removeChild("extra");

			return new DocumentTransferable(wfDef);
		}

		public int getSourceActions(JComponent c) {
			return COPY_OR_MOVE;
		}

		/**
		 * After a cut, meaning a MOVE, the removable selected nodes are deleted. The undoable edit
		 * is built before removal because it reads their edges. A copy changes nothing here.
		 */
		protected void exportDone(JComponent source, Transferable data, int action) {
			if (action == MOVE) {
				Collection<WFE_TWFNode> selectedWFNodes = getSelectedWFNodes();
				List<WFE_TWFNode> wfNodes = new ArrayList<WFE_TWFNode>(selectedWFNodes.size());
				for (WFE_TWFNode wfNode : selectedWFNodes) {
					if (wfNode.isRemovable())
						wfNodes.add(wfNode);
				}
				if (!wfNodes.isEmpty()) {
					UndoableEdit edit = new DeleteNodesAndTransitionsEdit(wfNodes);
					UndoableEditEvent event = new UndoableEditEvent(this, edit);
					fireUndoableEditEvent(event);
				}

				removeWFNodes(wfNodes, true);
			}
		}
	}

	/**
	 * Keyboard navigation along transitions. It remembers the last node that was the only selected
	 * object, so up and down can tell whether the walk reached an edge from that edge's target.
	 */
	private class NavigateController {
		private WFE_TWFNode iPreviousSelectedWFNode;

		public WFE_TNavigateAction getNavigateAction(String actionType) {
			return new WFE_TNavigateAction(actionType);
		}

		private class WFE_TNavigateAction extends AbstractAction {
			private String iActionType;

			public WFE_TNavigateAction(String actionType) {
				super();
				iActionType = actionType;
			}

			/**
			 * Left moves from a node to the source of its single input edge, or selects the first
			 * input edge when there are several. Right does the same toward targets, and with
			 * nothing selected it selects the first start-state node. Up and down cycle through
			 * sibling edges. A node that has channels on the chosen side but no edges there
			 * produces a beep.
			 */
			public void actionPerformed(ActionEvent e) {
				WFE_TWFNode selectedWFNode = null;
				Collection<WFE_TWFNode> selectedWFNodes = getSelectedWFNodes();
				if (selectedWFNodes.size() == 1) {
					selectedWFNode = selectedWFNodes.iterator().next();
					iPreviousSelectedWFNode = selectedWFNode;
				}

				WFE_IEdge selectedEdge = null;
				Collection<WFE_IEdge> selectedEdges = getSelectedEdges();
				if (selectedEdges.size() == 1) {
					selectedEdge = selectedEdges.iterator().next();
				}

				if (iActionType.equals(WFE_TWorkflowHandler.ACTION_NAVIGATE_LEFT)) {
					if (selectedWFNode != null) {
						List<WFE_IEdge> inputEdges = getInputEdges(selectedWFNode);
						// With several input edges, the first in source-y order is selected
						// together with its source pin. The next left then moves to that pin's
						// node.
						if (inputEdges.size() > 1) {
							WFE_IEdge nextSelectedEdge = inputEdges.iterator().next();
							setSelectedEdge(nextSelectedEdge);
						}
						else if (inputEdges.size() == 1)
							selectedEdge = inputEdges.iterator().next();
						else if (!selectedWFNode.getInputChannels().isEmpty()) {
							Toolkit.getDefaultToolkit().beep();
						}
					}
					if (selectedEdge != null) {
						setSelectedSourceWFNode(selectedEdge);
					}
				}
				else if (iActionType.equals(WFE_TWorkflowHandler.ACTION_NAVIGATE_RIGHT)) {
					if (selectedWFNode != null) {
						List<WFE_IEdge> outputEdges = getOutputEdges(selectedWFNode);
						if (outputEdges.size() > 1) {
							WFE_IEdge nextSelectedEdge = outputEdges.iterator().next();
							setSelectedEdge(nextSelectedEdge);
						}
						else if (outputEdges.size() == 1)
							selectedEdge = outputEdges.iterator().next();
						else if (!selectedWFNode.getOutputChannels().isEmpty()) {
							Toolkit.getDefaultToolkit().beep();
						}
					}
					if (selectedEdge != null) {
						setSelectedTargetWFNode(selectedEdge);
					}
					// Tests the original selection, so this runs only when nothing at all was
					// selected.
					if (selectedWFNodes.isEmpty() && selectedEdges.isEmpty()) {
						// Takes the first start-state node in the registry's order.
						List<WFE_TWFNode> startWFNodes =
								(List<WFE_TWFNode>) getWFNodesByType("start-state");
						if (!startWFNodes.isEmpty()) {
							WFE_TWFNode firstWFNode = startWFNodes.iterator().next();
							setSelectedWFNode(firstWFNode);
						}
					}
				}
				else if (iActionType.equals(WFE_TWorkflowHandler.ACTION_NAVIGATE_UP)
						|| iActionType.equals(WFE_TWorkflowHandler.ACTION_NAVIGATE_DOWN)) {
					if (selectedWFNode != null) {
						List<WFE_IEdge> inputEdges = getInputEdges(selectedWFNode);
						if (inputEdges.isEmpty())
							selectedEdge = null;
						else
							selectedEdge = inputEdges.iterator().next();
					}
					if (selectedEdge != null) {
						WFE_TWFNode sourceWFNode =
								(WFE_TWFNode) iWFScene.getPinNode(getEdgeSource(selectedEdge));
						WFE_TWFNode targetWFNode =
								(WFE_TWFNode) iWFScene.getPinNode(getEdgeTarget(selectedEdge));
						List<WFE_IEdge> outputEdges = getOutputEdges(sourceWFNode);
						// Siblings are normally the source node's leaving edges. If the walk came
						// from the edge's target, which is the remembered node, the target's
						// incoming edges are cycled instead.
						if (iPreviousSelectedWFNode != null
								&& iPreviousSelectedWFNode.equals(targetWFNode)
								&& !iPreviousSelectedWFNode.equals(selectedWFNode))
							outputEdges = getInputEdges(targetWFNode);
						// Cycling wraps around: with three edges, down from index 2 goes to 0 and
						// up from 0 goes to 2. An edge missing from the list gives index -1, so
						// down picks the first edge and up picks the last.
						int index = outputEdges.indexOf(selectedEdge);
						WFE_IEdge nextSelectedEdge;
						if (iActionType.equals(WFE_TWorkflowHandler.ACTION_NAVIGATE_DOWN))
							nextSelectedEdge =
									outputEdges.get(index < outputEdges.size() - 1 ? index + 1 : 0);
						else
							nextSelectedEdge =
									outputEdges.get(index > 0 ? index - 1 : outputEdges.size() - 1);
						setSelectedEdge(nextSelectedEdge);

						// When the walk started from a node, the selection moves on to the target
						// of the newly chosen edge.
						if (selectedWFNode != null)
							setSelectedTargetWFNode(nextSelectedEdge);
					}
				}
			}

			private void setSelectedSourceWFNode(WFE_IEdge edge) {
				setSelectedWFNode((WFE_TWFNode) iWFScene.getPinNode(getEdgeSource(edge)));
			}

			private void setSelectedTargetWFNode(WFE_IEdge edge) {
				setSelectedWFNode((WFE_TWFNode) iWFScene.getPinNode(getEdgeTarget(edge)));
			}

			private void setSelectedWFNode(WFE_TWFNode wfNode) {
				iWFScene.setSelectedObjects(Collections.<Object> singleton(wfNode));
				iWFScene.setFocusedObject(wfNode);
			}

			/**
			 * The source pin is selected alongside the edge. Because a pin is not a workflow node,
			 * getSelectedWFNodes stays empty, and the next left or right acts on the edge.
			 */
			private void setSelectedEdge(WFE_IEdge edge) {
				WFE_IPin source = iWFScene.getEdgeSource(edge);
				Set<Object> selectedObjects = new HashSet<Object>();
				selectedObjects.add(source);
				selectedObjects.add(edge);
				iWFScene.setSelectedObjects(selectedObjects);
				iWFScene.setFocusedObject(edge);
			}

			/**
			 * Gathers edges channel by channel, sorting each channel's edges by the y of their
			 * source pins so the order follows screen position.
			 */
			private List<WFE_IEdge> getInputEdges(WFE_TWFNode node) {
				List<WFE_IEdge> result = new ArrayList<WFE_IEdge>();
				for (WFE_IPin inputPin : node.getInputChannels()) {
					List<WFE_IEdge> pinEdges =
							new ArrayList<WFE_IEdge>(iWFScene.findPinEdges(inputPin, false, true));
					Collections.sort(pinEdges, new InputEdgeComparator());
					result.addAll(pinEdges);
				}

				return result;
			}

			private List<WFE_IEdge> getOutputEdges(WFE_TWFNode node) {
				List<WFE_IEdge> result = new ArrayList<WFE_IEdge>();
				for (WFE_IPin outputPin : node.getOutputChannels()) {
					List<WFE_IEdge> pinEdges =
							new ArrayList<WFE_IEdge>(iWFScene.findPinEdges(outputPin, true, false));
					Collections.sort(pinEdges, new OutputEdgeComparator());
					result.addAll(pinEdges);
				}

				return result;
			}

			/**
			 * Compares by the pins' preferred y. Pins at equal y keep their scene order, because
			 * Collections.sort is stable.
			 */
			private class InputEdgeComparator implements Comparator<WFE_IEdge> {
				public int compare(WFE_IEdge edge1, WFE_IEdge edge2) {
					WFE_IPin source1 = getEdgeSource(edge1);
					WFE_IPin source2 = getEdgeSource(edge2);

					return source1.getPreferredLocation().y - source2.getPreferredLocation().y;
				}
			}

			private class OutputEdgeComparator implements Comparator<WFE_IEdge> {
				public int compare(WFE_IEdge edge1, WFE_IEdge edge2) {
					WFE_IPin target1 = getEdgeTarget(edge1);
					WFE_IPin target2 = getEdgeTarget(edge2);

					return target1.getPreferredLocation().y - target2.getPreferredLocation().y;
				}
			}
		}
	}

	/**
	 * Moves nodes linearly from the locations they had when the animator was created toward the
	 * target map. At progress 0.5, a move from (0, 0) to (100, 40) gives (50, 20). A node reaches
	 * its target when progress is 1.
	 */
	private class MoveNodesAnimator extends WFE_IAnimator2 {
		private Map<WFE_TWFNode, Point> iOldPreferredLocationPerNode;
		private Map<WFE_TWFNode, Point> iNewPreferredLocationPerNode;

		public MoveNodesAnimator(Map<WFE_TWFNode, Point> newPreferredLocationPerNode) {
			super(iWFScene);
			iNewPreferredLocationPerNode = newPreferredLocationPerNode;
			iOldPreferredLocationPerNode = new Hashtable<WFE_TWFNode, Point>(iNewPreferredLocationPerNode.size());
			for (Iterator iterator = iNewPreferredLocationPerNode.keySet().iterator(); iterator.hasNext(); ) {
				WFE_TWFNode wfNode = (WFE_TWFNode) iterator.next();
				iOldPreferredLocationPerNode.put(wfNode, wfNode.getPreferredLocation());
			}
		}

		protected void tick() {
			double progress = getProgress();
			for (Iterator iterator = iNewPreferredLocationPerNode.keySet().iterator(); iterator.hasNext(); ) {
				WFE_TWFNode wfNode = (WFE_TWFNode) iterator.next();
				Point oldLocation = iOldPreferredLocationPerNode.get(wfNode);
				Point newLocation = iNewPreferredLocationPerNode.get(wfNode);
				int x = oldLocation.x + (int) (progress * (newLocation.x - oldLocation.x));
				int y = oldLocation.y + (int) (progress * (newLocation.y - oldLocation.y));
				wfNode.setPreferredLocation(new Point(x, y));
			}
		}
	}

	/**
	 * Undo and redo animate between the recorded maps. The old positions are those captured before
	 * the action moved anything.
	 */
	private class AlignEdit extends AbstractUndoableEdit {
		private String iActionType;
		private Map<WFE_TWFNode, Point> iOldPreferredLocationPerNode;
		private Map<WFE_TWFNode, Point> iNewPreferredLocationPerNode;

		public AlignEdit(
				String actionType,
				Map<WFE_TWFNode, Point> oldPreferredLocationPerNode,
				Map<WFE_TWFNode, Point> newPreferredLocationPerNode) {
			super();
			iActionType = actionType;
			iOldPreferredLocationPerNode = oldPreferredLocationPerNode;
			iNewPreferredLocationPerNode = newPreferredLocationPerNode;
		}

		public String getPresentationName() {
			if (ACTION_HORIZONTAL_ALIGN_LEFT.equals(iActionType))
				return WFE_TLoc.translate("wfeditor.action.horizontalalignleft");
			else if (ACTION_HORIZONTAL_ALIGN_RIGHT.equals(iActionType))
				return WFE_TLoc.translate("wfeditor.action.horizontalalignright");
			else if (ACTION_VERTICAL_ALIGN_TOP.equals(iActionType))
				return WFE_TLoc.translate("wfeditor.action.verticalaligntop");

			return WFE_TLoc.translate("wfeditor.action.verticalalignbottom");
		}

		public void undo() throws CannotUndoException {
			super.undo();

			new MoveNodesAnimator(iOldPreferredLocationPerNode).start(50);
		}

		public void redo() throws CannotRedoException {
			super.redo();

			new MoveNodesAnimator(iNewPreferredLocationPerNode).start(50);
		}
	}

	private class DistributeSpaceEdit extends AbstractUndoableEdit {
		private String iActionType;
		private Map<WFE_TWFNode, Point> iOldPreferredLocationPerNode;
		private Map<WFE_TWFNode, Point> iNewPreferredLocationPerNode;

		public DistributeSpaceEdit(
				String actionType,
				Map<WFE_TWFNode, Point> oldPreferredLocationPerNode,
				Map<WFE_TWFNode, Point> newPreferredLocationPerNode) {
			super();
			iActionType = actionType;
			iOldPreferredLocationPerNode = oldPreferredLocationPerNode;
			iNewPreferredLocationPerNode = newPreferredLocationPerNode;
		}

		public String getPresentationName() {
			if (ACTION_HORIZONTAL_DISTRIBUTE_SPACE.equals(iActionType))
				return WFE_TLoc.translate("wfeditor.action.horizontaldistributespace");

			return WFE_TLoc.translate("wfeditor.action.verticaldistributespace");
		}

		public void undo() throws CannotUndoException {
			super.undo();

			new MoveNodesAnimator(iOldPreferredLocationPerNode).start(50);
		}

		public void redo() throws CannotRedoException {
			super.redo();

			new MoveNodesAnimator(iNewPreferredLocationPerNode).start(50);
		}
	}

	/**
	 * Undo and redo re-mark the nodes, then recompute edge visibility from the current selection.
	 * When hidden flags are lifted, the edges entering those nodes are also made visible, because
	 * updateHiddenEdges only hides flagged edges and would leave previously hidden ones invisible.
	 */
	private class ShowHideTransitionEdit extends AbstractUndoableEdit {
		private String iActionType;
		private List<WFE_TWFNode> iNodes;

		public ShowHideTransitionEdit(String actionType, List<WFE_TWFNode> nodes) {
			super();
			iActionType = actionType;
			iNodes = nodes;
		}

		public String getPresentationName() {
			if (ACTION_SHOW_TRANSITIONS.equals(iActionType))
				return WFE_TLoc.translate("wfeditor.action.showtransitions");

			return WFE_TLoc.translate("wfeditor.action.hidetransitions");
		}

		public void undo() throws CannotUndoException {
			super.undo();

			if (ACTION_SHOW_TRANSITIONS.equals(iActionType)) {
				for (WFE_TWFNode node : iNodes)
					markTransitionsAsHidden(node, true);
			}
			else {
				for (WFE_TWFNode node : iNodes)
					markTransitionsAsHidden(node, false);
				for (WFE_TWFNode node : iNodes)
					showTransitions(node);
			}

			Set<Object> s = new HashSet<Object>(getSelectedObjects());
			updateHiddenEdges(s);
		}

		public void redo() throws CannotRedoException {
			super.redo();

			if (ACTION_SHOW_TRANSITIONS.equals(iActionType)) {
				for (WFE_TWFNode node : iNodes)
					showTransitions(node);
				for (WFE_TWFNode node : iNodes)
					markTransitionsAsHidden(node, false);
			}
			else {
				for (WFE_TWFNode node : iNodes)
					markTransitionsAsHidden(node, true);
			}

			Set<Object> s = new HashSet<Object>(getSelectedObjects());
			updateHiddenEdges(s);
		}
	}

	/**
	 * Prints the scene on one page at zoom 1.0, scaled down to fit the imageable area but never
	 * enlarged, and centered. For an imageable area of 500x700 and bounds of 1000x500, scale is
	 * min(0.5, 1.4) = 0.5. In scaled units the area is 1000x1400, so the drawing shifts down by
	 * (1400 - 500) / 2 = 450. The previous zoom is set again after painting.
	 */
	private class ScenePrintable implements Printable {
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			// Only page 0 exists, so the whole scene goes onto a single sheet.
			if (pageIndex > 0)
				return NO_SUCH_PAGE;

			Graphics2D g2 = (Graphics2D) graphics;

			double zoomFactor = iWFScene.getZoomFactor();
			iWFScene.setZoomFactor(1.0);

			Rectangle bounds = iWFScene.calculateMinimumBounds();
			double scale =
					Math.min(pageFormat.getImageableWidth() / bounds.width, pageFormat.getImageableHeight()
							/ bounds.height);
			if (scale < 1.0)
				g2.scale(scale, scale);
			else
				scale = 1.0;

			// These translations are in scaled units. They move the bounds' corner to the origin,
			// then to the imageable origin divided by the scale, then by half of the space left
			// over.
			g2.translate(-bounds.x, -bounds.y);

			g2.translate(pageFormat.getImageableX() / scale, pageFormat.getImageableY() / scale);

			g2.translate(
					(pageFormat.getImageableWidth() / scale - bounds.width) / 2.0,
					(pageFormat.getImageableHeight() / scale - bounds.height) / 2.0);

			iWFScene.paint(g2);

			iWFScene.setZoomFactor(zoomFactor);

			return PAGE_EXISTS;
		}
	}

	private class ZoomFactorChangedHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			updateZoomActions();
		}
	}

	private class StickyNotesVisibilityChangedHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			firePropertyChange("stickyNotesVisible", e.getOldValue(), e.getNewValue());
		}
	}

	/**
	 * Places a node that had no stored location. The factory proposes a location from the visible
	 * area and the widget's bounds, which is then shifted by a third of the scene's maximum bounds
	 * in each direction; a 3000 by 3000 maximum adds 1000 to x and y. Without a view, the node
	 * stays at (0, 0).
	 */
	private class PreferredLocationSetter implements Runnable {
		private WFE_TWFNode iWFNode;
		private String iWFNodeType;

		public PreferredLocationSetter(WFE_TWFNode wfNode, String wfNodeType) {
			super();
			iWFNode = wfNode;
			iWFNodeType = wfNodeType;
		}

		public void run() {
			if (getView() != null) {
				Rectangle viewRect = getView().getVisibleRect();
				Rectangle widgetRect = iWFScene.findWidget(iWFNode).getPreferredBounds();
				Point location = iWFNodeFactory.getDefaultPreferredLocation(iWFNodeType, viewRect, widgetRect);
				Rectangle sceneBounds = iWFScene.getMaximumBounds();
				location.x += sceneBounds.width / 3;
				location.y += sceneBounds.height / 3;
				if (isSnapToGridEnabled())
					location = WFE_TSceneUtils.snapNodeToGrid(location);
				iWFNode.setPreferredLocation(location);

				iWFScene.validate();
			}
		}
	}

	private class ObjectSceneHandler implements ObjectSceneListener {
		/**
		 * Source pins whose labels were turned on for selected edges, so the next selection change
		 * can turn them off again.
		 */
		private List<WFE_IPin> iPreviousSelectedSourcePins = new ArrayList<WFE_IPin>();

		/**
		 * Recomputes hidden edges for the current selection, then also shows the highlighted
		 * edges, which may themselves be flagged hidden.
		 */
		public void highlightingChanged(
				ObjectSceneEvent event,
				Set<Object> previousHighlighting,
				Set<Object> newHighlighting) {
			Set<Object> s = new HashSet<Object>(getSelectedObjects());
			updateHiddenEdges(s);
			List<WFE_IEdge> highlightedEdges = new ArrayList<WFE_IEdge>();
			for (Object o : newHighlighting) {
				if (o instanceof WFE_IEdge)
					highlightedEdges.add((WFE_IEdge) o);
			}
			showTransitions(highlightedEdges);
		}

		/**
		 * Only hovering into or out of an output channel matters. While a channel is hovered, its
		 * node is treated as selected and its hidden edges appear. Leaving the channel recomputes
		 * from the real selection.
		 */
		public void hoverChanged(
				ObjectSceneEvent event,
				Object previousHoveredObject,
				Object newHoveredObject) {
			if (!(previousHoveredObject instanceof WFE_TOutputChannel)
					&& !(newHoveredObject instanceof WFE_TOutputChannel))
				return;

			Set<Object> s = new HashSet<Object>(getSelectedObjects());
			if (newHoveredObject instanceof WFE_TOutputChannel) {
				WFE_TOutputChannel outputChannel = (WFE_TOutputChannel) newHoveredObject;
				WFE_TWFNode wfNode = (WFE_TWFNode) iWFScene.getPinNode(outputChannel);
				s.add(wfNode);
			}
			updateHiddenEdges(s);
		}

		/**
		 * Keeps edge visibility, pin labels and action enablement in step with the selection, then
		 * fires PROPERTY_SELECTION with the scene's sets.
		 */
		public void selectionChanged(
				ObjectSceneEvent event,
				Set<Object> previousSelection,
				Set<Object> newSelection) {
			updateHiddenEdges(newSelection);
			updateSelectedEdges();
			// Enabled for any non-empty selection, even one without nodes; in that case the action
			// returns early.
			getAction(ACTION_ZOOM_TO_SELECTION).setEnabled(!newSelection.isEmpty());
			iDeleteAction.update();
			iCopyAction.update();
			iCutAction.update();
			firePropertyChange(PROPERTY_SELECTION, previousSelection, newSelection);
		}

		public void focusChanged(
				ObjectSceneEvent event,
				Object previousFocusedObject,
				Object newFocusedObject) {
		}

		public void objectAdded(ObjectSceneEvent event, Object addedObject) {
		}

		public void objectRemoved(ObjectSceneEvent event, Object removedObject) {
		}

		public void objectStateChanged(
				ObjectSceneEvent event,
				Object changedObject,
				ObjectState previousState,
				ObjectState newState) {
		}

		/**
		 * Turns off the labels switched on last time before showing the labels of the current
		 * edges' source pins.
		 */
		private void updateSelectedEdges() {
			for (WFE_IPin pin : iPreviousSelectedSourcePins)
				setLabelVisible(pin, false);
			iPreviousSelectedSourcePins.clear();
			Collection<WFE_IEdge> selectedEdges = getSelectedEdges();
			for (WFE_IEdge edge : selectedEdges) {
				WFE_IPin source = iWFScene.getEdgeSource(edge);
				iPreviousSelectedSourcePins.add(source);
				setLabelVisible(source, true);
			}
		}

		/**
		 * Assumes every pin widget implements WFE_IPinWidget.
		 */
		private void setLabelVisible(WFE_IPin pin, boolean visible) {
			WFE_IPinWidget pinWidget = (WFE_IPinWidget) iWFScene.findWidget(pin);
			pinWidget.setLabelVisible(visible);
		}
	}

	/**
	 * Forwards token selection changes to this handler's listeners as PROPERTY_TOKEN_SELECTION.
	 */
	private class TokenSceneHandler extends WFE_IGraphPinScene.TokenSceneAdapter {
		public void selectionChanged(
				Set<WFE_IOutput> previousSelectedTokens,
				Set<WFE_IOutput> newSelectedTokens) {
			firePropertyChange(PROPERTY_TOKEN_SELECTION, previousSelectedTokens, newSelectedTokens);
		}
	}
}
