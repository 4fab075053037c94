/*
 * Builds the options panel for a job report, where the user picks a report template file and an
 * output format. Both fields are bound to a JobReport_TOptionsModel under the option keys below. A
 * listener on that model sends each change back to the matching update method. That method
 * normalises the stored value and then refreshes its field.
 */
package com.dorviza.jobreportclient.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.GenChooser.IResource;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class JobReport_TOptionsPanel extends TGF_TAbstractOptionsPanel 
{
    /**
     * Loc translation database
     */
    static
    {
        // Runs once when the class loads, so the Loc.translate calls in the constructor and the
        // filter can find their text.
        Loc.addDatabase("tgc");
        Loc.addDatabase("jobreport"); // for our panel text
    }


	private static final String sJobReport = "JobReport";
	/**
	 * Option keys shared by the model, the two field bindings and the model listener, so they must
	 * match exactly.
	 */
	private static final String sJasperTemplate = "JasperReportTemplate";
	private static final String sOutputFormat = "OutputFormat";
	private JobReport_TOptionsModel iModel;
    private TGC_TSmartDestinationSelector iTemplateBrowse;   //for browsing the template
    private TGC_TComboBox iOutputSelector; 

	public JobReport_TOptionsPanel() 
	{
	    super (new JobReport_TOptionsModel());
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		// This cast only works because the model passed to super on the line above is what
		// getModel returns.
		iModel=(JobReport_TOptionsModel)getModel();
		iModel.addPropertyChangeListener(new ModelListener());
		// create the template browse field
        
        T_TName templateNames = getModel().getTemplateNames();
        JobReport_TTemplateResourceFilter templateResFilter = new JobReport_TTemplateResourceFilter();
        
        // Binds the browser to the template option, and the resource filter limits what it offers.
        iTemplateBrowse = new TGC_TSmartDestinationSelector(iModel, sJasperTemplate);
        iTemplateBrowse.setDisplayName(Loc.translate("Template")); //template name
        iTemplateBrowse.addFilter(templateResFilter); 
        iTemplateBrowse.setTemplate(templateNames);
       
       //create Output Format field
        
        Vector options = new Vector(7);
        options.add("PDF");
        options.add("HTML");
        options.add("XML");
        options.add("RTF");
        options.add("CSV");
        options.add("XLS");
        options.add("XLSX");
        String[] displays = new String[]{"PDF", "HTML", "XML", "RTF", "CSV","XLS","XLSX"};
        iOutputSelector = new TGC_TComboBox(getModel(), sOutputFormat, options, displays);
        iOutputSelector.setDisplayName(Loc.translate("Output Format"));
        
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        
        setLayout(new BG_TPageBoxLayout());
        //add the fields to the panel
        add (new TGC_TParameterContainer(group, iTemplateBrowse, Loc.translate("Template:"), true));
        add (new TGC_TParameterContainer(group, iOutputSelector, Loc.translate("Output Format:")));
        
	}
	
    /**
     * Refreshes both fields from the model's current option values.
     */
    public void update() 
    {
        updateTemplate();
        updateOutputFormat();
       
    }
    
    private void updateTemplate() //update field for the template
    {
        Object value = getModel().getOption(sJasperTemplate);
        iTemplateBrowse.SetJID(iModel.GetJID());       
        // A template stored as a BG_TURL is rewritten as its string form. If setOption notifies
        // listeners, the re-entry reads a String and stops without converting again.
        if (value != null && value instanceof BG_TURL)
        {
            BG_TURL url = (BG_TURL)value; // must be of type BG_TURL
            String name = url.toString2();
            iModel.setOption(sJasperTemplate, name);
        }
        iTemplateBrowse.update();
    }
    
    private void updateOutputFormat() //update for output format
    {
        Object value = getModel().getOption(sOutputFormat);
        // Falls back to PDF when no format is set and writes it back, so the model always holds a
        // format after this runs.
        String name="PDF";
        if (value!=null)
        {
            name=(String)value;
        }
        iModel.setOption(sOutputFormat, name);
        iOutputSelector.update();
    }
    
	private class JobReport_TTemplateResourceFilter extends ResourceFilter //filter jasper file only
	{
	    public boolean accept(IResource aResource) 
	    {
	        // Null entries and directories are accepted so that folders can still be browsed.
	        // Files match by a suffix check that ignores case, so "Report.JASPER" is accepted and
	        // "report.jrxml" is rejected.
	        if (aResource==null ||      //do not filter folder
	            aResource.isDirectory() ||
	            (aResource.getName().toLowerCase().endsWith(".jasper"))) 
	            return true;
	        return false;
	    }
	
	    public String getDescription() 
	    {
	        // Shown as the filter's description, for example the translated caption followed by
	        // "(*.jasper)".
	        return Loc.translate("jobreport.panel.caption.templateFileName") + "(*.jasper)";
	    }
	}
	
	
	private class ModelListener implements PropertyChangeListener
	{

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only the two known keys trigger a refresh, and other property changes are ignored.
			String prop_name = evt.getPropertyName();
            if (prop_name.equals(sJasperTemplate))//template for reports
            	updateTemplate();
            if (prop_name.equals(sOutputFormat))//output format
            	updateOutputFormat();
		}
		
	}
}
