/*
 * A modal OK/Cancel dialog that hosts one parameter panel and reports which button closed it.
 * setWFNodeParamPanel must run before the dialog is shown: it picks the content insets, hands the
 * panel an OK action whose enabled state drives the OK button, wires the panel's help action and
 * sizes the window to at least 400 by 300. yes and cancel ask the panel first and close only if it
 * agrees.
 */
package com.dorviza.wf.editor2.param;

import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.dorviza.wf.editor2.loc.WFE_TLoc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class WFE_TParamDialog extends BG_TOptionDialog
{
	public static final int OPTION_OK = 0;
	public static final int OPTION_CANCEL = 1;

	private static final Dimension MINIMUM_SIZE = new Dimension(400, 300);

	private WFE_TAbstractParamPanel iParamPanel;
	private Action iOKAction;
	private OKActionPropertyChangeHandler iOKActionPropertyChangeHandler;
	/**
	 * Stays -1 until OK or Cancel has been accepted by the panel.
	 */
	private int iOption = -1;
	private Insets iSystemInsets;

	public WFE_TParamDialog(Window aOwner)
	{
		super(aOwner);
		init();
	}

	public void setWFNodeParamPanel(WFE_TAbstractParamPanel aPanel)
	{
		if(aPanel.useSystemInsets())
			setContentInsets(iSystemInsets);
		else
			setContentInsets(new Insets(0, 0, 0, 0));
		iParamPanel = aPanel;
		// A panel can disable the OK button by disabling this action;
		// OKActionPropertyChangeHandler mirrors the change onto the button.
		iParamPanel.setOKAction(iOKAction);
		Action helpAction = aPanel.getHelpAction();
		if (helpAction != null)
		{
			getHelpButton().addActionListener(helpAction);
			getHelpButton().setVisible(true);
		}
		setContent(iParamPanel);
		pack();
		Dimension size = getSize();
		// For example, a packed size of 350 by 500 becomes 400 by 500, and 600 by 200 becomes 600
		// by 300.
		if (size.width < MINIMUM_SIZE.width || size.height < MINIMUM_SIZE.height)
		{
			if (size.width < MINIMUM_SIZE.width)
				size.width = MINIMUM_SIZE.width;
			if (size.height < MINIMUM_SIZE.height)
				size.height = MINIMUM_SIZE.height;
			setSize(size);
		}
		// The final size becomes the minimum, so the user cannot shrink the dialog below its
		// packed or enlarged size.
		setMinimumSize(getSize());
		setLocationRelativeTo(null);
	}

	@Override
	public void dispose()
	{
		iParamPanel.dispose();
		iOKAction.removePropertyChangeListener(iOKActionPropertyChangeHandler);
		super.dispose();
	}

	public int showModal()
	{
		// setVisible blocks until the modal dialog is hidden, so the returned option reflects the
		// button that closed it.
		setModal(true);
		setVisible(true);
		return iOption;
	}

	public int getOptionExt()
	{
		return iOption;
	}

	@Override
	public void yes()
	{
		// let the focused editor commit its pending value before the panel reads it
		Component c = getFocusOwner();
		if (c != null)
			c.dispatchEvent(new FocusEvent(c, FocusEvent.FOCUS_LOST));
		// If the panel rejects its values, the dialog stays open and iOption keeps its previous
		// value.
		if (iParamPanel.notifyOK())
		{
			iOption = OPTION_OK;
			super.yes();
		}
	}

	@Override
	public void cancel()
	{
		if (iParamPanel.notifyCancel())
		{
			iOption = OPTION_CANCEL;
			super.cancel();
		}
	}

	private void init()
	{
		setHeightForWidth(true);
		getYesButton().setVisible(true);
		getYesButton().setText(WFE_TLoc.translate("wfedit.btn.ok"));
		getCancelButton().setVisible(true);
		// The default insets are kept before any panel replaces them, so a later panel that wants
		// system insets can get them back.
		iSystemInsets = getContentInsets();

		iOKActionPropertyChangeHandler = new OKActionPropertyChangeHandler();
		// The action does nothing when performed; it only carries the enabled flag that the panel
		// toggles.
		iOKAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent aEvent)
			{
			}
		};
		iOKAction.addPropertyChangeListener(iOKActionPropertyChangeHandler);
		setMinimumSize(MINIMUM_SIZE);
	}

	private class OKActionPropertyChangeHandler implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent aEvent)
		{
			if ("enabled".equals(aEvent.getPropertyName()))
				getYesButton().setEnabled((Boolean) aEvent.getNewValue());
		}
	}
}
