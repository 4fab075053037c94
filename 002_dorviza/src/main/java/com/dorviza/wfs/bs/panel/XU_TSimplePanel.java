/*
 * Hosts an XU_TPanel that edits one XML-valued option and copies that value between the options
 * model and the panel. createComponent wires everything on its first call. update parses the
 * option string with the calling thread's DocumentBuilder and gives the DOM to the model and then
 * the panel. launch writes the model's string back under the same option name. A nested adapter
 * answers the model's "InkSupport" query with display names of the job inks, and update and launch
 * do nothing until createComponent has run.
 */
package com.dorviza.wfs.bs.panel;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.elm.job.J_TInkWrapper;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_IInkSelection;
import com.barco.bg.core.server.ui.tgc.TGC_InkTableModel;
import com.barco.bg.core.server.ui.tgc.TGC_TAPPlugIn;
import com.barco.bg.core.server.ui.tgc.TGC_TGrxPlugIn;
import com.barco.bg.core.server.ui.tgc.TGC_TIMPPlugIn;
import com.barco.bg.core.server.ui.tgc.TGC_TPDFPlugIn;
import com.barco.bg.core.server.ui.tgc.TGC_TShuttleSoapPanel;
import com.barco.bg.core.server.ui.tgc.TGC_TTiffPlugIn;
import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.BorderLayout;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XU_TSimplePanel extends JPanel implements TGC_TShuttleSoapPanel.IShuttleSoap {

	/**
	 * These four fields are set together on the first createComponent call and stay null before
	 * it.
	 */
	private String iOptionName = null;
	private TGF_IOptions iOptionsModel = null;
	private XU_TPanel iXUPanel = null;
	private ThreadLocal<DocumentBuilder> iDocumentBuilder = null;

	public XU_TSimplePanel() {
		// BorderLayout lets the single child added in createComponent fill the CENTER region.
		super(new BorderLayout());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.barco.bg.core.server.ui.tgc.TGC_TShuttleSoapPanel.IShuttleSoap#update()
	 */
	@Override
	public void update() {
		if(null == iXUPanel)
			return;

		// The cast sits outside the try, so a non-String option value throws out of update instead
		// of being printed.
		String xmlOptions = (String)iOptionsModel.getOption( iOptionName );
		// Each thread gets its own builder from the ThreadLocal, so parsing needs no locking here.
		DocumentBuilder l_DocumentBuilder = iDocumentBuilder.get();

		try {
			Document l_Document = l_DocumentBuilder.parse(new InputSource(new StringReader(xmlOptions)));

			// The model receives the document before the panel; if parsing fails neither call runs
			// and both keep their previous document.
			iXUPanel.getModel().setDocument(l_Document, null);
			iXUPanel.setDocument(l_Document);
		}
		catch( Exception exp ) {
			exp.printStackTrace();
		}
		finally {
			// Resetting in finally clears parser state, whether the parse succeeded or failed,
			// before this thread reuses the builder.
			l_DocumentBuilder.reset();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.barco.bg.core.server.ui.tgc.TGC_TShuttleSoapPanel.IShuttleSoap#launch()
	 */
	@Override
	public void launch() {
		if(null == iXUPanel)
			return;

		String xmlOptions = iXUPanel.getModel().getValueAsString();
		// Stores the model's serialized XML under the same name that update reads, so a later
		// update reloads this value.
		iOptionsModel.setOption(iOptionName, xmlOptions);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.barco.bg.core.server.ui.tgc.TGC_TShuttleSoapPanel.IShuttleSoap#createComponent(params)
	 */
	@Override
	public JComponent createComponent(TGF_IOptions options, String optionName, T_TName path, ThreadLocal<DocumentBuilder> aDocumentBuilder, TGC_IInkSelection aInkSelector, PL_TProxyProvider l_pProv) {

		// Only the first call stores its arguments and builds the panel; later calls ignore their
		// arguments and return the same instance.
		if(null == iXUPanel) {
			iOptionName = optionName;
			iOptionsModel = options;
			iDocumentBuilder = aDocumentBuilder;

			// initialize the ink provider
			SoapInkProviderModel objOptionModel = new SoapInkProviderModel(aInkSelector, l_pProv);

			// initialize the model
			XU_TModel objModel = new XU_TModel(path);
			// The model queries the adapter under the "InkSupport" key to get the ink list.
			objModel.SetInkInfoProvider(objOptionModel, SoapInkProviderModel.sOptionInkSupport);

			// initialize the panel
			iXUPanel = new XU_TPanel(objModel);
			add( BorderLayout.CENTER, iXUPanel );
		}

		return this;
	}

	/**
	 * Read-only options adapter: getOption answers only "InkSupport", and setOption and
	 * getPublicParametersModel always return null.
	 */
	private static class SoapInkProviderModel implements TGF_IOptions {

		private static final String sOptionInkSupport = "InkSupport";
		private static final String sOptionInkSelection = "InkSelection";

		// The ink selection used to compute the job inks
		private final TGC_IInkSelection iInkSelection;
		// The provider of resources
		private final PL_TProxyProvider iProxyProvider;
		// The map between the ink names in the Job and the names representing them
		private Hashtable<String, String> iInkNames;

		public SoapInkProviderModel(TGC_IInkSelection aInkSelection, PL_TProxyProvider aProxyProvider) {
			iInkSelection = aInkSelection;
			iProxyProvider = aProxyProvider;

			// Maps the four process-ink letters to the names shown; a letter not in this table
			// falls through to the raw color name.
			iInkNames = new Hashtable<String, String>(5);
			iInkNames.put("C", "Cyan");
			iInkNames.put("M", "Magenta");
			iInkNames.put("Y", "Yellow");
			iInkNames.put("K", "Black");
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see com.barco.bg.core.server.ui.tgf.TGF_IOptions#getOption()
		 */
		@Override
		public Object getOption(String optName) {

			Object objRet = null;

			// Any other option name yields null.
			if(sOptionInkSupport.equals(optName))
				objRet = getInks();

			return objRet;
		}

		/**
		 * Helper method that retrieves the inks information from the client.
		 *
		 * @return a Vector containing eventual inks of the current session.
		 */
		private Object getInks() {
			// Stays null when no inks are found or the computation throws.
			Vector<String> objRet = null;

			try {
				TGC_InkTableModel objInkModel = new TGC_InkTableModel(iInkSelection, sOptionInkSelection, true, true, true, false);
				objInkModel.addPlugin(new TGC_TGrxPlugIn());
				objInkModel.addPlugin(new TGC_TIMPPlugIn());
				objInkModel.addPlugin(new TGC_TAPPlugIn());
				objInkModel.addPlugin(new TGC_TTiffPlugIn());
				objInkModel.addPlugin(new TGC_TPDFPlugIn());

				// All five plugins are added before this call computes inks from the chain inputs.
				objInkModel.calculateJobInks(iInkSelection.getChainInputs());

				// Get the current inks in the session.
				Vector<Object[]> vInks = objInkModel.getInks();

				// An empty result gives null, not an empty Vector.
				if(null != vInks && vInks.size() > 0) {
					objRet = new Vector<String>(1 + vInks.size());

					Iterator<Object[]> itInks = vInks.iterator();

					Object[] aInk = null;
					String sInkName = null;

					while(itInks.hasNext()) {
						aInk = itInks.next();
						// Column 1 of each row holds the ink wrapper; duplicates are dropped in
						// first-seen order, so two rows both mapped to "Cyan" give one entry.
						sInkName = ConvertInkName((J_TInkWrapper)aInk[1]);
						if(!objRet.contains(sInkName))
							objRet.addElement(sInkName);
					}
				}
			}
			catch(Throwable exc) {
				exc.printStackTrace();
			}

			return objRet;
		}

		private static CMS_TProxy getCMSProxy(PL_TProxyProvider aProvider) {

			// The proxy is cached in the provider under its class name, so only the first lookup
			// creates and registers one; if creation fails this returns null.
			CMS_TProxy objCMSProxy = (CMS_TProxy) aProvider.GetResource("com.barco.bg.core.color.cms.javaproxy.CMS_TProxy");

			if(objCMSProxy == null) {
				try {
					objCMSProxy = new CMS_TProxy(aProvider.GetHost());
					aProvider.RegisterResource("com.barco.bg.core.color.cms.javaproxy.CMS_TProxy", objCMSProxy);
				}
				catch(Exception exc) {
					exc.printStackTrace();
				}
			}

			return objCMSProxy;
		}

		/**
		 * Helper method to convert the internal inks names to GUI inks names.
		 *
		 * @param anInkName an ink name
		 * @return the GUI name.
		 */
		private String ConvertInkName(J_TInkWrapper anInkName) {

			String sInkName = null;

			String sBook = anInkName.getColorBook();
			String sColor = anInkName.getColorName();

			// Process inks use the local table, e.g. color "M" becomes "Magenta"; other books ask
			// the CMS proxy.
			if("process".equalsIgnoreCase(sBook)) {
				sInkName = iInkNames.get(sColor);
			}
			else {
				try {
					CMS_TProxy objCMSProxy = getCMSProxy(iProxyProvider);
					// A null book is sent as an empty string; a null proxy throws here and is
					// caught below.
					sInkName = objCMSProxy.TIDB_BGNameToGUINameOfInk( (sBook == null ? "" : sBook), sColor);
				}
				catch(Throwable err) {
					err.printStackTrace();
				}
			}

			// Any lookup that yields null, or fails, falls back to the raw color name.
			if(sInkName == null)
				sInkName = sColor;

			return sInkName;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see com.barco.bg.core.server.ui.tgf.TGF_IOptions#setOption(java.lang.String, java.lang.Object)
		 */
		@Override
		public Object setOption(String anIdx, Object aVal) {
			// not implemented
			return null;
		}

		/**
		 * Gets the public parameters model.
		 *
		 * @return the public parameters model, or null if there is no public parameters model.
		 */
		public TGFS_TPublicParametersModel getPublicParametersModel() {
			return null;
		}
	}

}
