package com.dorviza.server.palprocessor.changecolorspace;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.smartnames.SmartName;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Hashtable;

/**
 * Defines a model for the Change Color Space PAL.
 */
public final class ChangeColorSpaceModel extends TGF_TDefaultOptionsModel implements
    IChangeColorSpaceParameters
{
    /**
     * Denotes whether the <code>CHCS_UseSourceProfile</code> smart name has
     * been discarded during a transformation from an AT_TTicket of version 1 to
     * a <code>AT_TTicket</code> of version 2.
     * <p>
     * Such an old option setting can be discarded only on working with the
     * <code>ChangeColorSpaceTask</code> PAL (in the context of the Physical
     * Page Processor AL). In this case, an informative message (indicating that
     * such a setting has been discarded and asking to check the PAL parameter
     * panel) is to be provided to the user.
     * <p>
     * The attribute should be considered valid only when a
     * <code>AT_TTicket</code> of version 2 (in its options form) has been
     * built from a <code>AT_TTicket</code> of version 1.
     */
    private boolean mV1SourceProfileSmartnameDiscarded = false;

    /**
     * Always returns true, so these options can always be offered as public parameters.
     */
    @Override
	public boolean getAllowPublicParameters()
    {
        return true;
    }

    /**
     * Prepares the launch of the tickets.
     * <p>
     * In particular, it does the following:
     * <ul>
     * <li>sets up the <i>forceGroupedLaunching</i> launch option of the
     * input launch options model to <code>true</code>.</li>
     * </ul>
     * 
     * @param inputFiles
     *            Denotes the input files (pages) of the tickets.
     * @param ticket
     *            Denotes the ticket.
     * @param launchOptionsModel
     *            Denotes the launch options model.
     * @return <code>null</code>.
     */
    @Override
	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] inputFiles, AT_TTicket ticket,
        TGFS_ITaskLaunchOptionsModel launchOptionsModel)
    {
        // Grouped launching is forced every time tickets are prepared. No ticket list is built
        // here.
        launchOptionsModel.SetLaunchOption("forceGroupedLaunching",
            true);

        return null;
    }

    /**
     * Checks whether the <code>CHCS_UseSourceProfile</code> smart name has
     * been discarded during a transformation from an AT_TTicket of version 1 to
     * a <code>AT_TTicket</code> of version 2.
     * <p>
     * Such an old option setting can be discarded only on working with the
     * <code>ChangeColorSpaceTask</code> PAL (in the context of the Physical
     * Page Processor AL). In this case, an informative message (indicating that
     * such a setting has been discarded and asking to check the PAL parameter
     * panel) is to be provided to the user.
     * <p>
     * The return value should be considered valid only when a
     * <code>AT_TTicket</code> of version 2 (in its options form) has been
     * built from a <code>AT_TTicket</code> of version 1.
     */
    boolean getV1SourceProfileSmartnameDiscarded()
    {
        return mV1SourceProfileSmartnameDiscarded;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel#update()
     */
    @Override
	public void update()
    {
        final Hashtable options = getOptions();

        /*
         * case: the version of the underlying 'AT_TTicket' is older than 2;
         * convert the deprecated 'CHCS_UseSourceProfile' smart name into
         * 'CHCS_UseOutputIntent'and 'CHCS_SourceProfile'
         */
        if(GetTicketVersion() < 2)
        {
            /* make sure the ticket hasn't already been updated */
            if(options.containsKey("CHCS_UseSourceProfile")
                && !options.containsKey("CHCS_SourceProfile"))
            {
                final String useSourceProfileEntry = (String)this
                    .getOption("CHCS_UseSourceProfile");

                // A value that contains templates is not carried over. It is flagged as discarded
                // so the user can be told, and it falls back to the output intent.
                mV1SourceProfileSmartnameDiscarded = SmartName
                    .ContainsTemplates(useSourceProfileEntry);

                // For example, "OutputIntent" or "outputintent" gives "true", and any other value
                // without templates gives "false". The source profile is reset to "default" in
                // both cases.
                final boolean useOutputIntent = ("outputintent"
                    .equalsIgnoreCase(useSourceProfileEntry)) || mV1SourceProfileSmartnameDiscarded;

                /* setup 'CHCS_UseOutputIntent'*/
                this.setOption("CHCS_UseOutputIntent", Boolean.toString(useOutputIntent));

                /* setup 'CHCS_SourceProfile' */
                this.setOption("CHCS_SourceProfile", "default");

                /* remove deprecated 'CHCS_UseSourceProfile' */
                options.remove("CHCS_UseSourceProfile");
            }
            
            /*
             * upgrade the ticket version; set it to 2 since
             * the ticket version might have been set to 1
             */
            this.SetTicketVersion(2);
        }

        // This must run after the conversion. It adds CHCS_SourceProfile, which would make the
        // conversion check skip an old ticket's CHCS_UseSourceProfile.
        addDefaults();
    }

    /**
     * Defaults are added only for options that are absent, so values set earlier or by the
     * conversion above are kept.
     */
    private void addDefaults()
    {
        this.setDefaultOption("CHCS_UseOutputIntent", Boolean.TRUE.toString());
        this.setDefaultOption("CHCS_SourceProfile", "default");
        this.setDefaultOption("CHCS_CustomSourceProfile", "");
        this.setDefaultOption("CHCS_DestinationProfile", "");
        this.setDefaultOption("CHCS_RenderingIntent", "RelativeColorimetric");
        this.setDefaultOption("CHCS_BlackPointCompensation", Boolean.TRUE.toString());
        this.setDefaultOption("CHCS_KeepColorsClean_Cyan", Boolean.TRUE.toString());
        this.setDefaultOption("CHCS_KeepColorsClean_Magenta", Boolean.TRUE.toString());
        this.setDefaultOption("CHCS_KeepColorsClean_Yellow", Boolean.TRUE.toString());
        this.setDefaultOption("CHCS_KeepColorsClean_Red", Boolean.FALSE.toString());
        this.setDefaultOption("CHCS_KeepColorsClean_Green", Boolean.FALSE.toString());
        this.setDefaultOption("CHCS_KeepColorsClean_Blue", Boolean.FALSE.toString());
        this.setDefaultOption("CHCS_Objects", "all");
        this.setDefaultOption("CHCS_Flatten", Boolean.FALSE.toString());
    }

    /**
     * An existing entry is left untouched even if it differs from the default, and its current
     * value is returned. Only a missing key is set.
     */
    private Object setDefaultOption(String option, Object value)
    {
        final Hashtable options = this.getOptions();

        return options.containsKey(option) ? this.getOption(option) : this.setOption(option,value);

    }
}
