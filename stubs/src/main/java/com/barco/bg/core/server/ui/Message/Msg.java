// Stand-in for the platform's message dialogs (Msg): JOptionPane dialogs; without a display the message goes to stderr and a question answers JOptionPane.CLOSED_OPTION.
package com.barco.bg.core.server.ui.Message;

import com.barco.bg.core.server.Localization.Loc;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class Msg
{
	private static Object Body(String pMessage, String pInfo, JComponent pExtra)
	{
		if ((pInfo == null || pInfo.length() == 0) && pExtra == null)
			return pMessage;
		JPanel lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.Y_AXIS));
		lPanel.add(new JLabel(pMessage));
		if (pInfo != null && pInfo.length() > 0)
			lPanel.add(new JLabel(pInfo));
		if (pExtra != null)
			lPanel.add(pExtra);
		return lPanel;
	}

	private static void Log(String pKind, String pMessage, String pInfo, Throwable pException)
	{
		System.err.println(pKind + ": " + pMessage + (pInfo == null || pInfo.length() == 0 ? "" : " - " + pInfo));
		if (pException != null)
			pException.printStackTrace();
	}

	private static void Show(Component pParent, String pKind, int pType, String pMessage, String pInfo, Throwable pException)
	{
		if (GraphicsEnvironment.isHeadless())
		{
			Log(pKind, pMessage, pInfo, pException);
			return;
		}
		String lInfo = pInfo;
		if (pException != null)
			lInfo = (lInfo == null || lInfo.length() == 0 ? "" : lInfo + " ") + "(" + pException + ")";
		JOptionPane.showMessageDialog(pParent, Body(pMessage, lInfo, null), pKind, pType);
	}

	private static int Ask(Component pParent, String pMessage, String pInfo, JComponent pExtra, int pType, String[] pButtons, int pDefault)
	{
		if (GraphicsEnvironment.isHeadless())
		{
			Log("Question", pMessage, pInfo, null);
			return JOptionPane.CLOSED_OPTION;
		}
		return JOptionPane.showOptionDialog(pParent, Body(pMessage, pInfo, pExtra), "Question", JOptionPane.DEFAULT_OPTION, pType, null,
				pButtons, pButtons[Math.max(0, Math.min(pDefault, pButtons.length - 1))]);
	}

	/** Translates pKey with the arguments that are no exception; the first exception among pArgs is shown as the cause. */
	private static void Keyed(Component pParent, String pKind, int pType, String pKey, Object[] pArgs)
	{
		List<Object> lArgs = new ArrayList<Object>();
		Throwable lException = null;
		if (pArgs != null)
		{
			for (Object lArg : pArgs)
			{
				if (lArg instanceof Throwable && lException == null)
					lException = (Throwable) lArg;
				else
					lArgs.add(lArg);
			}
		}
		Show(pParent, pKind, pType, Loc.translate(pKey, lArgs.toArray()), null, lException);
	}

	private static String Text(String pText, String pDefault)
	{
		return pText == null ? pDefault : pText;
	}

	public static void err(Component pParent, String pMessage, String pInfo)
	{
		Show(pParent, "Error", JOptionPane.ERROR_MESSAGE, pMessage, pInfo, null);
	}

	public static void exerr(Component pParent, String pMessage, String pInfo, Throwable pException)
	{
		Show(pParent, "Error", JOptionPane.ERROR_MESSAGE, pMessage, pInfo, pException);
	}

	public static void warn(Component pParent, String pMessage, String pInfo)
	{
		Show(pParent, "Warning", JOptionPane.WARNING_MESSAGE, pMessage, pInfo, null);
	}

	public static void inf(Component pParent, String pMessage, String pInfo)
	{
		Show(pParent, "Information", JOptionPane.INFORMATION_MESSAGE, pMessage, pInfo, null);
	}

	/** The text of pKey (see Loc.translate) with pArgs; an exception among pArgs is shown as the cause. */
	public static void error(Component pParent, String pKey, Object... pArgs)
	{
		Keyed(pParent, "Error", JOptionPane.ERROR_MESSAGE, pKey, pArgs);
	}

	public static void warning(Component pParent, String pKey, Object... pArgs)
	{
		Keyed(pParent, "Warning", JOptionPane.WARNING_MESSAGE, pKey, pArgs);
	}

	public static void info(Component pParent, String pKey, Object... pArgs)
	{
		Keyed(pParent, "Information", JOptionPane.INFORMATION_MESSAGE, pKey, pArgs);
	}

	/** Yes (0) or No (1) on the text of pKey with pArgs. */
	public static int yesno(Component pParent, String pKey, Object... pArgs)
	{
		return Ask(pParent, Loc.translate(pKey, pArgs), null, null, JOptionPane.QUESTION_MESSAGE, new String[] { "Yes", "No" }, 0);
	}

	/** The index of the button of pButtons chosen, pDefault the one preselected. */
	public static int yesno(Component pParent, String pMessage, String pInfo, int pDefault, String[] pButtons)
	{
		return Ask(pParent, pMessage, pInfo, null, JOptionPane.QUESTION_MESSAGE, pButtons, pDefault);
	}

	/** Yes (0) or Cancel (1). */
	public static int yesc(Component pParent, String pMessage, String pInfo)
	{
		return yesc(pParent, pMessage, pInfo, null, null, false);
	}

	public static int yesc(Component pParent, String pMessage, String pInfo, String pYes)
	{
		return yesc(pParent, pMessage, pInfo, pYes, null, false);
	}

	/** Yes (0) or Cancel (1) with the buttons named pYes and pCancel (defaults where null); pCancelDefault preselects Cancel. */
	public static int yesc(Component pParent, String pMessage, String pInfo, String pYes, String pCancel, boolean pCancelDefault)
	{
		return Ask(pParent, pMessage, pInfo, null, JOptionPane.WARNING_MESSAGE, new String[] { Text(pYes, "Yes"), Text(pCancel, "Cancel") },
				pCancelDefault ? 1 : 0);
	}

	/** Yes (0), No (1), All (2) or Cancel (3). */
	public static int yesnoallc(Component pParent, String pTitle, String pMessage)
	{
		return Ask(pParent, pMessage, pTitle, null, JOptionPane.QUESTION_MESSAGE, new String[] { "Yes", "No", "All", "Cancel" }, 0);
	}

	/** Yes (0), No (1) or Cancel (2) with the first two buttons named pYes and pNo. */
	public static int yesnocancel(Component pParent, String pMessage, String pInfo, String pYes, String pNo)
	{
		return yesnocancel(pParent, pMessage, pInfo, pYes, pNo, null);
	}

	/** As above, pExtra (e.g. an "apply to all" check box) shown below the text. */
	public static int yesnocancel(Component pParent, String pMessage, String pInfo, String pYes, String pNo, JComponent pExtra)
	{
		return Ask(pParent, pMessage, pInfo, pExtra, JOptionPane.QUESTION_MESSAGE, new String[] { Text(pYes, "Yes"), Text(pNo, "No"), "Cancel" }, 0);
	}
}
