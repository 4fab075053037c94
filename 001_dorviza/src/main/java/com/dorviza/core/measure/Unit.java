/*
 * Represents a unit as a vector of integer exponents over the BaseUnit quantities plus a scale
 * factor relative to the scale-1 unit of the same dimension. Multiplication, division and powers
 * combine exponents and scales into new objects, and the static factories build named units from
 * them. Units with equal exponent vectors convert by the ratio of their scales, which Measure
 * relies on. Text conversion goes through UnitFormat.
 */
package com.dorviza.core.measure;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Arrays;

public class Unit implements Serializable {

	/**
	 * Indexed by BaseUnit.getIndex(). Its length equals the number of BaseUnit constants, as every
	 * constructor here sizes or copies it that way.
	 */
	private int[]	mDimension;
	
	/**
	 * Multiplier to the scale-1 unit of this dimension, for example 0.001 for millimetres against
	 * metres.
	 */
	private double	mScale;

	/**
	 * Returns null for null, empty or unparseable text.
	 */
	public static Unit valueOf(String value) {
		if (value != null && value.length() != 0) {
			try {
				return (Unit) UnitFormat.getInstance().parseObject(value);
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Each index must be distinct and below the number of constants, because it addresses
	 * mDimension.
	 */
	public enum BaseUnit {
		LENGTH(0),
		TIME(1),
		STORAGE(2),
		ANGLE(3),
		PIXEL(4),
		DOT(5),
		LINE(6),
		MASS(7);
		
		private int mIndex;
		
		private BaseUnit(int index) {
			mIndex = index;
		}
		
		public int getIndex() {
			return mIndex;
		}
	}
	
	public Unit() {
		mDimension = new int[BaseUnit.values().length];
		mScale = 1d;		
	}
	
	/**
	 * Sets a single exponent; all other base quantities stay at zero.
	 */
	public Unit(BaseUnit baseUnit, int value, double scale) {
		mDimension = new int[BaseUnit.values().length];
		mDimension[baseUnit.getIndex()] = value;
		mScale = scale;
	}
	
	/**
	 * Copies the exponent array so a derived unit never shares it with its source.
	 */
	private Unit(Unit unit) {
		mDimension = Arrays.copyOf(unit.mDimension, unit.mDimension.length);
		mScale = unit.mScale;
	}
	
	/**
	 * Returns a copy, so changes to it do not reach this unit.
	 */
	public int[] getDimension() {
		return Arrays.copyOf(mDimension, mDimension.length);
	}
	
	public double getScale() {
		return mScale;
	}
	
	/**
	 * Requires scale 1 as well as no dimension; a percentage is dimensionless but not scalar,
	 * because its scale is 0.01.
	 */
	public boolean isScalar() {
		return (mScale == 1d) && isDimensionless();
	}
	
	public boolean isDimensionless() {
		return Arrays.equals(mDimension, new int[BaseUnit.values().length]);
	}
	
	/**
	 * Ignores scale: millimetres and inches convert, metres and seconds do not.
	 */
	public boolean canConvert(Unit unit) {
		return Arrays.equals(mDimension, unit.mDimension);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Unit) {
			Unit unit = (Unit) obj;
			// Unlike canConvert, this also requires the scale doubles to be identical.
			return Arrays.equals(mDimension, unit.mDimension) && (mScale == unit.mScale);
		}
		
		return false;	
	}
	
	@Override
	public int hashCode() {
		// Zero of either sign counts as one scale, as it does in equals.
		long bits = Double.doubleToLongBits(mScale == 0d ? 0d : mScale);
		return 31 * Arrays.hashCode(mDimension) + (int) (bits ^ (bits >>> 32));
	}
	
	public Unit multiply(Unit unit) {
		// Exponents add and scales multiply: mm * mm gives length exponent 2 and scale 0.001 *
		// 0.001.
		Unit newUnit = new Unit();
		for (int i = 0; i < BaseUnit.values().length; i++) {
			newUnit.mDimension[i] = mDimension[i] + unit.mDimension[i];
		}
		newUnit.mScale = mScale * unit.mScale;
		return newUnit;
	}
	
	public Unit divide(Unit unit) {
		// Exponents subtract and scales divide: pixel / inch gives pixel 1, length -1 and scale 1
		// / 0.0254.
		Unit newUnit = new Unit();
		for (int i = 0; i < BaseUnit.values().length; i++) {
			newUnit.mDimension[i] = mDimension[i] - unit.mDimension[i];
		}
		newUnit.mScale = mScale / unit.mScale;
		return newUnit;
	}
	
	public Unit pow(double e) {
		// Every exponent times e must be whole and finite: length exponent 2 raised to 0.5 gives
		// 1, while exponent 1 raised to 0.5 throws. The scale is raised to e as well.
		Unit unit = new Unit(this);
		for (int d = 0; d < unit.mDimension.length; d++) {
			double dim = unit.mDimension[d] * e;
			if (dim == Math.floor(dim) && (!Double.isInfinite(dim))) {
				unit.mDimension[d] = (int) dim;
			} else {
				throw new RuntimeException(
						"The dimension of a unit should consist of integers.");
			}
		}
		
		unit.mScale = Math.pow(mScale, e);
		
		return unit;
	}
	
	public Unit withPower(BaseUnit baseUnit, int value) {
		Unit unit = new Unit(this);
		// Replaces the exponent rather than adding to it; the scale stays unchanged.
		unit.mDimension[baseUnit.getIndex()] = value;
		return unit;
	}
	
	public Unit withScale(double scale) {
		Unit unit = new Unit(this);
		unit.mScale = scale;
		return unit;
	}

	@Override
	public String toString() {
		return UnitFormat.getInstance().format(this);
	}

	/**
	 * Each factory returns a new object. Length scales are relative to the metre unit, time to the
	 * second, mass to the kilogram, storage to the byte and angle to the radian, all of which have
	 * scale 1.
	 */
	public static Unit getMicrometerUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 0.000001d);
	}
	
