/*
 * Exercises the workflow editor's handler on the Swing event thread. Each test builds a handler
 * with the host example's factories and creates its view, and most load the three-node definition
 * read from the test resources. The tests then edit, paste, navigate, drag or attach feedback, and
 * check the nodes, edges, selection or listeners that result. onEventThread runs each body with
 * invokeAndWait and rethrows what it threw, so failures raised on the event thread reach JUnit.
 * Anonymous widget factories capture the scene or feedback widget as the handler creates them,
 * which gives the tests widgets the handler itself does not return.
 */
package com.dorviza.wf.editor2;

import static org.junit.Assert.*;

import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_INode;
import com.dorviza.wf.editor2.model.WFE_TDataCollector;
import com.dorviza.wf.editor2.model.WFE_TFeedback;
import com.dorviza.wf.editor2.model.WFE_TOutputChannel;
import com.dorviza.wf.editor2.model.WFE_TOutput;
import com.dorviza.wf.editor2.model.WFE_TToken;
import com.dorviza.wf.editor2.model.WFE_TWFNode;
import com.dorviza.wf.editor2.widget.WFE_IEdgeWidget;
import com.dorviza.wf.editor2.widget.WFE_TFeedbackWidget;
import com.dorviza.wf.editor2.widget.WFE_TOutputChannelWidget;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.netbeans.api.visual.model.ObjectScene;
import org.netbeans.api.visual.widget.ComponentWidget;
import org.netbeans.api.visual.widget.Scene;

/**
 * The scene asks the toolkit for its menu shortcut key, so these need a display (Xvfb); headless
 * they are skipped.
 */
public class WFE_TWorkflowHandlerTest
{
  @Before
  public void needsDisplay ()
  {
    // A failed assumption marks every test skipped, not failed, when the JVM has no display.
    Assume.assumeFalse (GraphicsEnvironment.isHeadless ());
  }

  /**
   * The "\\A" delimiter matches only at the start of the input, so next() returns the whole
   * resource as one string; an empty resource makes next() throw NoSuchElementException.
   */
  private static String definition () throws Exception
  {
    try (InputStream in = WFE_TWorkflowHandlerTest.class.getResourceAsStream ("/wf/three-nodes.xml"))
    {
      return new Scanner (in, "UTF-8").useDelimiter ("\\A").next ();
    }
  }

  /**
   * Like Runnable, but may throw checked exceptions, so bodies can call definition() or SAXBuilder
   * without wrapping them.
   */
  private interface Body
  {
    void run () throws Exception;
  }

  /**
   * The scene is Swing's: it is worked on the event thread, as the handler's own deferred zoom is.
   */
  private static void onEventThread (Body pBody) throws Throwable
  {
    // The lambda may capture only effectively final locals, so a one-element array carries the
    // failure back. invokeAndWait blocks until the body ends, so the write is visible here.
    // Catching Throwable includes AssertionError, which is then rethrown on the test thread with
    // its own type. invokeAndWait throws Error if called on the event thread, so this must be
    // called from the test thread.
    Throwable[] failure = new Throwable[1];
    SwingUtilities.invokeAndWait (() -> {
      try { pBody.run (); } catch (Throwable t) { failure[0] = t; }
    });
    if (failure[0] != null)
      throw failure[0];
  }

  @Test
  public void loadEditSaveRoundTrip () throws Throwable
  {
    onEventThread (() -> {
      WFE_TWorkflowHandler handler = WFE_THostExample.createHandler (new WFE_THostExample.NodeFactory ());
      handler.createView ();
      handler.setWorkflowDefinition (definition ());
      // The resource holds three nodes and two transitions; later tests count against these
      // numbers.
      assertEquals (3, handler.getNodes ().size ());
      assertEquals (2, handler.getEdges ().size ());

      // the collector's parameter panel does this: its Error channel goes, the transitions stay
      for (WFE_INode node : handler.getNodes ())
        if (node instanceof WFE_TDataCollector)
          ((WFE_TDataCollector)node).setErrorPolicy (WFE_TDataCollector.ERROR_POLICY_IGNORE);
      String saved = handler.getWorkflowDefinition ("jpdl");
      assertTrue (saved.contains ("<errorpolicy>ignoreerrors</errorpolicy>"));

      handler.setWorkflowDefinition (saved);
      assertEquals (3, handler.getNodes ().size ());
      assertEquals (2, handler.getEdges ().size ());
      // After a reload, a second save must give identical text, so the error policy and everything
      // else survive the round trip unchanged.
      assertEquals (saved, handler.getWorkflowDefinition ("jpdl"));
    });
  }

