// Stand-in for the platform's icon button look (BG_TIconButtonUI): a flat button showing only its icon.
package com.barco.bg.core.server.ui.general;

import javax.swing.plaf.basic.BasicButtonUI;

public class BG_TIconButtonUI extends BasicButtonUI
{
}
