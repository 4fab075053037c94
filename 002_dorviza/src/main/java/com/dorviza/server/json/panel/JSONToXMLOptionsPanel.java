/*
 * Provides a Swing options panel for JSON-to-XML conversion, with a root element name, an array
 * element name and a checkbox for escaping reserved characters. The nested model stores these
 * under string keys and refuses to launch when either name is blank. Controls are built lazily on
 * the first update() call; after that each update() refreshes all three from the model. Both text
 * fields share one template-name model.
 */
package com.dorviza.server.json.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import javax.swing.BoxLayout;

public class JSONToXMLOptionsPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Guards the one-time build in initialize(). The control fields stay null until update() has
	 * run once.
	 */
	private boolean mInitialized = false;

	public static final String ROOT_ELEMENT = "ROOT_ELEMENT";
	public static final String ARRAY_ELEMENT = "ARRAY_ELEMENT";
	public static final String ESCAPE_RESERVED_CHARACTERS = "ESCAPE_RESERVED_CHARACTERS_ELEMENT";

	/**
	 * Field initializers run after the super constructor returns, so getModel() already yields the
	 * model passed in the constructor below.
	 */
	private JSONToXMLOptionsModel iOptions = (JSONToXMLOptionsModel) getModel();

	private SN_TModel mTemplateModel;

	private TGC_TTemplateTextField mRootElement;
	private TGC_TTemplateTextField mArrayElement;
	private TGC_TCheckBox mEscapeReservedCharacters;

	static {
		// Runs once at class load, before any translate call in this class, so the panel's message
		// keys resolve.
		Loc.addDatabase("jsonxmlpanel");
	}

	public JSONToXMLOptionsPanel() {
		super(new JSONToXMLOptionsModel());
	}

	public static class JSONToXMLOptionsModel extends TGF_TDefaultOptionsModel {
		public JSONToXMLOptionsModel() {
			setAllowPublicParameters(true);
		}

		@Override
		public Object setOption(String opt, Object val) {
			Object oldValue = super.setOption(opt, val);
			// always notify listeners, passing the option name as new value
			firePropertyChange("iOptions", oldValue, opt);
			return oldValue;
		}

		@Override
		public boolean OKToLaunch() throws Exception {
			boolean success = super.OKToLaunch();

			String rootElement = (String) this.getOption(ROOT_ELEMENT);

			// check validity of root element
			if (isBlank(rootElement)) {
				throw new TGFS_ELaunchException(
						Loc.translate("jsonxmlpanel.err.msg.root_element"));
			} else {
				String arrayElement = (String) this.getOption(ARRAY_ELEMENT);

				// check validity of array element
				if (isBlank(arrayElement)) {
					throw new TGFS_ELaunchException(
							Loc.translate("jsonxmlpanel.err.msg.array_element"));
				}
			}

			// Reached only when both names are non-blank, and returns the base result unchanged.
			return success;
		}

		/**
		 * Treats null, "" and whitespace-only values as blank. For example, "  " trims to length 0
		 * and yields true.
		 */
		private boolean isBlank(String value) {
			boolean result = false;

			if ((value == null) || value.equals("")
					|| (value.trim().length() == 0)) {
				result = true;
			}

			return result;
		}
	}

	/**
	 * Callers must invoke this before relying on any control field, since the first call creates
	 * them.
	 */
	public void update() {
		if (!mInitialized) {
			initialize();
			mInitialized = true;
		}

		mRootElement.update();
		mArrayElement.update();
		mEscapeReservedCharacters.update();
	}

	public boolean isPackable() {
		return true;
	}

	private void initialize() {
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		// root element
		mTemplateModel = new SN_TModel(iOptions.getTemplateNames());
		// The template model is built from the option model's template names at initialization
		// time and is reused by the array field.
		mRootElement = new TGC_TTemplateTextField(iOptions, ROOT_ELEMENT,
				mTemplateModel);
		mRootElement.setDisplayName(Loc
				.translate("jsonxmlpanel.label.rootelement"));

		BG_TInfoPane rootElementPane = new BG_TInfoPane(mRootElement
				.getScrollPane(), Loc
				.translate("jsonxmlpanel.message.rootelement"));

		// array element
		mArrayElement = new TGC_TTemplateTextField(iOptions, ARRAY_ELEMENT,
				mTemplateModel);
		mArrayElement.setDisplayName(Loc
				.translate("jsonxmlpanel.label.arrayelement"));
		mArrayElement.setToolTipText(Loc
				.translate("jsonxmlpanel.ttip.arrayelement"));

		BG_TInfoPane arrayElementPane = new BG_TInfoPane(mArrayElement
				.getScrollPane(), Loc
				.translate("jsonxmlpanel.message.arrayelement"));

		mEscapeReservedCharacters = new TGC_TCheckBox(iOptions, Loc
				.translate("jsonxmlpanel.label.replace.reservechar"),
				ESCAPE_RESERVED_CHARACTERS);
		mEscapeReservedCharacters
				.setDisplayName(Loc
						.translate("jsonxmlpanel.publishable.replace.reservechar"));

		// Every container added below joins this one group.
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);

		// now add the elements
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// Each text field is shown as its scroll pane, followed by an info pane that carries an
		// empty label. The gradient separator sets the checkbox apart from the two name fields.
		add(new TGC_TParameterContainer(group, mRootElement.getScrollPane(),
				Loc.translate("jsonxmlpanel.label.rootelement"), true));
		add(new TGC_TParameterContainer(group, rootElementPane, "", true));
		TGC_TParameterContainer arrayElementContainer = new TGC_TParameterContainer(
				group, mArrayElement.getScrollPane(), Loc
						.translate("jsonxmlpanel.label.arrayelement"), true);
		TGC_TParameterContainer arrayElementPaneContainer = new TGC_TParameterContainer(
				group, arrayElementPane, "", true);
		add(arrayElementContainer);
		add(arrayElementPaneContainer);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(group, mEscapeReservedCharacters));
	}
}