  @Test
  public void unknownNodeTypeIsReported () throws Throwable
  {
    onEventThread (() -> {
      WFE_THostExample.NodeFactory factory = new WFE_THostExample.NodeFactory ();
      WFE_TWorkflowHandler handler = WFE_THostExample.createHandler (factory);
      handler.createView ();
      // Only one node's action matches this text; giving it class "mystery" makes its type unknown
      // to the factory.
      handler.setWorkflowDefinition (definition ().replace ("class=\"wfnode\"><warningpolicy>dedicatedhandling</warningpolicy></action></node>",
                                                            "class=\"mystery\"/></node>"));
      // The factory records each unknown type with the node's id in this form. The node is left
      // out, and the transition touching it goes with it, giving 2 nodes and 1 edge.
      assertEquals ("[mystery (wfnode_3)]", factory.getUnknownTypes ().toString ());
      assertEquals (2, handler.getNodes ().size ());
      assertEquals (1, handler.getEdges ().size ());
    });
  }

  @Test
  public void pasteSkipsTransitionFromUnknownChannel () throws Throwable
  {
    onEventThread (() -> {
      WFE_TWorkflowHandler handler = WFE_THostExample.createHandler (new WFE_THostExample.NodeFactory ());
      JComponent view = handler.createView ();
      // Renaming the channel in one transition's source makes that transition start at a channel
      // the pasted nodes do not have.
      Document fragment = new SAXBuilder ().build (new StringReader (definition ().replace ("wfnode_1OK/1", "wfnode_1Gone/1")));
      // Offers only the handler's JDOM flavour and returns the parsed fragment for any flavour
      // asked.
      Transferable t = new Transferable () {
        public DataFlavor[] getTransferDataFlavors () { return new DataFlavor[] { WFE_TWorkflowHandler.JDOM_DOCUMENT_FLAVOR }; }
        public boolean isDataFlavorSupported (DataFlavor pFlavor) { return WFE_TWorkflowHandler.JDOM_DOCUMENT_FLAVOR.equals (pFlavor); }
        public Object getTransferData (DataFlavor pFlavor) { return fragment; }
      };
      // Runs the view's own transfer handler as a paste would. True means the data was accepted,
      // and the assertions expect 3 nodes to be added but only the 1 valid transition.
      assertTrue (view.getTransferHandler ().importData (view, t));
      assertEquals (3, handler.getNodes ().size ());
      assertEquals (1, handler.getEdges ().size ());
    });
  }

  @Test
  public void navigateRightWithoutStartStateSelectsNothing () throws Throwable
  {
    onEventThread (() -> {
      WFE_TWorkflowHandler handler = WFE_THostExample.createHandler (new WFE_THostExample.NodeFactory ());
      JComponent view = handler.createView ();
      handler.setWorkflowDefinition (definition ());
      // The action is fired as if it came from the view, without selecting anything first; the
      // selection must still be empty afterwards.
      handler.getAction (WFE_TWorkflowHandler.ACTION_NAVIGATE_RIGHT).actionPerformed (new ActionEvent (view, ActionEvent.ACTION_PERFORMED, null));
      assertTrue (handler.getSelectedObjects ().isEmpty ());
    });
  }

