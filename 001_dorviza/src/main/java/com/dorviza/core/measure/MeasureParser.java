/*
 * Builds a jparsec parser that evaluates arithmetic over measures (sums, differences, products,
 * quotients, powers, negation and parentheses), with an optional unit after each number.
 * getTokenizer first splits the text into tokens: unit symbols, decimal numbers and operators,
 * with whitespace skipped between them. getParser then assembles operator tables over those tokens
 * whose functor classes call Measure and Unit arithmetic directly, so a successful parse yields
 * the computed Measure. The default unit given to getInstance is used by addition and subtraction
 * for bare numbers.
 */
package com.dorviza.core.measure;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;

import org.codehaus.jparsec.OperatorTable;
import org.codehaus.jparsec.Parser;
import org.codehaus.jparsec.Parsers;
import org.codehaus.jparsec.Scanners;
import org.codehaus.jparsec.Terminals;
import org.codehaus.jparsec.Token;
import org.codehaus.jparsec.TokenMap;
import org.codehaus.jparsec.Tokens;
import org.codehaus.jparsec.functors.Binary;
import org.codehaus.jparsec.functors.Map2;
import org.codehaus.jparsec.functors.Map3;
import org.codehaus.jparsec.functors.Unary;
import org.codehaus.jparsec.pattern.CharPredicates;
import org.codehaus.jparsec.pattern.Pattern;
import org.codehaus.jparsec.pattern.Patterns;

public class MeasureParser {

	/**
	 * Uses the double format and the UCUM symbol table from UnitFormatSymbols.
	 */
	public static Parser<Measure> getInstance(Unit defaultUnit) {
		return getInstance(DoubleFormat.getDoubleInstance(),
				UnitFormatSymbols.getUCUMInstance(), defaultUnit);
	}

	public static Parser<Measure> getInstance(NumberFormat numberFormat,
			UnitFormatSymbols unitFormatSymbols, Unit defaultUnit) {
		// from() runs the token-level grammar over the token list the tokenizer produces, skipping
		// IGNORED between tokens.
		return getParser(numberFormat, unitFormatSymbols, defaultUnit).from(
				getTokenizer(numberFormat, unitFormatSymbols), IGNORED);
	}

	private static final Terminals OPERATORS = Terminals.operators("+", "-",
			"*", "/", "(", ")", "^");

	// Construct a parser that ignores spaces.
	private static final Parser<Void> IGNORED = Scanners.WHITESPACES
			.skipMany();

	private static Parser<Token> term(String... names) {
		return OPERATORS.token(names);
	}

	/**
	 * Matches the named operator token and yields value, the functor that an OperatorTable entry
	 * applies.
	 */
	private static <T> Parser<T> op(String name, T value) {
		return term(name).retn(value);
	}

	private static char getDecimalSeparator(DecimalFormat numberFormat) {
		return numberFormat.getDecimalFormatSymbols().getDecimalSeparator();
	}

	private static char getAlternateDecimalSeparator(char decimalSeparator) {
		// Any separator other than '.' gets '.' as its alternate, and '.' gets ','.
		return decimalSeparator == '.' ? ',' : '.';
	}

	/**
	 * Digits with an optional separator and fraction digits, so "3", "3." and "3.25" all match.
	 */
	private static Pattern getStrictDecimalPattern(char decimalSeparator) {
		return Patterns.INTEGER.next(Patterns.isChar(decimalSeparator)
				.next(Patterns.many(CharPredicates.IS_DIGIT)).optional());
	}

	/**
	 * Covers numbers with no integer part, such as ".5".
	 */
	private static Pattern getFractionPattern(char decimalSeparator) {
		return Patterns.isChar(decimalSeparator).next(Patterns.INTEGER);
	}

	/**
	 * Takes the longest match between the format's own separator and the alternate one, so with
	 * ',' as the separator both "1,5" and "1.5" form a single number token. Formats other than
	 * DecimalFormat accept only '.'.
	 */
	private static Pattern getDecimalPattern(NumberFormat numberFormat) {
		if (numberFormat instanceof DecimalFormat) {
			char decimalSeparator = getDecimalSeparator((DecimalFormat) numberFormat);
			char alternateDecimalSeparator = getAlternateDecimalSeparator(decimalSeparator);

			return Patterns
					.longest(
							getStrictDecimalPattern(decimalSeparator).or(
									getFractionPattern(decimalSeparator)),
							getStrictDecimalPattern(alternateDecimalSeparator).or(
									getFractionPattern(alternateDecimalSeparator))
					);
		} else {
			return getStrictDecimalPattern('.').or(getFractionPattern('.'));
		}
	}

