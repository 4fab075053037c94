/*
 * Builds and refreshes a Swing options panel that edits a color space conversion model: the source
 * profile choice, custom source and destination CMYK profiles, rendering intent, black point
 * compensation, six keep-clean checkboxes, object selection and flatten. All widgets are created
 * lazily on the first update call, and every later update re-syncs them from the model. A listener
 * added to the model rebuilds the rendering intent choices when the destination profile option
 * changes, and refreshes the parameter manager on any option change. The parameter manager holds a
 * locker for the custom source profile row and a revealer for an info row. The rendering intent
 * list depends on a CMS proxy query about whether the destination profile is an ICC process.
 */
package com.dorviza.server.palprocessor.changecolorspace;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.borders.BG_TEmptyBorder;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SmartName;
import com.barco.bg.core.server.ui.tgc.TGC_TProcessDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class ChangeColorSpacePanel extends TGF_TAbstractOptionsPanel implements
		IChangeColorSpaceParameters {

	// Components

	private boolean mInitialized = false;
	/**
	 * Created at the end of createPanel, so it is null until the first update call.
	 */
	private TGC_TParameterManager mParameterManager;

	/**
	 * Each widget field below stays null until createPanel runs, and each is bound to one option
	 * key from IChangeColorSpaceParameters.
	 */
	private TGC_TTemplateCheckBox mUseOutputIntent;
	private TGC_TSmartCombo mSourceProfile;
	private TGC_TSmartCombo mCustomSourceProfile;
	private TGC_TSmartCombo mDestinationProfile;
	private TGC_TSmartCombo mRenderingIntent;
	private TGC_TTemplateCheckBox mBlackPointCompensation;
    private TGC_TTemplateCheckBox mKeepCleanC;
	private TGC_TTemplateCheckBox mKeepCleanM;
	private TGC_TTemplateCheckBox mKeepCleanY;
	private TGC_TTemplateCheckBox mKeepCleanR;
	private TGC_TTemplateCheckBox mKeepCleanG;
	private TGC_TTemplateCheckBox mKeepCleanB;
	private TGC_TSmartCombo mObjectSelection;
	private TGC_TTemplateCheckBox mFlatten;

	/**
	 * Constructor for the panel class.
	 */
	public ChangeColorSpacePanel() {
		// Only the model is set up here; widget construction is deferred to the first update call.
		super(new ChangeColorSpaceModel());
	}

	@Override
	public void update() {
		// The panel is built once because createPanel also registers the model listener; building
		// it again would add a second listener and duplicate every component.
		if (!mInitialized) {
			createPanel();
			mInitialized = true;
		}

		// Intent choices are rebuilt from the current destination profile first, because the
		// allowed intents depend on it. mRenderingIntent is refreshed inside that call, which is
		// why it is missing from the list below.
		updateRenderingIntentChoices(mRenderingIntent,
				(String) this.getModel()
						.getOption(OPTION_DESTINATIONPROFILE));

		// Lock and reveal state is refreshed before each widget reloads its value from the model.
		mParameterManager.update();
		mUseOutputIntent.update();
		mSourceProfile.update();
		mCustomSourceProfile.update();
		mDestinationProfile.update();
		mBlackPointCompensation.update();
		mKeepCleanC.update();
		mKeepCleanM.update();
		mKeepCleanY.update();
		mKeepCleanR.update();
		mKeepCleanG.update();
		mKeepCleanB.update();
		mObjectSelection.update();
		mFlatten.update();

	}

	@Override
	public boolean isPackable() {
		return true;
	}

	private void createPanel() {
		// The cast relies on the ChangeColorSpaceModel passed in the constructor, which provides
		// the template names. One smart-name model is shared by every checkbox.
		final ChangeColorSpaceModel model = (ChangeColorSpaceModel) getModel();
		final T_TName templateNames = model.getTemplateNames();
		final SN_TModel smartNameModel = new SN_TModel(templateNames);

		mUseOutputIntent = new TGC_TTemplateCheckBox(model,
				OPTION_USEOUTPUTINTENT,
				Msg.getString("ChangeColorSpace.panel.UseOutputIntent"),
				smartNameModel);

		mSourceProfile = createAssignSourceProfileCombo(model,
				OPTION_SOURCEPROFILE, templateNames);
		mSourceProfile
				.setDisplayName(Msg
						.getString("ChangeColorSpace.public.SourceCMYKProfile"));

		// A single CMYK process provider backs both the custom source and destination combos, so
		// both list the same profiles from the CMS proxy.
		final TGC_TProcessDataProvider provider = new TGC_TProcessDataProvider(
				getCMSProxy(), TGC_TProcessDataProvider.ProcessType.CMYK);
		mCustomSourceProfile = new TGC_TSmartCombo(model,
				OPTION_CUSTOMSOURCEPROFILE, provider, templateNames);
		// Both profile combos keep a stored value even when it is not among the listed profiles,
		// do not select an entry on their own, and do not accept typed text.
		mCustomSourceProfile.setUnavailableChoiceAllowed(true);
		mCustomSourceProfile.setAutoSelectAllowed(false);
		mCustomSourceProfile.setEditable(false);
		mCustomSourceProfile
				.setDisplayName(Msg
						.getString("ChangeColorSpace.public.CustomSourceCMYKProfile"));
		mCustomSourceProfile.setPlaceholderText(Msg
				.getString("ChangeColorSpace.panel.NoProfileSelected"));
		mCustomSourceProfile.setEmptyListText(Msg
				.getString("ChangeColorSpace.panel.NoProfilesFound"));

		mDestinationProfile = new TGC_TSmartCombo(model,
				OPTION_DESTINATIONPROFILE, provider, templateNames);
		mDestinationProfile.setUnavailableChoiceAllowed(true);
		mDestinationProfile.setAutoSelectAllowed(false);
		mDestinationProfile.setEditable(false);
		mDestinationProfile.setDisplayName(Msg
				.getString("ChangeColorSpace.public.DestinationProfile"));
		mDestinationProfile.setPlaceholderText(Msg
				.getString("ChangeColorSpace.panel.NoProfileSelected"));
		mDestinationProfile.setEmptyListText(Msg
				.getString("ChangeColorSpace.panel.NoProfilesFound"));

		// Starts with no choices; updateRenderingIntentChoices fills the list on every update and
		// on each destination profile change.
		mRenderingIntent = createRenderingIntentCombo(model,
				OPTION_RENDERINGINTENT, templateNames);
		mRenderingIntent
				.setDisplayName(Msg
						.getString("ChangeColorSpace.public.RenderingIntent"));

		mBlackPointCompensation = new TGC_TTemplateCheckBox(model,
				OPTION_BLACKPOINTCOMPENSATION,
				Msg.getString("ChangeColorSpace.panel.UseBlackPointCompensation"),
				smartNameModel);
		mBlackPointCompensation
				.setDisplayName(Msg
						.getString("ChangeColorSpace.public.UseBlackPointCompensation"));

		mKeepCleanC = new TGC_TTemplateCheckBox(model,
				OPTION_KEEPCLEAN_CYAN,
				Msg.getString("ChangeColorSpace.panel.KeepCleanCyan"),
				smartNameModel);
		mKeepCleanC
				.setDisplayName(Msg
						.getString("ChangeColorSpace.public.KeepCleanCyan"));
		mKeepCleanM = new TGC_TTemplateCheckBox(model,
				OPTION_KEEPCLEAN_MAGENTA,
				Msg.getString("ChangeColorSpace.panel.KeepCleanMagenta"),
				smartNameModel);
		mKeepCleanM
				.setDisplayName(Msg
						.getString("ChangeColorSpace.public.KeepCleanMagenta"));
		mKeepCleanY = new TGC_TTemplateCheckBox(model,
				OPTION_KEEPCLEAN_YELLOW,
				Msg.getString("ChangeColorSpace.panel.KeepCleanYellow"),
				smartNameModel);
		mKeepCleanY
				.setDisplayName(Msg
						.getString("ChangeColorSpace.public.KeepCleanYellow"));

		mKeepCleanR = new TGC_TTemplateCheckBox(model,
				OPTION_KEEPCLEAN_RED,
				Msg.getString("ChangeColorSpace.panel.KeepCleanRed"),
				smartNameModel);
		mKeepCleanR
				.setDisplayName(Msg
						.getString("ChangeColorSpace.public.KeepCleanRed"));
		mKeepCleanG = new TGC_TTemplateCheckBox(model,
				OPTION_KEEPCLEAN_GREEN,
				Msg.getString("ChangeColorSpace.panel.KeepCleanGreen"),
				smartNameModel);
		mKeepCleanG
				.setDisplayName(Msg
						.getString("ChangeColorSpace.public.KeepCleanGreen"));
		mKeepCleanB = new TGC_TTemplateCheckBox(model,
				OPTION_KEEPCLEAN_BLUE,
				Msg.getString("ChangeColorSpace.panel.KeepCleanBlue"),
				smartNameModel);
		mKeepCleanB
				.setDisplayName(Msg
						.getString("ChangeColorSpace.public.KeepCleanBlue"));

		// Runs after all six checkboxes exist so the CMY and RGB rows line up column by column.
		setSameWidth(mKeepCleanC, mKeepCleanM, mKeepCleanY, mKeepCleanR,
				mKeepCleanG, mKeepCleanB);

		// CMY and RGB each form one row of three checkboxes.
		final TGC_TParameterBox split1 = new TGC_TParameterBox(8);
		split1.add(mKeepCleanC);
		split1.add(mKeepCleanM);
		split1.add(mKeepCleanY);

		final TGC_TParameterBox split2 = new TGC_TParameterBox(8);
		split2.add(mKeepCleanR);
		split2.add(mKeepCleanG);
		split2.add(mKeepCleanB);

		mObjectSelection = createObjectSelectionCombo(model, OPTION_OBJECTS,
				templateNames);
		mObjectSelection.setDisplayName(Msg
				.getString("ChangeColorSpace.public.ObjectSelection"));

		mFlatten = new TGC_TTemplateCheckBox(model, OPTION_FLATTEN,
				Msg.getString("ChangeColorSpace.panel.Flatten"), smartNameModel);
		mFlatten.setDisplayName(Msg.getString("ChangeColorSpace.public.Flatten"));

		final BG_TInfoTextArea info = new BG_TInfoTextArea(
				Msg.getString("ChangeColorSpace.panel.TicketUpgradeInfo"));
		final JLabel infoIcon = new JLabel(
				BG_TImageIcon.LoadImageFor("info_14x14")); // NON-NLS-1

		// Info row, shown only through the revealer registered below; the empty border puts 16
		// pixels above it.
		final TGC_TParameterBox infoBox = new TGC_TParameterBox(8);
		infoBox.setBorder(new BG_TEmptyBorder(16, 0, 0, 0));
		infoBox.add(infoIcon);
		infoBox.add(info);

		// All containers join this one group.
		final TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		final TGC_TParameterContainer useOutputIntent = new TGC_TParameterContainer(
				group, mUseOutputIntent);

		final TGC_TParameterContainer sourceProfile = new TGC_TParameterContainer(
				group, mSourceProfile, Msg
						.getString("ChangeColorSpace.panel.SourceCMYKProfile"),
				true);
		final TGC_TParameterContainer customSourceProfile = new TGC_TParameterContainer(
				group, mCustomSourceProfile, Msg
						.getString("ChangeColorSpace.panel.CustomSourceCMYKProfile"),
				true);
		final TGC_TParameterContainer destinationProfile = new TGC_TParameterContainer(
				group, mDestinationProfile, Msg
						.getString("ChangeColorSpace.panel.DestinationProfile"),
				true);
		final TGC_TParameterContainer renderingIntent = new TGC_TParameterContainer(
				group,
				mRenderingIntent,
				Msg.getString("ChangeColorSpace.panel.RenderingIntent"), true);
		// Checkbox containers pass a null label because the checkbox text is already set.
		final TGC_TParameterContainer blackPointCompensation = new TGC_TParameterContainer(
				group, mBlackPointCompensation, null, true);
		final TGC_TParameterContainer keepCleanCMY = new TGC_TParameterContainer(
				group, split1, Msg.getString("ChangeColorSpace.panel.KeepClean"));
		// The RGB row has no label of its own, so it sits under the Keep Clean label of the CMY
		// row.
		final TGC_TParameterContainer keepCleanRGB = new TGC_TParameterContainer(
				group, split2);
		final TGC_TParameterContainer objectSelection = new TGC_TParameterContainer(
				group, mObjectSelection,
				Msg.getString("ChangeColorSpace.panel.ObjectSelection"), true);
		final TGC_TParameterContainer flatten = new TGC_TParameterContainer(
				group, mFlatten, null, true);

		setOpaque(false);
		setLayout(new BG_TPageBoxLayout());
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		add(useOutputIntent);
		add(sourceProfile);
		add(customSourceProfile);
		add(destinationProfile);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(renderingIntent);
		add(blackPointCompensation);
		add(Box.createVerticalStrut(4));
		add(keepCleanCMY);
		add(keepCleanRGB);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(objectSelection);
		add(flatten);

		// Vertical glue pushes the info row to the bottom of the panel. The "Horizontal"
		// constraint for that row is handed to BG_TPageBoxLayout.
		add(Box.createVerticalGlue());
		add(infoBox, "Horizontal");

		// Created after the containers exist because the locker and the revealer reference them.
		mParameterManager = new TGC_TParameterManager();
		// Ties the custom source profile row to a locker on the source profile option and its
		// default value.
		mParameterManager.addLocker(
				customSourceProfile,
				new TGC_TParameterLocker(model, OPTION_SOURCEPROFILE,
						SOURCEPROFILE_DEFAULT));
		// The info row's visibility follows the model flag for a discarded V1 source profile smart
		// name, and that flag is read again on each manager update.
		mParameterManager.addRevealer(infoBox, new TGC_IRevealer() {

			@Override
			public boolean isVisible() {
				return model.getV1SourceProfileSmartnameDiscarded();
			}
		});

		// Add listener to the model
		model.addOptionChangeListener(new OptionChangedListener());
	}

	/**
	 * Rebuilds the intent choices only for destination profile changes, but refreshes the
	 * parameter manager on every option change. This lets lock and reveal state follow edits such
	 * as switching the source profile between default and custom.
	 */
	private final class OptionChangedListener implements
			TGF_IOptionChangeListener {

		@Override
		public void optionChange(TGF_TOptionChangeEvent event) {
			if (OPTION_DESTINATIONPROFILE.equals(event.getOptionName()))
				updateRenderingIntentChoices(mRenderingIntent,
						(String) event.getNewValue());

			mParameterManager.update();
		}
	}

	private TGC_TSmartCombo createAssignSourceProfileCombo(TGF_IOptions model,
			String optionName, T_TName templateNames) {
		// Values and labels are matched by index, so values.get(i) is shown as labels[i].
		final Vector<String> values = new Vector<String>(2);
		values.add(SOURCEPROFILE_DEFAULT);
		values.add(SOURCEPROFILE_CUSTOM);

		final String[] labels = new String[2];
		labels[0] = Msg
				.getString("ChangeColorSpace.panel.SourceCMYKProfile.Default");
		labels[1] = Msg
				.getString("ChangeColorSpace.panel.SourceCMYKProfile.Custom");

		final TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName,
				values, labels, templateNames);
		combo.setEditable(false);

		return combo;
	}

	private TGC_TSmartCombo createRenderingIntentCombo(
			ChangeColorSpaceModel model, String optionName,
			T_TName templateNames) {
		final TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName,
				new Vector(0), new String[0], templateNames);
		combo.setEditable(false);

		return combo;
	}

	private void updateRenderingIntentChoices(TGC_TSmartCombo combo,
			String destinationProfile) {
		Vector<String> values;
		String[] labels;

		// The full ICC list is the default. The proxy is queried only when the profile is null or
		// contains no smart-name templates; a templated name keeps all four intents. If the query
		// throws, including when getCMSProxy returned null, the error is printed and the full list
		// stays.
		boolean isICCProcess = true;
		if (destinationProfile == null
				|| !SmartName.ContainsTemplates(destinationProfile)) {
			try {
				// Only a result of 1 counts as ICC; any other value selects the reduced list.
				isICCProcess = getCMSProxy()
						.IsICCProcess(destinationProfile).intValue() == 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (isICCProcess) {
			values = new Vector<String>(4);
			values.add(RENDERINGINTENT_PERCEPTUAL);
			values.add(RENDERINGINTENT_RELATIVECOLORIMETRIC);
			values.add(RENDERINGINTENT_ABSOLUTECOLORIMETRIC);
			values.add(RENDERINGINTENT_SATURATION);

			labels = new String[4];
			labels[0] = Msg
					.getString("ChangeColorSpace.panel.RenderingIntent.Perceptual");
			labels[1] = Msg
					.getString("ChangeColorSpace.panel.RenderingIntent.RelativeColorimetric");
			labels[2] = Msg
					.getString("ChangeColorSpace.panel.RenderingIntent.AbsoluteColorimetric");
			labels[3] = Msg
					.getString("ChangeColorSpace.panel.RenderingIntent.Saturation");
		} else {
			// Non-ICC destinations offer only the two colorimetric intents.
			values = new Vector<String>(2);
			values.add(RENDERINGINTENT_RELATIVECOLORIMETRIC);
			values.add(RENDERINGINTENT_ABSOLUTECOLORIMETRIC);

			labels = new String[2];
			labels[0] = Msg
					.getString("ChangeColorSpace.panel.RenderingIntent.RelativeColorimetric");
			labels[1] = Msg
					.getString("ChangeColorSpace.panel.RenderingIntent.AbsoluteColorimetric");
		}

		// Replaces the choices, then refreshes the combo so its selection is matched against the
		// new list.
		combo.setChoices(values, labels);
		combo.update();
	}

	private TGC_TSmartCombo createObjectSelectionCombo(TGF_IOptions model,
			String optionName, T_TName templateNames) {
		// Three fixed object filters, paired with labels by index.
		final Vector<String> values = new Vector<String>(3);
		values.add(OBJECTS_ALL);
		values.add(OBJECTS_LINEWORK);
		values.add(OBJECTS_IMAGES);

		final String[] labels = new String[3];
		labels[0] = Msg.getString("ChangeColorSpace.panel.ObjectSelection.All");
		labels[1] = Msg
				.getString("ChangeColorSpace.panel.ObjectSelection.Linework");
		labels[2] = Msg
				.getString("ChangeColorSpace.panel.ObjectSelection.Images");

		final TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName,
				values, labels, templateNames);
		combo.setEditable(false);

		return combo;
	}

	/**
	 * Looks up the CMS proxy from the model's proxy provider on every call; any failure is printed
	 * and null is returned.
	 */
	private CMS_TProxy getCMSProxy() {
		try {
			return (CMS_TProxy) getModel().GetProxyProvider().getResource(
					CMS_TProxy.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Takes two passes: the first finds the widest preferred width, the second applies it to every
	 * component. For example, widths 60, 72 and 55 all become 72. Each component keeps its own
	 * preferred height, because only the width of its copied size is changed. Passing no
	 * components does nothing.
	 */
	private static void setSameWidth(JComponent... components) {
		int w = 0;
		for (JComponent c : components) {
			int w2 = c.getPreferredSize().width;
			if (w2 > w)
				w = w2;
		}

		for (JComponent c : components) {
			Dimension d = c.getPreferredSize();
			d.width = w;
			c.setPreferredSize(d);
		}
	}
}
