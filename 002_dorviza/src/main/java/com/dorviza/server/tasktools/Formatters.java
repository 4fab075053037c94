/*
 * Builds preconfigured SN_TMeasureFormat instances for scalar, percent, distance, pixel,
 * resolution and angle values, each with a unit pair and minimum and maximum bounds. The distance
 * and resolution formats read the current user's preferred unit name from PL_TPreferenceModel. The
 * scalar, percent and distance formats read the DIST_PREC preference as their maximum fraction
 * digits, so the result depends on the user returned by UserInfo.Who() at call time. The
 * no-argument variants only supply fixed bounds.
 */
package com.dorviza.server.tasktools;

import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.Unit;

public final class Formatters {

	public static SN_TMeasureFormat createScalarIntFormat(int minimum, int maximum) {
		final Unit unit = new Unit();
		SN_TMeasureFormat format = new SN_TMeasureFormat(unit, unit);
		format.setMinimumValue(new Measure(minimum, unit));
		format.setMaximumValue(new Measure(maximum, unit));
		format.setParseIntegerOnly(true);
		return format;
	}

	public static SN_TMeasureFormat createScalarFormat(double minimum, double maximum) {
		// The preference is cast to Integer and unboxed, so it must exist and hold an Integer or
		// this line throws.
		final int precision = (Integer) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_PREC");
		final Unit unit = new Unit(); //unitless unit
		SN_TMeasureFormat format = new SN_TMeasureFormat(unit, unit);
		format.setMinimumValue(new Measure(minimum, unit));
		format.setMaximumValue(new Measure(maximum, unit));
		// Unlike the percent format, this one requests at least one fraction digit.
		format.setMinimumFractionDigits(1);
		format.setMaximumFractionDigits(precision);
		return format;
	}

	public static SN_TMeasureFormat createPercentFormat(double minimum, double maximum) {
		final int precision = (Integer) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_PREC");
		final Unit unit = Unit.getPercentageUnit();
		SN_TMeasureFormat format = new SN_TMeasureFormat(unit, unit);
		format.setMinimumValue(new Measure(minimum, unit));
		format.setMaximumValue(new Measure(maximum, unit));
		format.setMaximumFractionDigits(precision);
		return format;
	}

	public static SN_TMeasureFormat createDistanceFormat(double minimum, double maximum) {
		final PL_TPreferenceModel preferences = PL_TPreferenceModel.getInstance();
		final int precision = (Integer) preferences.GetPreference(UserInfo.Who(), "DIST_PREC");
		final String name = (String) preferences.GetPreference(UserInfo.Who(), "DIST_UNIT");
		//the real unit
		final Unit baseUnit = Unit.getMillimeterUnit();
		// Bounds are built in millimetres, the first unit, while the second unit comes from the
		// DIST_UNIT name through Unit.valueOf. For example, createDistanceFormat() bounds values
		// to -100000 through 100000 millimetres.
		SN_TMeasureFormat format = new SN_TMeasureFormat(baseUnit, Unit.valueOf(name));
		format.setMinimumValue(new Measure(minimum, baseUnit));
		format.setMaximumValue(new Measure(maximum, baseUnit));
		format.setMaximumFractionDigits(precision);
		return format;
	}

	public static SN_TMeasureFormat createDistanceFormat() {
		return createDistanceFormat(-100000.0d, 100000.0d);
	}

	public static SN_TMeasureFormat createSizeFormat() {
		//sizes may not be negative or 0
		return createDistanceFormat(.1, 100000.0d);
	}

	public static SN_TMeasureFormat createPixelFormat(int minimum, int maximum) {
		final Unit unit = Unit.getPixelUnit();
		SN_TMeasureFormat format = new SN_TMeasureFormat(unit, unit);
		format.setMinimumValue(new Measure(minimum, unit));
		format.setMaximumValue(new Measure(maximum, unit));
		format.setParseIntegerOnly(true);
		return format;
	}

	public static SN_TMeasureFormat createPixelFormat() {
		// The default range is 1 through one billion pixels, parsed as integers only.
		return createPixelFormat(1, 1000000000);
	}

	public static SN_TMeasureFormat createResolutionFormat(double minimum, double maximum) {
		final PL_TPreferenceModel preferences = PL_TPreferenceModel.getInstance();
		final String name = (String) preferences.GetPreference(UserInfo.Who(), "RESOLUTION_UNIT");
		//the real unit
		final Unit baseUnit = Unit.getPixelsPerInchUnit();
		// Bounds are in pixels per inch, by default 1 through 100000, and no fraction digits are
		// set, unlike the distance format.
		SN_TMeasureFormat format = new SN_TMeasureFormat(baseUnit, Unit.valueOf(name));
		format.setMinimumValue(new Measure(minimum, baseUnit));
		format.setMaximumValue(new Measure(maximum, baseUnit));
		return format;
	}

	public static SN_TMeasureFormat createResolutionFormat() {
		return createResolutionFormat(1.0, 100000.0);
	}

	public static SN_TMeasureFormat createAngleFormat(double minimum, double maximum) {
		final Unit unit = Unit.getDegreeUnit();
		SN_TMeasureFormat format = new SN_TMeasureFormat(unit, unit);
		format.setMinimumValue(new Measure(minimum, unit));
		format.setMaximumValue(new Measure(maximum, unit));
		return format;
	}
}
