package com.dorviza.core.measure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The symbols of units: each symbol names one unit, and the first symbol given for a unit is the
 * one it is written with. Symbols are looked up ignoring case.
 */
public class UnitFormatSymbols {

	private final Map<String, Unit> mUnits = new LinkedHashMap<String, Unit>();

	/**
	 * The symbols of the UCUM codes in use in prepress (mm, cm, m, [in_i], ...) with the common
	 * short forms (in, pt, pc, ...), which are the ones written.
	 */
	public static UnitFormatSymbols getUCUMInstance() {
		UnitFormatSymbols s = new UnitFormatSymbols();
		s.add(Unit.getMicrometerUnit(), "um", "\u00b5m");
		s.add(Unit.getMillimeterUnit(), "mm");
		s.add(Unit.getCentimeterUnit(), "cm");
		s.add(Unit.getDecimeterUnit(), "dm");
		s.add(Unit.getMeterUnit(), "m");
		s.add(Unit.getInchUnit(), "in", "inch", "[in_i]");
		s.add(Unit.getPointUnit(), "pt", "[pnt]");
		s.add(Unit.getMilUnit(), "mil", "[mil_i]");
		s.add(Unit.getPicaUnit(), "pc", "pica", "[pca]");
		s.add(Unit.getPicaPointUnit(), "ppt");
		s.add(Unit.getDidotPointUnit(), "dd", "didot");
		s.add(Unit.getQUnit(), "Q");
		s.add(Unit.getBaiUnit(), "bai");
		s.add(Unit.getMillisecondUnit(), "ms");
		s.add(Unit.getSecondUnit(), "s");
		s.add(Unit.getMinuteUnit(), "min");
		s.add(Unit.getHourUnit(), "h");
		s.add(Unit.getDayUnit(), "d");
		s.add(Unit.getWeekUnit(), "wk");
		s.add(Unit.getRadianUnit(), "rad");
		s.add(Unit.getDegreeUnit(), "deg", "\u00b0");
		s.add(Unit.getByteUnit(), "B", "By");
		s.add(Unit.getKilobyteUnit(), "KB", "KiBy");
		s.add(Unit.getMegabyteUnit(), "MB", "MiBy");
		s.add(Unit.getGigabyteUnit(), "GB", "GiBy");
		s.add(Unit.getTerabyteUnit(), "TB", "TiBy");
		s.add(Unit.getPercentageUnit(), "%");
		s.add(Unit.getPixelUnit(), "px");
		s.add(Unit.getPixelsPerInchUnit(), "ppi");
		s.add(Unit.getPixelsPerCentimeterUnit(), "ppcm");
		s.add(Unit.getPixelsPerMillimeterUnit(), "ppmm");
		s.add(new Unit(Unit.BaseUnit.DOT, 1, 1d), "dot");
		s.add(new Unit(Unit.BaseUnit.DOT, 1, 1d).divide(Unit.getInchUnit()), "dpi");
		s.add(Unit.getLineUnit(), "line");
		s.add(Unit.getLinesPerInchUnit(), "lpi");
		s.add(Unit.getLinesPerCentimeterUnit(), "lpcm");
		s.add(Unit.getLinesPerMillimeterUnit(), "lpmm");
		s.add(Unit.getGramUnit(), "g");
		s.add(Unit.getKilogramUnit(), "kg");
		s.add(Unit.getJouleUnit(), "J");
		s.add(Unit.getWattUnit(), "W");
		return s;
	}

	/**
	 * Adds the symbols of a unit, the first being the one it is written with.
	 */
	public void add(Unit unit, String... symbols) {
		for (String symbol : symbols) {
			mUnits.put(symbol, unit);
		}
	}

	/**
	 * A new array on every call, so callers may sort it.
	 */
	public String[] getSymbols() {
		return mUnits.keySet().toArray(new String[mUnits.size()]);
	}

	/**
	 * The unit of a symbol, ignoring case where no symbol matches exactly; null for an unknown
	 * symbol.
	 */
	public Unit getUnit(String symbol) {
		Unit unit = mUnits.get(symbol);
		if (unit == null) {
			for (Map.Entry<String, Unit> entry : mUnits.entrySet()) {
				if (entry.getKey().equalsIgnoreCase(symbol)) {
					return entry.getValue();
				}
			}
		}
		return unit;
	}

	/**
	 * The symbol a unit is written with; null where no symbol names it.
	 */
	public String getSymbol(Unit unit) {
		for (Map.Entry<String, Unit> entry : mUnits.entrySet()) {
			if (entry.getValue().equals(unit)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * The units that have a symbol, each once.
	 */
	public List<Unit> getUnits() {
		List<Unit> units = new ArrayList<Unit>();
		for (Unit unit : mUnits.values()) {
			if (!units.contains(unit)) {
				units.add(unit);
			}
		}
		return units;
	}
}
