/*
 * Offers one option, DEPENDENT_STANDARD, as a template text field whose pick list of dependent
 * standard conditions is fetched from the color-management service the first time it is asked for.
 * The list shows a code column and a full-name column, and the code is the value that gets stored.
 * The field is built on the first update() and refreshed on every call, and the tickets to launch
 * come from GroupedLaunching.
 */
package com.dorviza.server.prepress.panel;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;

public class PantoneLivePanel extends TGF_TAbstractOptionsPanel
{
	private TGC_TTemplateTextField mDependentStandard;
	private SN_TModel mTemplateModel;
	
	/**
	 * Makes initialize() run on the first update() only.
	 */
	private boolean mInitialized = false;
	
	static
	{
		Loc.addDatabase("prepress");
	}
	
	public PantoneLivePanel()
	{
		super(new OptionsModel());
	}
	
	public void update()
	{
		if(!mInitialized)
		{
			initialize();
			mInitialized = true;
		}
		
		mDependentStandard.update();
	}
	
	/**
	 * Must run before mDependentStandard.update(); the template model is made first because the
	 * field takes it.
	 */
	private void initialize()
	{
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());
		// The provider supplies the rows, column headers and stored value for the field's
		// selection.
		mDependentStandard = new TGC_TTemplateTextField(getModel(), "DEPENDENT_STANDARD", mTemplateModel, true, new DependentDataProvider());
		mDependentStandard.setColumns(15);
		mDependentStandard.setDisplayName(Loc.translate("prepress.publishable.DEPENDENT_STANDARD_CONDITIONS"));
		
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// The container wraps the field's scroll pane rather than the field itself.
		add(new TGC_TParameterContainer(group, mDependentStandard.getScrollPane(), Loc.translate("prepress.label.DEPENDENT_STANDARD_CONDITIONS"), true));
	}
	
	/**
	 * Same launch behaviour as in Normalize_Panel: public parameters are on and the tickets come
	 * from GroupedLaunching.
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			setAllowPublicParameters(true);
		}
		
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] pFileInfos, AT_TTicket pTicket, TGFS_ITaskLaunchOptionsModel pTaskLaunchOptionsModel)
		{
			return GroupedLaunching(pFileInfos, pTicket, pTaskLaunchOptionsModel);
		}
	}

	/**
	 * Each column formatter reads one key from a row table, so a missing key yields null.
	 */
	private class PantoneLIVECodeFormatter implements BG_IFormatter<Hashtable<String, Object>>
	{
		public String getString(Hashtable<String, Object> pValue)
		{
			return (String)pValue.get("charcode");
		}
	}
	
	private class PantoneLIVENameFormatter implements BG_IFormatter<Hashtable<String, Object>>
	{
		public String getString(Hashtable<String, Object> pValue)
		{
			return (String)pValue.get("fullname");
		}
	}

	private class DependentDataProvider implements TGC_TTemplateTextField.SelectProvider<Hashtable<String, Object>> 
	{
		/**
		 * Cached rows; null until the first getValues() call.
		 */
		private Hashtable<String, Object>[] mData;
		/**
		 * Index 0 formats the code column and also supplies the stored value; index 1 formats the
		 * name column, in the same order as getAttributeNames().
		 */
		private BG_IFormatter<Hashtable<String, Object>>[] mAttributeFormatters;
		
		public DependentDataProvider()
		{
			mAttributeFormatters = new BG_IFormatter[2];
			mAttributeFormatters[0] = new PantoneLIVECodeFormatter();
			mAttributeFormatters[1] = new PantoneLIVENameFormatter();
		}
		
		public String getMessage()
		{
			return Loc.translate("prepress.sentence.PLEASE_SELECT_THE_DEPENDENT_STANDARD_CONDITIONS");
		}

		public String[] getAttributeNames()
		{
            return new String[]{ Loc.translate("prepress.header.DEPENDENT_STANDARD_CONDITIONS"), 
                    			 Loc.translate("prepress.header.DEPENDENT_STANDARD_CONDITIONS_NAME") };
		}

		/**
		 * Fetches once per provider: it opens a proxy on the model's host, copies the returned
		 * Vector into an array, and cancels the connection in finally even if the listing throws.
		 * If the call fails or returns null, an empty array is cached, so later calls return no
		 * rows without querying again.
		 */
		public Hashtable<String, Object>[] getValues()
		{
			if (mData == null)
			{
				try
				{
					CMS_TProxy cms_proxy = new CMS_TProxy(getModel().GetProxyProvider().GetHost());
					try
					{
						Vector value_vector = cms_proxy.GetListOfDependentStandards();
						if (value_vector != null)
						{
							Hashtable[] data = new Hashtable[value_vector.size()];
							value_vector.toArray(data);
							
							mData = data;
						}
					}
					finally
					{
						cms_proxy.CancelConnection();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			if (mData == null)
				mData = new Hashtable[0];
			
			return mData;
		}

		public BG_IFormatter<Hashtable<String, Object>>[] getAttributeFormatters()
		{
			return mAttributeFormatters;
		}

		/**
		 * Stores the code column: a row whose charcode is X and fullname is Y saves X.
		 */
		public String getOptionValue(Hashtable<String, Object> pValue)
		{
			return getOptionFormatter().getString(pValue);
		}

		/**
		 * With RPC off, the server, method and parameter getters have nothing to report and return
		 * null.
		 */
		public boolean isRPC()
		{
			return false;
		}

		public String getRPCServer()
		{
			return null;
		}

		public String getRPCMethod()
		{
			return null;
		}

		public Hashtable<String, Object> getRPCParameters()
		{
			return null;
		}

		/**
		 * No restricted values and no None entry are added to the list, and the names are shown
		 * untranslated.
		 */
		public boolean isAddRestrictedValues()
		{
			return false;
		}
		
		public boolean isAddNone()
		{
			return false;
		}
		
		public boolean isLocalized() 
		{
			return false;
		}
		
		private BG_IFormatter<Hashtable<String, Object>> getOptionFormatter()
		{
			return mAttributeFormatters[0];
		}
	}
}
