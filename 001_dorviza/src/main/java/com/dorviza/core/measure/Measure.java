/*
 * Pairs a double with a Unit and does arithmetic and ordering by converting between units of equal
 * dimension. Arithmetic methods return new objects, while valueOf and toString go through
 * MeasureFormat.
 */
package com.dorviza.core.measure;

import java.io.Serializable;
import java.text.ParseException;

public class Measure implements Serializable, Comparable<Measure>{
	
	private double		mValue;

	private Unit		mUnit;
	
	/**
	 * Returns null for null, empty or unparseable text; the ParseException is printed, not thrown.
	 */
	public static Measure valueOf(String value) {
		Measure measure = null;
		if (value != null && value.length() != 0) {
			try {
				measure = (Measure) MeasureFormat.getInstance().parseObject(value);
			} catch (ParseException e) {
				System.err.println("Measure: Failed to parse value: " + value);
				e.printStackTrace();
			}
		}
		
		return measure;
	}
	
	public Measure(double value, Unit unit) {
		mValue = value;
		mUnit = unit;
	}
	
	public double getValue() {
		return mValue;
	}

	public Unit getUnit() {
		return mUnit;
	}
	
	public boolean canConvert(Unit unit) {
		return mUnit.canConvert(unit);
	}
	
	/**
	 * Rescales through the base scale: 5 cm to mm gives 5 * 0.01 / 0.001 = 50. When the unit is
	 * already the same, this instance is returned.
	 */
	public Measure convert(Unit unit) {
		if (!canConvert(unit)) {
			throw new RuntimeException("cannot convert from " + mUnit + " to " + unit);
		}
		
		if (mUnit.equals(unit)) {
			return this;
		} else {
			return new Measure(mValue * mUnit.getScale()/unit.getScale(), unit);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Measure) {
			Measure m = (Measure) obj;
			return (mValue == m.mValue) && mUnit.equals(m.mUnit);
		}
		
		return false;
	}
	
	/**
	 * The argument is converted into this unit first, so 1 m + 50 cm gives 1 + 0.5 = 1.5 m, still
	 * in metres.
	 */
	public Measure add(Measure measure) {
		if (measure.canConvert(mUnit)) {
			return new Measure(mValue + measure.convert(mUnit).mValue, mUnit);
		} else {
			throw new RuntimeException("Dimensions must be equal.");
		}
	}
	
	public Measure substract(Measure measure) {
		if (measure.canConvert(mUnit)) {
			return new Measure(mValue - measure.convert(mUnit).mValue, mUnit);
		} else {
			throw new RuntimeException("Dimensions must be equal.");
		}
	}
	
	/**
	 * With convertible units the result takes the square of this side's unit; otherwise the units
	 * combine, so a scalar factor keeps the other side's unit.
	 */
	public Measure multiply(Measure measure) {
		if (measure.canConvert(this.getUnit())) {
			return new Measure(mValue * measure.convert(mUnit).mValue, mUnit.multiply(mUnit));
		} else {
			return new Measure(mValue * measure.mValue, mUnit.multiply(measure.mUnit));		
		}
	}
	
	/**
	 * Convertible units cancel to a new scalar Unit: 1 m / 50 cm gives 1 / 0.5 = 2 with no
	 * dimension.
	 */
	public Measure divide(Measure measure) {
		if (measure.canConvert(this.getUnit())) {
			return new Measure(mValue / measure.convert(mUnit).mValue, new Unit());
		} else {
			return new Measure(mValue / measure.mValue, mUnit.divide(measure.mUnit));
		}
	}
	
	public Measure pow(double e) {
		return new Measure(Math.pow(mValue, e), mUnit.pow(e));
	}

	@Override
	public String toString() {
		return MeasureFormat.getInstance().format(this);
	}

	/**
	 * Converts the other side into this unit before comparing, so 1 m against 50 cm compares 1
	 * with 0.5 and returns a positive number.
	 */
	@Override
	public int compareTo(Measure o) {
		if (!canConvert(o.getUnit())) {
			throw new RuntimeException("cannot convert from " + mUnit + " to " + o.getUnit());
		} else {
			return Double.compare(this.getValue(), o.convert(this.getUnit()).getValue());
		}
	}
}
