/*
 * A Swing panel showing one check box driven by an action object whose starting checked state
 * comes from a PLV_ToolCheckBoxModel. A click runs the action, which then reports the new
 * selection to the model. The model persists the value and notifies its own listeners. A listener
 * on the action copies "selected" property changes back onto the check box. The action is created
 * lazily and shared, so the box, setEnabled and that listener all work on one instance. BGFree
 * detaches the listener and clears the model and box references.
 */
package com.dorviza.print.fasttrack.client.plugins.plateview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_ActionCheck;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PLV_ToolCheckBox extends JPanel {
	
	/********************************** ATTRIBUTES ****************************************/
	
	private PLV_ToolCheckBoxModel iModel;
	private JCheckBox iCheckBox;
	private ActionCheckBox iActionCheckBox = null;
	private ActionPropertyChangeListener iChangeListener;

	private String iActionName = null;
	private String iActionCmdKey = null;
	private Icon iActionIcon = null;
	private String iActionToolTip = null;
	
	/********************************** CONSTRUCTOR ****************************************/
	public PLV_ToolCheckBox(String pCfsKey, String pActionName, String pActionCmdKey, Icon pActionIcon, String pActionToolTip){
		
		// Builds a model from pCfsKey, so the starting checked state is read from stored
		// configuration.
		this(new PLV_ToolCheckBoxModel(pCfsKey), pActionName, pActionCmdKey, pActionIcon, pActionToolTip );
	}
	
	public PLV_ToolCheckBox(PLV_ToolCheckBoxModel pModel, String pActionName, String pActionCmdKey, Icon pActionIcon, String pActionToolTip){
		
		// Not opaque, so the parent's background shows through.
		setOpaque(false);
		
		iActionName = pActionName;
		iActionCmdKey = pActionCmdKey;
		iActionIcon = pActionIcon;
		iActionToolTip = pActionToolTip;
		
		iModel = pModel;
		// Must run after the fields above are set, because it builds the action from them and from
		// iModel.
		createComponents();
	}
	
	
	/********************************** PUBLIC METHODS ****************************************/
	
	public ActionCheckBox getActionCheckBox(){
	    // Lazy creation, so every caller gets the same action; its initial checked value is read
	    // from the model only at this moment.
	    if ( iActionCheckBox == null ) {
		    iActionCheckBox = new ActionCheckBox(iActionName,iActionCmdKey,iActionIcon,iActionToolTip, new Boolean(iModel.isChecked()));
		    // Keeps the listener in a field so BGFree can remove exactly this instance later.
		    iChangeListener = new ActionPropertyChangeListener(iActionCheckBox);
		    iActionCheckBox.addPropertyChangeListener(iChangeListener);
	    }
		return iActionCheckBox;
	}
	
	/**
	 * Creates the main components - the check box.
	 *
	 */
	private void createComponents( ){
		
		setLayout(new PackedBorderLayout());
		// Building the box from the action makes it take the action's text, icon, tooltip and
		// enabled state.
		iCheckBox = new JCheckBox(getActionCheckBox());
		iCheckBox.setOpaque(false);
		// Sets the selection explicitly so the box starts with the action's checked state.
		iCheckBox.setSelected(getActionCheckBox().isSelected());
		// Two pixels of padding left and right, none above or below.
		iCheckBox.setBorder(new EmptyBorder(0, 2, 0, 2));

		add(iCheckBox, BorderLayout.CENTER);

	}
	
	public PLV_ToolCheckBoxModel getModel(){
		return iModel;
	}
	
	/**
	 * Set the state of the check box.
	 * @param theState = boolean  - TRUE - check is set on.
	 *								FALSE =  check is set off.
	 */
	private void setSelected(boolean theState){
        // After BGFree clears the box, late "selected" events are ignored here.
        if (iCheckBox == null) return;
		iCheckBox.setSelected(theState);
	}
	
	public void setEnabled(boolean theState) {
		// Enables or disables the action, which the bound check box follows; the panel's own
		// enabled flag is left unchanged.
		getActionCheckBox().setEnabled(theState);
	}
	
	public void BGFree(){
		// The listener exists only if the action was created, so removal is skipped otherwise.
		if ( iActionCheckBox != null ){
			if ( iChangeListener != null ){
			    iActionCheckBox.removePropertyChangeListener(iChangeListener);
			}
		}
		iChangeListener = null;
		iModel = null;
		iCheckBox = null;
	}
	
	/********************************** PRIVATE INNER CLASSES ****************************************/
	
	/**
	 * Border layout whose maximum height is unbounded.
	 *
	 */
	private class PackedBorderLayout extends BorderLayout{
	
		public Dimension maximumLayoutSize(Container target) {
			// Width comes from the preferred size: a preferred 80x20 gives a maximum of 80 x
			// Integer.MAX_VALUE, so a parent honouring maximum size can stretch it in height only.
			Dimension lSuperDim = super.preferredLayoutSize(target);// calling the result of BorderLayout.preferredLayoutSize
			lSuperDim.height = Integer.MAX_VALUE;// making the height Max_Value to stretch the panel
			return lSuperDim;
		}
	}// End class PackedBorderLayout
	
	private class ActionCheckBox extends BV_ActionCheck{
		
		ActionCheckBox(String pActionName, String pActionCmdKey, Icon pActionIcon, String pActionToolTip, Boolean pActionChecked) {
			super(pActionName, pActionCmdKey, pActionIcon, pActionToolTip, pActionChecked);
		}
		public void actionPerformed(ActionEvent e){
			super.actionPerformed(e);
			// After the base handling, passes the new selection to the model, which stores it and
			// fires only if it differs.
			iModel.currStatusChanged(isSelected());
		}
	}
	
	private class ActionPropertyChangeListener implements PropertyChangeListener{
		
		private BV_ActionCheck iAction;
		
		ActionPropertyChangeListener(BV_ActionCheck pAction){
			iAction = pAction;
		}
		public void propertyChange(PropertyChangeEvent pEvent){
			// Only "selected" changes are copied to the check box; all other properties are
			// ignored.
			if ( pEvent.getPropertyName().equals("selected")){
				setSelected(iAction.isSelected());
			}
		}
	}
}
