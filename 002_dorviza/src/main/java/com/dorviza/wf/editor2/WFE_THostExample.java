/*
 * Runs a Swing window that edits one workflow definition file. main opens it on the event thread,
 * and open builds the handler through createHandler, wires undo and dirty tracking, and lays out
 * the view, palette and menus before load reads the file as UTF-8 into the handler. The node
 * factory maps definition types to node classes through sNodeTypes and records each type it cannot
 * map, and load reports those types after reading. The same map feeds the palette, whose dragged
 * strings come back to createWFNodes as node types. Save writes the handler's definition back with
 * the jpdl prefix and clears the dirty flag, and a property listener mirrors that flag in the
 * title.
 */
package com.dorviza.wf.editor2;

import com.dorviza.wf.editor2.loc.WFE_IImageProvider;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_IElement;
import com.dorviza.wf.editor2.model.WFE_INode;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.model.WFE_TDataCollector;
import com.dorviza.wf.editor2.model.WFE_TDataSplitter;
import com.dorviza.wf.editor2.model.WFE_TFeedback;
import com.dorviza.wf.editor2.model.WFE_TJoin;
import com.dorviza.wf.editor2.model.WFE_TOperation;
import com.dorviza.wf.editor2.model.WFE_TStickyNote;
import com.dorviza.wf.editor2.model.WFE_TWFNode;
import com.dorviza.wf.editor2.widget.WFE_IEdgeWidget;
import com.dorviza.wf.editor2.widget.WFE_INodeWidget;
import com.dorviza.wf.editor2.widget.WFE_IPinWidget;
import com.dorviza.wf.editor2.widget.WFE_IWidgetFactory;
import com.dorviza.wf.editor2.widget.WFE_TFeedbackWidget;
import com.dorviza.wf.editor2.widget.WFE_TOperationWidget;
import com.dorviza.wf.editor2.widget.WFE_TStickyNoteWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.undo.UndoManager;

import org.jdom.Element;
import org.netbeans.api.visual.widget.Scene;

/**
 * Example host of the workflow editor: java com.dorviza.wf.editor2.WFE_THostExample <definition.xml>.
 * It shows the definition in a frame, with the node types in a palette to drag onto the view, and
 * writes the definition back to the file on File/Save. Node types the factory does not know are
 * reported after loading.
 */
public class WFE_THostExample
{
  /**
   * Prefix of the jPDL namespace in the written definition; the nodes are written without one.
   */
  public static final String NAMESPACE_PREFIX = "jpdl";

  /**
   * Node types of this host: the type used in the definition and the node class.
   */
  private static final Map<String, Class<? extends WFE_TWFNode>> sNodeTypes = new LinkedHashMap<String, Class<? extends WFE_TWFNode>> ();
  /**
   * The insertion order of the LinkedHashMap fixes the palette order: wfnode first, join last.
   */
  static
  {
    // Each key is both the type read from the definition and the string a palette drag carries.
    sNodeTypes.put ("wfnode", WFE_TWFNode.class);
    sNodeTypes.put ("wfconstruct-datacollector", WFE_TDataCollector.class);
    sNodeTypes.put ("wfconstruct-datasplitter", WFE_TDataSplitter.class);
    sNodeTypes.put ("join", WFE_TJoin.class);
  }

  /**
   * Set in open; every other instance method relies on open having run first.
   */
  private WFE_TWorkflowHandler iHandler;
  /**
   * The handler and load share this one instance, so load can read the unknown types that
   * setWorkflowDefinition collected through it.
   */
  private NodeFactory iNodeFactory = new NodeFactory ();
  /**
   * Receives every undoable edit the handler reports; load empties it, so Undo cannot step back
   * past a load or reload.
   */
  private UndoManager iUndoManager = new UndoManager ();
  /**
   * The file that load reads and save overwrites, and whose name the title and the warning dialog
   * show.
   */
  private File iFile;
  private JFrame iFrame;

  /**
   * Takes exactly one argument; the exit code is 2 on a usage error and 1 if opening the file
   * fails.
   */
  public static void main (final String[] pArgs) throws Exception
  {
    if (pArgs.length != 1)
    {
      System.err.println ("usage: WFE_THostExample <workflow definition file>");
      System.exit (2);
    }
    // invokeAndWait runs open on the event thread, where Swing components must be built. The
    // lambda catches exceptions itself because a Runnable cannot throw checked ones.
    SwingUtilities.invokeAndWait (() -> {
      try
      {
        new WFE_THostExample ().open (new File (pArgs[0]));
      }
      catch (Exception e)
      {
        e.printStackTrace ();
        System.exit (1);
      }
    });
  }

