/*
 * Edits a data splitter's flag for grouping by regular expression and the expression itself. init
 * builds a check box and an editable combo seeded with WFE_TDataSplitter.REGEXP_SAMPLES, and
 * ItemHandler enables the combo only while the box is checked. setWFNode loads both values,
 * notifyOK stores the box state and the combo's current item, which may be typed text, and dispose
 * detaches the listener.
 */
package com.dorviza.wf.editor2.param;

import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_TDataSplitter;
import com.dorviza.wf.editor2.model.WFE_TWFNode;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class WFE_TDataSplitterParamPanel extends WFE_TAbstractParamPanel
{
	private WFE_TDataSplitter mSplitter;
	private JCheckBox mGroupViaRegexpToggle;
	private JComboBox mGroupRegexpCombo;
	private ItemHandler mItemHandler;

	public WFE_TDataSplitterParamPanel()
	{
		init();
	}

	@Override
	public void setWFNode(WFE_TWFNode aWFNode)
	{
		super.setWFNode(aWFNode);
		mSplitter = (WFE_TDataSplitter) aWFNode;
		mGroupViaRegexpToggle.setSelected(mSplitter.isGroupViaRegexp());
		// Because the combo is editable, a stored expression that is not among the samples is
		// still shown.
		mGroupRegexpCombo.setSelectedItem(mSplitter.getGroupRegexp());
		// The enabled state is set directly because setSelected fires the item listener only when
		// the state changes, so a node whose flag matches the current box state would otherwise
		// leave the combo in the wrong state.
		mGroupRegexpCombo.setEnabled(mSplitter.isGroupViaRegexp());
	}

	@Override
	public boolean notifyOK()
	{
		mSplitter.setGroupViaRegexp(mGroupViaRegexpToggle.isSelected());
		// On an editable combo this returns whatever the user typed, not just one of the samples.
		mSplitter.setGroupRegexp((String)mGroupRegexpCombo.getSelectedItem());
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
		mGroupViaRegexpToggle.removeItemListener(mItemHandler);
	}

	private void init()
	{
		setLayout(new GridBagLayout());
		mItemHandler = new ItemHandler();
		mGroupViaRegexpToggle = new JCheckBox(WFE_TLoc.translate("wfeditor.ds.param.groupviaregexp"));
		mGroupViaRegexpToggle.addItemListener(mItemHandler);

		mGroupRegexpCombo = new JComboBox(WFE_TDataSplitter.REGEXP_SAMPLES);
		mGroupRegexpCombo.setEditable(true);
		mGroupRegexpCombo.setRenderer(new GroupRegexpComboRenderer(mGroupRegexpCombo.getRenderer()));

		GridBagConstraints constraints = new GridBagConstraints();
		// REMAINDER ends each row, so every component added below sits on its own line.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.LINE_START;
		add(mGroupViaRegexpToggle, constraints);

		// Weight and horizontal fill are set only after the check box is added, so only the rows
		// below it stretch to the panel's width.
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		// indent the following rows so they line up with the check box text
		Insets mgvrTInsets = mGroupViaRegexpToggle.getInsets();
		Icon icon = UIManager.getIcon("CheckBox.icon");
		int textIconGap = UIManager.getInt("CheckBox.textIconGap");
		// For example, a box inset of 2, an icon width of 13 and a gap of 4 would give a left
		// inset of 19.
		constraints.insets.left = mgvrTInsets.left + icon.getIconWidth() + textIconGap;

		constraints.insets.top = 1;

		// A read-only, word-wrapping text area with label colours and no border serves as a label
		// whose text wraps to the panel width.
		JTextArea intro = new JTextArea(WFE_TLoc.translate("wfeditor.ds.param.groupregexp.info"));
		intro.setEditable(false);
		intro.setLineWrap(true);
		intro.setWrapStyleWord(true);
		intro.setBackground(UIManager.getColor("Label.background"));
		intro.setBorder(null);
		intro.putClientProperty("JComponent.sizeVariant", "small");

		add(intro, constraints);

		constraints.insets.top = 5;
		add(mGroupRegexpCombo, constraints);

		constraints.weightx = 1;
		// The glue takes all extra vertical space, which keeps the rows at the top of the panel.
		constraints.weighty = 1;
		add(Box.createGlue(), constraints);
	}

	private class ItemHandler implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent a_e)
		{
			if (a_e.getSource() == mGroupViaRegexpToggle)
				mGroupRegexpCombo.setEnabled(a_e.getStateChange() == ItemEvent.SELECTED);
		}

	}

	/**
	 * Wraps the combo's original renderer and adds a tooltip whose key ends with the row index, so
	 * row 2 looks up "wfeditor.ds.param.groupregexp.tt2"; for the closed combo's display area
	 * Swing passes index -1.
	 */
	public static class GroupRegexpComboRenderer implements ListCellRenderer
	{
		private ListCellRenderer mDelegate;

		public GroupRegexpComboRenderer(ListCellRenderer aDelegate)
		{
			mDelegate = aDelegate;
		}

		@Override
		public Component getListCellRendererComponent(JList a_list, Object a_value, int a_index, boolean a_isSelected, boolean a_cellHasFocus)
		{
			Component c = mDelegate.getListCellRendererComponent(a_list, a_value, a_index, a_isSelected, a_cellHasFocus);
			if (c instanceof JComponent)
				((JComponent)c).setToolTipText(WFE_TLoc.translate("wfeditor.ds.param.groupregexp.tt" + a_index));

			return c;
		}
	}
}
