package com.dorviza.server.shuttle.appl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TSearchField;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TToolbarIconButton;
import com.barco.bg.core.server.ui.general.BG_TToolbarItemContainer;
import com.barco.bg.core.server.ui.general.BG_TToolbarLayout;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJSelector;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJSelectorModel;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JToolBar;

/**
 * Toolbar holding the optional job selector and search field, laid out by BG_TToolbarLayout.
 */
public class SH_TToolBar extends JToolBar implements BG_IFreeable {
	// Constructor and initialization
	// ------------------------------
	public SH_TToolBar(PL_TJSelectorModel pSelectorModel, BG_TSearchField pSearchField) {
		// Make toolbar non opaque (transparent)
		setOpaque(false);
		
		// Toolbar properties
		// ------------------
		setFloatable(false);
		setRollover(true);
		setFocusable(false);

		// Use own toolbar layout
		setLayout(new BG_TToolbarLayout(this));
				
		// Add the job selector (if enabled)
		// ---------------------------------
		Boolean jobSelector = Boolean.TRUE;

		// The job selector is added only when the flex flag "fljobenabled" is set.
		if (!BG_TPerm.FlexInfo("fljobenabled")) {
			jobSelector = Boolean.FALSE;
		}
		// Add job selector
		if (jobSelector.booleanValue()) {				
			PL_TJSelector jSelector = new PL_TJSelector(pSelectorModel,false);
			// Use the segmented textured button style for the job selector
			jSelector.putClientProperty("JComboBox.buttonType","segmentedTextured");
			jSelector.setContainerName(Loc.translate("shuttle.mi.NO_JOB"));
			BG_TToolbarItemContainer jSelectorContainer = new BG_TToolbarItemContainer(jSelector);
			jSelectorContainer.setTextVisible(false);
			this.add(jSelectorContainer);
		}
		
		// Add search field
		// ----------------
		if (pSearchField != null) {
            pSearchField.putClientProperty("JSearchField.buttonType","segmentedTextured");
            BG_TToolbarItemContainer searchFieldContainer = new BG_TToolbarItemContainer(pSearchField);
            searchFieldContainer.setTextVisible(false);
            // On Mac OS X, the glue pushes the search field to the right end with a 4-pixel gap
            // after it. Elsewhere, the 4-pixel gap comes first and the glue keeps the field at the
            // left.
            if (BG_TSystem.MAC_OS_X) {
            	this.add(Box.createHorizontalGlue());            	
            	this.add(searchFieldContainer);
                this.add(Box.createHorizontalStrut(4));
            } else {
                this.add(Box.createHorizontalStrut(4));
                this.add(searchFieldContainer);
                this.add(Box.createHorizontalGlue());
            }
		}
	}

	// BG_IFreeable interface
	// ----------------------
	public void BGFree() {
	}
	
	// Class specific methods
	// ----------------------
	private void addToolbarItem(Object pObject) {
		// Null stands for a separator, which is dropped on Mac OS X.
		if(pObject == null) {
			// Separators are only added on platforms other than Mac OS X
			if (!BG_TSystem.MAC_OS_X) {
				addSeparator();
			}
		} else if (pObject instanceof Action) {
		    BG_TToolbarIconButton button = new BG_TToolbarIconButton((Action)pObject);
			add(button);
		} else if (!BG_TSystem.MAC_OS_X && isFillerItem(pObject)) {
			add(Box.createHorizontalStrut(5));		
		} else if (pObject instanceof Component) {
			add((Component)pObject);
		}				
	}

	/* 
	 * Returns whether this item should be handled like a filler in the toolbar
	 */
	private boolean isFillerItem(Object pObject) {
		return pObject instanceof Box.Filler;
	}
}

// Eof SH_TToolBar.java