  @Test
  public void cancelledMultiReconnectRestoresTheOtherEdges () throws Throwable
  {
    // Both the first and the second event-thread task use these, so they are filled through
    // one-element arrays declared outside both.
    Scene[] scene = new Scene[1];
    WFE_TWorkflowHandler[] handler = new WFE_TWorkflowHandler[1];
    // The frame is sized and shown so the view is laid out and mouse coordinates fall on real
    // widgets.
    JFrame frame = new JFrame ();
    try
    {
      onEventThread (() -> {
        WFE_TWorkflowHandler.setImageProvider (new WFE_THostExample.ImageProvider ());
        // Records the scene passed in whenever an edge widget is made, since the handler gives no
        // other way to reach it here.
        handler[0] = new WFE_TWorkflowHandler (new WFE_THostExample.WidgetFactory () {
          public WFE_IEdgeWidget createEdgeWidget (WFE_IEdge pEdge, Scene pScene) throws Exception
          {
            scene[0] = pScene;
            return super.createEdgeWidget (pEdge, pScene);
          }
        });
        handler[0].setWFNodeFactory (new WFE_THostExample.NodeFactory ());
        frame.getContentPane ().add (new JScrollPane (handler[0].createView ()));
        frame.setSize (1000, 700);
        frame.setVisible (true);
        // both transitions end at wfnode_3, so an Alt-drag moves them together
        handler[0].setWorkflowDefinition (definition ().replace ("to=\"wfnode_2\"", "to=\"wfnode_3\""));
      });
      // A separate task: events queued by the first one, such as the handler's deferred zoom, run
      // before this one in queue order.
      onEventThread (() -> {
        WFE_IGraphPinScene s = (WFE_IGraphPinScene)scene[0];
        JComponent view = handler[0].getView ();
        List<WFE_IEdgeWidget> widgets = new ArrayList<WFE_IEdgeWidget> ();
        List<Point> ends = new ArrayList<Point> ();
        List<Class<?>> shapes = new ArrayList<Class<?>> ();
        for (WFE_IEdge edge : handler[0].getEdges ())
        {
          // Each edge's end point and target anchor shape class are saved so they can be compared
          // after the cancel.
          WFE_IEdgeWidget widget = (WFE_IEdgeWidget)s.findWidget (edge);
          widgets.add (widget);
          ends.add (widget.getLastControlPoint ());
          shapes.add (widget.getTargetAnchorShape ().getClass ());
        }
        assertEquals (2, widgets.size ());
        // The edge's last control point goes from widget-local to scene to view coordinates,
        // because events dispatched to the view are read in view coordinates.
        Point p = s.convertSceneToView (widgets.get (0).convertLocalToScene (widgets.get (0).getLastControlPoint ()));
        int mods = InputEvent.ALT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
        long t = System.currentTimeMillis ();
        view.dispatchEvent (new MouseEvent (view, MouseEvent.MOUSE_PRESSED, t, mods, p.x, p.y, 1, false, MouseEvent.BUTTON1));
        // Five drag steps of 10 right and 60 down end 50, 300 from the press point.
        for (int i = 1; i <= 5; i++)
          view.dispatchEvent (new MouseEvent (view, MouseEvent.MOUSE_DRAGGED, t + i, mods, p.x + 10 * i, p.y + 60 * i, 1, false, MouseEvent.BUTTON1));
        // Escape cancels the drag mid-way; no mouse release is ever sent.
        view.dispatchEvent (new KeyEvent (view, KeyEvent.KEY_PRESSED, t + 10, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        // Validation brings the widgets' geometry up to date before it is read back.
        s.validate ();
        assertEquals (2, handler[0].getEdges ().size ());
        // Every edge, not only the one pressed, must be back at its saved end point with its saved
        // anchor shape.
        for (int i = 0; i < widgets.size (); i++)
        {
          assertEquals (ends.get (i), widgets.get (i).getLastControlPoint ());
          assertEquals (shapes.get (i), widgets.get (i).getTargetAnchorShape ().getClass ());
        }
      });
    }
    finally
    {
      // In finally, so a failed assertion does not leave the window open.
      frame.dispose ();
    }
  }

  @Test
  public void ensureVisibleOfANodeNotYetValidated () throws Throwable
  {
    onEventThread (() -> {
      WFE_TWorkflowHandler handler = WFE_THostExample.createHandler (new WFE_THostExample.NodeFactory ());
      handler.createView ();
      handler.setWorkflowDefinition (definition ());
      // a batch add leaves the scene to be validated once afterwards
      WFE_TWFNode node = new WFE_THostExample.NodeFactory ().createWFNode ("wfnode", new Element ("node"), null, true);
      // Far beyond the three loaded nodes, so making it visible means scrolling to a place the
      // scene has not yet laid out.
      node.setPreferredLocation (new Point (5700, 5700));
      handler.addWFNode (node, false);
      // The added node's widget has not been validated yet; the call must still work and leave 4
      // nodes.
      handler.ensureNodeIsVisible (node);
      assertEquals (4, handler.getNodes ().size ());
    });
  }

  /**
   * A feedback whose host hides tokens and reports them removed.
   */
  private static class HidingFeedback extends WFE_TFeedback
  {
    /**
     * Hides the token and reports it removed in one event, so listeners see it leave the feedback.
     */
    void hide (WFE_TToken pToken)
    {
      pToken.setVisible (false);
      fireTokenEvent (new TokenEvent (this, new WFE_TToken[] { pToken }, TokenEvent.REMOVED));
    }
  }

  private static WFE_TToken token (String pID, String... pOutputs)
  {
    // A token with no inputs; each name given becomes one output created with 1 and false.
    WFE_TToken token = new WFE_TToken (pID, new String[0], null);
    for (String name : pOutputs)
      token.getOutputs ().add (new WFE_TOutput (name, 1, false));
    return token;
  }

  /**
   * Depth-first in component order; returns the first JList found, or null when there is none.
   */
  private static JList<?> findList (Component pComponent)
  {
    if (pComponent instanceof JList)
      return (JList<?>)pComponent;
    if (pComponent instanceof Container)
      for (Component child : ((Container)pComponent).getComponents ())
        if (findList (child) != null)
          return findList (child);
    return null;
  }

  @Test
  public void feedbackSelectionFollowsItsOutputsWhenTokensAboveGo () throws Throwable
  {
    onEventThread (() -> {
      // Lets the anonymous factory hand back the widget it creates.
      WFE_TFeedbackWidget[] widget = new WFE_TFeedbackWidget[1];
      WFE_TWorkflowHandler.setImageProvider (new WFE_THostExample.ImageProvider ());
      WFE_TWorkflowHandler handler = new WFE_TWorkflowHandler (new WFE_THostExample.WidgetFactory () {
        public WFE_TFeedbackWidget createFeedbackWidget (WFE_TFeedback pFeedback, Scene pScene) throws Exception
        {
          return widget[0] = super.createFeedbackWidget (pFeedback, pScene);
        }
      });
      handler.setWFNodeFactory (new WFE_THostExample.NodeFactory ());
      handler.createView ();
      handler.setWorkflowDefinition (definition ());
      HidingFeedback feedback = new HidingFeedback ();
      WFE_TToken first = token ("t1", "a");
      WFE_TToken second = token ("t2", "b", "c");
      feedback.addTokens (new WFE_TToken[] { first, second });
      // The feedback goes on the source of the first edge.
      handler.addFeedback (handler.getEdgeSource (handler.getEdges ().iterator ().next ()), feedback);
      // as the output channel's widget does when it shows the feedback
      widget[0].setFeedback (feedback);

      // The widget's first child wraps the Swing panel that holds the list.
      Component panel = ((ComponentWidget)widget[0].getChildren ().get (0)).getComponent ();
      JList<?> list = findList (panel);
      // Index 1 corresponds to output b, the first output of t2, as the next assertion checks.
      list.setSelectedIndex (1);
      WFE_TOutput b = second.getOutputs ().get (0);
      assertEquals (Collections.singleton (b), widget[0].getSelectedPacketItems ());

      // Hiding t1 removes its single output. The list then has 2 rows, and b must stay selected
      // both in the widget and in the handler's selected outputs.
      feedback.hide (first);
      assertEquals (2, list.getModel ().getSize ());
      assertEquals (Collections.singleton (b), widget[0].getSelectedPacketItems ());
      assertEquals (Collections.singleton (b), handler.getSelectedOutputs ());
    });
  }

  /**
   * The three-node workflow; pSceneOut gets the scene of its widgets.
   */
  private static WFE_TWorkflowHandler feedbackHandler (ObjectScene[] pSceneOut) throws Exception
  {
    WFE_TWorkflowHandler.setImageProvider (new WFE_THostExample.ImageProvider ());
    WFE_TWorkflowHandler handler = new WFE_TWorkflowHandler (new WFE_THostExample.WidgetFactory () {
      public WFE_TFeedbackWidget createFeedbackWidget (WFE_TFeedback pFeedback, Scene pScene) throws Exception
      {
        // Cast so tests can look up widgets by model object with findWidget.
        pSceneOut[0] = (ObjectScene)pScene;
        return super.createFeedbackWidget (pFeedback, pScene);
      }
    });
    handler.setWFNodeFactory (new WFE_THostExample.NodeFactory ());
    handler.createView ();
    handler.setWorkflowDefinition (definition ());
    return handler;
  }

  @Test
  public void replacedFeedbackLeavesNoListenerOnTheChannelsMenu () throws Throwable
  {
    onEventThread (() -> {
      ObjectScene[] scene = new ObjectScene[1];
      WFE_TWorkflowHandler handler = feedbackHandler (scene);
      WFE_TOutputChannel channel = (WFE_TOutputChannel)handler.getEdgeSource (handler.getEdges ().iterator ().next ());
      JPopupMenu menu = new JPopupMenu ();
      channel.setFeedbackPopupMenu (menu);
      // The baseline count, taken before any feedback is attached.
      int before = menu.getPopupMenuListeners ().length;
      // The feedback is replaced three times, so any listener left behind by a round would leave
      // the count above the baseline.
      for (int i = 0; i < 3; i++)
      {
        WFE_TFeedback feedback = new WFE_TFeedback ();
        handler.addFeedback (channel, feedback);
        channel.setFeedback (feedback);
        // shown, as hovering the pin shows it, then cleared
        ((WFE_TOutputChannelWidget)scene[0].findWidget (channel)).setFeedbackVisible (true);
        handler.clearFeedback ();
      }
      assertEquals (before, menu.getPopupMenuListeners ().length);
    });
  }

  @Test
  public void feedbackOnAChannelWithoutMenuShowsAndHides () throws Throwable
  {
    onEventThread (() -> {
      ObjectScene[] scene = new ObjectScene[1];
      WFE_TWorkflowHandler handler = feedbackHandler (scene);
      WFE_TOutputChannel channel = (WFE_TOutputChannel)handler.getEdgeSource (handler.getEdges ().iterator ().next ());
      WFE_TFeedback feedback = new WFE_TFeedback ();
      handler.addFeedback (channel, feedback);
      channel.setFeedback (feedback);
      WFE_TOutputChannelWidget widget = (WFE_TOutputChannelWidget)scene[0].findWidget (channel);
      // the mouse on the pin shows the feedback and hovers it; the mouse leaving it hides it
      widget.setState (widget.getState ().deriveWidgetHovered (true));
      assertTrue (widget.isFeedbackVisisble ());
      // Clearing the scene's hovered object unhovers the pin, which must hide the feedback.
      scene[0].setHoveredObject (null);
      assertFalse (widget.isFeedbackVisisble ());
      // Shown again and then cleared, with no popup menu ever set on this channel.
      widget.setFeedbackVisible (true);
      handler.clearFeedback ();
    });
  }
}
