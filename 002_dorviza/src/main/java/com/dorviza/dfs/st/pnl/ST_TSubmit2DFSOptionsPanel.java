/*
 * Options panel, transparent and with an untitled default border, whose settings come from a
 * TSubmit2DFSOptionsModel; it reports itself packable and does nothing on update.
 */
package com.dorviza.dfs.st.pnl;

import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

public class ST_TSubmit2DFSOptionsPanel extends TGF_TAbstractOptionsPanel
{
  
  public ST_TSubmit2DFSOptionsPanel() {

    super(new TSubmit2DFSOptionsModel());
    setOpaque(false);
    setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
  }
  
  public boolean isPackable()
  {
    return true;
  }

  @Override
  public void update() {	  
  }
}
