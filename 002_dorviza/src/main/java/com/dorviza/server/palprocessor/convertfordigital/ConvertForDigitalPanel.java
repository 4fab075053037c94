/*
 * Builds the digital-conversion settings panel, with every control bound to a
 * ConvertForDigitalModel option. It has a colour-strategy drop-down filled from the colour
 * management proxy, a fixed three-value drop-down for undefined spots, and a flatten check box.
 * The components are created once, on the first update call, and every update then refreshes all
 * three from the model. The strategy list is fetched only while the panel is being built; if the
 * proxy cannot be obtained or the fetch fails, the error is printed and the list stays empty.
 */
package com.dorviza.server.palprocessor.convertfordigital;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.util.Vector;

public class ConvertForDigitalPanel extends TGF_TAbstractOptionsPanel {
	private boolean mInitialized = false;
	/**
	 * Built from the template names in createPanel and handed to the flatten check box.
	 */
	private SN_TModel mSNModel;

	//color strategies
	private TGC_TSmartCombo mColorStrategy;
	
	//undefined spots
	private TGC_TSmartCombo mUndefinedSpots;
	
	// flatten
	private TGC_TTemplateCheckBox mFlatten;
	
    public ConvertForDigitalPanel()
    {
        super(new ConvertForDigitalModel());
    }
   
    private void createPanel() {
        TGF_TAbstractOptionsModel model = getModel();
        T_TName templateName = model.getTemplateNames();

        mSNModel = new SN_TModel(templateName);

    	// Color transform dropdown box, filled by updateColorStrategies
		mColorStrategy = new TGC_TSmartCombo(model, ConvertForDigitalModel.OPTION_COLOR_STRATEGY, new Vector(), new String[0], templateName);
		mColorStrategy.setUnavailableChoiceAllowed(true);
		mColorStrategy.setAutoSelectAllowed(false); // don't auto-select a default value
		mColorStrategy.setEditable(false);
		mColorStrategy.setDisplayName(Msg.getString("ConvertForDigital.public.ColorStrategy"));
		mColorStrategy.setPlaceholderText(Msg.getString("ConvertForDigital.panel.NoStrategySelected"));
		mColorStrategy.setEmptyListText(Msg.getString("ConvertForDigital.panel.NoStrategiesFound"));
		// Only this call loads the strategy list, because update does not call
		// updateColorStrategies again.
		updateColorStrategies(mColorStrategy);	
    	
		// Undefined spots dropdown box
    	mUndefinedSpots = ConvertForDigitalPanel.createUndefinedSpotCombo(model, ConvertForDigitalModel.OPTION_UNDEFINED_SPOTS, templateName);
    	mUndefinedSpots.setDisplayName(Msg.getString("ConvertForDigital.public.UndefinedSpots"));
    	// The info pane wraps the combo, so the container below holds the pane rather than the
    	// combo itself.
    	BG_TInfoPane spotsInfoPane = new BG_TInfoPane(mUndefinedSpots,
    			Msg.getString("ConvertForDigital.panel.UndefinedSpotsInfo"), BG_TInfoPane.ComponentPlacementPolicy.FILL_HORIZONTAL);
    	
	    // Flatten checkbox
    	mFlatten = new TGC_TTemplateCheckBox(model, ConvertForDigitalModel.OPTION_FLATTEN,
    			Msg.getString("ConvertForDigital.panel.FlattenObjects"), mSNModel);

    	TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);
	    TGC_TParameterContainer colorStratPane = new TGC_TParameterContainer(parameterGroup, mColorStrategy, Msg.getString("ConvertForDigital.panel.ColorStrategy"), true);
	    TGC_TParameterContainer undefinedSpotsPane = new TGC_TParameterContainer(parameterGroup, spotsInfoPane, Msg.getString("ConvertForDigital.panel.UndefinedSpots"), true);
	    // The container gets no label because the check box carries its own text.
	    TGC_TParameterContainer flattenPane = new TGC_TParameterContainer(parameterGroup, mFlatten, null, true);
	    
	    setOpaque(false);
	    setLayout(new BG_TPageBoxLayout(5));
	    setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

	    add(colorStratPane);
	    add(undefinedSpotsPane);
	    add(flattenPane);    	
	}

	private static TGC_TSmartCombo createUndefinedSpotCombo(TGF_IOptions options, String optionName, T_TName templateName)
    {
        // The values at indexes 0 to 2 pair with the labels at the same indexes in fields; for
        // example, index 2 stores "fail".
        Vector optionsChoices = new Vector(3);
        optionsChoices.add(ConvertForDigitalModel.UNDEFINED_SPOTS_KEEP);
        optionsChoices.add(ConvertForDigitalModel.UNDEFINED_SPOTS_CONVERT);
        optionsChoices.add(ConvertForDigitalModel.UNDEFINED_SPOTS_FAIL);
        String fields[] = new String[3];
        fields[0] = Msg.getString("ConvertForDigital.panel.UndefinedSpots.Keep");
        fields[1] = Msg.getString("ConvertForDigital.panel.UndefinedSpots.Convert");
        fields[2] = Msg.getString("ConvertForDigital.panel.UndefinedSpots.Fail");
        TGC_TSmartCombo combo = new TGC_TSmartCombo(options, optionName, optionsChoices, fields, templateName);
        combo.setEditable(false);
        return combo;
    }
    
    /**
     * The first call builds the components, and each call then refreshes the three controls from
     * the model.
     */
    public void update() {
        if(! mInitialized) {
            createPanel();
            mInitialized = true;
        }

        mColorStrategy.update();
        mUndefinedSpots.update();
        mFlatten.update();
    }

    public boolean isPackable() {
        return true;
    }
    
    // methods retrieving the CMS strategies
    private CMS_TProxy getCMSProxy() {
        // Returns null when the resource lookup throws, after printing the stack trace, so callers
        // must check for null.
        CMS_TProxy cmsProxy = null;
        try {
            cmsProxy = (CMS_TProxy) this.getModel().GetProxyProvider().getResource(CMS_TProxy.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmsProxy;
    }

    /**
     * Refresh the choices of the color strategy dropdown box with the digital color strategies known to the CMS
     */
    private void updateColorStrategies(TGC_TSmartCombo combo) {
        try {
    	   CMS_TProxy cmsProxy = getCMSProxy();
    	   if(cmsProxy != null) {
                try {
                    // Asks only for strategies of the digital transform type, passing that type's
                    // value wrapped as a BG_TUInt32.
                    Vector v =  cmsProxy.ColorStrategiesForType(new BG_TUInt32(CMS_TProxy.ColTransfType_Digital.intValue())); 
                    // Sorts in place, ignoring case, which requires every element to be a String.
                    // The same sorted strings then serve as both the stored values and the shown
                    // labels.
                    v.sort(String.CASE_INSENSITIVE_ORDER);
                	String[] fields = new String[v.size()];
                	v.toArray(fields);
                	combo.setChoices(v, fields);
                    combo.update();
                } finally {
                	// Runs whether or not the fetch succeeded, so the proxy connection is
                	// cancelled after every attempt.
                	cmsProxy.CancelConnection();
                }
            }
        }
        catch(Exception e) {
            // Any failure, including one from CancelConnection, is printed and swallowed, which
            // leaves the combo's choices as they were.
            e.printStackTrace();
        }
    }

}
