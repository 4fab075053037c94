package com.dorviza.print.fasttrack.client.plugins.baseview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.Map;

/**
 * This class implements an uninitialized thumb to be added to the thumbs
 * while loading a job. The idea is to make the layout created with the job size
 * info before the actual page images are loaded.
 */
public class BV_ThumbJobLoading extends BV_Thumb {

	/**
	 * Fixed placeholder size; the message is not measured, so text wider than 350 pixels runs past
	 * the right edge.
	 */
	private static final Dimension MESSAGE_DIMENSION = new Dimension(350, 40);

	protected String iMessage = "";


	//==========================================================================
	// CONSTRUCTORS
	//==========================================================================
	public BV_ThumbJobLoading(String aMessage) {
		super(aMessage, null);
		iMessage = aMessage;

		// Disable these by default
		setDrawSlotMark(false);
		setFrameTop(false);
		setFrameBottom(false);
		setFrameLeft(false);
		setFrameRight(false);
		setBarVisible(false);
		setStatusPaneVisible(false);
	}


	//==========================================================================
	// OVERRIDES
	//==========================================================================

	/**
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		return MESSAGE_DIMENSION;
	}

	/**
	 * @see com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumb#updateImage()
	 */
	@Override
	protected void updateImage() {
		// Overwrite to prevent the thumb will create image
	}

	/**
	 * @see com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumb#updateThumb()
	 */
	@Override
	public void updateThumb() {
		// There is no image to rebuild; a repaint shows the current message.
		repaint();
	}

	/**
	 * @return Message
	 */
	public String getMessage() {
		return iMessage;
	}

	/**
	 * Set a message
	 */
	public void setMessage(String aMessage) {
		iMessage = aMessage;
	}

	//==========================================================================
	// OVERRIDES
	//==========================================================================
   public void paint(Graphics g) {
   	// super.paint is not called, so only the message is drawn. Drawing on a copy keeps the added
   	// hints and colour out of the caller's Graphics, and the copy is released at the end.
   	Graphics2D g2 = (Graphics2D) g.create();

   	// Enable anti-aliasing
      Map desktopHints = (Map)(Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints"));
      // The desktop property can be absent, in which case the default rendering hints apply.
      if ( desktopHints != null ) {
          g2.addRenderingHints( desktopHints );
      }

   	int iFontHeight = g2.getFontMetrics().getHeight();
   	g2.setColor(Color.BLACK);
   	// Putting the baseline one line height down keeps the ascent inside the top edge.
   	g2.drawString(iMessage, 0, iFontHeight);

   	g2.dispose();
   }


}
