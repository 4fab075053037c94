/*
 * Shows a single file chooser bound to the "XSL" model option, placed at the top of a
 * BorderLayout. The constructor builds the chooser, but it receives the model's template names
 * only on the first update(); each update() then refreshes it.
 */
package com.dorviza.server.jdftest.panel;

import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.awt.BorderLayout;

public class XSLTTaskPanel extends TGF_TAbstractOptionsPanel {

  public XSLTTaskPanel() {
    getModel().setAllowPublicParameters(true);

    setOpaque(false);
    setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

    iXSLT = new TGC_TSmartDestinationSelector(getModel(), "XSL");
    // Limits the chooser to files.
    iXSLT.setBrowseMode(BG_TBG_TURL.BrowseMode.FILES_ONLY);

    TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);

    setLayout(new BorderLayout());
    add(new TGC_TParameterContainer(parameterGroup, iXSLT, "XSLT:", true), BorderLayout.NORTH);

  }

  /**
   * Update the contents of the panel.
   */
  public void update() {
    if (!iInitialized) {
      // The template names are read from the model once; later changes to them are not passed on.
      iXSLT.setTemplate(getModel().getTemplateNames());
      iInitialized = true;
	}
    iXSLT.update();
  }

  private TGC_TSmartDestinationSelector iXSLT;
  private boolean iInitialized = false;
}