  /**
   * Creates the handler as a host does: widget factory and node factory, images, listeners.
   */
  public static WFE_TWorkflowHandler createHandler (NodeFactory pNodeFactory)
  {
    // The image provider is set through the class, not the instance, and before the handler is
    // constructed.
    WFE_TWorkflowHandler.setImageProvider (new ImageProvider ());
    WFE_TWorkflowHandler lHandler = new WFE_TWorkflowHandler (new WidgetFactory ());
    lHandler.setWFNodeFactory (pNodeFactory);
    return lHandler;
  }

  public void open (File pFile) throws Exception
  {
    iFile = pFile;
    iHandler = createHandler (iNodeFactory);
    // Each edit the handler reports is recorded for Undo/Redo and marks the definition as changed.
    // Undo and redo themselves do not reset the flag.
    iHandler.addUndoableEditListener (e -> {
      iUndoManager.addEdit (e.getEdit ());
      iHandler.setDirty (true);
    });
    // Only a change of the dirty property refreshes the title; other property changes are ignored.
    iHandler.addPropertyChangeListener (e -> {
      if (WFE_TWorkflowHandler.PROPERTY_DIRTY.equals (e.getPropertyName ()))
        updateTitle ();
    });

    iFrame = new JFrame ();
    iFrame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
    JComponent lView = iHandler.createView ();
    JScrollPane lScrollPane = new JScrollPane (lView);
    iFrame.getContentPane ().add (lScrollPane, BorderLayout.CENTER);
    iFrame.getContentPane ().add (new JScrollPane (createPalette ()), BorderLayout.WEST);
    iFrame.setJMenuBar (createMenuBar ());
    iFrame.setSize (1000, 700);

    // Shown first: loading zooms to fit the visible part of the view.
    iFrame.setVisible (true);
    // Any exception from load leaves open and reaches main, which exits with code 1.
    load ();
  }

  private void load () throws Exception
  {
    // Cleared first so that the warning lists only the types of this read, also on Reload.
    iNodeFactory.getUnknownTypes ().clear ();
    // The whole file is decoded as UTF-8 and handed over as one string.
    iHandler.setWorkflowDefinition (new String (Files.readAllBytes (iFile.toPath ()), StandardCharsets.UTF_8));
    // Dropped after the definition is set, so no edit recorded before or while loading stays
    // undoable.
    iUndoManager.discardAllEdits ();
    // Resets the flag that the undo listener may have set for edits reported during loading.
    iHandler.setDirty (false);
    // Called directly so the title shows the file name even when no dirty change is reported.
    updateTitle ();
    if (!iNodeFactory.getUnknownTypes ().isEmpty ())
    {
      // Each entry has the form "type (name)" built in createWFNode, for example "Unknown node
      // types left out: [foo (Start)]".
      String lMessage = "Unknown node types left out: " + iNodeFactory.getUnknownTypes ();
      System.err.println (lMessage);
      JOptionPane.showMessageDialog (iFrame, lMessage, iFile.getName (), JOptionPane.WARNING_MESSAGE);
    }
  }

  private void save () throws Exception
  {
    // Overwrites the whole file; any write error reaches HostAction before the dirty flag is
    // cleared, so the definition stays marked as changed.
    Files.write (iFile.toPath (), iHandler.getWorkflowDefinition (NAMESPACE_PREFIX).getBytes (StandardCharsets.UTF_8));
    iHandler.setDirty (false);
  }

  private void updateTitle ()
  {
    // For example "*order.xml - workflow editor" while the definition is dirty, and the same
    // without the star after a save or load.
    iFrame.setTitle ((iHandler.isDirty () ? "*" : "") + iFile.getName () + " - workflow editor");
  }

  private JList<String> createPalette ()
  {
    // The entries are the keys of sNodeTypes, in their insertion order.
    JList<String> lPalette = new JList<String> (sNodeTypes.keySet ().toArray (new String[0]));
    lPalette.setDragEnabled (true);
    lPalette.setTransferHandler (new TransferHandler ()
    {
      public int getSourceActions (JComponent c)
      {
        // Copy only, so the dragged entry stays in the palette.
        return COPY;
      }

      protected Transferable createTransferable (JComponent c)
      {
        // Exports the selected type name as a plain string; createWFNodes reads it back with
        // DataFlavor.stringFlavor.
        return new StringSelection (((JList<?>)c).getSelectedValue ().toString ());
      }
    });
    return lPalette;
  }

