/*
 * Guards a wrapped options model so that reads and writes reach it only while the view is active.
 * When inactive, both return a fixed disabled value and leave the wrapped model unchanged. The
 * view is active when its enabled flag is set and either no control is attached or the attached
 * control reports itself enabled.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.awt.Component;

public class DisabledControlModel implements TGF_IOptions {

	private TGF_IOptions iModel;
	private Component iControl;
	private Object iDisabledValue;
	private boolean iEnabled;
	
	public DisabledControlModel(TGF_IOptions aModel, Object aDisabledValue) {
		super();
		
		iEnabled = true;
		// With a null model, a TGF_TDefaultOptionsModel is used, so the later calls never hit a
		// null target.
		iModel = aModel == null ? new TGF_TDefaultOptionsModel() : aModel;
		iDisabledValue = aDisabledValue;
	}
	
	void setEnabled(boolean enabled) {
		iEnabled = enabled;
	}

	public void setControl(Component aControl) {
		iControl = aControl;
	}

	@Override
	public Object setOption(String aId, Object aValue) {
		// When inactive, the write is dropped and the disabled value is returned in place of the
		// old value.
		return isActive() ? iModel.setOption(aId, aValue) : iDisabledValue;
	}

	@Override
	public Object getOption(String aId) {
		return isActive() ? iModel.getOption(aId) : iDisabledValue;
	}

	@Override
	public TGFS_TPublicParametersModel getPublicParametersModel() {
		return iModel.getPublicParametersModel();
	}
	
	private boolean isActive() {
		// A null control counts as enabled, so before setControl only the flag decides.
		return iEnabled && (iControl == null || iControl.isEnabled());
	}
	
}
