/*
 * Builds the options panel for preflight color-for-digital, with a strategy combo and a delta E
 * limit field bound to keys of a PALPreflightColorForDigitalModel. The widgets are created lazily
 * on the first update call, and every update then refreshes them from the model. Strategy choices
 * come from the color management proxy, restricted to the digital transform type and sorted
 * case-insensitively.
 */
package com.dorviza.server.palprocessor.preflightcolorfordigital;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.util.Collections;
import java.util.Vector;

import javax.swing.BoxLayout;

public class PALPreflightColorForDigitalPanel extends TGF_TAbstractOptionsPanel
{
    private boolean mInitialized = false;
    private TGC_TSmartCombo mStrategy;
    private TGC_TFormattedTemplateTextField mDeltaELimit;

    public PALPreflightColorForDigitalPanel()
    {
        super(new PALPreflightColorForDigitalModel());
    }

    /**
     * When the resource lookup throws, the stack trace is printed and null is returned. The caller
     * then throws inside createPanel's try block, so the combo keeps its empty choice list.
     */
    private CMS_TProxy getCMSProxy()
    {
        try
        {
            return (CMS_TProxy)getModel().GetProxyProvider().getResource(CMS_TProxy.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private void createPanel()
    {
        TGF_TAbstractOptionsModel model = (TGF_TAbstractOptionsModel) getModel();
        T_TName templateNames = model.getTemplateNames();
        SN_TModel model1 = new SN_TModel(templateNames);
        
        setOpaque(false);
        
        // The combo starts with no choices, so it still exists when the strategy lookup below
        // fails.
        mStrategy =
            new TGC_TSmartCombo(
                getModel(),
                PALPreflightColorForDigitalModel.OPTION_STRATEGY,
                new Vector(),
                new String[0],
                getModel().getTemplateNames());
        // A stored strategy may be absent from the list, nothing is auto-selected and typing is
        // off. The placeholder and empty-list texts cover an unset value and an empty list.
        mStrategy.setUnavailableChoiceAllowed(true);
        mStrategy.setAutoSelectAllowed(false);
        mStrategy.setEditable(false);
        mStrategy.setPlaceholderText(Msg.getString("preflightcolorfordigital.panel.Strategy.NoStrategySelected"));
        mStrategy.setEmptyListText(Msg.getString("preflightcolorfordigital.panel.Strategy.NoStrategiesFound"));
        mStrategy.setDisplayName(Msg.getString("preflightcolorfordigital.public.Strategy"));
        try
        {
            Vector vector = getCMSProxy().ColorStrategiesForType(new BG_TUInt32(CMS_TProxy.ColTransfType_Digital.intValue()));
            // Sorting ignores case, so "beta" comes before "Gamma". The same sorted strings then
            // serve as both the choice values and their labels.
            Collections.sort(vector, String.CASE_INSENSITIVE_ORDER);
            String[] ss = (String[])vector.toArray(new String[0]);
            mStrategy.setChoices(vector, ss);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		// The field's format bounds entries to between 0.1 and 10. The model's default of 2.0 lies
		// inside that range.
		SN_TUnitFormat format = new SN_TUnitFormat("percent_one", "percent_one", ""); //$NON-NLS-1$ //$NON-NLS-2$
		format.setMinimumValue(0.1d);
		format.setMaximumValue(10.d);
		mDeltaELimit = new TGC_TFormattedTemplateTextField(model,PALPreflightColorForDigitalModel.OPTION_DELTAELIMIT, model1);
		mDeltaELimit.setFormat(format);
		mDeltaELimit.setDisplayName(Msg.getString("preflightcolorfordigital.public.DeltaELimit"));

        // PAGE_AXIS stacks the strategy row above the delta E row, in the order they are added.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
        // Both containers share one parameter group, so their rows are laid out as one set.
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        
        add(new TGC_TParameterContainer(group, mStrategy, Msg.getString("preflightcolorfordigital.panel.Strategy"), true));
        add(new TGC_TParameterContainer(group, mDeltaELimit, Msg.getString("preflightcolorfordigital.panel.DeltaELimit"), true));
    }

    public void update()
    {
        // createPanel has to run before the refresh calls, because mStrategy and mDeltaELimit are
        // null until it does.
        if (!mInitialized)
        {
            createPanel();
            mInitialized = true;
        }
        // Update the strategy smart combo
		mStrategy.update();
        // Update the deltaE limit text field
		mDeltaELimit.update();
    }

    public boolean isPackable()
    {
        return true;
    }
}