  private JMenuBar createMenuBar ()
  {
    JMenuBar lBar = new JMenuBar ();
    JMenu lFile = new JMenu ("File");
    // Save and Reload are host commands; their errors are shown by HostAction instead of escaping
    // to the event thread.
    lFile.add (item (new HostAction ("Save", KeyEvent.VK_S, () -> save ())));
    lFile.add (item (new HostAction ("Reload", KeyEvent.VK_R, () -> load ())));
    lBar.add (lFile);

    JMenu lEdit = new JMenu ("Edit");
    // The canUndo and canRedo checks avoid the exception UndoManager throws when there is nothing
    // to undo or redo.
    lEdit.add (item (new HostAction ("Undo", KeyEvent.VK_Z, () -> { if (iUndoManager.canUndo ()) iUndoManager.undo (); })));
    lEdit.add (item (new HostAction ("Redo", KeyEvent.VK_Y, () -> { if (iUndoManager.canRedo ()) iUndoManager.redo (); })));
    lEdit.addSeparator ();
    // The editor's own actions are reused, so their names and enabled states come from the
    // handler.
    lEdit.add (item (iHandler.getCutAction ()));
    lEdit.add (item (iHandler.getCopyAction ()));
    lEdit.add (item (iHandler.getPasteAction ()));
    lEdit.add (item (iHandler.getDeleteAction ()));
    JMenuItem lSelectAll = item (iHandler.getSelectAllAction ());
    // The editor's select-all action comes without a name.
    lSelectAll.setText ("Select all");
    lEdit.add (lSelectAll);
    lEdit.add (item (iHandler.getEditAction ()));
    lEdit.add (item (iHandler.getAction (WFE_TWorkflowHandler.ACTION_ADD_STICKY_NOTE)));
    lBar.add (lEdit);

    JMenu lArrange = new JMenu ("Arrange");
    lArrange.add (item (iHandler.getHorizontalAlignLeftAction ()));
    lArrange.add (item (iHandler.getHorizontalAlignRightAction ()));
    lArrange.add (item (iHandler.getVerticalAlignTopAction ()));
    lArrange.add (item (iHandler.getVerticalAlignBottomAction ()));
    lArrange.add (item (iHandler.getHorizontalDistributeSpaceAction ()));
    lArrange.add (item (iHandler.getVerticalDistributeSpaceAction ()));
    lArrange.add (item (iHandler.getShowTransitionsAction ()));
    lArrange.add (item (iHandler.getHideTransitionsAction ()));
    lBar.add (lArrange);

    JMenu lView = new JMenu ("View");
    lView.add (item (iHandler.getAction (WFE_TWorkflowHandler.ACTION_ZOOM_IN)));
    lView.add (item (iHandler.getAction (WFE_TWorkflowHandler.ACTION_ZOOM_OUT)));
    lView.add (item (iHandler.getAction (WFE_TWorkflowHandler.ACTION_ZOOM_FIT)));
    lView.add (item (iHandler.getAction (WFE_TWorkflowHandler.ACTION_ACTUAL_SIZE)));
    // Each toggle reads the current state and sets its opposite.
    lView.add (item (new HostAction ("Grid", KeyEvent.VK_G, () -> iHandler.setGridVisible (!iHandler.isGridVisible ()))));
    lView.add (item (new HostAction ("Snap to grid", KeyEvent.VK_K, () -> iHandler.setSnapToGridEnabled (!iHandler.isSnapToGridEnabled ()))));
    lView.add (item (new HostAction ("Sticky notes", KeyEvent.VK_N, () -> iHandler.setStickyNotesVisible (!iHandler.areStickyNotesVisible ()))));
    lBar.add (lView);
    return lBar;
  }

  /**
   * The action supplies the item's text, accelerator and enabled state.
   */
  private static JMenuItem item (Action pAction)
  {
    return new JMenuItem (pAction);
  }

  /**
   * Like Runnable, but allowed to throw, so save and load can be passed as method lambdas.
   */
  private interface Command
  {
    void run () throws Exception;
  }

  private class HostAction extends AbstractAction
  {
    private Command iCommand;

