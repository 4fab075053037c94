/*
 * Builds the PDFFileInfo options panel around one PDFFileInfo_TOptionsModel, which the panel
 * creates and hands to its superclass. Two tab pages, PDFFileInfo_TJPEG and PDFFileInfo_TXML, are
 * built on that same model instance, so a change made in one tab is visible to the other. The
 * update and launch calls are forwarded to both tabs in a fixed order, first PDFFileInfo_TJPEG and
 * then PDFFileInfo_TXML.
 */
package com.dorviza.server.pdffileinfo.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.awt.BorderLayout;

/**
 * Shows the input panel for the PDFFileInfo task.
 *
 */
public class PDFFileInfoPanel extends TGF_TAbstractOptionsPanel
{
	private PDFFileInfo_TJPEG iJPEGPanel;
	private PDFFileInfo_TXML iXMLPanel;
	private PDFFileInfo_TOptionsModel iModel;

	/**
	 * Runs once when the class loads, so both translation databases are registered before the
	 * constructor calls Loc.translate; a failure is only printed and does not stop class loading.
	 */
	static
	{
		try
		{
			Loc.addDatabase("apdlout");
			Loc.addDatabase("pdffileinfo");
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * PDFFileInfoPanel constructor.
	 */
	public PDFFileInfoPanel()
	{
		super(new PDFFileInfo_TOptionsModel());
		// The model given to super is read back and cast, so the field and both tabs refer to the
		// one model the superclass holds.
		iModel = (PDFFileInfo_TOptionsModel) getModel();

		setOpaque(false);

		{
			iJPEGPanel = new PDFFileInfo_TJPEG(iModel);
			iXMLPanel = new PDFFileInfo_TXML(iModel);

			BG_TTabbedPane pane = new BG_TTabbedPane();
			pane.add(iJPEGPanel, Loc.translate("pdffileinfo.caption.panel.Preview"));
			pane.add(iXMLPanel, Loc.translate("pdffileinfo.caption.panel.XML"));

			setLayout(new BorderLayout());
			add(pane, BorderLayout.CENTER);
		}
	}

	/**
	 * Updates the  panel.
	 *
	 * @see com.barco.bg.core.server.ui.tgf.TGF_IOptionsPanel#update()
	 */
	public void update()
	{
		iJPEGPanel.update();
		iXMLPanel.update();
	}


	/**
	 * Executes some code before launching.
	 *
	 * @see com.barco.bg.core.server.ui.tgf.TGF_IOptionsPanel#launch()
	 */
	public void launch()
	{
		iJPEGPanel.launch();
		iXMLPanel.launch();
	}

	/**
	 * @see com.barco.bg.core.server.ui.general.panel.BG_IPackablePanel#isPackable()
	 */
	public boolean isPackable()
	{
		return true;
	}

}
