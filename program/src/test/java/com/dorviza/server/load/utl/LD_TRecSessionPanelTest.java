package com.dorviza.server.load.utl;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** A recording view as the recording tab opens it (needs a display). */
public class LD_TRecSessionPanelTest
{
	/** File > Close finds the view's frame from its menu item and closes it */
	@Test
	public void closeFromFileMenuClosesTheView() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			LD_TRecSessionPanel panel = new LD_TRecSessionPanel();
			JFrame frame = new JFrame();
			frame.getContentPane().add("Center", panel);
			JMenuBar menubar = new JMenuBar();
			menubar.add(panel.getJMenus()[0]);
			frame.setJMenuBar(menubar);
			frame.pack();
			frame.setVisible(true);
			menubar.getMenu(0).getItem(0).doClick();
			assertFalse(frame.isVisible());
			frame.dispose();
		});
	}
}