    public HostAction (String pName, int pKey, Command pCommand)
    {
      super (pName);
      iCommand = pCommand;
      // Every host action uses Ctrl+Alt plus its key, for example Ctrl+Alt+S for Save.
      putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke (pKey, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
    }

    public void actionPerformed (ActionEvent e)
    {
      try
      {
        // A failure is printed and shown in an error dialog titled with the action's name.
        iCommand.run ();
      }
      catch (Exception ex)
      {
        ex.printStackTrace ();
        JOptionPane.showMessageDialog (iFrame, ex.toString (), getValue (Action.NAME).toString (), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Node factory of this host: the node classes of the editor by definition type. Unknown types
   * are collected and left out.
   */
  public static class NodeFactory implements WFE_IWFNodeFactory
  {
    /**
     * Filled by createWFNode and emptied by load; the same list object is handed out, not a copy.
     */
    private List<String> iUnknownTypes = new ArrayList<String> ();

    public List<String> getUnknownTypes ()
    {
      return iUnknownTypes;
    }

    /**
     * Looks the type up in sNodeTypes. An unknown type is recorded and yields null. A known one is
     * built with its no-argument constructor and gets the type, the type again as its name, and a
     * tile image from createNodeImage.
     */
    public WFE_TWFNode createWFNode (String pType, Element pWFElement, Element pResources, boolean pRegenerate) throws Exception
    {
      Class<? extends WFE_TWFNode> lClass = sNodeTypes.get (pType);
      if (lClass == null)
      {
        // JDOM returns null for a missing name attribute, giving an entry such as "foo (null)".
        iUnknownTypes.add (pType + " (" + pWFElement.getAttributeValue ("name") + ")");
        return null;
      }
      // The class needs an accessible no-argument constructor; otherwise the reflective exception
      // leaves this method.
      WFE_TWFNode lNode = lClass.getDeclaredConstructor ().newInstance ();
      lNode.setType (pType);
      lNode.setName (pType);
      lNode.setImage (createNodeImage (pType));
      return lNode;
    }

    /**
     * Turns a palette drop into at most one node placed at the drop point. Unknown types, which
     * are also recorded, and transfer failures give an empty array.
     */
    public WFE_TWFNode[] createWFNodes (Transferable pTransferable, int pAction, Point pLocation)
    {
      try
      {
        String lType = (String)pTransferable.getTransferData (DataFlavor.stringFlavor);
        // A fresh, empty "node" element stands in for the definition element, so the unknown-type
        // path still has an element to read a name from.
        WFE_TWFNode lNode = createWFNode (lType, new Element ("node"), null, true);
        if (lNode != null)
        {
          lNode.setPreferredLocation (pLocation);
          return new WFE_TWFNode[] { lNode };
        }
      }
      catch (Exception e)
      {
        e.printStackTrace ();
      }
      return new WFE_TWFNode[0];
    }

    public WFE_TWFNode createImplicitEndError ()
    {
      return null;
    }

    public Point getDefaultPreferredLocation (String pType, Rectangle pView, Rectangle pWidget)
    {
      // Centres the widget in the visible view: a view at (0,0) of 800x600 and a 40x40 widget give
      // (380,280).
      return new Point (pView.x + (pView.width - pWidget.width) / 2, pView.y + (pView.height - pWidget.height) / 2);
    }
  }

  /**
   * Widget factory of this host: the widget class each element names, made with its (Scene)
   * constructor.
   */
  public static class WidgetFactory implements WFE_IWidgetFactory
  {
    /**
     * A missing widget class name gives a null widget. Otherwise the first public constructor
     * whose single parameter accepts this scene is used, so a constructor taking a Scene subtype
     * also matches when the scene is one. If none fits, NoSuchMethodException is thrown. The cast
     * is unchecked, so a class of the wrong kind only fails in the calling method.
     */
    private static <T> T create (WFE_IElement pElement, Scene pScene) throws Exception
    {
      String lClassName = pElement.getWidgetClassName ();
      if (lClassName == null)
        return null;
      for (java.lang.reflect.Constructor<?> lConstructor : Class.forName (lClassName).getConstructors ())
      {
        if (lConstructor.getParameterCount () == 1 && lConstructor.getParameterTypes ()[0].isInstance (pScene))
          return (T)lConstructor.newInstance (pScene);
      }
      throw new NoSuchMethodException (lClassName + "(Scene)");
    }

    public WFE_INodeWidget createNodeWidget (WFE_INode pNode, Scene pScene) throws Exception
    {
      return create (pNode, pScene);
    }

    public WFE_IPinWidget createPinWidget (WFE_IPin pPin, Scene pScene) throws Exception
    {
      return create (pPin, pScene);
    }

    public WFE_IEdgeWidget createEdgeWidget (WFE_IEdge pEdge, Scene pScene) throws Exception
    {
      return create (pEdge, pScene);
    }

    public WFE_TFeedbackWidget createFeedbackWidget (WFE_TFeedback pFeedback, Scene pScene) throws Exception
    {
      return create (pFeedback, pScene);
    }

    public WFE_TOperationWidget createOperationWidget (WFE_TOperation pOperation, Scene pScene) throws Exception
    {
      WFE_TOperationWidget lWidget = create (pOperation, pScene);
      // Operation widgets also need their model set, which the (Scene) constructor cannot pass.
      lWidget.setOperation (pOperation);
      return lWidget;
    }

    public WFE_TStickyNoteWidget createStickyNoteWidget (WFE_TStickyNote pNote, Scene pScene) throws Exception
    {
      return create (pNote, pScene);
    }
  }

  /**
   * 40x40 node image: a rounded tile with the first letter of the type.
   */
  static Image createNodeImage (String pType)
  {
    // The red part is 0x30 plus the absolute remainder of the hash by 0x80, so it lies in 48 to
    // 175. Green and blue are fixed, so each type gets a stable shade of blue.
    Color lColor = new Color (0x30 + Math.abs (pType.hashCode () % 0x80), 0x70, 0xB0);
    BufferedImage lImage = icon (40, lColor);
    Graphics2D g = lImage.createGraphics ();
    g.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setColor (Color.WHITE);
    g.setFont (new Font (Font.SANS_SERIF, Font.BOLD, 22));
    // Takes the letter after the last '-': "wfconstruct-datacollector" gives "D". Without a '-',
    // lastIndexOf is -1, so "join" gives its first letter "J".
    g.drawString (pType.substring (pType.lastIndexOf ('-') + 1, pType.lastIndexOf ('-') + 2).toUpperCase (), 13, 28);
    g.dispose ();
    return lImage;
  }

  private static BufferedImage icon (int pSize, Color pColor)
  {
    // ARGB keeps the corners outside the rounded rectangle transparent.
    BufferedImage lImage = new BufferedImage (pSize, pSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = lImage.createGraphics ();
    g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor (pColor);
    // The tile is inset by one pixel on each side; the corner arc is a third of the size, so 13
    // for a 40-pixel image.
    g.fillRoundRect (1, 1, pSize - 2, pSize - 2, pSize / 3, pSize / 3);
    g.dispose ();
    return lImage;
  }

  /**
   * Images of the editor's buttons and states, drawn as plain coloured tiles.
   */
  public static class ImageProvider implements WFE_IImageProvider
  {
    /**
     * Buttons are 12-pixel tiles and states are 16-pixel tiles, each built anew on every call.
     */
    public Image getCloseFeedbackImage () { return icon (12, Color.GRAY); }
    public Image getWarningImage () { return icon (16, Color.ORANGE); }
    public Image getOperationImage () { return icon (16, new Color (0x5786BE)); }
    public Image getOperationOnHoldImage () { return icon (16, Color.YELLOW); }
    public Image getOperationOnHoldUntilImage () { return icon (16, Color.PINK); }
    public Image getEditStickyNoteImage () { return icon (12, Color.DARK_GRAY); }
    public Image getEditColorStickyNoteImage () { return icon (12, Color.MAGENTA); }
    public Image getCloseStickyNoteImage () { return icon (12, Color.RED); }
    public Image getDoneEditingStickyNoteImage () { return icon (12, Color.GREEN); }
    public Image getResizeStickyNoteImage () { return icon (12, Color.LIGHT_GRAY); }
    public Insets getOperationImageInsets () { return new Insets (2, 2, 2, 2); }
    /**
     * Both zoom directions use the same crosshair cursor.
     */
    public Cursor getZoomInCursor () { return Cursor.getPredefinedCursor (Cursor.CROSSHAIR_CURSOR); }
    public Cursor getZoomOutCursor () { return Cursor.getPredefinedCursor (Cursor.CROSSHAIR_CURSOR); }
  }
}
