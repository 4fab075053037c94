// Stand-in for the platform's text field button look (BG_TTextFieldButtonUI): a flat button inside a text field pane.
package com.barco.bg.core.server.ui.general;

import javax.swing.plaf.basic.BasicButtonUI;

public class BG_TTextFieldButtonUI extends BasicButtonUI
{
}