	public static Unit getMillimeterUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 0.001);
	}

	public static Unit getCentimeterUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 0.01);
	}
	
	public static Unit getDecimeterUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 0.1);
	}

	public static Unit getMeterUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 1);
	}
	
	public static Unit getInchUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 0.0254);
	}

	public static Unit getPointUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 0.00035277777777777776);
	}
	
	public static Unit getMilUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 2.5399999999999997e-05);
	}
	
	public static Unit getPicaUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 0.004233333333333333);
	}
	
	public static Unit getPicaPointUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 0.0003513666666666667);
	}
	
	public static Unit getDidotPointUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 0.000376);
	}
	
	public static Unit getQUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 1d/4000d);
	}
	
	public static Unit getBaiUnit() {
		return new Unit(BaseUnit.LENGTH, 1, 0.002238);
	}

	public static Unit getSquareMillimeterUnit() {
		return getMillimeterUnit().multiply(getMillimeterUnit());
	}

	public static Unit getSquareCentimeterUnit() {
		return getCentimeterUnit().multiply(getCentimeterUnit());
	}

	public static Unit getSquareMeterUnit() {
		return getMeterUnit().multiply(getMeterUnit());
	}

	public static Unit getSquareInchUnit() {
		return getInchUnit().multiply(getInchUnit());
	}
	
	public static Unit getJouleUnit() {
		// Composed as kg * m^2 / (s * s), giving mass 1, length 2, time -2 and scale 1.
		return getKilogramUnit().multiply(getSquareMeterUnit()).divide(getSecondUnit().multiply(getSecondUnit()));
	}
	
	public static Unit getWattUnit() {
		return getJouleUnit().divide(getSecondUnit());
	}
	
	public static Unit getMillisecondUnit() {
		return new Unit(BaseUnit.TIME, 1, 0.001);
	}

	public static Unit getSecondUnit() {
		return new Unit(BaseUnit.TIME, 1, 1d);
	}

	public static Unit getMinuteUnit() {
		return new Unit(BaseUnit.TIME, 1, 60d);
	}

	public static Unit getHourUnit() {
		return new Unit(BaseUnit.TIME, 1, 60d * 60d);
	}
	
	public static Unit getDayUnit() {
		return new Unit(BaseUnit.TIME, 1, 24d * 60d * 60d);
	}
	
	public static Unit getWeekUnit() {
		return new Unit(BaseUnit.TIME, 1, 7d * 24d * 60d * 60d);
	}
	
	public static Unit getRadianUnit() {
		return new Unit(BaseUnit.ANGLE, 1, 1d);
	}
	
	public static Unit getDegreeUnit() {
		return new Unit(BaseUnit.ANGLE, 1, Math.PI/180d);
	}
	
	public static Unit getByteUnit() {
		return new Unit(BaseUnit.STORAGE, 1, 1d);
	}
	
	public static Unit getKilobyteUnit() {
		// Storage multiples step by a factor of 1024.
		return new Unit(BaseUnit.STORAGE, 1, 1024d);
	}
	
	public static Unit getMegabyteUnit() {
		return new Unit(BaseUnit.STORAGE, 1, 1024d * 1024d);
	}
	
	public static Unit getGigabyteUnit() {
		return new Unit(BaseUnit.STORAGE, 1, 1024d * 1024d * 1024d);
	}
	
	public static Unit getTerabyteUnit() {
		return new Unit(BaseUnit.STORAGE, 1, 1024d * 1024d * 1024d * 1024d);
	}

	public static Unit getPercentageUnit() {
		// Dimensionless with scale 0.01, so converting 10 % to a scalar gives 10 * 0.01 = 0.1.
		return new Unit().withScale(1d / 100d);
	}
	
	public static Unit getPixelUnit() {
		return new Unit(BaseUnit.PIXEL, 1, 1d);
	}
	
	public static Unit getPixelsPerInchUnit() {
		return getPixelUnit().divide(getInchUnit());
	}
	
	public static Unit getPixelsPerMillimeterUnit() {
		return getPixelUnit().divide(getMillimeterUnit());
	}
	
	public static Unit getPixelsPerCentimeterUnit() {
		return getPixelUnit().divide(getCentimeterUnit());
	}
	
	public static Unit getLineUnit() {
		return new Unit(BaseUnit.LINE, 1, 1d);
	}
	
	public static Unit getLinesPerInchUnit() {
		return getLineUnit().divide(getInchUnit());
	}
	
	public static Unit getLinesPerCentimeterUnit() {
		return getLineUnit().divide(getCentimeterUnit());
	}
	
	public static Unit getLinesPerMillimeterUnit() {
		return getLineUnit().divide(getMillimeterUnit());
	}
	
	public static Unit getGramUnit() {
		return new Unit(BaseUnit.MASS, 1, 0.001);
	}
	
	public static Unit getKilogramUnit() {
		return new Unit(BaseUnit.MASS, 1, 1d);
	}
	
	public static Unit getGramPerSquareMillimeterUnit() {
		// Mass 1 and length -2, with scale 0.001 divided by 0.001 * 0.001.
		return getGramUnit().divide(getSquareMillimeterUnit());
	}
	
	public static Unit getGramPerSquareMeterUnit() {
		return getGramUnit().divide(getSquareMeterUnit());
	}
	
	public static Unit getJoulePerSquareCentimeterUnit() {
		return getJouleUnit().divide(getSquareCentimeterUnit());
	}
}
