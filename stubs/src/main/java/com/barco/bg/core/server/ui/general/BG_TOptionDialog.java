// Stand-in for the platform's option dialog (BG_TOptionDialog): a JDialog (modeless unless made modal) with a message, a content panel and Help, Yes and Cancel buttons (hidden until shown by the caller).
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class BG_TOptionDialog extends JDialog
{
  private static final Insets DEFAULT_CONTENT_INSETS = new Insets (12, 12, 12, 12);

  private JButton iHelpButton = new JButton (text ("OptionPane.helpButtonText", "Help"));
  private JButton iYesButton = new JButton (text ("OptionPane.okButtonText", "OK"));
  private JButton iCancelButton = new JButton (text ("OptionPane.cancelButtonText", "Cancel"));
  private JButton iDefaultCancelButton = null;
  private JPanel iActionButtons = new JPanel (new FlowLayout (FlowLayout.LEFT));
  private JProgressBar iThrobber = new JProgressBar ();
  private JLabel iMessageLabel = new JLabel ();
  private JPanel iContentHolder = new JPanel (new BorderLayout ());
  private JComponent iContent;
  private Insets iContentInsets = getDefaultContentInsets ();
  private boolean iHeightForWidth = false;
  private BG_TOptionPane.Option iOption = null;

  public BG_TOptionDialog ()
  {
    this ((Component)null);
  }

  public BG_TOptionDialog (Component pOwner)
  {
    // Modeless like JDialog; callers that wait for the answer call setModal (true).
    super (ownerWindow (pOwner), Dialog.ModalityType.MODELESS);
    init ();
  }

  public BG_TOptionDialog (Component pOwner, String pTitle)
  {
    this (pOwner, pTitle, false);
  }

  public BG_TOptionDialog (Component pOwner, String pTitle, boolean pModal)
  {
    super (ownerWindow (pOwner), pTitle, pModal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    init ();
  }

  public BG_TOptionDialog (Component pOwner, String pTitle, Dialog.ModalityType pModality)
  {
    super (ownerWindow (pOwner), pTitle, pModality);
    init ();
  }

  public static Insets getDefaultContentInsets ()
  {
    return (Insets)DEFAULT_CONTENT_INSETS.clone ();
  }

  /**
   * Insets around an option pane (the button row) when it is used on its own.
   */
  public static Insets getDefaultOptionPaneInsets ()
  {
    return new Insets (0, 12, 12, 12);
  }

  public JButton getHelpButton ()
  {
    return iHelpButton;
  }

  public JButton getYesButton ()
  {
    return iYesButton;
  }

  public JButton getCancelButton ()
  {
    return iCancelButton;
  }

  public void setDefaultButton (JButton pButton)
  {
    getRootPane ().setDefaultButton (pButton);
  }

  /**
   * The button that Escape presses; without one Escape cancels.
   */
  public void setDefaultCancelButton (JButton pButton)
  {
    iDefaultCancelButton = pButton;
  }

  /**
   * Adds a button to the row next to the Help button.
   */
  public void addActionButton (JButton pButton)
  {
    iActionButtons.add (pButton);
    iActionButtons.revalidate ();
  }

  /**
   * Busy indicator in the button row, hidden until shown by the caller.
   */
  public JComponent getThrobber ()
  {
    return iThrobber;
  }

  /**
   * Text shown above the content; null or empty hides it.
   */
  public void setMessage (String pMessage)
  {
    iMessageLabel.setText (pMessage);
    iMessageLabel.setVisible (pMessage != null && pMessage.length () > 0);
  }

  public String getMessage ()
  {
    return iMessageLabel.getText ();
  }

  public void setContent (JComponent pContent)
  {
    if (iContent != null)
    {
      iContentHolder.remove (iContent);
    }
    iContent = pContent;
    if (pContent != null)
    {
      iContentHolder.add (pContent, BorderLayout.CENTER);
    }
    iContentHolder.revalidate ();
  }

  public JComponent getContent ()
  {
    return iContent;
  }

  public void setContentInsets (Insets pInsets)
  {
    iContentInsets = (Insets)pInsets.clone ();
    iContentHolder.setBorder (BorderFactory.createEmptyBorder (pInsets.top, pInsets.left, pInsets.bottom, pInsets.right));
    iContentHolder.revalidate ();
  }

  public Insets getContentInsets ()
  {
    return (Insets)iContentInsets.clone ();
  }

  /**
   * Content whose height depends on its width (wrapping text) is laid out twice when packed.
   */
  public void setHeightForWidth (boolean pHeightForWidth)
  {
    iHeightForWidth = pHeightForWidth;
  }

  public boolean isHeightForWidth ()
  {
    return iHeightForWidth;
  }

  @Override
  public void pack ()
  {
    super.pack ();
    if (iHeightForWidth)
    {
      validate ();
      super.pack ();
    }
  }

  /**
   * The Yes button: the option is stored and the dialog closes.
   */
  public void yes ()
  {
    iOption = BG_TOptionPane.Option.YES;
    close ();
  }

  /**
   * The Cancel button, Escape and the window's close box: the option is stored and the dialog
   * closes.
   */
  public void cancel ()
  {
    iOption = BG_TOptionPane.Option.CANCEL;
    close ();
  }

  protected void close ()
  {
    // Disposing tells the window listeners (windowClosed) that the dialog is done; it can be shown again.
    setVisible (false);
    dispose ();
  }

  /**
   * The button the dialog was closed with (YES or CANCEL), or null while it is open.
   */
  public BG_TOptionPane.Option getOption ()
  {
    return iOption;
  }

  private void init ()
  {
    iMessageLabel.setVisible (false);
    iMessageLabel.setBorder (BorderFactory.createEmptyBorder (12, 12, 0, 12));
    setContentInsets (iContentInsets);

    iHelpButton.setVisible (false);
    iYesButton.setVisible (false);
    iCancelButton.setVisible (false);
    iYesButton.addActionListener (e -> yes ());
    iCancelButton.addActionListener (e -> cancel ());

    JPanel lLeft = new JPanel (new FlowLayout (FlowLayout.LEFT));
    lLeft.add (iHelpButton);
    lLeft.add (iActionButtons);
    iThrobber.setIndeterminate (true);
    iThrobber.setVisible (false);
    lLeft.add (iThrobber);
    JPanel lRight = new JPanel (new FlowLayout (FlowLayout.RIGHT));
    lRight.add (iCancelButton);
    lRight.add (iYesButton);
    JPanel lButtons = new JPanel (new BorderLayout ());
    lButtons.add (lLeft, BorderLayout.WEST);
    lButtons.add (lRight, BorderLayout.EAST);

    JPanel lRoot = new JPanel (new BorderLayout ());
    lRoot.add (iMessageLabel, BorderLayout.NORTH);
    lRoot.add (iContentHolder, BorderLayout.CENTER);
    lRoot.add (lButtons, BorderLayout.SOUTH);
    setContentPane (lRoot);
    getRootPane ().setDefaultButton (iYesButton);

    getRootPane ().getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW).put (KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0), "BG_TOptionDialog.cancel");
    getRootPane ().getActionMap ().put ("BG_TOptionDialog.cancel", new AbstractAction ()
    {
      public void actionPerformed (ActionEvent e)
      {
        if (iDefaultCancelButton != null)
        {
          iDefaultCancelButton.doClick ();
        }
        else
        {
          cancel ();
        }
      }
    });
    addWindowListener (new WindowAdapter ()
    {
      public void windowClosing (WindowEvent e)
      {
        cancel ();
      }
    });
    setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
  }

  private static Window ownerWindow (Component pOwner)
  {
    if (pOwner == null || pOwner instanceof Window)
    {
      return (Window)pOwner;
    }
    return SwingUtilities.getWindowAncestor (pOwner);
  }

  private static String text (String pKey, String pDefault)
  {
    String lText = UIManager.getString (pKey);
    return lText != null ? lText : pDefault;
  }

  /** Content that is not a Swing component is held in a panel. */
  public void setContent (Component pContent)
  {
    if (pContent == null || pContent instanceof JComponent)
    {
      setContent ((JComponent) pContent);
      return;
    }
    JPanel lHolder = new JPanel (new BorderLayout ());
    lHolder.setOpaque (false);
    lHolder.add (pContent, BorderLayout.CENTER);
    setContent (lHolder);
  }
}
