// Stand-in for the task widgets' SOAP parameter panel (TGC_TShuttleSoapPanel): hosts a component that edits an XML option and writes it back on launch.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;

public class TGC_TShuttleSoapPanel extends JPanel
{
	/** The editor of one XML option. */
	public interface IShuttleSoap
	{
		public JComponent createComponent(TGF_IOptions pOptions, String pOptionName, T_TName pTemplate, ThreadLocal<DocumentBuilder> pDocumentBuilder, TGC_IInkSelection pInkSelection, PL_TProxyProvider pProxyProvider);

		/** Shows the option. */
		public void update();

		/** Writes the edited XML to the option. */
		public void launch();
	}
}
