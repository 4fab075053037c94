/*
 * Lets the user pick or type a tag for a node. setWFNode fills an editable combo with the node's
 * current tag first, followed by the deduplicated union of the node's tag catalog and its optional
 * "extraTags" client property, sorted with the default locale's collator. notifyOK trims the
 * combo's value and stores it as the node's tag.
 */
package com.dorviza.wf.editor2.param;

import com.barco.bg.core.server.ui.general.BG_TComboBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_TWFNode;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * This is a parameter panel that is suitable for use with all {@link com.dorviza.wf.editor2.model.WFE_TWFNode}s
 * that can carry a tag: it lets the user specify the tag value.
 */
public class WFE_TTagableWFNodeParamPanel extends WFE_TAbstractParamPanel
{
	private WFE_TWFNode iWFNode;
	private BG_TComboBox<String> iTagCombo;
	private JLabel iTagLabel;

	public WFE_TTagableWFNodeParamPanel()
	{
		iTagCombo = new BG_TComboBox<String>();
		iTagCombo.setEditable(true);
		iTagLabel = new JLabel(WFE_TLoc.translate("wfedit.tm.param.tag"));
		BG_TParameterGroup pg = new BG_TParameterGroup(true);
		setLayout(new BG_TPageBoxLayout());
		add(new BG_TParameterContainer(pg, iTagCombo, iTagLabel, 1));
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public boolean notifyCancel()
	{
		return true;
	}

	@Override
	public boolean notifyOK()
	{
		String newTag = (String)iTagCombo.getSelectedItem();
		// Surrounding spaces are dropped, so " Draft " is stored as "Draft".
		newTag = newTag.trim();
		iWFNode.setTag(newTag);
		return true;
	}

	@Override
	public void setWFNode(WFE_TWFNode aWFNode)
	{
		super.setWFNode(aWFNode);
		iWFNode = aWFNode;
		List<String> tagCatalog = iWFNode.getTagCatalog();
		int initialCapacity = tagCatalog.size();
		List<String> list = new ArrayList<String>(initialCapacity);
		// The set records tags already seen so only the first occurrence is kept, turning a
		// catalog of "b", "a", "b" into "b", "a".
		Set<String> set = new HashSet<String>(initialCapacity);
		for(String tag: tagCatalog)
		{
			if(!set.contains(tag))
			{
				list.add(tag);
				set.add(tag);
			}
		}
		// The client property is cast without a check, so an element that is not a String fails
		// when the loop reads it.
		@SuppressWarnings("unchecked")
		Collection<String> c = (Collection<String>)aWFNode.getClientProperty("extraTags");
		if(c != null)
		{
			for(String tag: c)
			{
				if(!set.contains(tag))
				{
					list.add(tag);
					set.add(tag);
				}
			}
		}
		// The collator sorts by the default locale's rules rather than by raw character codes.
		Collections.sort(list, Collator.getInstance());
		iTagCombo.removeAllItems();
		// The current tag goes first so it is the selected item; the loop below skips it to avoid
		// a duplicate, so tag "b" with list "a", "b", "c" gives "b", "a", "c".
		iTagCombo.addItem(iWFNode.getTag());
		for(String tag: list)
			if(!tag.equals(iWFNode.getTag()))
				iTagCombo.addItem(tag);
	}

	public JLabel getTagLabel()
	{
		return iTagLabel;
	}

	public JComboBox<String> getTagCombo()
	{
		return iTagCombo;
	}
}
