/*
 * Builds a bordered tab page with three controls bound to the report options: a ReportFile
 * destination selector, a non-editable ReportType combo and an AddAnnotPin checkbox. All three
 * share one parameter group, and update refreshes each of them from the model.
 */
package com.dorviza.server.globalvision.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Arrays;
import java.util.Vector;

public class GV_TReportPanel
    extends BG_TPageBox
{
    private TGC_TSmartDestinationSelector mReportFile;
    private TGC_TSmartCombo mReportType;
    private TGC_TCheckBox mAddAnnotPin;

    public GV_TReportPanel( TGF_IOptions model, SN_TModel templateModel )
    {
        mReportFile = new TGC_TSmartDestinationSelector( model, "ReportFile", true, true );
        mReportFile.setDisplayName( Loc.translate( "globalvision.publishable.reportfile" ) );
        mReportFile.setTemplate( templateModel.GetTName() );

        // The same strings serve as stored values and as labels, untranslated. Choosing "PDF +
        // XML" stores exactly that text.
        Vector reportTypeChoices = new Vector( Arrays.asList( new String[] { "PDF", "XML", "PDF + XML" } ) );

        mReportType = new TGC_TSmartCombo( model, "ReportType", reportTypeChoices, new String[] { "PDF", "XML", "PDF + XML" }, templateModel.GetTName() );
        mReportType.setDisplayName( Loc.translate( "globalvision.publishable.reporttype" ) );
        mReportType.setEditable( false );

        mAddAnnotPin = new TGC_TCheckBox( model, Loc.translate( "globalvision.checkbox.addannotpin" ), "AddAnnotPin" );
        // The checkbox stores the strings "0" and "1" rather than booleans.
        // GV_TSpellingInspectionPanel's change listener compares the new value to "1".
        mAddAnnotPin.setUseStringValues( new String[] { "0", "1" } );
        mAddAnnotPin.setAllowPublicParameterSupport( false );

        TGC_TParameterGroup group = new TGC_TParameterGroup( true );

        setBorder( BG_TBorderFactory.createDefaultTabBorder() );

        add( new TGC_TParameterContainer( group, mReportFile, Loc.translate( "globalvision.label.reportfile" ), true ) );
        // Only the report file container passes true. The other two pass false.
        add( new TGC_TParameterContainer( group, mReportType, Loc.translate( "globalvision.label.reporttype" ), false ) );
        add( new TGC_TParameterContainer( group, mAddAnnotPin, null, false ) );
    }

    public void update()
    {
        mReportFile.update();
        mReportType.update();
        mAddAnnotPin.update();
    }
}
