/*
 * Builds the options panel for a database check task from combos and file selectors, each bound to
 * one option key of a VDPDatabaseCheckModel, laid out top to bottom in a shared parameter group.
 * Each component reads and writes its own key in that model. A locker keeps the header file field
 * locked while the "UseHeaderFile" option is "FALSE". A property change listener on the model
 * re-evaluates that lock after each option change, and update() refreshes every component before
 * the lock.
 */
package com.dorviza.server.vdpdatabasecheck.panel;

import com.barco.bg.core.dpc.server.vdp_pdf2pdfvt.panel.DatabaseEmptyLinesCombo;
import com.barco.bg.core.dpc.server.vdp_pdf2pdfvt.panel.DatabaseEncodingCombo;
import com.barco.bg.core.dpc.server.vdp_pdf2pdfvt.panel.DatabaseHeaderCombo;
import com.barco.bg.core.dpc.server.vdp_pdf2pdfvt.panel.FieldSeparatorCombo;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.GenChooser.IResource;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * The panel's model is fixed at construction, and every component and the locker read options
 * through getModel().
 */
public class VDPDatabaseCheckPanel extends TGF_TAbstractOptionsPanel {
	//These are used when using Loc.translate, so the translation files are opened
	static {
		// Runs once when the class loads, so the translation database is registered before
		// createPanel calls Loc.translate for labels, file filter descriptions and the info text.
		Loc.addDatabase("vdpdatabasechecktask");
	}

    
// Used objects
	private TGC_TSmartCombo cmbEncoding;
	private TGC_TSmartCombo cmbFieldSeparator;
	private TGC_TSmartCombo cmbFieldNames;
	private TGC_TSmartCombo cmbEmptyLines;
	private TGC_TSmartDestinationSelector editHeaderFile;	
	private TGC_TSmartDestinationSelector editTemplateFile;	

	/**
	 * Holds the header container's locker; its update() re-evaluates whether that container is
	 * locked.
	 */
	private TGC_TParameterManager parameterManager;

	/* *********************************************************************************************
	 * CONSTRUCTOR: uses the constructor of the super class, which require an options model as a
	 * parameter.
	 * ********************************************************************************************
	 */
	public VDPDatabaseCheckPanel() {
		// The model must be handed to the superclass first, because createPanel reads it back
		// through getModel() to bind every component.
		super(new VDPDatabaseCheckModel());
		createPanel();
	}

