// Stand-in for the platform's option pane (BG_TOptionPane): the answers a question dialog gives.
package com.barco.bg.core.server.ui.general;

public class BG_TOptionPane
{
	public enum Option
	{
		YES, NO, CANCEL, OK, YES_TO_ALL
	}
}
