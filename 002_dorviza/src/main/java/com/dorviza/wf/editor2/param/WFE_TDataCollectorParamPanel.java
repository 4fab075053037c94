/*
 * Edits a data-collector node's error policy and its token grouping options through two radio
 * buttons and two check boxes. The constructor builds the widgets and layout, setWFNode copies the
 * node's string values into them, and notifyOK writes them back, so setWFNode has to run before
 * notifyOK. The token data policy box can only be changed while grouping is checked;
 * updateEnabledState enforces this at construction, on node load and on each click of the grouping
 * box.
 */
package com.dorviza.wf.editor2.param;

import com.barco.bg.core.server.ui.general.BG_TCheckBox;
import com.barco.bg.core.server.ui.general.BG_TRadioButton;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_TDataCollector;
import com.dorviza.wf.editor2.model.WFE_TWFNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;

public class WFE_TDataCollectorParamPanel extends WFE_TAbstractParamPanel
{
	private WFE_TDataCollector iDataCollector;
	private BG_TRadioButton iFailOnErrors;
	private BG_TRadioButton iIgnoreErrors;
	private BG_TCheckBox iGroupTokens;
	private BG_TCheckBox iTokenDataPolicy;


	public WFE_TDataCollectorParamPanel()
	{
		iFailOnErrors = new BG_TRadioButton(WFE_TLoc.translate("wfedit.dc.param.fe"));
		iFailOnErrors.setActionCommand("failonerrors");
		iIgnoreErrors = new BG_TRadioButton(WFE_TLoc.translate("wfedit.dc.param.ie"));
		iIgnoreErrors.setActionCommand("ignoreerrors");
		// Putting both radio buttons in one ButtonGroup makes them mutually exclusive.
		ButtonGroup bg = new ButtonGroup();
		bg.add(iFailOnErrors);
		bg.add(iIgnoreErrors);

		iGroupTokens = new BG_TCheckBox(WFE_TLoc.translate("wfeditor.dc.param.gr"));
		iTokenDataPolicy = new BG_TCheckBox(WFE_TLoc.translate("wfeditor.dc.param.tdp"));

		// A 15-pixel empty left border on both sub-panels indents their rows under the section
		// labels.
		int indent = 15;

		BG_TParameterGroup group = new BG_TParameterGroup(true);
		BG_TParameterContainer container;

		container = new BG_TParameterContainer(group, iIgnoreErrors);
		container.setBorder(BG_TParameterContainer.NO_BORDER);

		BG_TPageBox policyPanel = new BG_TPageBox();
		policyPanel.setBorder(BorderFactory.createEmptyBorder(0, indent, 0, 0));
		policyPanel.add(new BG_TParameterContainer(group, iFailOnErrors));
		policyPanel.add(container);

		BG_TPageBox groupingPanel = new BG_TPageBox();
		groupingPanel.setBorder(BorderFactory.createEmptyBorder(0, indent, 0, 0));
		groupingPanel.add(new BG_TParameterContainer(group, iGroupTokens));
		groupingPanel.add(new BG_TParameterContainer(group, iTokenDataPolicy));

		this.setLayout(new BG_TPageBoxLayout());
		this.add(new JLabel(WFE_TLoc.translate("wfedit.errorpol")), "Horizontal");
		this.add(policyPanel);
		this.add(Box.createVerticalStrut(10));
		this.add(new JLabel(WFE_TLoc.translate("wfeditor.dc.label.gr")), "Horizontal");
		this.add(groupingPanel);

		// This runs before any node is loaded, while both boxes are unchecked, so the token data
		// policy box starts out disabled.
		updateEnabledState();

		iGroupTokens.addActionListener(new GroupTokensChangedHandler());
	}

	@Override
	public void setWFNode(WFE_TWFNode aWFNode)
	{
		super.setWFNode(aWFNode);
		// A node that is not a WFE_TDataCollector fails here with a ClassCastException, and a null
		// node fails on the next line.
		iDataCollector = (WFE_TDataCollector)aWFNode;
		String s = iDataCollector.getErrorPolicy();
		// A stored policy matching neither string leaves the radio buttons as they were.
		if ("failonerrors".equals(s))
			iFailOnErrors.setSelected(true);
		else if ("ignoreerrors".equals(s))
			iIgnoreErrors.setSelected(true);
		iGroupTokens.setSelected("1".equals(iDataCollector.getGrouped()));
		// The stored value is inverted: "0" shows the box checked and notifyOK writes "0" for
		// checked, so the value survives a load and save unchanged.
		iTokenDataPolicy.setSelected("0".equals(iDataCollector.getTokenDataPolicy()));
		updateEnabledState();
	}

	@Override
	public boolean notifyOK()
	{
		String policy;
		// Any state other than fail-on-errors selected, including no selection at all, is saved as
		// "ignoreerrors".
		if (iFailOnErrors.isSelected())
			policy = "failonerrors";
		else
			policy = "ignoreerrors";
		iDataCollector.setErrorPolicy(policy);
		iDataCollector.setGrouped(iGroupTokens.isSelected() ? "1" : "0");
		iDataCollector.setTokenDataPolicy(iTokenDataPolicy.isSelected() ? "0" : "1");
		// The panel always accepts, so the containing dialog closes on OK.
		return true;
	}

	@Override
	public boolean notifyCancel()
	{
		return true;
	}

	@Override
	public void dispose()
	{
	}

	private void updateEnabledState()
	{
		boolean tokensGrouped = iGroupTokens.isSelected();
		iTokenDataPolicy.setEnabled(tokensGrouped);
	}

	private class GroupTokensChangedHandler implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			updateEnabledState();
		}

	}
}
