// Stand-in for the platform's save changes alert (BG_TSaveChangesAlertDialog): asks whether to save changes, with Save (yes), Don't Save (no) and Cancel.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;

public class BG_TSaveChangesAlertDialog extends BG_TAlertDialog
{
	public BG_TSaveChangesAlertDialog(Component pOwner)
	{
		super(pOwner);
		getYesButton().setText("Save");
		getYesButton().setVisible(true);
		getNoButton().setText("Don't Save");
		getNoButton().setVisible(true);
		getCancelButton().setVisible(true);
	}
}
