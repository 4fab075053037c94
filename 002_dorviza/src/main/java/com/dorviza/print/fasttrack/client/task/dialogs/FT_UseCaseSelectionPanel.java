/*
 * Swing panel for a job-setup page that lets the user choose whether plates are reused, which of
 * three reuse modes applies and which of the job's inks is the variant ink. Values are loaded from
 * a job either through a job model held by JM_Manager, under a read lock, or, when none is held,
 * through a UseCaseManagerService session; save and applyOnExistingImps write them back through
 * that service. The checkbox, the two combos and an optional apply button sit in one
 * GridBagLayout, and changes to the checkbox or either combo are forwarded to the registered
 * ChangeListeners. The use case travels as one int: 1 for no reuse, 2 to 4 for the combo entries.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.elm.job.J_TJobParamWrapper;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobPanelComponent;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.task.ExceptionHandler;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.lib.UseCaseLib;
import com.dorviza.print.fasttrack.server.session.warehouse.UseCaseManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.UseCaseManagerServiceUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class FT_UseCaseSelectionPanel extends PL_TJobPanelComponent
{
	private JLabel iUseCaseLabel = null;
	private JComboBox iUseCaseSelection = null;
	private JLabel iVariantInkLabel = null;
	private JComboBox iVariantInkSelection = null;
	private JCheckBox iPlateReuse = null;
	private JButton iApplyOnExistingImps = null;
	/**
	 * Listeners notified by the three component handlers set up in the constructor; add and remove
	 * go through this synchronized Vector.
	 */
	private Vector<ChangeListener> iChangeListeners = new Vector<ChangeListener>();
	
	public FT_UseCaseSelectionPanel()
	{
		this(null,null,null);
	}
	
	public FT_UseCaseSelectionPanel(Frame parent, final String jobId)
	{
		this(parent,jobId,null);
	}
	
	/**
	 * When fireImposeGeneration is null no apply button is built, so iApplyOnExistingImps stays
	 * null and setJob has nothing to remove.
	 */
	public FT_UseCaseSelectionPanel(Frame parent, final String jobId, ActionListener fireImposeGeneration)
	{
		Loc.addDatabase("fasttrack_task");
		setOpaque(false);
		setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weighty = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		
		iPlateReuse = new JCheckBox(Loc.translate("FT.JobSetup.Imposition.Variant.ReusePlates"));
		iPlateReuse.setOpaque(false);
		add(iPlateReuse, gbc);
		
		Vector<String> ucItems = new Vector<String>(3);
		
		// Three entries with keys UseCase.1 to UseCase.3 occupy combo indices 0 to 2, which
		// getUseCase turns into use cases 2 to 4.
		for(int i=1; i<=3; ++i)
		{
			ucItems.addElement(Loc.translate("FT.JobSetup.Imposition.Variant.UseCase."+i));
		}
		
		// REMAINDER is 0, so REMAINDER - 1 is -1, the value of GridBagConstraints.RELATIVE: the
		// label takes the next-to-last cell and the combo added with REMAINDER fills the rest of
		// the row.
		gbc.gridwidth = GridBagConstraints.REMAINDER - 1;
		gbc.weightx = 0.0;
		iUseCaseLabel = new JLabel(Loc.translate("FT.JobSetup.Imposition.Variant.UseCase")); 
		add(iUseCaseLabel, gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		iUseCaseSelection = new JComboBox(ucItems);
		add(iUseCaseSelection, gbc);
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER - 1;
		iVariantInkLabel = new JLabel(Loc.translate("FT.JobSetup.Imposition.Variant.VariantInk")); 
		add(iVariantInkLabel, gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		iVariantInkSelection = new JComboBox();
		// The Swing default renderer is wrapped rather than replaced, so look and selection
		// colours stay standard while the text and icon come from the ink.
		iVariantInkSelection.setRenderer(new InkListCellRenderer(iVariantInkSelection.getRenderer()));
		add(iVariantInkSelection, gbc);
		
		// A JCheckBox fires stateChanged on every button-model change, not only on selection, so
		// listeners may be notified more than once per click; the event source is this anonymous
		// listener, not the panel.
		iPlateReuse.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					checkReusePlate();
					for(ChangeListener l : iChangeListeners)
					{
						l.stateChanged(new ChangeEvent(this));
					}
				}
			});
		iUseCaseSelection.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					for(ChangeListener l : iChangeListeners)
					{
						l.stateChanged(new ChangeEvent(this));
					}					
				}
			});
		iVariantInkSelection.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					for(ChangeListener l : iChangeListeners)
					{
						l.stateChanged(new ChangeEvent(this));
					}					
				}
			});
		if(fireImposeGeneration!=null)
		{
			JPanel imposePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
			imposePanel.setOpaque(false);
			iApplyOnExistingImps = new JButton(Loc.translate("FT.JobSetup.Imposition.Variant.Apply"));
			iApplyOnExistingImps.addActionListener(fireImposeGeneration);						
			imposePanel.add(iApplyOnExistingImps);
			add(imposePanel,gbc);
		}
		
		// The checkbox starts unchecked, so this call disables the label and both combos until
		// reuse is chosen.
		checkReusePlate();
		
        // A failure while loading the job is passed to ExceptionHandler, so the panel is still
        // built with its defaults.
        try {
            if (jobId != null) {
                JM_ClientMaster jobModel = JM_Manager.getInstance().getJobModel(jobId);
                setJobInks(UseCaseLib.retrieveJobInks(jobModel));
                setUseCase(UseCaseLib.getUseCase(jobModel));
                setVariantInk(UseCaseLib.getVariantInk(jobModel));
            }
        }
        catch (Exception e) {
            ExceptionHandler.handleException(null, e);
        }
   	}
	
	public void removeApplyOnExistingImpIfNoSuchImp()
	{
	}
	
    public void Init() {
        try {
            String jid = GetJob().GetWrapper().getJID();
            JM_Log.debug("init (job=" + jid + ")");
            setJob(jid);
        }
        catch (Exception e) {
            ExceptionHandler.handleException(null, e);
        }
    }
    
    /**
     * A null jid leaves the panel unchanged. The local branch reads inks, use case and variant ink
     * while holding the job model's read lock, released in finally even if a read throws. The
     * remote branch asks a service session for the same values. In both branches the apply button
     * is taken off the panel when the use case cannot be applied, and the field is cleared so
     * later calls skip it.
     */
    public void setJob(String jid)
        throws Exception
    {
        if (jid == null) {
            return;
        }
        JM_Client jm = JM_Manager.getInstance().getJobModel(jid);
        if (jm != null) {
            try {
                jm.lockRead();
                setJobInks(UseCaseLib.retrieveJobInks(jm));
                setUseCase(UseCaseLib.getUseCase(jm));
                // Inks are set before the variant ink because setJobInks replaces the combo model,
                // which would discard an earlier selection.
                setVariantInk(UseCaseLib.getVariantInk(jm));
                if( (iApplyOnExistingImps != null) && !UseCaseLib.canApplyUseCase(jm))
                {
                    remove(iApplyOnExistingImps);
                    iApplyOnExistingImps = null;
                }    
            } finally {
                jm.unlockRead();
            }
        } else {
            UseCaseManagerService ucms = UseCaseManagerServiceUtil.getHome().create();
            setJobInks(ucms.retrieveJobInks(jid));
            setUseCase(ucms.getUseCase(jid));
            setVariantInk(ucms.getVariantInk(jid));
            if( (iApplyOnExistingImps != null) && !ucms.canApplyUseCase(jid))
            {
                remove(iApplyOnExistingImps);
                iApplyOnExistingImps = null;
            }            
        }
    }

    public void SetTemplateJob(PL_TJobElement job)
	{
        try {
            String jid = job.GetWrapper().getJID();
            JM_Log.debug("set template job (job=" + jid + ")");
            setJob(jid);
        }
        catch (Exception e) {
            ExceptionHandler.handleException(null, e);            
        }
	}

    /**
     * Writes the current use case and variant ink for jid through a new service session; a null
     * jid writes nothing.
     */
    public void save(final String jid)
    throws Exception
    {
        if (jid != null) {
            UseCaseManagerService session = UseCaseManagerServiceUtil.getHome().create();
            session.setUseCase(jid, getUseCase(), getVariantInk(), false);
        }
    }
    
    public void applyOnExistingImps(final String jid)
    throws Exception
    {
        if (jid != null) {
            UseCaseManagerService session = UseCaseManagerServiceUtil.getHome().create();
            session.applyOnExistingImps(jid, getUseCase(), getVariantInk());
        }        
    }
    
	/**
	 * Returns null on success and the exception message on failure, after logging it, instead of
	 * throwing.
	 */
	public String Save()
	{
		try
		{    
            String jid = GetJob().GetWrapper().getJID();
            JM_Log.debug("save (job=" + jid + ")");
            save(jid);
		}
		catch(Exception e)
		{
			JM_Log.error(e.getMessage(),e);
			return e.getMessage();
		}
		
		return null;
	}

	public String getName() {
		return Loc.translate("FT.JobSetup.Imposition.Variant.Title"); 
	}

	public int getUseCase()
	{
		// use case 1 means no plate reuse; the combo entries map to use cases 2 and up
		if(!iPlateReuse.isSelected())
			return 1;
		else
			return iUseCaseSelection.getSelectedIndex() + 2;
	}
	
	/**
	 * Enabling does not simply enable every control: checkReusePlate makes the combos and labels
	 * follow the checkbox again, while disabling turns all of them off.
	 */
	public void setEnabled(boolean e)
	{
		super.setEnabled(e);
		
		if (e)
		{
			iPlateReuse.setEnabled(true);
			checkReusePlate();
		}
		else
		{
			iPlateReuse.setEnabled(false);
			iUseCaseSelection.setEnabled(false);
			iVariantInkSelection.setEnabled(false);
		}
	}

	/**
	 * Any exception from the service is logged and reported as false.
	 */
	public boolean hasBackground()
	{
		try
		{
			UseCaseManagerService session = UseCaseManagerServiceUtil.getHome().create();
            return session.hasBackground(null, getUseCase());
		}
		catch (Exception ex)
		{
			JM_Log.error(ex.getMessage(),ex);
		}
		
		return false;
	}
	
	public void addChangeListener(final ChangeListener cl)
	{
		iChangeListeners.add(cl);
	}
	
	public void removeChangeListener(final ChangeListener cl)
	{
		iChangeListeners.remove(cl);
	}
	
	public UnifiedInk getVariantInk()
	{
		// Reads the model's selection directly; it is null when the model is empty.
		return (UnifiedInk)iVariantInkSelection.getModel().getSelectedItem();
	}

	/**
	 * Any value other than 1 turns reuse on. The index is uc - 2 clamped at 0, so uc 3 selects
	 * index 1, and uc 1 leaves index 0 selected behind the disabled combo. With three entries,
	 * values 1 to 4 map onto the combo. The checkbox and the combo each notify listeners as they
	 * change.
	 */
	public void setUseCase(int uc)
	{
		switch(uc)
		{
			case 1: iPlateReuse.setSelected(false);break;
			default: iPlateReuse.setSelected(true);
		}
		iUseCaseSelection.setSelectedIndex(Math.max(0,uc-2));
		checkReusePlate();
	}
	
	public void setVariantInk(final UnifiedInk ink)
	{
		iVariantInkSelection.setSelectedItem(ink);
	}

	protected boolean ShowWhenCopying()
	{
		return true;
	}
	
	/**
	 * Collections.sort orders the inks by UnifiedInk's natural ordering. The new
	 * DefaultComboBoxModel selects its first element, so callers that want to keep a choice must
	 * read it beforehand and set it again afterwards.
	 */
	public void setJobInks(final Set<UnifiedInk> e)
	{
		Vector<UnifiedInk> inks = new Vector<UnifiedInk>(e);
		Collections.sort(inks);
		iVariantInkSelection.setModel(new DefaultComboBoxModel<UnifiedInk>(inks));
	}
	
	/**
	 * The checkbox gates the use-case and variant-ink controls: they are usable only while plate
	 * reuse is selected.
	 */
	private void checkReusePlate()
	{
		boolean b = iPlateReuse.isSelected();
		iUseCaseLabel.setEnabled(b);
		iUseCaseSelection.setEnabled(b);
		iVariantInkSelection.setEnabled(b);
		iVariantInkLabel.setEnabled(b);
	}

    /**
     * A null or empty set is replaced by the service's default inks for the job tied to this
     * panel's frame. The previous variant ink is restored afterwards; JComboBox.setSelectedItem
     * keeps the new first entry when no equal ink is in the list.
     */
    public void updateJobInks(Set<UnifiedInk> inks)
    throws Exception
    {
        if ((inks == null) || inks.isEmpty()) {
            JFrame frame = (JFrame) BGUtilities.FrameForComponent(this);
            UseCaseManagerService session = UseCaseManagerServiceUtil.getHome().create();
            inks = session.getDefaultJobInks(JM_Manager.getInstance().getJobId(frame));
        }
        UnifiedInk currentVariantInk = getVariantInk();
        setJobInks(inks);
        if (currentVariantInk != null) setVariantInk(currentVariantInk);
    }
    
    /**
     * When jid matches the job model of this panel's frame, inks come from that model; otherwise
     * they are fetched through a service session. Only the ink list is refreshed, keeping the
     * current variant ink where it still exists.
     */
    public void setJob(String jid, String jmxml)
    throws Exception
    {
        JFrame frame = (JFrame) BGUtilities.FrameForComponent(this);
        JM_Client jm = JM_Manager.getInstance().getJobModel(frame);
        Set<UnifiedInk> inks = 
            jm.getJobId().equals(jid) ? UseCaseLib.retrieveJobInks(jm) 
                                      : UseCaseManagerServiceUtil.getHome().create().retrieveJobInks(jid);
        UnifiedInk currentVariantInk = getVariantInk();
        setJobInks(inks);
        if (currentVariantInk != null) setVariantInk(currentVariantInk);
    }
    
    /**
     * Looks in the clipboard's "Parameters" collection for the "Ink Settings" entry and uses its
     * JID; if no entry matches, jid stays null and setJob receives null.
     */
    public void Show() {
        try {
            Object paramObject = GetClipBoardElement("Parameters");
            if ((paramObject != null) && (paramObject instanceof Collection)) {
                String jmxml = null;
                String jid = null;
                for (J_TJobParamWrapper param : (Collection<J_TJobParamWrapper>) paramObject) {
                    if ("Ink Settings".equals(param.getName())) {
                        jmxml = param.getValue();
                        jid = param.getJID();
                        break;
                    }
                }
                setJob(jid, jmxml);
            }
        }
        catch (Exception e) {
            ExceptionHandler.handleException(null, e);
        }
    }
    
    private class InkListCellRenderer
    implements ListCellRenderer
    {   
        private ListCellRenderer mDelegate;    
        public InkListCellRenderer(ListCellRenderer delegate) {
            mDelegate = delegate;
        }
        
        /**
         * A null value is shown as empty text with no icon. The swatch is attached only when the
         * delegate returns a JLabel, otherwise the delegate's component is returned unchanged.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            UnifiedInk ink = (UnifiedInk)value;
            value = ink == null ? "" : ink.getSeparationName();
            Component c = mDelegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (c instanceof JLabel) {
                ((JLabel)c).setIcon(getPreview(ink));
            }
            return c;
        }
    }
    
    /**
     * Returns null when the ink is null or has no preview, which leaves the label without an icon.
     */
    public static Icon getPreview(UnifiedInk ink)
    {
        if ((ink != null) && ink.hasPreview()) {
            return new InkPreviewIcon(ink.getR(), ink.getG(), ink.getB());
        }
        return null;
    }
    
    /**
     * Fixed 11 by 11 pixel filled square in the ink's preview colour.
     */
    private static class InkPreviewIcon
    implements Icon
    {
        private Color iColor;
        public InkPreviewIcon(double r, double g, double b)
        {
            // The float Color constructor needs each component in 0.0 to 1.0 and throws
            // IllegalArgumentException otherwise, so getR, getG and getB must already be on that
            // scale.
            iColor = new Color((float)r, (float)g, (float)b);
        }
        public int getIconHeight()
        {
            return 11;
        }
        public int getIconWidth()
        {
            return 11;
        }
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            g.setColor(iColor);
            g.fillRect(x, y, getIconWidth(), getIconHeight());
        }
    }
}
