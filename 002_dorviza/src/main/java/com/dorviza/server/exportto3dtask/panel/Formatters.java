/*
 * Builds bounded measure formats for the export panel's fields, each keeping values in a fixed
 * internal unit: millimetres, pixels, pixels per inch or degrees. Distance and resolution formats
 * take their display unit from the current user's preferences, and distance formats also take
 * their decimal places from there. Pixel and angle formats display values in the same unit they
 * store them in.
 */
package com.dorviza.server.exportto3dtask.panel;

import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.Unit;

public final class Formatters {

    public static SN_TMeasureFormat createDistanceFormat( double dMin, double dMax )
    {
        PL_TPreferenceModel model = PL_TPreferenceModel.getInstance();
        // DIST_PREC must be stored as an Integer and DIST_UNIT as a String, or these casts throw
        // ClassCastException.
        int iDecimals = (Integer)model.GetPreference(UserInfo.Who(), "DIST_PREC");
        String sUnit = (String)model.GetPreference( UserInfo.Who(), "DIST_UNIT");

        Unit machineUnit = Unit.getMillimeterUnit();
        SN_TMeasureFormat format = new SN_TMeasureFormat(machineUnit, Unit.valueOf(sUnit));
        // Bounds are set in millimetres whatever display unit the user picked, so the limits stay
        // the same physical lengths in every unit.
        format.setMinimumValue(new Measure(dMin, machineUnit));
        format.setMaximumValue(new Measure(dMax, machineUnit));
        format.setMaximumFractionDigits(iDecimals);
        return format;
    }

    public static SN_TMeasureFormat createDistanceFormat()
    {
        return createDistanceFormat(-100000.0, +100000.0);
    }

    
    public static SN_TMeasureFormat createSizeFormat()
    {
        // The lower bound of 0.1 mm rejects zero and negative sizes, while createDistanceFormat()
        // allows anything from -100000 to 100000 mm.
        return createDistanceFormat(0.1, 100000.0);
    }

    public static SN_TMeasureFormat createPixelFormat( int dMin, int dMax )
    {
        Unit machineUnit = Unit.getPixelUnit();
        SN_TMeasureFormat format = new SN_TMeasureFormat(machineUnit, machineUnit);
        format.setMinimumValue(new Measure(dMin, machineUnit));
        format.setMaximumValue(new Measure(dMax, machineUnit));
        // Only whole pixel counts are parsed.
        format.setParseIntegerOnly(true);
        return format;
    }
    public static SN_TMeasureFormat createPixelFormat()
    {
        // Ranges from 1 to 1000000000 pixels, so zero is rejected.
        return createPixelFormat(1, 1000000000);
    }
    
    public static SN_TMeasureFormat createResolutionFormat( double dMin, double dMax )
    {
        // Unlike distance formats, no fraction-digit limit is set here.
        String sUnits = (String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "RESOLUTION_UNIT");

        Unit machineUnit = Unit.getPixelsPerInchUnit();
        SN_TMeasureFormat format = new SN_TMeasureFormat(machineUnit, Unit.valueOf(sUnits));
        format.setMinimumValue(new Measure(dMin, machineUnit));
        format.setMaximumValue(new Measure(dMax, machineUnit));
        return format;
    }
    
    public static SN_TMeasureFormat createResolutionFormat()
    {
        return createResolutionFormat(1, 100000.0);
    }

    public static SN_TMeasureFormat createAngleFormat( double dMin, double dMax )
    {
        // Degrees serve as both the storage and the display unit, so no preference is read.
        Unit machineUnit = Unit.getDegreeUnit();
        SN_TMeasureFormat format = new SN_TMeasureFormat(machineUnit, machineUnit);
        format.setMinimumValue(new Measure(dMin, machineUnit));
        format.setMaximumValue(new Measure(dMax, machineUnit));
        return format;
    }
}
