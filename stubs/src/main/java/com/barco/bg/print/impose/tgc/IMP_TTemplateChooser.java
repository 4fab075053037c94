// Stand-in for the imposition template chooser (IMP_TTemplateChooser): a field showing the chosen template and a Browse button opening a file chooser (filtered on the mode's template types); choosing fires an action event.
package com.barco.bg.print.impose.tgc;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.GenChooser.FileResource;
import com.barco.bg.core.server.ui.GenChooser.IResource;

public class IMP_TTemplateChooser extends JPanel
{
	private final JTextField iField = new JTextField();
	private final EventListenerList iListeners = new EventListenerList();
	private IResource iTemplate;
	private String iMode = "PDF";

	public IMP_TTemplateChooser()
	{
		super(new BorderLayout(4, 0));
		iField.setEditable(false);
		add(iField, BorderLayout.CENTER);
		JButton lBrowse = new JButton("Browse...");
		lBrowse.addActionListener(e -> browse());
		add(lBrowse, BorderLayout.EAST);
	}

	/** "PDF" lists JDF/PDF templates, any other mode (GRS320) lists GRS templates. */
	public void setMode(String pMode)
	{
		iMode = pMode;
	}

	public String getMode()
	{
		return iMode;
	}

	public void setTemplate(IResource pTemplate)
	{
		iTemplate = pTemplate;
		iField.setText(pTemplate == null ? "" : pTemplate instanceof FileResource && ((FileResource) pTemplate).getURL() != null ? ((FileResource) pTemplate).getURL().toString2() : pTemplate.getName());
	}

	public IResource getTemplate()
	{
		return iTemplate;
	}

	public void addActionListener(ActionListener pListener)
	{
		iListeners.add(ActionListener.class, pListener);
	}

	public void removeActionListener(ActionListener pListener)
	{
		iListeners.remove(ActionListener.class, pListener);
	}

	private void browse()
	{
		JFileChooser lChooser = new JFileChooser();
		if ("PDF".equals(iMode))
			lChooser.setFileFilter(new FileNameExtensionFilter("Imposition templates", "jdf", "xml", "pdf", "imp"));
		else
			lChooser.setFileFilter(new FileNameExtensionFilter("Imposition templates", "grs", "imp"));
		if (iTemplate instanceof FileResource && ((FileResource) iTemplate).getURL() != null)
			lChooser.setSelectedFile(new File(((FileResource) iTemplate).getURL().LocalName()));
		if (lChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		setTemplate(new FileResource(BG_TURL.LocalToBG_TURL(lChooser.getSelectedFile().getAbsolutePath()), false));
		ActionEvent lEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "template");
		for (ActionListener lListener : iListeners.getListeners(ActionListener.class))
			lListener.actionPerformed(lEvent);
	}
}