	/* *********************************************************************************************
	 * CREATE THE PANEL: add GUI elements to the panel & initialize them.
	 * ********************************************************************************************
	 */
	private void createPanel() {
		TGF_TAbstractOptionsModel model = getModel();
		// These template names are passed to each combo and to both file selectors through
		// setTemplate.
		T_TName templateNames = model.getTemplateNames();

		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		
		parameterManager = new TGC_TParameterManager();
		
// Create components
		cmbEncoding = new DatabaseEncodingCombo(model, "Encoding", templateNames);
		cmbEncoding.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("VDPDatabaseCheckPanel.label.Encoding")));
		cmbFieldSeparator = new FieldSeparatorCombo(model, "Separator", templateNames);
		cmbFieldSeparator.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("VDPDatabaseCheckPanel.label.FieldSeparator")));
		cmbEmptyLines = new DatabaseEmptyLinesCombo(model, "EmptyLines", templateNames);
		cmbEmptyLines.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("VDPDatabaseCheckPanel.label.EmptyLines")));
	    cmbFieldNames = new DatabaseHeaderCombo(model, "UseHeaderFile", templateNames);
		cmbFieldNames.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("VDPDatabaseCheckPanel.label.FieldNames")));
		editHeaderFile = new TGC_TSmartDestinationSelector(model, "HeaderFileName", true, true);
		editHeaderFile.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("VDPDatabaseCheckPanel.label.HeaderFile")));
		editHeaderFile.setTemplate(templateNames);
		// The header selector accepts only names ending in .CSV or .TXT, plus directories, because
		// the accept-all filter is turned off below; CSV is preselected.
		FileExtensionFilter csvFilter = new FileExtensionFilter("CSV",
			Loc.translate("VDPDatabaseCheckPanel.filebrowser.CsvFiles"));
		FileExtensionFilter txtFilter = new FileExtensionFilter("TXT",
			Loc.translate("VDPDatabaseCheckPanel.filebrowser.TxtFiles"));
		editHeaderFile.setAcceptAllFileFilterUsed(false);
		editHeaderFile.addFilter(csvFilter);
		editHeaderFile.addFilter(txtFilter);
		editHeaderFile.setSelectedFilter(csvFilter);
	
		// One filter with two extensions, so the template selector lists both .VDT and .PDF files
		// under a single description.
		FileExtensionFilter pdfFilter = new FileExtensionFilter("VDT", "PDF",
			Loc.translate("VDPDatabaseCheckPanel.filebrowser.PdfFiles"));
		editTemplateFile = new TGC_TSmartDestinationSelector(model, "TemplateFile", true, true);
		editTemplateFile.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("VDPDatabaseCheckPanel.label.TemplateFile")));
		editTemplateFile.setTemplate(templateNames);
		editTemplateFile.setColumns(10);
		editTemplateFile.setAcceptAllFileFilterUsed(false);
		editTemplateFile.addFilter(pdfFilter);
		editTemplateFile.setSelectedFilter(pdfFilter);
	
		final BG_TInfoTextArea area = new BG_TInfoTextArea(
			Loc.translate("VDPDatabaseCheckPanel.label.TemplateInfo"));
	
		// All containers share this one group.
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		
		// Kept in a local because the same container is added to the layout further down and is
		// also registered with the locker.
		TGC_TParameterContainer headercontainer = new TGC_TParameterContainer(group, editHeaderFile, Loc
				.translate("VDPDatabaseCheckPanel.label.HeaderFile"), true);
	
	// Add components to the panel
	    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
	    add(new TGC_TParameterContainer(group, cmbEncoding, Loc
	        .translate("VDPDatabaseCheckPanel.label.Encoding")));
	    add(new TGC_TParameterContainer(group, cmbFieldSeparator, Loc
	        .translate("VDPDatabaseCheckPanel.label.FieldSeparator")));
	    add(new TGC_TParameterContainer(group, cmbEmptyLines, Loc
	        .translate("VDPDatabaseCheckPanel.label.EmptyLines")));
	    add(TGC_TParameterSeparator.createGradientSeparator());
	    add(new TGC_TParameterContainer(group, cmbFieldNames, Loc
	        .translate("VDPDatabaseCheckPanel.label.FieldNames")));
	    add(headercontainer);
	    add(TGC_TParameterSeparator.createGradientSeparator());
	    add(new TGC_TParameterContainer(group, editTemplateFile, Loc
			.translate("VDPDatabaseCheckPanel.label.TemplateFile"), true));
	    add(new TGC_TParameterContainer(group, area, null, true));
	    add(Box.createGlue());
	    
	    // While the locker reports true, this container is locked. For example, "FALSE" or "false"
	    // locks it, while "TRUE" or a missing option leaves it unlocked.
	    parameterManager.addLocker(headercontainer, new UseHeaderFileLocker());
	    // Each property change from the model re-evaluates the locker. For example,
	    // setOption("UseHeaderFile", "FALSE") fires a change, the handler calls
	    // parameterManager.update(), and the header container becomes locked.
	    getModel().addPropertyChangeListener(new OptionChangedHandler());
	}
	
	/**
	 * Each component is refreshed from the model first, and the locker is re-evaluated last, so
	 * the lock reflects the freshly loaded UseHeaderFile value.
	 */
	public void update() {
		cmbEncoding.update();
		cmbFieldSeparator.update();
		cmbFieldNames.update();
		cmbEmptyLines.update();
		editHeaderFile.update();
		editTemplateFile.update();
		parameterManager.update();
	}
	
	/**
	 * A resource filter that matches by name suffix, ignoring case.
	 */
	private static class FileExtensionFilter extends ResourceFilter {
	    
	    private String iExtension;
	    private String iExtension2;
	    private String iDescription;

	    public FileExtensionFilter(String aExtension, String aDescription) {
	        // Stored uppercase with a leading dot, and accept uppercases the name before
	        // comparing. So "data.csv" becomes "DATA.CSV", which ends with ".CSV" and matches.
	        iExtension = "."+ aExtension.toUpperCase();
			// Null marks a single-extension filter; accept checks for null before using the second
			// extension.
			iExtension2 = null;
	        iDescription = aDescription;
	    }
	    public FileExtensionFilter(String aExtension, String aExtension2, String aDescription) {
	        iExtension = "."+ aExtension.toUpperCase();
	        iExtension2 = "."+ aExtension2.toUpperCase();
	        iDescription = aDescription;
	    }
	    public boolean accept(IResource inResource) {
	    	// Directories always pass, whatever their names; files pass when either extension
	    	// matches.
	    	return inResource.isDirectory() || inResource.getName().toUpperCase().endsWith(iExtension)
				|| (iExtension2 != null && inResource.getName().toUpperCase().endsWith(iExtension2));
	    }
	    public String getDescription() {
	        return iDescription;
	    }
	}

	private class UseHeaderFileLocker implements TGC_ILocker {
		public boolean isLocked() {
			// The option is cast to String and compared ignoring case, so only a "FALSE" value
			// locks; null does not.
			return "FALSE".equalsIgnoreCase((String)getModel().getOption("UseHeaderFile"));
		}
	}
	
	private class OptionChangedHandler implements PropertyChangeListener  {
		public void propertyChange(PropertyChangeEvent inE) {
			// The event's name and values are ignored; any option change re-evaluates all lockers.
			parameterManager.update();
		}
	}

}
