/*
 * Defines the option keys and allowed values for a CIP3 export. Each call to update fills in only
 * the options that are still missing with their defaults, so values that are already stored are
 * kept. Resolution is the one default given as a literal string, "72.0", rather than as one of the
 * constants.
 */
package com.dorviza.server.palprocessor.exportcip3;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public final class ExportCIP3Model extends TGF_TDefaultOptionsModel {
    final static String OPTION_PRINTSIDE = "ECIP3_PrintSide";
    final static String OPTION_COMPRESSION = "ECIP3_Compression";
    final static String OPTION_RESOLUTION = "ECIP3_Resolution";
    final static String OPTION_ANTIALIASING = "ECIP3_AntiAliasing";

    final static String PRINTSIDE_FRONT = "front";
    final static String PRINTSIDE_BACK = "back";
    final static String PRINTSIDE_ALTERNATE = "alternate";

    final static String COMPRESSION_NONE = "none";
    final static String COMPRESSION_JPEG = "jpeg";
    final static String COMPRESSION_RLE = "runlength";

    final static String ANTIALIASING_NONE = "none";
    final static String ANTIALIASING_2 = "2";
    final static String ANTIALIASING_3 = "3";
    final static String ANTIALIASING_4 = "4";

    public boolean getAllowPublicParameters() {
        return true;
    }

    public void update() {
        addDefaults();
    }

    private void addDefaults() {
        setDefaultOption(OPTION_PRINTSIDE, PRINTSIDE_ALTERNATE);
        setDefaultOption(OPTION_COMPRESSION, COMPRESSION_JPEG);
        setDefaultOption(OPTION_RESOLUTION, "72.0");
        setDefaultOption(OPTION_ANTIALIASING, ANTIALIASING_2);
    }

    /**
     * Calls setOption only when the key is absent from getOptions(). In that case it returns
     * whatever setOption returns. Otherwise it returns the stored value without changing it.
     */
    private Object setDefaultOption(String key, Object defaultValue) {
        return getOptions().containsKey(key) ? getOption(key) : setOption(key, defaultValue);
    }
}
