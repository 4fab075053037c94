/*
 * Builds and maintains the options panel for a run-script task, covering the script assistant (or
 * the built-in "NONE" choice), script type, application, script file, export encryption, data
 * streaming, synchronous running and parameter templates. The controls are built on the first
 * update() and bound by option name to the panel's OptionsModel. The script type and file choices
 * depend on the selected assistant, whose info is fetched through the task proxy and cached per
 * assistant. While the panel is displayed, an event broker listener reloads the assistant list
 * when config-server keys under the assistants path change, and OptionChangeHandler refreshes
 * dependent controls and revealers after option changes.
 */
package com.dorviza.server.runscript.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateList;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterPane;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.runscript.task.RunScriptTaskProxy;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.SwingUtilities;

public class RunScriptOptionsPanel extends TGF_TAbstractOptionsPanel
{

	/**
	 * Config-server path whose children are the assistant names; also used as a key prefix to
	 * filter broker events.
	 */
	private static final String CFS_ASSISTANTS = "/Resources/ScriptAssistants/";
	/**
	 * Evaluated once at class load; when true, any assistant other than "NONE" forces streamed
	 * input on and locks that checkbox.
	 */
	private static final boolean hasSaaSLicense = BG_TPerm.FlexInfo( "aesaas" ) || BG_TPerm.FlexInfo( "aeps2" );

	/**
	 * Ensures initialize() runs only on the first update(), since every other method here uses the
	 * controls it creates.
	 */
	private boolean mInitialized = false;
	/**
	 * Per-assistant info cache keyed by assistant name; updateAssistants() replaces it with an
	 * empty map, so each reload of the assistant list drops stale info.
	 */
	private Map<String, Map<?,?>> mAssistantInfo;
	private TGC_TComboBox mScriptAssistant;
	private TGC_TComboBox mScriptType;
	private TGC_TComboBox mScriptApplication;
	private TGC_TSmartCombo mScriptFile;
	private TGC_TCheckBox mEncryptOnExport;
	private TGC_TCheckBox mStreamInput;
	private TGC_TCheckBox mSynchronous;
	private TGC_TTemplateList mScriptParameters;
	private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();
	private EventBrokerHandler mEventBrokerHandler = new EventBrokerHandler();

