/*
 * Builds a Swing options panel for an archive task and a nested options model that keeps the
 * ticket's output contexts in step with its parameters. The check boxes and destination selectors
 * all share one model and each is given a parameter key. Every check box click and every update
 * call ends in doDependencies, which enables or hides the dependent widgets from the current
 * selections. The model's update fills in parameter defaults and then rebuilds the output
 * contexts, and launch rebuilds them again from the final GenerateXML value.
 */
package com.dorviza.server.archive.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class AR_TArchiveOptionsPanel extends TGF_TAbstractOptionsPanel
{
	private TGC_TCheckBox iKeepJob;
	private TGC_TCheckBox iZipFiles;
	private TGC_TCheckBox iGenerateXML;
	private TGC_TCheckBox iApplyXSL;
	private TGC_TSmartDestinationSelector iXMLSelector;
	private TGC_TSmartDestinationSelector iXSLSelector;
	private TGC_TLabel iInfoLabel;

	/**
	 * Stays null until the first update, which is how update knows the two selectors have not yet
	 * been given the template names.
	 */
	private T_TName iTName = null;

	
	/**
	 * Runs once when the class loads, so the ar keys are available before the constructor calls
	 * Loc.translate.
	 */
	static
	{
		Loc.addDatabase("ar");
	}

	public AR_TArchiveOptionsPanel()
	{
		// The model is passed to super first, so getModel() returns it for every widget
		// constructed below.
		super(new OptionsModel());
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));		
		getModel().setAllowPublicParameters(true);

		// Each check box gets the model and the parameter key it stands for, and its listener
		// reapplies the dependency rules on every click.
		iKeepJob = new TGC_TCheckBox(getModel(), Loc.translate("ar.caption.KeepJob"), "KeepJob");
		iKeepJob.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						doDependencies();
					}
				});
		
		iZipFiles = new TGC_TCheckBox(getModel(), Loc.translate("ar.caption.ZipFiles"), "ZipFiles");
		iZipFiles.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						doDependencies();
					}
				});
		
		iGenerateXML = new TGC_TCheckBox(getModel(), Loc.translate("ar.caption.GenerateXML"), "GenerateXML");
		iGenerateXML.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						doDependencies();
					}
				});
		
		// Enabled only while GenerateXML is selected, and it accepts either a file or a directory.
		iXMLSelector = new TGC_TSmartDestinationSelector(getModel(), "XML");

		iXMLSelector.setBrowseMode(BG_TBG_TURL.BrowseMode.FILES_AND_DIRECTORIES);
		
		iApplyXSL = new TGC_TCheckBox(getModel(), Loc.translate("ar.caption.ApplyXSL"), "ApplyXSL");
		iApplyXSL.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						doDependencies();
					}
				});
		
		iXSLSelector = new TGC_TSmartDestinationSelector(getModel(), "XSL");
		
		iXSLSelector.setBrowseMode(BG_TBG_TURL.BrowseMode.FILES_AND_DIRECTORIES);

		// Starts with the OutputInfo text; doDependencies swaps it for OutputInfo2 when KeepJob is
		// selected and hides it while ZipFiles is selected.
		iInfoLabel = new TGC_TLabel(Loc.translate("ar.caption.OutputInfo"), new BG_TImageIcon("info_14x14"), SwingConstants.LEFT);
		
		GridBagLayout lLayout = new GridBagLayout();
		setLayout(lLayout);
		GridBagConstraints lCons = new GridBagConstraints();

		Insets lInsets2 = new Insets(2,2,2,2);
		// Its left inset is the check box's own left inset plus 2; for example, a check box inset
		// of 4 gives an inset of 6 for the info label.
		Insets lInsets = new Insets(4,iZipFiles.getInsets().left + lInsets2.left,2,2);
		
		// lRow advances after the last cell of each row, giving: row 0 ZipFiles, row 1 GenerateXML
		// and the XML selector, row 2 ApplyXSL and the XSL selector, row 3 KeepJob, row 4 the info
		// label, row 5 the filler.
		int lRow = 0;
		lCons.gridx = 0;
		lCons.gridy = lRow++;
		lCons.gridwidth = GridBagConstraints.REMAINDER;
		lCons.anchor = GridBagConstraints.NORTHWEST;
		lCons.fill = GridBagConstraints.NONE;
		lCons.insets = lInsets2;
		lLayout.setConstraints(iZipFiles, lCons);
		add(iZipFiles);
		
		lCons.gridx = 0;
		// lRow is not advanced here, so the selector placed in column 1 next shares this row.
		lCons.gridy = lRow;
		lCons.gridwidth = 1;
		lCons.anchor = GridBagConstraints.NORTHWEST;
		lCons.fill = GridBagConstraints.NONE;
		lCons.insets = lInsets2;
		lLayout.setConstraints(iGenerateXML, lCons);
		add(iGenerateXML);
		
		lCons.gridx = 1;
		lCons.gridy = lRow++;
		lCons.gridwidth = 1;
		lCons.anchor = GridBagConstraints.NORTHWEST;
		lCons.fill = GridBagConstraints.HORIZONTAL;
		lCons.insets = lInsets2;
		// The selector column takes the extra width; weightx is reset to 0 for later cells because
		// the same constraints object is reused.
		lCons.weightx = 1.0;
		lLayout.setConstraints(iXMLSelector, lCons);
		add(iXMLSelector);
		
		lCons.gridx = 0;
		lCons.gridy = lRow;
		lCons.gridwidth = 1;
		lCons.anchor = GridBagConstraints.NORTHWEST;
		lCons.fill = GridBagConstraints.NONE;
		lCons.insets = lInsets2;
		lCons.weightx = 0;
		lLayout.setConstraints(iApplyXSL, lCons);
		add(iApplyXSL);
		
		lCons.gridx = 1;
		lCons.gridy = lRow++;
		lCons.gridwidth = 1;
		lCons.anchor = GridBagConstraints.NORTHWEST;
		lCons.fill = GridBagConstraints.HORIZONTAL;
		lCons.insets = lInsets2;
		lCons.weightx = 1.0;
		lLayout.setConstraints(iXSLSelector, lCons);
		add(iXSLSelector);
		
		lCons.gridx = 0;
		lCons.gridy = lRow++;
		lCons.gridwidth = GridBagConstraints.REMAINDER;
		lCons.anchor = GridBagConstraints.NORTHWEST;
		lCons.fill = GridBagConstraints.NONE;
		lCons.insets = lInsets2;
		lCons.weightx = 0;
		lLayout.setConstraints(iKeepJob, lCons);
		add(iKeepJob);
		
		lCons.gridx = 0;
		lCons.gridy = lRow++;
		lCons.anchor = GridBagConstraints.NORTHWEST;
		lCons.fill = GridBagConstraints.HORIZONTAL;
		lCons.insets = lInsets;
		lCons.weightx = 0;
		lCons.gridwidth = GridBagConstraints.REMAINDER;
		lLayout.setConstraints(iInfoLabel, lCons);
		add(iInfoLabel);
		
		lCons.gridx = 0;
		lCons.gridy = lRow++;
		lCons.anchor = GridBagConstraints.NORTHWEST;
		lCons.fill = GridBagConstraints.BOTH;
		lCons.gridwidth = GridBagConstraints.REMAINDER;
		// An empty label with weighty 1.0 absorbs leftover height, keeping every row at the top of
		// a tall panel.
		lCons.weighty = 1.0;
		lCons.insets = lInsets2;
		JLabel lFill = new JLabel();
		lLayout.setConstraints(lFill, lCons);
		add(lFill);
	}

	/**
	 * Template names are fetched once, on the first call, and handed to both selectors. Each
	 * widget is then refreshed, and doDependencies runs last so enabled and visible states follow
	 * the refreshed selections.
	 */
	public void update()
	{
		if(iTName == null)
		{
			iTName = getModel().getTemplateNames();
			iXMLSelector.setTemplate(iTName);
			iXSLSelector.setTemplate(iTName);
		}
		iKeepJob.update();
		iZipFiles.update();
		iGenerateXML.update();
		iXMLSelector.update();
		iApplyXSL.update();
		iXSLSelector.update();
		doDependencies();
	}
	
	/**
	 * Example: with GenerateXML on and ApplyXSL off, the XML selector and ApplyXSL are enabled and
	 * the XSL selector is disabled. With GenerateXML off, all three are disabled, whatever
	 * ApplyXSL holds.
	 */
	private void doDependencies()
	{
		iInfoLabel.setVisible(!iZipFiles.isSelected());
		iInfoLabel.setText(iKeepJob.isSelected() ? Loc.translate("ar.caption.OutputInfo2") : Loc.translate("ar.caption.OutputInfo"));
		iXMLSelector.setEnabled(iGenerateXML.isSelected());
		iApplyXSL.setEnabled(iGenerateXML.isSelected());
		iXSLSelector.setEnabled(iGenerateXML.isSelected() && iApplyXSL.isSelected());
	}

	

	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		/**
		 * Defaults are added after super.update, so the context rebuild below always finds
		 * ApplyXSL and XSL present.
		 */
		public void update()
		{
			super.update();
			upgradeTicket();
			forceOutputContexts();
		}

		public void launch()
		{
			super.launch();
			// Rebuilt after super.launch so the contexts match the GenerateXML value the ticket
			// carries at that point.
			forceOutputContexts();
		}

		/**
		 * Only missing keys are filled in, with ApplyXSL set to FALSE and XSL set to an empty
		 * string; existing values are left untouched.
		 */
		private void upgradeTicket()
		{
			AT_TTicket lTicket = (AT_TTicket) M1();

			Boolean lApplyXSL = (Boolean) lTicket.Parameters().get("ApplyXSL");
			
			if (lApplyXSL == null)
			{
				lTicket.Parameters().put("ApplyXSL", Boolean.FALSE);
			}
			String lXSL = (String) lTicket.Parameters().get("XSL");

			if (lXSL == null)
			{
				lTicket.Parameters().put("XSL", "");
			}
		}

		/**
		 * With GenerateXML true the contexts are XML, Archive and Error; otherwise they are
		 * Archive and Error. Each listed context then gets a Name and a Type, where Error has type
		 * Error and the others have type OK.
		 */
		private void forceOutputContexts()
		{
			AT_TTicket lTicket = (AT_TTicket) M1();

			Boolean lGenerateXML = (Boolean) lTicket.Parameters().get("GenerateXML");
			String[] lContexts;
			
			if (lGenerateXML)
			{
				lContexts = new String[]
				{
					"XML",
					"Archive",
					"Error"
				};
			}
			else
			{
				lContexts = new String[]
				{
					"Archive",
					"Error"
				};
			}
			
			// The info blocks set below cover exactly the names in this array, so the XML block is
			// written only under the same condition.
			lTicket.SetOutputContextDefinitions(lContexts);

			Hashtable<String, String> lContext;

			// Add the XML output context
			if (lGenerateXML)
			{
				lContext = new Hashtable<String, String>(2);
				lContext.put("Name", "archiver.outputcontext.xml");
				lContext.put("Type", "OK");
				lTicket.SetOutputContextDefinitionInfo("XML", lContext);
			}

			// Add the archive output context
			lContext = new Hashtable<String, String>(2);
			lContext.put("Name", "archiver.outputcontext.archive");
			lContext.put("Type", "OK");
			lTicket.SetOutputContextDefinitionInfo("Archive", lContext);

			// Add the error output context
			lContext = new Hashtable<String, String>(2);
			lContext.put("Name", "archiver.outputcontext.error");
			lContext.put("Type", "Error");
			lTicket.SetOutputContextDefinitionInfo("Error", lContext);
		}
		
	}
}
