package com.dorviza.server.sendtoae.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_IResourceContainer;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.dorviza.server.sendtoae.clt.Migrator;
import com.dorviza.server.sendtoae.clt.Send2AE_TProxy;

/**
 * Model for TGF panel.
 */
public class Send2AE_TOptionsModel extends TGF_TDefaultOptionsModel {
  public Send2AE_TOptionsModel() {
    super();
    setAllowPublicParameters(false);
  }

  @Override
  public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket dough, TGFS_ITaskLaunchOptionsModel options) {
    return GroupedLaunching(files, dough, options);
  }

  @Override
  public boolean IsOutputSectionDisabled() {
    // Always true, so this task never shows an output section in the panel.
    return true;
  }

  @Override
  public void update() {
    super.update();
    // Migrate the stored options, resolving AE servers given by host name.
    new Migrator(getOptions()).migrate(this::findAEServerByHost);
  }

  /**
   * Looks up the name of the AE server running on the given host. Falls back to the given host if the
   * lookup fails.
   *
   * @param host the host
   * @return AE server name or the host
   */
  private String findAEServerByHost(String host) {
    try {
      Send2AE_TProxy proxy = (Send2AE_TProxy)((BG_IResourceContainer)GetProxyProvider()).getResource(Send2AE_TProxy.class);
      return proxy.findAEServerByHost(host);
    }
    catch (Exception exception) {
      exception.printStackTrace();
      // Any failure, including the proxy lookup or the cast, falls back to the host itself, so
      // update() does not fail here and the option keeps the host as written.
      return host;
    }
  }
}
