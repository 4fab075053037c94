/*
 * Builds an options panel for submitting work to devices of the "GENIDP" category. The panel lets
 * the user pick a device, a due date, a copy count, a print job preset, a media and a color
 * strategy, all bound to options in the panel's model. Widgets are created lazily on the first
 * update(), which then registers a listener on the model. When DeviceName changes, the listener
 * rebuilds the three select providers and re-reads the device's capabilities. When PrintJobPreset
 * changes, only the color strategy list is rebuilt. The capability list decides, through revealers
 * in a parameter manager, which of the three resource fields are shown.
 */
package com.dorviza.server.dev.jdf.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_IResourceContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_NumericUnitEditField;
import com.barco.bg.core.server.ui.tgc.TGC_TDateSelector5;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.format.TGC_NumericUnitEditFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.Unit;
import com.dorviza.server.dev.clt.DEV_TDevice;
import com.dorviza.server.dev.clt.DEV_TProxy;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class DEV_TSubmit2GenIDPPanel extends TGF_TAbstractOptionsPanel
{
	static
	{
		// Runs once when the class loads, before any instance calls Loc.translate, so the
		// "jdfpanel." keys used throughout can be looked up.
		Loc.addDatabase( "jdfpanel" );
	}
	
	public DEV_TSubmit2GenIDPPanel()
	{
		// Supplies an OptionsModel, which extends TGF_TDefaultOptionsModel; initialize() depends
		// on that subtype when it casts getModel() to add its change listener.
		super( new OptionsModel() );
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	public void update()
	{
		// Widgets are built only on the first update. mInitialized is set only after initialize()
		// returns, so if setup throws, the next update tries again.
		if( !mInitialized )
		{
			initialize();
			mInitialized = true;
		}
		
		// Each field re-reads its value from the model. The parameter manager runs last, after the
		// fields, to re-evaluate the device validator and the capability revealers.
		mDevice.update();
		mDueDate.update();
		mCopies.update();
		mPrintJobPreset.update();
		mMedia.update();
		mColorStrategies.update();
		mParameterManager.update();
	}
	
	public void launch()
	{
		// The due date selector is the only widget with launch work.
		mDueDate.launch();
	}
	
	public boolean isPackable()
	{
		return true;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// Notification Handling
	
	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{
		public void optionChange( TGF_TOptionChangeEvent event )
		{
			// Runs on every option change, whatever its name, so validation and visibility follow
			// each edit.
			mParameterManager.update();
			
			if( "DeviceName".equals( event.getOptionName() ) )
			{
				// The order matters: the preset provider is replaced before
				// updateColorStrategyProvider(). That method reads the preset provider's values to
				// decide whether dynamic color strategies are kept.
				updatePrintJobPresetProvider();
				updateMediaSelectProvider();
				updateColorStrategyProvider();
				updateCapabilities();
			}
			
			if( "PrintJobPreset".equals( event.getOptionName() ) )
			{
				// Only the color strategy list depends on the preset, through its Dynamic type.
				// The preset and media lists depend only on the device.
				updateColorStrategyProvider();
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// Initialization
	
	private void initialize()
	{
		// One template model is shared by every template field and the date selector.
		mTemplateModel = new SN_TModel( getModel().getTemplateNames() );
		
		setOpaque( false );
		setBorder( BG_TBorderFactory.createDefaultTitledBorder( null ) );
		
		// If provider construction throws, the field stays null and the device combo is given null
		// as its data provider.
		mJDFDeviceProvider = null;
		
		try
		{
			mJDFDeviceProvider = new JDFDeviceDataProvider( getDeviceProxy() );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		// Format for the copy count: whole numbers only, with a minimum of zero in a plain unit.
		SN_TMeasureFormat format = new SN_TMeasureFormat( new Unit(), new Unit() );
		format.setParseIntegerOnly( true );
		format.setMinimumValue( new Measure( 0.0, new Unit() ) );
		
		// Device selection
		mDevice = new TGC_TSmartCombo( getModel(), "DeviceName", mJDFDeviceProvider, mTemplateModel.GetTName() );
		mDevice.setEditable( false );
		mDevice.setDisplayName( Loc.translate( "jdfpanel.publishable.DEVICE" ) );
		// A stored device name that is no longer listed can still be shown. Auto-select is off, so
		// an empty selection stays empty and shows the placeholder text.
		mDevice.setUnavailableChoiceAllowed( true );
		mDevice.setAutoSelectAllowed( false );
		mDevice.setPlaceholderText( Loc.translate( "jdfpanel.nojdfsel" ) );
		mDevice.setEmptyListText( Loc.translate( "jdfpanel.nojdf" ) );
		mDevice.getCombo().setMaximumRowCount( 30 );
		
		// Due date
		mDueDate = new TGC_TDateSelector5( getModel(), "DueDate", mTemplateModel, true );
		mDueDate.setDisplayName( Loc.translate( "jdfpanel.publishable.DUEDATE" ) );
		
		// Copies
		mCopies = new TGC_TTemplateTextField( getModel(), "Copies", mTemplateModel );
		mCopies.setFormat( format );
		mCopies.setDisplayName( Loc.translate( "jdfpanel.publishable.COPIES" ) );
		mCopies.setPlaceholderText( Loc.translate( "jdfpanel.placeholder.FROM_INPUT" ) );
		
		// Print job preset
		mPrintJobPreset = new TGC_TTemplateTextField( getModel(), "PrintJobPreset", mTemplateModel );
		mPrintJobPreset.setColumns( 30 );
		mPrintJobPreset.setDisplayName( Loc.translate( "jdfpanel.publishable.PRINTJOBPRESET" ) );
		mPrintJobPreset.setPlaceholderText( Loc.translate( "jdfpanel.placeholder.PrintJobPreset" ) );
		// The providers are built from the DeviceName already stored in the model. The preset
		// provider is built before the color strategy provider, which reads its values.
		updatePrintJobPresetProvider();
		
		// Media
		mMedia = new TGC_TTemplateTextField( getModel(), "Media", mTemplateModel );
		mMedia.setColumns( 30 );
		mMedia.setDisplayName( Loc.translate( "jdfpanel.publishable.MEDIA" ) );
		mMedia.setPlaceholderText( Loc.translate( "jdfpanel.placeholder.FromPrintJobPreset" ) );
		updateMediaSelectProvider();
		
		// ColorStrategy
		mColorStrategies = new TGC_TTemplateTextField( getModel(), "ColorStrategy", mTemplateModel );
		mColorStrategies.setColumns( 30 );
		mColorStrategies.setDisplayName( Loc.translate( "jdfpanel.publishable.COLORSTRATEGY" ) );
		mColorStrategies.setPlaceholderText( Loc.translate( "jdfpanel.placeholder.FromPrintJobPreset" ) );
		updateColorStrategyProvider();
				
		// Layout
		TGC_TParameterGroup group = new TGC_TParameterGroup( true );
		TGC_TParameterContainer deviceC = new TGC_TParameterContainer( group, mDevice, Loc.translate( "jdfpanel.label.DEVICE" ) );
		TGC_TParameterContainer printJobPresetC = new TGC_TParameterContainer( group, mPrintJobPreset.getScrollPane(), Loc.translate( "jdfpanel.label.PRINTJOBPRESET" ), true );
		TGC_TParameterContainer mediaC = new TGC_TParameterContainer( group, mMedia.getScrollPane(), Loc.translate( "jdfpanel.label.MEDIA" ), true );
		TGC_TParameterContainer colorstrategyC = new TGC_TParameterContainer( group, mColorStrategies.getScrollPane(), Loc.translate( "jdfpanel.label.COLORSTRATEGY" ), true );
		
		mPanel = new JPanel();
		mPanel.setOpaque( false );
		mPanel.setLayout( new BoxLayout( mPanel, BoxLayout.PAGE_AXIS ) );
		
		mPanel.add( deviceC );
		mPanel.add( new TGC_TParameterContainer( group, mDueDate, Loc.translate( "jdfpanel.label.DUEDATE" ), true ) );
		// The separators split the panel into three blocks: device and due date, copies, and the
		// three resource fields.
		mPanel.add( TGC_TParameterSeparator.createGradientSeparator() );
		mPanel.add( new TGC_TParameterContainer( group, mCopies.getScrollPane(), Loc.translate( "jdfpanel.label.COPIES" ), true ) );
		mPanel.add( TGC_TParameterSeparator.createGradientSeparator() );
		mPanel.add( printJobPresetC );
		mPanel.add( mediaC );
		mPanel.add( colorstrategyC );
		
		setLayout( new BorderLayout() );
		add( mPanel, BorderLayout.CENTER );
		
		// The manager checks the device combo against its label and hides or shows each resource
		// container through a CapabilityRevealer. updateCapabilities() then loads the capability
		// list and refreshes the manager.
		mParameterManager = new TGC_TParameterManager();
		mParameterManager.addValidator( deviceC.getLabel(), new TGC_TComboBoxValidator( mDevice.getCombo() ) );
		mParameterManager.addRevealer( printJobPresetC, new CapabilityRevealer( "PrintJobPreset" ) );
		mParameterManager.addRevealer( mediaC, new CapabilityRevealer( "Media" ) );
		mParameterManager.addRevealer( colorstrategyC, new CapabilityRevealer( "ColorStrategy" ) );
		updateCapabilities();
		
		( ( TGF_TDefaultOptionsModel )getModel() ).addOptionChangeListener( new OptionChangeHandler() );
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	private DEV_TProxy getDeviceProxy()
	{
		try
		{
			// Fetches the proxy as a resource of the model's proxy provider. Any exception,
			// including a failed cast, is printed and yields null.
			return ( DEV_TProxy )( ( BG_IResourceContainer )getModel().GetProxyProvider() ).getResource( DEV_TProxy.class );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private DEV_TDevice getSelectedDevice()
	{
		// Matches the DeviceName option by exact name against the provider's cached device list.
		// It returns null when the option is unset or names a device not in that list, such as an
		// unavailable choice the combo kept.
		String deviceName = ( String )getModel().getOption( "DeviceName" );
		
		for( DEV_TDevice device : mJDFDeviceProvider.getDevices() )
		{
			if( device.getName().equals( deviceName ) )
			{
				return device;
			}
		}
		
		return null;
	}
	
	private boolean getSelectedPrintJobPresetType()
	{
		// Returns true when no preset is chosen, when the provider has no values, or when no entry
		// matches, so color strategies are filtered only for a known non-dynamic preset. For
		// example, option "P1" matching an entry whose ProductID is "P1" and whose Type is
		// anything but "Dynamic" returns false.
		String prodIdOrName = ( String )getModel().getOption( "PrintJobPreset" );
		
		if( prodIdOrName == null || prodIdOrName.isEmpty() ) return true;
		// Calling getValues() makes the preset provider do its blocking fetch if it has not run
		// yet.
		Map<String,Object>[] pjps = ( ( PrintJobPresetSelectProvider )mPrintJobPreset.getSelectProvider() ).getValues();
		if( pjps == null ) return true;
		
		for( int i = 0; i < pjps.length; i++ )
		{
			Map<String,Object> pjp = pjps[i];
			if( pjp == null ) continue;
			// An entry matches on either its ProductID or its DescriptiveName, and the first match
			// in array order decides.
			if( prodIdOrName.equals( ( String )pjp.get( "ProductID" ) )
					|| prodIdOrName.equals( ( String )pjp.get( "DescriptiveName" ) ) )
			{
				return "Dynamic".equals( ( String )pjp.get( "Type" ) );
			}
		}
		
		return true;
	}
	
	private void updateMediaSelectProvider()
	{
		// A new provider is created on each call, so its empty cache forces a fresh fetch for the
		// device now selected.
		mMedia.setSelectProvider( new MediaSelectProvider( getDeviceProxy(), getSelectedDevice() ) );
	}
	
	private void updateColorStrategyProvider()
	{
		boolean dynamicPrintJobPreset = getSelectedPrintJobPresetType();
		
		mColorStrategies.setSelectProvider( new ColorStrategySelectProvider( getDeviceProxy(), getSelectedDevice(), dynamicPrintJobPreset ) );
	}
	
	private void updatePrintJobPresetProvider()
	{
		mPrintJobPreset.setSelectProvider( new PrintJobPresetSelectProvider( getDeviceProxy(), getSelectedDevice() ) );
	}
	
	private void updateCapabilities()
	{
		// Cleared first, so with no device or a failed fetch the capability list stays null and
		// every revealer shows its field.
		mCapabilities = null;
		
		DEV_TDevice device = getSelectedDevice();
		
		if( device != null )
		{
			try
            {
				// The returned collection is copied into a list that CapabilityRevealer queries
				// with contains().
				Collection<String> capabilities = getDeviceProxy().getGenericDFECapabilities( device );
	            mCapabilities = new ArrayList<String>( capabilities );
            }
            catch( Exception e )
            {
    			e.printStackTrace();
            }
		}
		
		mParameterManager.update();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	private static String sCategory = "GENIDP";
	
	/**
	 * Shows its container when capabilities are unknown (null) or include its name. For example,
	 * capabilities ["Media"] show the media field and hide the preset and color strategy fields.
	 */
	private class CapabilityRevealer implements TGC_IRevealer
	{
		public CapabilityRevealer( String capability )
	    {
			mCapability = capability;
	    }
		
	    @Override
	    public boolean isVisible()
	    {
	    	if (mCapabilities == null)
	    		return true;
	    	else
	    		return mCapabilities.contains(mCapability);
	    }
	    
	    private String mCapability;
	}
	
	/**
	 * Null means capabilities are unknown. Otherwise it holds the selected device's capabilities.
	 */
	private List<String> mCapabilities;
	
	private boolean mInitialized = false;
	
	private TGC_TSmartCombo mDevice;
	private TGC_TDateSelector5 mDueDate;
	private TGC_TTemplateTextField mCopies;
	private TGC_TTemplateTextField mPrintJobPreset;
	private TGC_TTemplateTextField mMedia;
	private TGC_TTemplateTextField mColorStrategies;
	private JPanel mPanel;
	private TGC_TParameterManager mParameterManager;
	
	private SN_TModel mTemplateModel;
	
	private JDFDeviceDataProvider mJDFDeviceProvider;
	
	/**
	 * Data provider for the device combo. It lists the category's devices once and reuses that
	 * list for both the combo's choices and getSelectedDevice().
	 */
	private static class JDFDeviceDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
	{
		public JDFDeviceDataProvider( DEV_TProxy deviceProxy )
		{
			mDeviceProxy = deviceProxy;
		}
		
		private DEV_TProxy mDeviceProxy;
		
		private Vector<DEV_TDevice> mDevices;
		
		/////////////////////////////////////////////////////////////////////////////
		
		@Override
		public Vector< ? > getChoices( boolean refresh )
		{
			// Choices are device names in the order the proxy returned them. They always come from
			// the cached list, whatever the refresh argument is.
			Vector<DEV_TDevice> devices = getDevices();
			Vector<String> result = new Vector<String>( devices.size() );
			
			for( DEV_TDevice device : devices )
			{
				result.add( device.getName() );
			}
			
			return result;
		}
		
		@Override
		public boolean isRPC()
		{
			return true;
		}
		
		@Override
		public String getRPCServer()
		{
			return "Devices";
		}
		
		@Override
		public String getRPCMethod()
		{
			return "listDeviceNames";
		}
		
		@Override
		public Hashtable< String, Object > getRPCParameters()
		{
			// Describes the same listing as an RPC: server "Devices", method "listDeviceNames",
			// with the category as P1.
			Hashtable<String, Object> result = new Hashtable<String, Object>();
			
			result.put( "P1", sCategory );
			
			return result;
		}
		
		/////////////////////////////////////////////////////////////////////////////
		
		private Vector<DEV_TDevice> getDevices()
		{
			// Fetched once per provider instance. On failure an empty vector is cached, so later
			// calls do not retry and the combo has no choices.
			if( mDevices == null )
			{
				try
				{
					mDevices = mDeviceProxy.listDevices( sCategory, false );
				}
				catch( Exception e )
				{
					e.printStackTrace();
					mDevices = new Vector<DEV_TDevice>();
				}
			}
			
			return mDevices;
		}
	}
	
	private static class PrintJobPresetSelectProvider implements TGC_TTemplateTextField.SelectProvider<Map<String,Object>>
	{
		public PrintJobPresetSelectProvider( DEV_TProxy proxy, DEV_TDevice device )
		{
			iProxy = proxy;
			iDevice = device;
			
			// One formatter instance draws the name column and produces the option value, so the
			// stored option is the same text the list shows.
			iGenericNameFormatter = new GenericNameFormatter();
			iMessage = Loc.translate( "jdfpanel.label.selectprintjobpreset" );
			iColumns = new String[] {Loc.translate( "jdfpanel.column.name" ) };
			iFormatters = new BG_IFormatter[] {iGenericNameFormatter };
		}
		
		/////////////////////////////////////////////////////////////////////////////
		
		public String getMessage()
		{
			return iMessage;
		}

		public String[] getAttributeNames()
		{
			return iColumns;
		}

		public Map<String,Object>[] getValues()
		{
			initialize();
			return iValues;
		}
		
		public boolean isRPC()
		{
			return true;
		}
		
		public String getRPCServer()
		{
			return "Devices";
		}
		
		public String getRPCMethod()
		{
			// With a device, the RPC is JDF_GetResourceNames with device name, category and
			// resource type as P1 to P3. Without one, it is JDF_GetAllResourceInfoNames with
			// category and type as P1 and P2.
			return iDevice != null ? "JDF_GetResourceNames" : "JDF_GetAllResourceInfoNames";
		}
		
		public Hashtable<String,Object> getRPCParameters()
		{
			Hashtable<String,Object> result = new Hashtable<String,Object>();
			
			if( iDevice != null )
			{
				result.put( "P1", iDevice.getName() );
				result.put( "P2", sCategory );
				result.put( "P3", "PRINTJOBTICKET" );
			}
			else
			{
				result.put( "P1", sCategory );
				result.put( "P2", "PRINTJOBTICKET" );
			}
			
			return result;
		}
		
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
		
		public String getOptionValue( Map<String,Object> attributes )
		{
			return iGenericNameFormatter.getString( attributes );
		}
	
		public BG_IFormatter< ? super Map<String,Object>>[] getAttributeFormatters()
		{
			initialize();
			return iFormatters;
		}
		
		/////////////////////////////////////////////////////////////////////////////
		
		private void initialize()
		{
			// Lazy fetch that blocks on get() of the async result. Any failure leaves values null,
			// which becomes an empty array. Because iValues is then non-null, the fetch is not
			// repeated.
			if( iValues == null )
			{
				Collection<Map<String,Object>> values = null;
				
				try
				{
					if( iDevice == null )
					{
						values = iProxy.getAllJDFResourceInfosAsync( sCategory, "PRINTJOBTICKET" ).get();
					}
					else
					{
						values = iProxy.getJDFResourceInfosAsync( iDevice, "PRINTJOBTICKET" ).get();
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				
				iValues = values == null ? ( Map<String,Object>[] )new Map[0] : values.toArray( new Map[0] );
			}
		}
		
		private GenericNameFormatter iGenericNameFormatter;
		private BG_IFormatter<Map<String,Object>>[] iFormatters;
		private DEV_TDevice iDevice;
		private DEV_TProxy iProxy;
		private Map<String,Object>[] iValues;
		private String iMessage;
		private String[] iColumns;
	}
	
	private static class ColorStrategySelectProvider implements TGC_TTemplateTextField.SelectProvider<Map<String,Object>>
	{
		public ColorStrategySelectProvider( DEV_TProxy proxy, DEV_TDevice device, boolean dynamicPrintJobPreset )
		{
			iProxy = proxy;
			iDevice = device;
			iDynamic = dynamicPrintJobPreset;
			
			// The prompt text depends on whether the selected preset is dynamic.
			iMessage = dynamicPrintJobPreset ? Loc.translate( "jdfpanel.label.selectcolorstrategy" ) :Loc.translate( "jdfpanel.label.selectclassiccolorstrategy" );
			iColumns = new String[] {Loc.translate( "jdfpanel.column.name" ) };
			// The only column shows ProductID, the same attribute getOptionValue stores.
			iFormatters = new BG_IFormatter[] { new MapAttributeFormatter( "ProductID" ) };
		}
		
		/////////////////////////////////////////////////////////////////////////////
		
		public String getMessage()
		{
			return iMessage;
		}

		public String[] getAttributeNames()
		{
			return iColumns;
		}

		public Map<String,Object>[] getValues()
		{
			initialize();
			return iValues;
		}
		
		public boolean isRPC()
		{
			return true;
		}
		
		public String getRPCServer()
		{
			return "Devices";
		}
		
		public String getRPCMethod()
		{
			return iDevice != null ? "JDF_GetResourceNames" : "JDF_GetAllResourceInfoNames";
		}
		
		public Hashtable<String,Object> getRPCParameters()
		{
			Hashtable<String,Object> result = new Hashtable<String,Object>();
			
			if( iDevice != null )
			{
				result.put( "P1", iDevice.getName() );
				result.put( "P2", sCategory );
				result.put( "P3", "COLORSTRATEGY" );
			}
			else
			{
				result.put( "P1", sCategory );
				result.put( "P2", "COLORSTRATEGY" );
			}
			
			return result;
		}
		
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
			// Unlike the preset and media providers, this one reports its values as localized.
			return true;
		}
		
		public String getOptionValue( Map<String,Object> attributes )
		{
			return attributes.get( "ProductID" ).toString();
		}
	
		public BG_IFormatter< ? super Map<String,Object>>[] getAttributeFormatters()
		{
			initialize();
			return iFormatters;
		}
		
		/////////////////////////////////////////////////////////////////////////////
		
		private void initialize()
		{
			if( iValues == null )
			{
				Collection<Map<String,Object>> values = null;
				
				try
				{
					if( iDevice == null )
					{
						values = iProxy.getAllJDFResourceInfosAsync( sCategory, "COLORSTRATEGY" ).get();
					}
					else
					{
						values = iProxy.getJDFResourceInfosAsync( iDevice, "COLORSTRATEGY" ).get();
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				
				// Remove dynamic color strategies when the selected print job preset is not dynamic
				if( values != null && !iDynamic )
				{
					for( Iterator<Map<String,Object>> iterator = values.iterator(); iterator.hasNext(); )
					{
						Map<String,Object> cs = iterator.next();
						if( "Dynamic".equals( ( String )cs.get( "Type" ) ) )
						{
							iterator.remove();
						}
					}
				}
				
				iValues = values == null ? ( Map<String,Object>[] )new Map[0] : values.toArray( new Map[0] );
			}
		}
		
		private boolean iDynamic;
		private BG_IFormatter<Map<String,Object>>[] iFormatters;
		private DEV_TDevice iDevice;
		private DEV_TProxy iProxy;
		private Map<String,Object>[] iValues;
		private String iMessage;
		private String[] iColumns;
	}
	
	private static class MediaSelectProvider implements TGC_TTemplateTextField.SelectProvider<Map<String,Object>>
	{
		public MediaSelectProvider( DEV_TProxy proxy, DEV_TDevice device )
		{
			iProxy = proxy;
			iDevice = device;
			
			// The media list has two columns: the generic name and the size drawn by
			// DimensionFormatter.
			iMessage = Loc.translate( "jdfpanel.label.selectegmedia" );
			iGenericNameFormatter = new GenericNameFormatter();
			iColumns = new String[] {Loc.translate( "jdfpanel.column.name" ), Loc.translate( "jdfpanel.column.size" ) };
			iFormatters = new BG_IFormatter[] {iGenericNameFormatter, new DimensionFormatter() };
		}
		
		/////////////////////////////////////////////////////////////////////////////
		
		public String getMessage()
		{
			return iMessage;
		}

		public String[] getAttributeNames()
		{
			return iColumns;
		}

		public Map<String,Object>[] getValues()
		{
			initialize();
			return iValues;
		}
		
		public boolean isRPC()
		{
			return true;
		}
		
		public String getRPCServer()
		{
			return "Devices";
		}
		
		public String getRPCMethod()
		{
			return iDevice != null ? "JDF_GetResourceNames" : "JDF_GetAllResourceInfoNames";
		}
		
		public Hashtable<String,Object> getRPCParameters()
		{
			Hashtable<String,Object> result = new Hashtable<String,Object>();
			
			if( iDevice != null )
			{
				result.put( "P1", iDevice.getName() );
				result.put( "P2", sCategory );
				result.put( "P3", "MEDIA" );
			}
			else
			{
				result.put( "P1", sCategory );
				result.put( "P2", "MEDIA" );
			}
			
			return result;
		}
		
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
		
		public String getOptionValue( Map<String,Object> attributes )
		{
			return iGenericNameFormatter.getString( attributes );
		}
	
		public BG_IFormatter< ? super Map<String,Object>>[] getAttributeFormatters()
		{
			initialize();
			return iFormatters;
		}
		
		/////////////////////////////////////////////////////////////////////////////
		
		private void initialize()
		{
			if( iValues == null )
			{
				Collection<Map<String,Object>> values = null;
				
				try
				{
					if( iDevice == null )
					{
						values = iProxy.getAllJDFResourceInfosAsync( sCategory, "MEDIA" ).get();
					}
					else
					{
						values = iProxy.getJDFResourceInfosAsync( iDevice, "MEDIA" ).get();
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				
				// Same fetch-once rule as the other providers: a failed or null result caches an
				// empty array.
				iValues = values == null ? ( Map<String,Object>[] )new Map[0] : values.toArray( new Map[0] );
			}
		}
		
		private GenericNameFormatter iGenericNameFormatter;
		private BG_IFormatter<Map<String,Object>>[] iFormatters;
		private DEV_TDevice iDevice;
		private DEV_TProxy iProxy;
		private Map<String,Object>[] iValues;
		private String iMessage;
		private String[] iColumns;
	}
	
	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			// Public parameters are allowed, and the model reports its output section as disabled.
			setAllowPublicParameters( true );
		}
		
		@Override
		public boolean IsOutputSectionDisabled()
		{
			return true;
		}
	}
	
	private static class MapAttributeFormatter implements BG_IFormatter<Map<String,Object>>
	{
		public MapAttributeFormatter( String attribute )
		{
			iKeyName = attribute;
		}

		@Override
		public String getString( Map<String, Object> value )
        {
			// Returns the single configured key's value cast to String, or null when the key is
			// absent.
			return ( String )value.get( iKeyName );
        }
		
		/////////////////////////////////////////////////////////////////////////////
		
		private String iKeyName;
	}
	
	private static class GenericNameFormatter implements BG_IFormatter<Map<String,Object>>
	{
		public String getString( Map<String,Object> value )
		{
			// Tries ProductID, then Name, then DescriptiveName, and returns the first that is not
			// null. For example, {Name:"A4", DescriptiveName:"Paper"} gives "A4", and an entry
			// with none of the three gives "Untitled".
			String result = ( String )value.get( "ProductID" );
			
			if( result != null )
			{
				return result;
			}

			result = ( String )value.get( "Name" );
			
			if( result != null )
			{
				return result;
			}
			
			result = ( String )value.get( "DescriptiveName" );
			
			if( result != null )
			{
				return result;
			}
			
			return "Untitled";
		}
	}
	
	private static class DimensionFormatter implements BG_IFormatter<Map<String,Object>>
	{
		/**
		 * Formats dimension values with "mm" as the unit through the numeric edit field formatter.
		 */
		private final TGC_NumericUnitEditFieldFormatter iDelegate = new TGC_NumericUnitEditFieldFormatter( TGC_NumericUnitEditField.UNITSET_DIMENSION, "mm" );
		
		public String getString( Map<String,Object> value )
		{
			Object h = value.get( "VSize" );
			Object v = value.get( "HSize" );
			
			// Both sizes must be present, or the cell is empty. The VSize value is written first
			// and the HSize value second, joined by " x ".
			if( h != null && v != null )
			{
				return iDelegate.getString( h ) + " x " + iDelegate.getString( v );
			}
			
			return "";
		}
	}
}
