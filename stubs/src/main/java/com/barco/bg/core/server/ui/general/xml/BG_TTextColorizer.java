// Stand-in for the platform's text colorizer (BG_TTextColorizer): recolors a text pane after each edit and keeps edits out of the parts it is told are unmodifiable.
package com.barco.bg.core.server.ui.general.xml;

import java.util.Collection;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

public abstract class BG_TTextColorizer implements DocumentListener
{
	/** The parts (offset, length) of the text that must stay as they are. */
	public interface Unmodifiable
	{
		public Collection<int[]> getUnmodifiableParts();
	}

	protected final JTextPane iPane;
	private Unmodifiable iUnmodifiable;

	public BG_TTextColorizer(JTextPane pPane)
	{
		iPane = pPane;
	}

	/** Refuses edits inside an unmodifiable part; a part may still be removed whole. */
	public void setUnmodifiable(Unmodifiable pUnmodifiable)
	{
		iUnmodifiable = pUnmodifiable;
		AbstractDocument lDocument = (AbstractDocument) iPane.getDocument();
		final DocumentFilter lPrevious = lDocument.getDocumentFilter();
		lDocument.setDocumentFilter(new DocumentFilter()
		{
			public void insertString(FilterBypass pBypass, int pOffset, String pText, AttributeSet pAttributes) throws BadLocationException
			{
				if (!isAllowed(pOffset, 0))
					return;
				if (lPrevious != null)
					lPrevious.insertString(pBypass, pOffset, pText, pAttributes);
				else
					super.insertString(pBypass, pOffset, pText, pAttributes);
			}

			public void remove(FilterBypass pBypass, int pOffset, int pLength) throws BadLocationException
			{
				if (!isAllowed(pOffset, pLength))
					return;
				if (lPrevious != null)
					lPrevious.remove(pBypass, pOffset, pLength);
				else
					super.remove(pBypass, pOffset, pLength);
			}

			public void replace(FilterBypass pBypass, int pOffset, int pLength, String pText, AttributeSet pAttributes) throws BadLocationException
			{
				if (!isAllowed(pOffset, pLength))
					return;
				if (lPrevious != null)
					lPrevious.replace(pBypass, pOffset, pLength, pText, pAttributes);
				else
					super.replace(pBypass, pOffset, pLength, pText, pAttributes);
			}
		});
	}

	/** An edit of [pOffset, pOffset + pLength) is allowed unless it reaches into a part without covering it whole. */
	public boolean isAllowed(int pOffset, int pLength)
	{
		if (iUnmodifiable == null)
			return true;
		for (int[] lPart : iUnmodifiable.getUnmodifiableParts())
		{
			int lStart = lPart[0], lEnd = lPart[0] + lPart[1];
			boolean lInside = pLength == 0 ? pOffset > lStart && pOffset < lEnd : pOffset < lEnd && pOffset + pLength > lStart;
			boolean lWhole = pLength > 0 && pOffset <= lStart && pOffset + pLength >= lEnd;
			if (lInside && !lWhole)
				return false;
		}
		return true;
	}

	/** Colors the whole text anew. */
	public void refresh()
	{
		clear();
		StyledDocument lDocument = iPane.getStyledDocument();
		try
		{
			colorize(lDocument.getText(0, lDocument.getLength()), lDocument);
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
	}

	/** Shows the whole text in the pane's plain colors. */
	public void clear()
	{
		StyledDocument lDocument = iPane.getStyledDocument();
		lDocument.setCharacterAttributes(0, lDocument.getLength(), new SimpleAttributeSet(), true);
	}

	/** Sets the colors of the parts of pText in pDocument. */
	protected abstract void colorize(String pText, StyledDocument pDocument);

	public void insertUpdate(DocumentEvent pEvent)
	{
		SwingUtilities.invokeLater(this::refresh);
	}

	public void removeUpdate(DocumentEvent pEvent)
	{
		SwingUtilities.invokeLater(this::refresh);
	}

	public void changedUpdate(DocumentEvent pEvent)
	{
	}
}
