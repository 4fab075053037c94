/*
 * Builds the option panel for a PDF merge task: two template checkboxes and a severity combo, each
 * bound to a named option in the panel's model. The controls are created lazily on the first
 * update() call. That call and every later one refreshes the controls and then the parameter
 * manager. A listener on the model also reruns the parameter manager on every option change, so
 * the lock on the severity row follows the UpdateExtRefs value. The nested model allows public
 * parameters and asks for grouped launching.
 */
package com.dorviza.server.mergepdftask.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;

public class MergePDFTaskPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Keys under which the controls read and write their values in the model; the severity combo
	 * stores one of the three severity strings below, not its displayed title.
	 */
	private static final String OPTION_REEVALUATEMARKS = "ReEvaluateMarks";
	private static final String OPTION_UPDATEEXTREFS = "UpdateExtRefs";
	private static final String OPTION_MISSINGEXTREFSEVERITY = "MissingExtRefSeverity";
	private static final String SEVERITY_ERROR = "error";
	private static final String SEVERITY_WARNING = "warning";
	private static final String SEVERITY_INFO = "info";

    /**
     * Instance handed to the superclass by the constructor; createPanel casts getModel() back to
     * this type, so the constructor must keep passing this class.
     */
    private static final class MergePDFTaskModel extends TGF_TDefaultOptionsModel
    {
    	// make sure public dialog options can be set
    	public boolean getAllowPublicParameters()
    	{
    		return true;
    	}

        /**
         * Overridden so we can request the server to group all the tickets before launching them.
         * 
         */
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] input, AT_TTicket fileGroup, TGFS_ITaskLaunchOptionsModel optionsModel)
        {
            optionsModel.SetLaunchOption("forceGroupedLaunching", true);

            return null;
        }
    }

    /**
     * Guards createPanel so the components, containers and listener are created once; without it
     * every update would add another set of rows and another listener.
     */
    private boolean mInitialized = false;
    private TGC_TTemplateCheckBox mReEvaluateMarks;
    private TGC_TTemplateCheckBox mUpdateExtRefs;
    private TGC_TComboBox mMissingExtRefSeverity;
    /**
     * Created only in createPanel, so update and the change listener depend on createPanel having
     * run first.
     */
    private TGC_TParameterManager mParameterManager;

    public MergePDFTaskPanel()
    {
        super(new MergePDFTaskModel());
    }

    private void createPanel()
    {
        MergePDFTaskModel model = (MergePDFTaskModel) getModel();
        // One name model built from the template names, shared by both checkboxes.
        SN_TModel templateNames = new SN_TModel(model.getTemplateNames());

        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
        setLayout(new BG_TPageBoxLayout());

        mReEvaluateMarks = new TGC_TTemplateCheckBox(model, OPTION_REEVALUATEMARKS, Msg.getString("MergePDFTask.panel.ReEvaluateMarks"), templateNames); //$NON-NLS-1$
        mReEvaluateMarks.setDisplayName(Msg.getString("MergePDFTask.public.ReEvaluateMarks")); //$NON-NLS-1$
        mUpdateExtRefs = new TGC_TTemplateCheckBox(model, OPTION_UPDATEEXTREFS, Msg.getString("MergePDFTask.panel.UpdateExtRefs"), templateNames); //$NON-NLS-1$
        mUpdateExtRefs.setDisplayName(Msg.getString("MergePDFTask.public.UpdateExtRefs")); //$NON-NLS-1$
        mMissingExtRefSeverity = createSeverityCombo(model,OPTION_MISSINGEXTREFSEVERITY);
        mMissingExtRefSeverity.setDisplayName(Msg.getString("MergePDFTask.public.MissingExtRefSeverity")); //$NON-NLS-1$
        // Row holding an indent strut (12 on macOS, 9 elsewhere), the label, the combo and
        // trailing glue that keeps them left-aligned; this whole row is what the locker below
        // targets.
        final TGC_TParameterBox missingExtRefSeverityBox = new TGC_TParameterBox(8);
        missingExtRefSeverityBox.add(Box.createHorizontalStrut(BG_TSystem.MAC_OS_X ? 12 : 9));
        missingExtRefSeverityBox.add(new JLabel(Msg.getString("MergePDFTask.panel.MissingExtRefSeverity"))); //$NON-NLS-1$
        missingExtRefSeverityBox.add(mMissingExtRefSeverity);
        missingExtRefSeverityBox.add(Box.createHorizontalGlue());
        
        // Both checkboxes join the same group and are wrapped in containers with an empty string
        // argument.
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);

        add(new TGC_TParameterContainer(group,mReEvaluateMarks,"",true));
        add(new TGC_TParameterContainer(group,mUpdateExtRefs,"",true));
        add(missingExtRefSeverityBox);
		// Glue after the rows takes up extra vertical space below them.
		add(Box.createGlue());

		// the severity box is locked while external references are not updated
        mParameterManager = new TGC_TParameterManager();
        mParameterManager.addLocker(missingExtRefSeverityBox, new TGC_TParameterLocker(model, OPTION_UPDATEEXTREFS, "false"));

        // Registered once here; any option change on the model reapplies the lockers.
        model.addOptionChangeListener(new OptionChangedListener());
}  

    /**
     * First call builds the panel, then each call refreshes the three controls before the
     * parameter manager, so the locker sees current values.
     */
    public void update()
    {
    	if (!mInitialized)
    	{
    		createPanel();
    		mInitialized = true;
    	}
    	
        mReEvaluateMarks.update();
        mUpdateExtRefs.update();
        mMissingExtRefSeverity.update();
        mParameterManager.update();
    }

    public boolean isPackable()
    {
        return true;
    }
    
    private TGC_TComboBox createSeverityCombo(final MergePDFTaskModel model,final String option)
    {
    	// The three arrays are matched by index: 0 is error with check_error, 1 is warning with
    	// check_warning, 2 is info with check_ok; reordering one without the others mislabels the
    	// stored value.
    	final Vector values = new Vector(3);
    	values.add(SEVERITY_ERROR);
    	values.add(SEVERITY_WARNING);
    	values.add(SEVERITY_INFO);

    	final String[] titles = new String[3];
    	titles[0] = com.dorviza.server.mergepdftask.panel.Msg.getString("applications.title.ERROR"); //$NON-NLS-1$
    	titles[1] = com.dorviza.server.mergepdftask.panel.Msg.getString("applications.title.WARNING"); //$NON-NLS-1$
    	titles[2] = com.dorviza.server.mergepdftask.panel.Msg.getString("applications.title.INFO"); //$NON-NLS-1$
    	
    	
    	final Icon[] icons = new Icon[3];
		icons[0] = new BG_TImageIcon("check_error"); //$NON-NLS-1$
		icons[1] = new BG_TImageIcon("check_warning"); //$NON-NLS-1$
		icons[2] = new BG_TImageIcon("check_ok"); //$NON-NLS-1$

		final TGC_TComboBox severityCombo = new TGC_TComboBox(model, option, values, titles, icons);
		severityCombo.setMaximumSize(severityCombo.getPreferredSize()); // avoid vertical stretching
		return severityCombo;
    }
    
	private final class OptionChangedListener implements TGF_IOptionChangeListener
	{
		/**
		 * Fires for every option, not only UpdateExtRefs, so the lock state is recomputed after
		 * any change.
		 */
		public void optionChange(TGF_TOptionChangeEvent evt)
		{
			mParameterManager.update();
		}
	}
}