	/**
	 * Each symbol becomes a case-insensitive scanner yielding a reserved token that carries the
	 * symbol text. Parsers.or keeps the first alternative that succeeds, which is why the sort
	 * matters. The sort reorders the array that getSymbols returned.
	 */
	private static Parser<?> getSymbolTokenizer(UnitFormatSymbols unitFormatSymbols) {
		String[] symbols = unitFormatSymbols.getSymbols();
		// Longest symbols first, so they win over their prefixes
		Arrays.sort(symbols, new LengthComparator());
		
		Parser<?>[] parsers = new Parser<?>[symbols.length];
		for (int i = 0; i < symbols.length; i++) {
			String symbol = symbols[i];
			parsers[i] = Scanners.stringCaseInsensitive(symbol).retn(
					Tokens.reserved(symbol));
		}
		
		return Parsers.or(parsers);
	}
	
	private static Parser<String> getDecimalTokenizer(final NumberFormat numberFormat) {
		Pattern decimalPattern = getDecimalPattern(numberFormat);		
		// source() makes the token the matched text, which NumberTokenMap parses later.
		return Scanners.pattern(decimalPattern, "number").source();
	}

	private static class LengthComparator implements Comparator<String> {
		
		@Override
		public int compare(String symbol1, String symbol2) {
			// Sorts by descending length; equal lengths compare as 0 and keep their relative
			// order, because Arrays.sort on objects is stable.
			return symbol2.length() - symbol1.length();
		}
		
	}
	
	/**
	 * The unit grammar: a symbol, optionally raised with ^ and a number, combined by
	 * left-associative * and / at a single level, with parentheses through unitRef. unitRef must
	 * be set before the parser runs, because the lazy parser reads it only then.
	 */
	private static Parser<Unit> getUnitParser(UnitFormatSymbols unitFormatSymbols, NumberFormat numberFormat) {
		Parser<Unit> unit = Parsers.token(new UnitTokenMap(unitFormatSymbols));
		Parser<Number> number = Parsers.token(new NumberTokenMap(numberFormat));
		Parser<Unit> unitPow = Parsers.sequence(
				unit,
				term("^"),
				number,
				new UnitPowSequence()).or(
				unit
			);
		Parser.Reference<Unit> unitRef = Parser.newReference();
		
		Parser<Unit> atom = unitRef.lazy().between(term("("), term(")"))
				.or(unitPow);
		Parser<Unit> unitParser = new OperatorTable<Unit>()
				.infixl(op("*", BinaryUnitOperator.MULTIPLY), 6)
				.infixl(op("/", BinaryUnitOperator.DIVIDE), 6)
				.build(atom);
		unitRef.set(unitParser);
		
		return unitParser.or(unitPow);
	}

	private static Parser<Measure> getParser(NumberFormat numberFormat,
			UnitFormatSymbols unitFormatSymbols, Unit defaultUnit) {		
		// A number followed by an optional unit; a number alone gets a scalar unit from
		// NumberUnitSequence.
		Parser<Measure> amount = Parsers.sequence(
				Parsers.token(new NumberTokenMap(numberFormat)),
				getUnitParser(unitFormatSymbols, numberFormat).optional(),
				new NumberUnitSequence()
		);
		
		Parser.Reference<Measure> ref = Parser.newReference();
		Parser<Measure> atom = ref.lazy().between(term("("), term(")"))
				.or(amount);
		// Higher precedence binds tighter: + and - at 1, * and / at 2, ^ at 4. Negation is
		// registered at both 3 and 5, so a leading minus is accepted on either side of the power
		// level.
		Parser<Measure> parser = new OperatorTable<Measure>()
				.infixl(op("+", new AddMeasuresOperator(defaultUnit)), 1)
				.infixl(op("-", new SubstractMeasuresOperator(defaultUnit)), 1)
				.infixl(op("*", BinaryMeasureOperator.MULTIPLY), 2)
				.infixl(op("/", BinaryMeasureOperator.DIVIDE), 2)
				.prefix(op("-", UnaryMeasureOperator.NEGATE), 3)
				.infixl(op("^", BinaryMeasureOperator.POW), 4)
				.prefix(op("-", UnaryMeasureOperator.NEGATE), 5)
				.build(atom);
		// Closes the recursion for parenthesized sub-expressions; the lazy reference inside atom
		// is empty until this runs.
		ref.set(parser);
		
		return parser;
	}

	private static Parser<?> getTokenizer(final NumberFormat numberFormat,
			UnitFormatSymbols unitFormatSymbols) {
		// Symbols are tried first, then numbers, then operators; the first alternative that
		// matches produces the token.
		return Parsers.or(
				getSymbolTokenizer(unitFormatSymbols),
				getDecimalTokenizer(numberFormat),
				OPERATORS.tokenizer()
			);
	}

	private static class NumberUnitSequence implements Map2<Number, Unit, Measure> {

		@Override
		public Measure map(Number number, Unit unit) {
			// optional() yields null when no unit follows the number, and that case becomes a
			// scalar.
			if (unit == null) {
				unit = new Unit();
			} 
						
			return new Measure(number.doubleValue(), unit);			
		}
		
	}

	private static class UnitTokenMap implements TokenMap<Unit> {

		private UnitFormatSymbols mUnitFormatSymbols;
		
