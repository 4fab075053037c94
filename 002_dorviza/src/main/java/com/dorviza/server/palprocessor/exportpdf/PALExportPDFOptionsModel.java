/*
 * Normalizes the PDF export options held by the base options model. update fills a default into
 * each flag that has no string value and rewrites a case-variant true or false to its canonical
 * form. It then adds the separated-output color default and picks a default export flavor from the
 * separated-output flag.
 */
package com.dorviza.server.palprocessor.exportpdf;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class PALExportPDFOptionsModel extends TGF_TDefaultOptionsModel
{
    /**
     * These are the canonical flag strings, "true" and "false". adjustBool compares against them
     * ignoring case and writes them back.
     */
    private static final String BOOL_TRUE = Boolean.TRUE.toString();
    private static final String BOOL_FALSE = Boolean.FALSE.toString();

    public boolean getAllowPublicParameters()
    {
        return true;
    }

    public void update()
    {
        addDefaults();
    }

    private void addDefault(String inCode, String inDefault)
    {
        final Object theOption = getOption(inCode);
        
        // A null or non-string value counts as unset, but an existing string is kept whatever it
        // holds.
        if (! (theOption instanceof String))
        {
            setOption(inCode, inDefault);
        }
    }

    private void adjustBool(String inCode, boolean inDefault)
    {
        final Object theOption = getOption(inCode);

        // Strings other than a case-insensitive true or false are left alone; for example "TRUE"
        // becomes "true", while "yes" stays "yes".
        if (! (theOption instanceof String))
        {
            setOption(inCode, String.valueOf(inDefault));
        }

        else if (BOOL_FALSE.equalsIgnoreCase((String) getOption(inCode)))
        {
            setOption(inCode, BOOL_FALSE);
        }

        else if (BOOL_TRUE.equalsIgnoreCase((String) getOption(inCode)))
        {
            setOption(inCode, BOOL_TRUE);
        }
    }

    private void addDefaults()
    {
        adjustBool(PALExportPDFOptionsPanel.INCLUDE_PROCESSING_STEPS, true);
        adjustBool(PALExportPDFOptionsPanel.INCLUDE_NONPRINTING_LAYERS, true);
        adjustBool(PALExportPDFOptionsPanel.DOWNSAMPLE_IMAGES, false);
        adjustBool(PALExportPDFOptionsPanel.CROP_IMAGES, false);
        adjustBool(PALExportPDFOptionsPanel.CONTOURIZE_TEXT, false);
        adjustBool(PALExportPDFOptionsPanel.APPLY_DISTORTION, true);
        adjustBool(PALExportPDFOptionsPanel.KEEP_DOCUMENT_PROFILE, true);
        adjustBool(PALExportPDFOptionsPanel.GENERATE_SEPARATED_OUTPUT, false);
        adjustBool(PALExportPDFOptionsPanel.SEPARATED_OUTPUT, false);
        addDefault(PALExportPDFOptionsPanel.SEPARATED_OUTPUT_COLOR, PALExportPDFOptionsPanel.SEPARATED_OUTPUT_COLOR_COLOR);
        // This runs after SEPARATED_OUTPUT was normalized above, so only "false" leads to Press
        // and anything else leads to Custom; either default applies only if no flavor string is
        // set yet.
        if (BOOL_FALSE.equals(getOption(PALExportPDFOptionsPanel.SEPARATED_OUTPUT)))
        {
            addDefault(PALExportPDFOptionsPanel.EXPORT_FLAVOR, PALExportPDFOptionsPanel.EXPORT_FLAVOR_PRESS);
        }
        else
        {
            addDefault(PALExportPDFOptionsPanel.EXPORT_FLAVOR, PALExportPDFOptionsPanel.EXPORT_FLAVOR_CUSTOM);
        }
    }

}
