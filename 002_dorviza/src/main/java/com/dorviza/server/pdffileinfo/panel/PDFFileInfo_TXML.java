/*
 * Provides the XML tab, which has a checkbox bound to the "XML" option and a two-button radio
 * group bound to the "XMP" option. The value FALSE selects the meta-style structure and TRUE
 * selects the XMP style. Both radio containers are registered with a parameter manager through one
 * locker tied to the XML option and the value FALSE. A listener on the model re-runs the manager
 * on every option change. The update method refreshes the controls first and the manager last.
 */
package com.dorviza.server.pdffileinfo.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TRadioGroup2;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import javax.swing.JRadioButton;

public class PDFFileInfo_TXML extends BG_TPageBox
{
  private TGC_TCheckBox iCreateXmlReport;
  private TGC_TRadioGroup2 iXmlStructure;
  private TGC_TParameterManager iParameterManager;

  /** Initializes the panel */
   public PDFFileInfo_TXML(TGF_TDefaultOptionsModel aModel)
   {
     setBorder(BG_TBorderFactory.createDefaultTabBorder());

     // The checkbox reads and writes the model's "XML" option directly; setDisplayName gives it a
     // separate, publishable name.
     iCreateXmlReport = new TGC_TCheckBox(aModel, Loc.translate("pdffileinfo.option.XML"), PDFFileInfo_IOptionNames.sXML, false);
     iCreateXmlReport.setDisplayName(Loc.translate("pdffileinfo.publishable.createXML"));

     // The values and captions are matched by index: index 0 pairs FALSE with the meta-style
     // caption, and index 1 pairs TRUE with the XMP caption. Reordering one array without the
     // other swaps the labels.
     Boolean[] lXmlStructureOptions = { Boolean.FALSE, Boolean.TRUE};
     String[] lXmlStructureMessages = { Loc.translate("pdffileinfo.option.metaplusstyle"), Loc.translate("pdffileinfo.option.xmpstyle") };
     iXmlStructure = new TGC_TRadioGroup2(aModel, PDFFileInfo_IOptionNames.sXMLXMP, lXmlStructureOptions, lXmlStructureMessages);
     iXmlStructure.setDisplayName(Loc.translate("pdffileinfo.publishable.XMLStruct"));

     // layout of the radiogroup
     TGC_TParameterGroup lGroup = new TGC_TParameterGroup(true);
     JRadioButton[] lButtons = iXmlStructure.GetRadioButtons();

     // Only the first button's container gets the group caption, and the second container's border
     // is removed.
     TGC_TParameterContainer lParameterContainer1 = new TGC_TParameterContainer(lGroup, lButtons[0], Loc.translate("pdffileinfo.caption.XMLStruct"));
     TGC_TParameterContainer lParameterContainer2 = new TGC_TParameterContainer(lGroup, lButtons[1]);
     lParameterContainer2.setBorder(TGC_TParameterContainer.NO_BORDER);

     // The components are added in this order: the checkbox, the separator, and then the two radio
     // containers.
     add(new TGC_TParameterContainer(lGroup, iCreateXmlReport));
     add(TGC_TParameterSeparator.createGradientSeparator());
     add(lParameterContainer1);
     add(lParameterContainer2);

     // Initialize checkbox and radio group locker and other checkbox/radio group interaction.
     TGC_TParameterLocker lLocker = new TGC_TParameterLocker(aModel, PDFFileInfo_IOptionNames.sXML, Boolean.FALSE);
     iParameterManager = new TGC_TParameterManager();
     iParameterManager.addLocker( lParameterContainer1, lLocker );
     iParameterManager.addLocker( lParameterContainer2, lLocker );

     // Without this listener, the manager would only re-evaluate the locks when update() is
     // called.
     aModel.addOptionChangeListener(new OptionChangeHandler());
   } // PDFFileInfo_TXML

   public void update()
   {
    iCreateXmlReport.update();
    iXmlStructure.update();
    // This runs after the checkbox and the radio group have refreshed from the model.
    iParameterManager.update();
   } // update()

   /**
	 * Executes some code before launching.
	 * Does nothing.
	 *
	 * @see com.barco.bg.core.server.ui.tgf.TGF_IOptionsPanel#launch()
	 */
   public void launch()
   {
   } // launch()

   /**
	 * Handles option change events
	 */
   private class OptionChangeHandler implements TGF_IOptionChangeListener
   {
	   /**
	    * Any option change in the model, not only a change to "XML", triggers this. The event's
	    * contents are ignored.
	    */
	   public void optionChange(TGF_TOptionChangeEvent aEvent)
	   {
		   iParameterManager.update();
	   }
   } // OptionChangeHandler
} // PDFFileInfo_TXML