		public UnitTokenMap(UnitFormatSymbols unitFormatSymbols) {
			mUnitFormatSymbols = unitFormatSymbols;
		}
		
		@Override
		public Unit map(Token token) {
			// token.toString() gives the symbol text stored by the symbol tokenizer, which the
			// symbol table maps back to a Unit.
			return mUnitFormatSymbols.getUnit(token.toString());
		}
		
	}
	
	private static class NumberTokenMap implements TokenMap<Number> {
		
		private NumberFormat mNumberFormat;

		public NumberTokenMap(NumberFormat numberFormat) {
			mNumberFormat = numberFormat;
		}

		@Override
		public Number map(Token token) {
			// A null result makes Parsers.token fail on this token instead of throwing.
			try {
				return mNumberFormat.parse(token.toString());
			} catch (ParseException e) {
				return null;
			}
		}
		
	}
	
	private static enum BinaryMeasureOperator implements Binary<Measure> {
		MULTIPLY {
			@Override
			public Measure map(Measure a, Measure b) {
				return a.multiply(b);
			}
		},
		DIVIDE {
			@Override
			public Measure map(Measure a, Measure b) {
				return a.divide(b);
			}
		},
		POW {
			@Override
			public Measure map(Measure a, Measure b) {
				// The exponent must be scalar, so 2 m ^ 2 gives 4 with length squared. An exponent
				// carrying any unit is rejected, including a dimensionless unit whose scale is not
				// 1.
				if (b.getUnit().isScalar()) {
					return a.pow(b.getValue());
				} else {
					throw new RuntimeException(
							"Only scalar powers are supported");
				}
			}
		}
	}

	private static enum BinaryUnitOperator implements Binary<Unit> {
		MULTIPLY {
			@Override
			public Unit map(Unit a, Unit b) {
				return a.multiply(b);
			}
		},
		DIVIDE {
			@Override
			public Unit map(Unit a, Unit b) {
				return a.divide(b);
			}
		},
	}

	private static class UnitPowSequence implements Map3<Unit, Token, Number, Unit> {

		@Override
		public Unit map(Unit unit, Token t, Number number) {
			// The ^ token is ignored. Unit.pow throws if an exponent would become fractional.
			return unit.pow(number.doubleValue());
		}
		
	}
	
	private static enum UnaryMeasureOperator implements Unary<Measure> {
		NEGATE {
			@Override
			public Measure map(Measure measure) {
				// Flips only the sign and keeps the unit.
				return new Measure(-measure.getValue(), measure.getUnit());
			}
		}
	}

	private static class AddMeasuresOperator implements Binary<Measure> {
		
		private Unit mImplicitUnit;	
		
		public AddMeasuresOperator(Unit implicitUnit) {
			mImplicitUnit = implicitUnit;
		}

		@Override
		public Measure map(Measure a, Measure b) {
			if (b.getUnit().equals(Unit.getPercentageUnit())
					&& (!a.getUnit().equals(Unit.getPercentageUnit()))) {
				Measure b1 = b.convert(new Unit());
				b1 = new Measure(1d + b1.getValue(), new Unit());
				return a.multiply(b1);
			}
			//Scalars are dimensionless, only add if they really have the same dimension
			if (!a.canConvert(b.getUnit()) 
					|| (mImplicitUnit.isDimensionless() && !mImplicitUnit.isScalar())) {
				// Bare numbers take the implicit unit when the two sides differ in dimension, or
				// always when the implicit unit is dimensionless but scaled. With millimetres as
				// the default, 5 + 3 mm becomes 5 mm + 3 mm = 8 mm.
				if (b.getUnit().isScalar()) {
					b = new Measure(b.getValue(), mImplicitUnit);
				}
				if (a.getUnit().isScalar()) {
					a = new Measure(a.getValue(), mImplicitUnit);
				}
			} 
			// If the units still differ in dimension at this point, Measure.add throws.
			return a.add(b);
		}
	}

	private static class SubstractMeasuresOperator implements Binary<Measure> {
		
		private Unit mImplicitUnit;	
		
		public SubstractMeasuresOperator(Unit implicitUnit) {
			mImplicitUnit = implicitUnit;
		}

		@Override
		public Measure map(Measure a, Measure b) {
			if (b.getUnit().equals(Unit.getPercentageUnit())
					&& (!a.getUnit().equals(Unit.getPercentageUnit()))) {
				Measure b1 = b.convert(new Unit());
				b1 = new Measure(1d - b1.getValue(), new Unit());
				return a.multiply(b1);
			}
			//Scalars are dimensionless, only substract if they really have the same dimension
			if (!a.canConvert(b.getUnit()) 
					|| (mImplicitUnit.isDimensionless() && !mImplicitUnit.isScalar())) {
				if (b.getUnit().isScalar()) {
					b = new Measure(b.getValue(), mImplicitUnit);
				}
				if (a.getUnit().isScalar()) {
					a = new Measure(a.getValue(), mImplicitUnit);
				}
			} 
			return a.substract(b);
		}
		
	}
}
