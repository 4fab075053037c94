/*
 * Swing label styled as a clickable text link: a static block picks normal, hover and active
 * colors per platform, paint adds an underline except on Mac OS X, and an inner mouse listener
 * swaps color and cursor as the pointer enters and leaves. The color to restore on exit is kept in
 * mForegroundColor, which clicks and presses set to the active color. Every branch of the static
 * block makes the active color equal to the normal one, so the label always returns to its normal
 * color after a hover.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.ui.general.BG_TSystem;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/**
 * Virtual button that fakes a link (ala hyperlink)
 */
public class JLinkLabel extends JLabel
{
   private static Color COLOR_NORMAL;
   private static Color COLOR_HOVER;
   private static Color COLOR_ACTIVE;
   
   static
   {
      // On Mac OS X, the listed release flags select a translucent white scheme (alpha 148 of
      // 255), and other Mac releases get dark grays.
      if (BG_TSystem.MAC_OS_X)
      {
         if ( BG_TSystem.TIGER || BG_TSystem.LEOPARD || BG_TSystem.SNOW_LEOPARD ||
              BG_TSystem.LION || BG_TSystem.MOUNTAIN_LION || BG_TSystem.MAVERICKS )
         {
             COLOR_NORMAL = new Color( 255,255, 255,148 );
             COLOR_HOVER  = Color.WHITE;
             COLOR_ACTIVE = COLOR_NORMAL;
         } else
         {
            COLOR_NORMAL = new Color(104, 104, 104);
            COLOR_HOVER  = new Color(63,63,63);
            COLOR_ACTIVE = COLOR_NORMAL;
         }
      } else
      {
          // On other platforms the link is blue, with a yellow-green hover color.
          COLOR_NORMAL = Color.BLUE;
          COLOR_HOVER  = new Color(170, 187, 17);
          COLOR_ACTIVE = COLOR_NORMAL;
      }
   }
   
   private Color mForegroundColor = COLOR_NORMAL;

	/**
	 * Constructor that sets the text of the link.
	 * 
	 * @param aLabel The label to use for the link
	 * @param aUrl Not used
	 */
	public JLinkLabel(String aLabel, String aUrl)
	{
		super(aLabel);
      
      setOpaque(false);
      setForeground(mForegroundColor);
      
		addMouseListener(new MouseHandler());
	}

	/**
	 * Re-applies the current label text; the URL itself is not used.
	 * 
	 * @param aUrl
	 *            The URL
	 */
	public void setUrl(String aUrl)
	{
		setText("" + getText() + "");
	}
   
   public void paint(Graphics g)
   {
      super.paint(g);
      if (!BG_TSystem.MAC_OS_X)
      {
         // The underline runs from x = 2 to the preferred width minus 2 on the bottom pixel row,
         // so it follows the text width rather than the component width when the label is
         // stretched.
         g.drawLine(2, getHeight() - 1, (int)getPreferredSize().getWidth() - 2, getHeight() - 1);
      }
   }
   
	private class MouseHandler implements MouseListener
	{
		/**
		 * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
		 */
		public void mouseReleased(MouseEvent aEvent)
		{
		}

		/**
		 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
		 */
		public void mousePressed(MouseEvent aEvent)
		{
			mForegroundColor = COLOR_ACTIVE;
		}

		/**
		 * @see java.awt.event.MouseListener#mouseClicked(MouseEvent)
		 */
		public void mouseClicked(MouseEvent aEvent)
		{
			setForeground(COLOR_ACTIVE);
         mForegroundColor = COLOR_ACTIVE;
		}

		/**
		 * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
		 */
		public void mouseEntered(MouseEvent aEvent)
		{
			setForeground(COLOR_HOVER);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		/**
		 * @see java.awt.event.MouseListener#mouseExited(MouseEvent)
		 */
		public void mouseExited(MouseEvent aEvent)
		{
			setForeground(mForegroundColor);
			setCursor(Cursor.getDefaultCursor());
		}
	}
}
