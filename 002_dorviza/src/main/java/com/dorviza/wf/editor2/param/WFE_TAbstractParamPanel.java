package com.dorviza.wf.editor2.param;

import com.barco.bg.core.server.ui.general.BG_TInsetablePanel;
import com.barco.bg.core.server.ui.general.help.BG_THelpManager;
import com.dorviza.wf.editor2.model.WFE_TWFNode;
import com.dorviza.wf.editor2.privileges.WFE_IPrivileges;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Abstract class that all parameter input panels must inherit from. If you add a new step to the application,
 * you have to add a panel in the package {@link com.dorviza.wf.editor2.param} that asks the user to enter
 * the parameters for a {@link com.dorviza.wf.editor2.model.WFE_TWFNode} of your new step type.
 */
public abstract class WFE_TAbstractParamPanel extends BG_TInsetablePanel
{
	private Action iOKAction;
	private WFE_IPrivileges iPrivileges;
	private WFE_TWFNode iNode;

	/**
	 * Sets the {@link WFE_TWFNode} this panel is supposed to modify when the user clicks OK in the containing
	 * dialog. If a parameter panel needs to access the original {@link WFE_TWFNode} later on, it should
	 * retrieve it by calling {@link #getWFNode()}. Overwrite this method to perform additional initializations.
	 *
	 * @param aNode the {@link WFE_TWFNode} to modify; or null if a new {@link WFE_TWFNode} is to be created.
	 */
	public void setWFNode(WFE_TWFNode aNode)
	{
		iNode = aNode;
	}

	/**
	 * Returns the {@link WFE_TWFNode} to be modified when the user clicks OK in the containing dialog.
	 * @return the {@link WFE_TWFNode} to be modified or null.
	 */
	public WFE_TWFNode getWFNode()
	{
		return iNode;
	}

	/**
	 * Notifies this panel that the user has decided to accept the dialog settings and to continue.
	 * When this is invoked, you should transfer the user-modified values from the panel to the instance that was
	 * passed to {@link #setWFNode(com.dorviza.wf.editor2.model.WFE_TWFNode)}. You can for example use the accessors of
	 * these instances to set these values according to the content of the widgets shown in the dialog by the panel.
	 *
	 * @return true if the panel accepted the changes and the containing dialog therefore is supposed to close; false
	 * 	otherwise.
	 */
	public abstract boolean notifyOK();

	/**
	 * Notifies this panel that the user has decided to cancel the dialog and not to continue.
	 *
	 * @return true if the panel accepted the cancellation and the containing dialog therefore is supposed to close;
	 * false otherwise.
	 */
	public abstract boolean notifyCancel();

	/**
	 * Notifies this panel that it is being disposed of.
	 */
	public abstract void dispose();

	/**
	 * Returns the help context ID for this panel. The base implementation returns the {@link WFE_TWFNode#getType()}
	 * of the instance passed to {@link #setWFNode}.
	 */
	public String getHelpContextID()
	{
		WFE_TWFNode node = getWFNode();
		// No node means no help topic, and HelpAction then does nothing.
		if (node == null)
			return null;
		return node.getType();
	}

	/**
	 * Returns an action suitable for use by a help button. The base implementation displays a help topic for the
	 * WF node type.
	 */
	public Action getHelpAction()
	{
		// A new instance per call; it resolves the help ID only when triggered, so it follows
		// later setWFNode calls.
		return new HelpAction();
	}

	/**
	 * Sets the privileges used to show or hide certain features.
	 */
	public void setPrivileges(WFE_IPrivileges aPrivileges)
	{
		iPrivileges = aPrivileges;
	}

	/**
	 * Returns the privileges used to show or hide certain features.
	 */
	protected WFE_IPrivileges getPrivileges()
	{
		// Null until setPrivileges is called; subclasses must allow for that when showing or
		// hiding features.
		return iPrivileges;
	}

	/**
	 * WFE_TParamDialog mirrors this action's enabled state onto its OK button, so a subclass can
	 * disable the action to block OK while input is invalid.
	 */
	protected Action getOKAction()
	{
		return iOKAction;
	}

	/**
	 * When this returns false, WFE_TParamDialog uses zero content insets instead of its own.
	 */
	public boolean useSystemInsets ()
	{
		return true;
	}

	/**
	 * Package-private so only the containing dialog in this package hands the panel its OK action.
	 */
	void setOKAction(Action aOKAction)
	{
		iOKAction = aOKAction;
	}

	private class HelpAction extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent a_actionEvent)
		{
			String helpID = getHelpContextID();
			if (helpID != null)
				BG_THelpManager.getInstance().openContextHelp(helpID);
		}
	}
}
