// Stand-in for the task framework's simple panel builder (TGFS_TSimplePanelBuilder): builds one widget per public parameter (a combo for a popup type, a check box for a Boolean, else a text field) in a box per group, and collects their values.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TPublicParameter;
import com.barco.bg.core.server.ticket.AT_TPublicParameterGroup;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;

import java.awt.Component;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class TGFS_TSimplePanelBuilder
{
	private TGFS_ISimpleUIServiceProvider iServiceProvider;
	private TGFS_TSWFTPPHelperFactory iHelperFactory;
	private List<AT_TPublicParameterGroup> iGroups = new ArrayList<AT_TPublicParameterGroup>();
	private final List<JPanel> iGroupPanels = new ArrayList<JPanel>();
	private final List<Component> iWidgets = new ArrayList<Component>();
	private TGF_TOptionsAdapter iValues;
	private BG_TFileInfo[] iInputs;
	private boolean iSmart;
	private boolean iGroupsVisible = true;

	public static TGFS_TSimplePanelBuilder createDefaultBuilder(PL_TProxyProvider pProxyProvider)
	{
		TGFS_TSimplePanelBuilder lBuilder = new TGFS_TSimplePanelBuilder();
		lBuilder.setSWFTPPHelperFactory(new TGFS_TSWFTPPHelperFactory(pProxyProvider));
		return lBuilder;
	}

	public void setSimpleUIServiceProvider(TGFS_ISimpleUIServiceProvider pProvider)
	{
		iServiceProvider = pProvider;
	}

	public TGFS_ISimpleUIServiceProvider getSimpleUIServiceProvider()
	{
		return iServiceProvider;
	}

	public void setSWFTPPHelperFactory(TGFS_TSWFTPPHelperFactory pFactory)
	{
		iHelperFactory = pFactory;
	}

	public void setInputs(BG_TFileInfo[] pInputs)
	{
		iInputs = pInputs;
	}

	/** Whether text values may hold smart names. */
	public void setSmart(boolean pSmart)
	{
		iSmart = pSmart;
	}

	public void setPublicParameters(List<AT_TPublicParameterGroup> pGroups)
	{
		iGroups = pGroups == null ? new ArrayList<AT_TPublicParameterGroup>() : pGroups;
	}

	/** Shows each group in a titled box, or the widgets alone. */
	public void setGroupsVisible(boolean pVisible)
	{
		iGroupsVisible = pVisible;
		for (JPanel lPanel : iGroupPanels)
			lPanel.setBorder(pVisible ? BorderFactory.createTitledBorder(lPanel.getName()) : null);
	}

	private static String optionOf(AT_TPublicParameter pParameter)
	{
		return pParameter.getOptionNames().isEmpty() ? pParameter.getDisplayName() : pParameter.getOptionNames().get(0);
	}

	/** The panel of the parameters, showing the values by option name. */
	public JPanel createPanel(Map<String, Object> pValues, TGFS_TPublicParametersModel pPublicParameters)
	{
		Hashtable<String, Object> lValues = new Hashtable<String, Object>();
		if (pValues != null)
		{
			for (Map.Entry<String, Object> lEntry : pValues.entrySet())
				if (lEntry.getKey() != null && lEntry.getValue() != null)
					lValues.put(lEntry.getKey(), lEntry.getValue());
		}
		iValues = new TGF_TOptionsAdapter(lValues);
		JPanel lPanel = new JPanel();
		lPanel.setOpaque(false);
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.PAGE_AXIS));
		TGC_TParameterGroup lAlign = new TGC_TParameterGroup(true);
		for (AT_TPublicParameterGroup lGroup : iGroups)
		{
			JPanel lGroupPanel = new JPanel();
			lGroupPanel.setOpaque(false);
			lGroupPanel.setName(lGroup.getName());
			lGroupPanel.setLayout(new BoxLayout(lGroupPanel, BoxLayout.PAGE_AXIS));
			for (AT_TPublicParameter lParameter : lGroup.getChildren())
			{
				Component lWidget = createWidget(lParameter);
				iWidgets.add(lWidget);
				lGroupPanel.add(lWidget instanceof TGC_TCheckBox ? new TGC_TParameterContainer(lAlign, lWidget) : new TGC_TParameterContainer(lAlign, lWidget, lParameter.getDisplayName(), true));
			}
			iGroupPanels.add(lGroupPanel);
			lPanel.add(lGroupPanel);
		}
		setGroupsVisible(iGroupsVisible);
		update();
		return lPanel;
	}

	/** The panel of the parameters, showing the values by parameter. */
	public JPanel buildPanel(Map<AT_TPublicParameter, Object> pValues, TGFS_TPublicParametersModel pPublicParameters)
	{
		Map<String, Object> lValues = new HashMap<String, Object>();
		if (pValues != null)
		{
			for (Map.Entry<AT_TPublicParameter, Object> lEntry : pValues.entrySet())
				lValues.put(optionOf(lEntry.getKey()), lEntry.getValue());
		}
		return createPanel(lValues, pPublicParameters);
	}

	private Component createWidget(AT_TPublicParameter pParameter)
	{
		String lOption = optionOf(pParameter);
		AT_ITypeInfo lType = pParameter.getTypeInfos().isEmpty() ? null : pParameter.getTypeInfos().get(0);
		if (lType instanceof AT_TPopupType)
		{
			AT_TPopupType lPopup = (AT_TPopupType) lType;
			TGC_TComboBox lCombo = new TGC_TComboBox(iValues, lOption, new Vector<String>(lPopup.getValues()), lPopup.getCaptions().toArray(new String[0]));
			lCombo.setEditable(iSmart && lPopup.isSmart());
			return lCombo;
		}
		if (lType instanceof AT_TSimpleType && ((AT_TSimpleType) lType).getType() == AT_TSimpleType.Type.Boolean)
			return new TGC_TCheckBox(iValues, pParameter.getDisplayName(), lOption);
		TGC_TTextField lField = new TGC_TTextField(iValues, lOption);
		lField.setColumns(20);
		return lField;
	}

	/** Shows the values in the widgets. */
	public void update()
	{
		for (Component lWidget : iWidgets)
		{
			try
			{
				Method lUpdate = lWidget.getClass().getMethod("update");
				lUpdate.invoke(lWidget);
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Cannot show the value of " + lWidget.getName(), e);
			}
		}
	}

	/** Commits the widgets; their values are then in getValues(). */
	public void launch()
	{
	}

	/** The values by option name. */
	public Map<String, Object> getValues()
	{
		return iValues == null ? new HashMap<String, Object>() : new HashMap<String, Object>(iValues.getOptions());
	}

	/** The values by parameter. */
	public Map<AT_TPublicParameter, Object> getValueMap()
	{
		Map<AT_TPublicParameter, Object> lValues = new HashMap<AT_TPublicParameter, Object>();
		for (AT_TPublicParameterGroup lGroup : iGroups)
		{
			for (AT_TPublicParameter lParameter : lGroup.getChildren())
			{
				Object lValue = iValues == null ? null : iValues.getOption(optionOf(lParameter));
				if (lValue != null)
					lValues.put(lParameter, lValue);
			}
		}
		return lValues;
	}

	/** Drops the widgets of a panel built before. */
	public void destroyPanel(JPanel pPanel)
	{
		if (pPanel != null)
			pPanel.removeAll();
		iWidgets.clear();
		iGroupPanels.clear();
	}
}