	/**
	 * Registers the localization database once per class load; a failure is only printed and class
	 * loading continues.
	 */
	static
	{
		try {
			Loc.addDatabase( "runscript" );
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	public RunScriptOptionsPanel()
	{
		// The panel always gets its own OptionsModel, which initialize() relies on when it casts
		// getModel().
		super( new OptionsModel() );
	}
		
	/**
	 * Assistant and checkboxes are refreshed first because updateScriptTypeChoices() reads the
	 * assistant option and adjusts the stream and sync state; the type combo must get its new
	 * choices before update() selects the stored type.
	 */
	public void update()
	{
		if( !mInitialized ) {
			initialize();
			mInitialized = true;
		}
		mScriptAssistant.update();
		mStreamInput.update();
		mSynchronous.update();
		updateScriptTypeChoices();
		mScriptType.update();
		mScriptApplication.update();
		mScriptFile.update();
		mEncryptOnExport.update();
		mScriptParameters.update();
		mParameterManager.update();
	}
	
	/**
	 * Recreates the handler that removeNotify() cleared, so a panel removed and added again still
	 * receives events; a registration failure is printed and super.addNotify() still runs.
	 */
	public void addNotify()
	{	
		try {
			if( mEventBrokerHandler == null ) {
				mEventBrokerHandler = new EventBrokerHandler();
			}
			BG_TEBListener.GetInstance().AddEBListener( mEventBrokerHandler );
		} catch( Exception e ) {
			e.printStackTrace();
		}
		super.addNotify();
	}

	public void removeNotify()
	{
		super.removeNotify();

		if( mEventBrokerHandler != null ) {
			try {
				BG_TEBListener.GetInstance().RemoveEBListener( mEventBrokerHandler );
			} catch( Exception e ) {
				e.printStackTrace();
			}
			// Cleared so the next addNotify() creates and registers a fresh handler.
			mEventBrokerHandler = null;
		}
	}

	private void initialize()
	{
		setOpaque( false );
		setBorder( BG_TBorderFactory.createDefaultTitledBorder( null ) );

		// The template names feed both the script file smart combo and the parameter template
		// list.
		SN_TModel model = new SN_TModel( getModel().getTemplateNames() );
		
		// Starts with no choices; updateAssistants() fills them in just below.
		mScriptAssistant = new TGC_TComboBox( getModel(), "SCRIPT_ASSISTANT", new Vector<String>(), new String[0] );
		mScriptAssistant.setUnavailableChoiceAllowed( true );
		updateAssistants();
		
		// Values and translated labels are parallel arrays, so index i of one labels index i of
		// the other; updateScriptTypeChoices() replaces this list on every update.
		mScriptType = new TGC_TComboBox( getModel(), "SCRIPT_TYPE", new Vector<String>( Arrays.asList( new String[] { "APPLESCRIPT", "BATCH", "JAVASCRIPT", "SHELL", "WSH", "WSH_32", "ADOBE_EXTENDSCRIPT", "PWSH" } ) ), new String[] { Loc.translate( "runscript.APPLESCRIPT" ), Loc.translate( "runscript.BATCH" ), Loc.translate( "runscript.JAVASCRIPT" ), Loc.translate( "runscript.SHELL" ), Loc.translate( "runscript.WSH" ), Loc.translate( "runscript.WSH_32" ), Loc.translate( "runscript.ADOBE_EXTENDSCRIPT" ), Loc.translate( "runscript.PWSH" ) } );
		// Pins the preferred size computed while all eight labels are present, so later shorter
		// choice lists do not change it.
		mScriptType.setPreferredSize( mScriptType.getPreferredSize() );

		String[] appNames = { "Adobe Illustrator", "Adobe InDesign CS5.5", "Adobe Photoshop CS5.1", "InDesignServer" };
		// The same strings serve as values and labels; being editable, other application names can
		// also be typed in.
		mScriptApplication = new TGC_TComboBox( getModel(), "SCRIPT_APPLICATION", new Vector<String>(Arrays.asList(appNames)), appNames);
		mScriptApplication.setEditable(true);
		mScriptFile = new TGC_TSmartCombo( getModel(), "SCRIPT_FILE", new ScriptFileProvider(), model.GetTName() );
		mScriptFile.setColumns( 30 );
		mEncryptOnExport = new TGC_TCheckBox( getModel(), Loc.translate( "runscript.label.ENCRYPT_ON_EXPORT" ), "ENCRYPT_ON_EXPORT" );
		mEncryptOnExport.setUseStringValues( TGC_TCheckBox.sFalseTrue );
		mScriptParameters = new TGC_TTemplateList( getModel(), "SCRIPT_PARAMETERS", model );
		mScriptParameters.setVisibleRowCount(5);
		BG_TTitledContainer templatesContainer = new BG_TTitledContainer( Loc.translate( "runscript.label.SCRIPT_PARAMETERS" ), mScriptParameters );
		BG_TLineBox scriptAssistantLine = new BG_TLineBox();
		scriptAssistantLine.add( mScriptAssistant, "None" );
		scriptAssistantLine.add( Box.createGlue() );
		scriptAssistantLine.add( new BG_TButton( new ConfigureAction() ) );
		mStreamInput = new TGC_TCheckBox( getModel(), Loc.translate( "runscript.label.SEND_DATA" ), "SEND_DATA" );
		mSynchronous = new TGC_TCheckBox( getModel(), Loc.translate( "runscript.label.SYNCHRONOUS" ), "SYNCHRONOUS" );
		// Every parameter container below shares this one group.
		TGC_TParameterGroup group = new TGC_TParameterGroup( true );
		TGC_TParameterContainer scriptAssistantContainer = new TGC_TParameterContainer( group, new TGC_TParameterPane( scriptAssistantLine ), Loc.translate( "runscript.label.RUN_ON" ), true );
		TGC_TParameterContainer appContainer = new TGC_TParameterContainer( group, new TGC_TParameterPane( mScriptApplication ), Loc.translate( "runscript.label.APPLICATION" ) );
		TGC_TParameterContainer encrypt = new TGC_TParameterContainer( group, mEncryptOnExport );
		TGC_TParameterContainer streamInput = new TGC_TParameterContainer( group, mStreamInput );
		TGC_TParameterContainer sync = new TGC_TParameterContainer( group, mSynchronous );
		
		setLayout( new BG_TPageBoxLayout() );
		add( scriptAssistantContainer );
		add( new TGC_TParameterContainer( group, new TGC_TParameterPane( mScriptType ), Loc.translate( "runscript.label.SCRIPT_TYPE" ) ) );
		add( appContainer );
		add( new TGC_TParameterContainer( group, mScriptFile, Loc.translate( "runscript.label.SCRIPT_FILE" ), true ) );
		// The encryption container is added only with this license, although its revealer is
		// registered either way.
		if ( BG_TPerm.FlexInfo( "ae_encrypt_scripts" ) ) {
			add( encrypt );
		}
		add( streamInput );
		add( sync );
		add( Box.createVerticalStrut( 23 ) );
		add( templatesContainer );
		
		// True when SCRIPT_TYPE is WSH or WSH_32; it reveals the encryption checkbox, while the
		// application container is revealed only for ADOBE_EXTENDSCRIPT.
		TGC_IRevealer application = new TGC_TParameterRevealer( getModel(), "SCRIPT_TYPE", "WSH" ).or( new TGC_TParameterRevealer( getModel(), "SCRIPT_TYPE", "WSH_32" ) );
		
		mParameterManager.addRevealer( appContainer, new TGC_TParameterRevealer( getModel(), "SCRIPT_TYPE", "ADOBE_EXTENDSCRIPT" ) );
		mParameterManager.addRevealer( encrypt, application );
		mParameterManager.addValidator( scriptAssistantContainer.getLabel(), new TGC_TComboBoxValidator( mScriptAssistant ) );
		
		((OptionsModel)getModel()).addOptionChangeListener( new OptionChangeHandler() );
	}
	
	private CFS_TProxy getConfigServerProxy() throws Exception
	{
		return (CFS_TProxy) getModel().GetProxyProvider().getResource( CFS_TProxy.class );
	}

	private RunScriptTaskProxy getRunScriptTaskProxy() throws Exception
	{
		return (RunScriptTaskProxy) getModel().GetProxyProvider().getResource( RunScriptTaskProxy.class );
	}

	/**
	 * Fetches info on a cache miss and stores it; a null result is stored too and fetched again
	 * next time, and proxy exceptions pass to callers, which print them and fall back to empty
	 * choices.
	 */
	private Map<?,?> getScriptAssistantInfo( String assistant ) throws Exception
	{
		Map<?,?> info = mAssistantInfo.get(assistant);
		if ( info == null ) {
			info = getRunScriptTaskProxy().getInfo( assistant );
			mAssistantInfo.put( assistant, info );
		}
		return info;
	}

	/**
	 * For example, an assistant whose ScriptTypes are [SHELL, APPLESCRIPT] yields those two values
	 * labelled from runscript.SHELL and runscript.APPLESCRIPT. "NONE" is non-empty, so it is
	 * looked up like any assistant.
	 */
	private void updateScriptTypeChoices()
	{
		Vector<String> types = null;
		String[] typeNames = null;
		try {
			String assistant = (String) getModel().getOption( "SCRIPT_ASSISTANT" );
			// Runs before the type lookup so the stream and sync state is applied even when that
			// lookup fails.
			updateStreamOption( assistant );
			if ( assistant != null && assistant.length() > 0 ) {
				// If the info has no ScriptTypes entry, types.size() throws, the exception is
				// printed and types stays null, leading to the fallback below.
				types = (Vector<String>) getScriptAssistantInfo( assistant ).get( "ScriptTypes" );
				typeNames = new String[types.size()];
				for ( int c = 0; c < typeNames.length; c++ ) {
					typeNames[c] = Loc.translate( "runscript." + types.get( c ) );
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
		// Fallback keeps only the current SCRIPT_TYPE as a choice, or no choice at all when it is
		// unset, so a stored type is not lost when the assistant's info is unavailable.
		if ( types == null ) {
			types = new Vector<String>( 0 );
			String scriptType = (String) getModel().getOption( "SCRIPT_TYPE" );
			if ( scriptType != null && !scriptType.isEmpty() ) {
				types.add( scriptType );
			}
			typeNames = new String[types.size()];
			for ( int c = 0; c < typeNames.length; c++ ) {
				typeNames[c] = Loc.translate( "runscript." + types.get( c ) );
			}
		}
		mScriptType.SetChoices( types, typeNames );
	}
	
	/**
	 * For example, config children ["b", "a"] give values ["NONE", "a", "b"] and labels
	 * [translated runscript.choice.AE, "a", "b"]; a failed or empty lookup leaves only the "NONE"
	 * entry.
	 */
	private void updateAssistants()
	{
		String[] assistantNames = null;
		try {
			assistantNames = ((BG_TTree)getConfigServerProxy().Get( CFS_ASSISTANTS )).GetChildrenList();
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		String[] configNames;
		if ( assistantNames != null && assistantNames.length > 0 ) {
			// Sorts in place, so the choices appear in alphabetical order.
			Arrays.sort( assistantNames );
			configNames = new String[assistantNames.length + 1];
			System.arraycopy( assistantNames, 0, configNames, 1, assistantNames.length );
		} else {
			configNames = new String[1];
		}
		// The first entry is the built-in choice: "NONE" as value, translated label for display
		configNames[0] = "NONE";
		// The Vector copies the list while index 0 still holds "NONE", so relabelling
		// configNames[0] on the next line changes only the displayed label, not the stored value.
		Vector<String> configurations = new Vector<String>( Arrays.asList( configNames ) );
		configNames[0] = Loc.translate( "runscript.choice.AE" );
		mAssistantInfo = new HashMap<String, Map<?,?>>(configNames.length);
		mScriptAssistant.SetChoices( configurations, configNames );
		mScriptAssistant.update();
	}
	
	/**
	 * "NONE" turns streaming off and locks it while enabling sync; any other value, null included,
	 * turns sync off and locks it, and streaming is forced on with the SaaS license or left
	 * editable with its current selection. Both results are written back so the model matches the
	 * forced states.
	 */
	private void updateStreamOption( String assistant )
	{
		if ( "NONE".equals(assistant) ) {
			mStreamInput.setSelected( false );
			mStreamInput.setEnabled( false );
			mSynchronous.setEnabled( true );
		} else {
			mSynchronous.setEnabled( false );
			mSynchronous.setSelected( false );
			if ( hasSaaSLicense ) {
				mStreamInput.setSelected( true );
				mStreamInput.setEnabled( false );
			} else {
				mStreamInput.setEnabled( true );
			}
		}
		getModel().setOption( mStreamInput.getOptionName(), Boolean.valueOf( mStreamInput.isSelected() ) );
		getModel().setOption( mSynchronous.getOptionName(), Boolean.valueOf( mSynchronous.isSelected() ) );
	}

	private class EventBrokerHandler implements EB_IHandler
	{

		/**
		 * Only CFS events whose Key is a string under the assistants path trigger a reload of the
		 * assistants, then of the type choices, then of the revealers and validators.
		 */
		public void HandleEvent( Hashtable<?, ?> data )
		{
			if ( "CFS".equals( data.get( "Type" ) ) ) {
				Object key = data.get( "Key" );
				if ( key instanceof String && ((String) key).startsWith( CFS_ASSISTANTS ) ) {
					updateAssistants();
					updateScriptTypeChoices();
					mParameterManager.update();
				}
			}
		}

	}
	
	private class ConfigureAction extends AbstractAction
	{

		public ConfigureAction()
		{
			super( Loc.translate( "runscript.button.CONFIGURE" ) );
		}

		public void actionPerformed( ActionEvent e )
		{
			// Opens the assistant config editor on the selected assistant name, which may be
			// "NONE".
			Window owner = SwingUtilities.getWindowAncestor( RunScriptOptionsPanel.this );
			CFS_TManager manager = CFS_TManager.getInstance();
			String configName = (String)getModel().getOption("SCRIPT_ASSISTANT");
			manager.openConfig( owner, "com.dorviza.server.runscript.cfsedt.ScriptAssistantConfig", configName );
		}
		
	}

	private class ScriptFileProvider extends TGC_TSmartCombo.TAbstractDataProvider
	{

		/**
		 * Ignores refresh; the ScriptFiles table of the selected assistant is keyed by script
		 * type, so assistant "a" with type SHELL returns that assistant's SHELL file list.
		 */
		public Vector<?> getChoices( boolean refresh )
		{
			Vector<String> files = null;
			try {
				String assistant = (String)getModel().getOption( "SCRIPT_ASSISTANT" );
				String type = (String)getModel().getOption( "SCRIPT_TYPE" );
				if ( assistant != null && !assistant.isEmpty() && type != null && !type.isEmpty() ) {
					// A missing ScriptFiles entry throws here, the exception is printed and the
					// result becomes an empty vector.
					files = (Vector<String>) ((Hashtable<?, ?>) getScriptAssistantInfo( assistant ).get( "ScriptFiles" )).get( type );
				}
			} catch( Exception e ) {
				e.printStackTrace();
			}
			if ( files == null ) {
				files = new Vector<String>( 0 );
			}
			return files;
		}

	}

	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{

		// Suppresses handling of the changes fired while the script type combo refreshes
		private boolean mEarlyOut = false;
		
		public void optionChange( TGF_TOptionChangeEvent event )
		{
			// Ignores events before options exist, and nested events fired while the type combo
			// refreshes.
			if ( getModel().getOptions() == null || mEarlyOut ) {
				return;
			}
			
			if ( "SCRIPT_ASSISTANT".equals( event.getOptionName() ) ) {
				updateScriptTypeChoices();
				try {
					// mScriptType.update() may fire a SCRIPT_TYPE change; the flag suppresses that
					// nested handling, and the file refresh below still runs once for this
					// assistant change.
					mEarlyOut = true;
					mScriptType.update();
				} finally {
					mEarlyOut = false;
				}
			}
			if ( "SCRIPT_ASSISTANT".equals( event.getOptionName() ) || "SCRIPT_TYPE".equals( event.getOptionName() ) ) {
				// Choices are reloaded before update() so the stored file is matched against the
				// list for the new assistant and type.
				mScriptFile.updateChoices();
				mScriptFile.update();
			}
			if ( "SYNCHRONOUS".equals( event.getOptionName() ) ) {
				// A synchronous run sets load level 0; otherwise it is set to -60.
				if ( ((Boolean) getModel().getOption("SYNCHRONOUS")).booleanValue() ) {
					getModel().SetLoadLevel( 0 );
				} else {
					getModel().SetLoadLevel( -60 );
				}
			}
			
			// Revealers and validators are re-evaluated after every event that is not skipped.
			mParameterManager.update();
		}
		
	}
	
	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		
		public OptionsModel()
		{
			// Set on construction so every panel's model allows public parameters.
			setAllowPublicParameters( true );
		}
		
		/**
		 * Always true for this model.
		 */
		public boolean IsOutputDirOnly()
		{
			return true;
		}
		
		public AT_TTicket[] TicketsToLaunch( BG_TFileInfo[] inputFiles, AT_TTicket oudir, TGFS_ITaskLaunchOptionsModel taskModel )
		{
			// Ticket creation is delegated unchanged to GroupedLaunching with the input files,
			// output directory and task model.
			return GroupedLaunching( inputFiles, oudir, taskModel );
		}
		
	}

}
