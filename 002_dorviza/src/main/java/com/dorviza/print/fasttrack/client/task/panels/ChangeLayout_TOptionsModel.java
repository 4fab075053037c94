/*
 * An options model that allows public parameters and reports its output section as disabled.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class ChangeLayout_TOptionsModel extends TGF_TDefaultOptionsModel {

  @Override
  public boolean getAllowPublicParameters() {
    return true;
  }

  @Override
  public boolean IsOutputSectionDisabled() {
    return true;
  }
}
