// Stand-in for the platform's numeric text field (BG_TNumericTextField): a JFormattedTextField over a number format whose committed value is kept between a minimum and a maximum.
package com.barco.bg.core.server.ui.general;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

public class BG_TNumericTextField extends JFormattedTextField
{
	private final NumberFormat iFormat;

	public BG_TNumericTextField(NumberFormat pFormat)
	{
		super(new NumberFormatter(pFormat));
		iFormat = pFormat;
		setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	}

	public BG_TNumericTextField(int pColumns)
	{
		this(new DecimalFormat("0"));
		setColumns(pColumns);
	}

	public void setMin(double pMin)
	{
		((NumberFormatter) getFormatter()).setMinimum(pMin);
	}

	public void setMax(double pMax)
	{
		((NumberFormatter) getFormatter()).setMaximum(pMax);
	}

	public void SetParseIntegerOnly(boolean pIntegerOnly)
	{
		iFormat.setParseIntegerOnly(pIntegerOnly);
	}

	/** Values are kept as doubles so that the minimum and maximum compare with them. */
	public void setValue(Object pValue)
	{
		super.setValue(pValue instanceof Number ? (Object) Double.valueOf(((Number) pValue).doubleValue()) : pValue);
	}

	/** Told each time the committed value changes. */
	public void addChangeListener(final javax.swing.event.ChangeListener pListener)
	{
		addPropertyChangeListener("value", e -> pListener.stateChanged(new javax.swing.event.ChangeEvent(BG_TNumericTextField.this)));
	}

	private boolean iAllowEmpty = true;

	/** Without empty values, clearing the field puts the last value back. */
	public void setAllowEmpty(boolean pAllowEmpty)
	{
		iAllowEmpty = pAllowEmpty;
		setFocusLostBehavior(pAllowEmpty ? COMMIT : COMMIT_OR_REVERT);
	}

	/** The number format the field shows and reads its value in. */
	public void setFormat(java.text.NumberFormat pFormat)
	{
		setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(pFormat)));
	}
}
