package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TPublicParameter;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Vector;

/**
 * Combo whose choices are technical values with matching localized labels; iChoices and
 * iChoicesLoc are read by position, so entry i of one pairs with entry i of the other.
 */
public class SmartCombo extends TGC_TSmartCombo {

	private static final long serialVersionUID = 1L;
	private Vector<String> iChoices; // ITypeInfo
	private String[] iChoicesLoc; // Loc Messages
	private T_TName iTNames;

	public SmartCombo(TGF_IOptions aOptions, String aOptionName, Vector<String> aChoices, String[] aChoicesLoc, T_TName aTNames) {
		this(aOptions, aOptionName, aChoices, aChoicesLoc, aTNames, false);
	}

	/**
	 * Creates a new SmartCombo for Editable or non-editable combos.
	 */
	public SmartCombo(TGF_IOptions aOptions, String aOptionName, Vector<String> aChoices, String[] aChoicesLoc, T_TName aTNames, boolean aEditable) {
		super(aOptions, aOptionName, aChoices, aChoicesLoc, aTNames);
		iChoices = aChoices;
		iChoicesLoc = aChoicesLoc;
		iTNames = aTNames;
		if (aOptions != null) // Only set the editable state when options are given
			setEditable(aEditable);
	}

	/**
	 * Free up the references to memory.
	*/
	@Override
	public void BGFree() {
		iChoices = null;
		iChoicesLoc = null;
		iTNames = null;
		// The fields are cleared before the base class frees its own state; after this,
		// createTypeInfo and createEditorComponent must not be called, as they read these fields.
		super.BGFree();
	}

	/**
	 * Commit if in Editable mode to make sure combo editor is committed.
	 */
	public void commit() {
		if (isEditable()) {
			TGC_TComboBox comp = getCombo();
			comp.actionPerformed(null);
		}
	}

	/**
	 * Creates an editor copy of the given combo.
	 *
	 * @param aOptions The new {@link TGF_IOptions} to be used as the {@link TGF_IOptions} for the editor copy.
	 * @param aThis    The {@link TGC_TSmartCombo} to copy from.
	 * @return The new {@link TGC_TSmartCombo} editor copy.
	 */
	protected TGC_TSmartCombo createEditorComponent(TGF_IOptions aOptions, TGC_TSmartCombo aThis) {
		// The copy is built from this combo's own choice lists, not from aThis, and the
		// five-argument constructor always starts non-editable.
		TGC_TSmartCombo newCombo = new SmartCombo(aOptions, aThis.getOptionName(), iChoices, iChoicesLoc, iTNames);
		// So editability is carried over explicitly here.
		newCombo.setEditable(aThis.isEditable());
		return newCombo;
	}

	protected Publishable createPublishable() {
		return new SmartComboPublishable(this);
	}

	protected AT_ITypeInfo createTypeInfo() {
		Vector<String> valCopy = new Vector<>();
		Vector<String> locCopy = new Vector<>();
		// Separator and action entries are left out of the type info. The index i still walks both
		// lists together, so iChoicesLoc must be at least as long as iChoices.
		for (int i = 0; i < iChoices.size(); i++) {
			Object curr = iChoices.get(i);
			if (TGC_TComboBox.sSeparator.equals(curr) || TGC_TComboBox.sAction.equals(curr))
				continue;
			valCopy.add((String) curr); // technical value
			locCopy.add(iChoicesLoc[i]); // Loc message
		}
		// Labels go in as an array and values as a vector, in the same filtered order.
		AT_TPopupType ptp = new AT_TPopupType(locCopy.toArray(new String[0]), valCopy);
		ptp.setSmart(true);
		return ptp;
	}

	protected static class SmartComboPublishable extends TGC_TSmartCombo.Publishable {

		public SmartComboPublishable(SmartCombo aComponent) {
			super(aComponent);
		}

		/**
		 * Delegates to the combo so the published type info uses the same filtering.
		 */
		protected AT_ITypeInfo createTypeInfo() {
			return ((SmartCombo) getComponent()).createTypeInfo();
		}

		public AT_TPublicParameter createPublicParameter() {
			return createPublicParameter(false);
		}
	}
}
