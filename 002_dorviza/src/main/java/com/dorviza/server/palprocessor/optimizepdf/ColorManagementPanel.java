/*
 * Builds the color-management options card, binding each widget to a named model option and
 * stacking the rows vertically, with gradient separators between the document-profile,
 * object-profile and spot-preview groups. Lockers registered with the parameter manager disable
 * dependent rows based on current option values, and a model listener re-evaluates them after
 * every option change. update() refreshes all seven widgets from the model and then re-runs the
 * manager. Combo choices come either from fixed value lists or from the CMS proxy (print ICC
 * profiles, ink books); when a proxy call throws, those combos fall back to an empty or blank-only
 * list.
 */
package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;

public class ColorManagementPanel extends ICardPanel
{
	/**
	 * Maps each parameter container to the locker that decides whether it is editable; nothing
	 * changes on screen until update() is called on it.
	 */
	private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();
	private TGC_TCheckBox mAssignDocumentProfile;
	private TGC_TSmartCombo mDocumentProfile;
	private TGC_TSmartCombo mRemoveColorTags;
	private TGC_TCheckBox mUpdateSpotCMYKPreview;
	private TGC_TSmartCombo mSpotInksLookup;
	private TGC_TSmartCombo mPreferredInkBook;
	private TGC_TSmartCombo mPantoneInksLookup;

	public ColorManagementPanel(OptimizePDFModel model, SN_TModel snModel)
	{
		super(model, snModel);
		T_TName snNames = model.getTemplateNames();

		// While this option is Boolean.FALSE, both the profile row and the info row below are
		// locked.
		mAssignDocumentProfile = new TGC_TCheckBox(model, Loc.translate("optimizepdf.panel.AssignProfile"), "OPTPDF_ASSIGN_DOCUMENT_PROFILE");

		// The choices come from getICCProfiles(), so the combo is empty when the proxy call fails.
		mDocumentProfile = createDocumentProfileCombo(model, "OPTPDF_DOCUMENT_PROFILE", getICCProfiles(), snNames);
		mDocumentProfile.setDisplayName(Loc.translate("optimizepdf.public.DocumentProfile"));

		BG_TInfoTextArea infoArea = new BG_TInfoTextArea(Loc.translate("optimizepdf.panel.DocumentProfileInfo"));

		infoArea.setLineWrap(false);

		mRemoveColorTags = createRemoveColorTagsCombo(model, "OPTPDF_REMOVE_COLOR_TAGS", snNames);
		mRemoveColorTags.setDisplayName(Loc.translate("optimizepdf.public.ColorProfilesOnObjects"));

		mUpdateSpotCMYKPreview = new TGC_TCheckBox(model, Loc.translate("optimizepdf.panel.UpdateSpotCMYKPreview"), "OPTPDF_UPDATE_SPOT_CMYK_PREVIEW");

		mSpotInksLookup = createSpotInksLookupCombo(model, "OPTPDF_UPDATE_SPOT_CMYK_SPOT_INKS", snNames);
		mSpotInksLookup.setDisplayName(Loc.translate("optimizepdf.public.SpotColorLookup"));

		mPreferredInkBook = createInkBookCombo(model, "OPTPDF_UPDATE_SPOT_CMYK_PREFERRED_INK_BOOK", snNames);
		mPreferredInkBook.setDisplayName(Loc.translate("optimizepdf.public.PreferredInkBook"));

		mPantoneInksLookup = createPantoneInksLookupCombo(model, "OPTPDF_UPDATE_SPOT_CMYK_PANTONE_INKS", snNames);
		mPantoneInksLookup.setDisplayName(Loc.translate("optimizepdf.public.PantoneColorLookup"));

		TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);

		// All containers join one group; the label argument is a separate translated caption,
		// distinct from the display names set above.
		TGC_TParameterContainer assignPrintProfileParameter = new TGC_TParameterContainer(paramGroup, mAssignDocumentProfile);
		TGC_TParameterContainer documentProfileParameter = new TGC_TParameterContainer(paramGroup, mDocumentProfile, Loc.translate("optimizepdf.panel.DocumentProfile"));
		// The info area gets no label.
		TGC_TParameterContainer infoParameter = new TGC_TParameterContainer(paramGroup, infoArea, null, true);
		TGC_TParameterContainer removeColorTagsParameter = new TGC_TParameterContainer(paramGroup, mRemoveColorTags, Loc.translate("optimizepdf.panel.ColorProfilesOnObjects"));
		TGC_TParameterContainer updateSpotCMYKPreviewParameter = new TGC_TParameterContainer(paramGroup, mUpdateSpotCMYKPreview);
		TGC_TParameterContainer spotInksLookupParameter = new TGC_TParameterContainer(paramGroup, mSpotInksLookup, Loc.translate("optimizepdf.panel.SpotColorLookup"));
		TGC_TParameterContainer preferredInkBookParameter = new TGC_TParameterContainer(paramGroup, mPreferredInkBook, Loc.translate("optimizepdf.panel.PreferredInkBook"));
		TGC_TParameterContainer pantoneInksLookupParameter = new TGC_TParameterContainer(paramGroup, mPantoneInksLookup, Loc.translate("optimizepdf.panel.PantoneColorLookup"));

		// The order of the add calls below is the top-to-bottom order on screen.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(assignPrintProfileParameter);
		add(documentProfileParameter);
		add(infoParameter);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(removeColorTagsParameter);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(updateSpotCMYKPreviewParameter);
		add(spotInksLookupParameter);
		add(preferredInkBookParameter);
		add(pantoneInksLookupParameter);

		TGC_TParameterLocker lockerDocProfile = new TGC_TParameterLocker(model, "OPTPDF_ASSIGN_DOCUMENT_PROFILE", Boolean.FALSE);
		mParameterManager.addLocker(documentProfileParameter, lockerDocProfile);
		mParameterManager.addLocker(infoParameter, lockerDocProfile);

		// The preferred ink book is locked when the preview update is off or when the colors in the file are used
		TGC_TParameterLocker previewLocker = new TGC_TParameterLocker(model, "OPTPDF_UPDATE_SPOT_CMYK_PREVIEW", Boolean.FALSE);
		TGC_TParameterLocker useColorsInFileLocker = new TGC_TParameterLocker(model, "OPTPDF_UPDATE_SPOT_CMYK_SPOT_INKS", "UseColorsInFile");
		TGC_TCompoundLocker preferredInkBookLocker = new TGC_TCompoundLocker(previewLocker, useColorsInFileLocker, TGC_TCompoundLocker.Operator.OR);
		// The spot and second lookup rows depend only on the preview toggle, so they stay editable
		// when "UseColorsInFile" is chosen.
		mParameterManager.addLocker(spotInksLookupParameter, previewLocker);
		mParameterManager.addLocker(preferredInkBookParameter, preferredInkBookLocker);
		mParameterManager.addLocker(pantoneInksLookupParameter, previewLocker);

		// Lock state follows the model live; for example, clearing the assign-profile checkbox
		// locks the profile and info rows as soon as the option changes.
		model.addOptionChangeListener(new TGF_IOptionChangeListener()
		{
			public void optionChange( TGF_TOptionChangeEvent optched )
			{
				mParameterManager.update();
			}
		});
	}

	@Override
	public String getTitle()
	{
		return Loc.translate("optimizepdf.panel.ColorManagement");
	}

	@Override
	public void update()
	{
		// Each widget rereads its own option; the manager runs last so lock state matches the
		// values just loaded.
		mAssignDocumentProfile.update();
		mDocumentProfile.update();
		mRemoveColorTags.update();
		mUpdateSpotCMYKPreview.update();
		mSpotInksLookup.update();
		mPantoneInksLookup.update();
		mPreferredInkBook.update();

		mParameterManager.update();
	}

	@Override
	public boolean hasSettings()
	{
		// Reports settings when any of the three master options differs from its default ("keep",
		// FALSE, FALSE); the lookup combos and chosen profile are not considered. A missing option
		// also counts, since equals(null) is false and the negation yields true.
		return !"keep".equals(getModel().getOption("OPTPDF_REMOVE_COLOR_TAGS"))
			|| !Boolean.FALSE.equals(getModel().getOption("OPTPDF_UPDATE_SPOT_CMYK_PREVIEW"))
			|| !Boolean.FALSE.equals(getModel().getOption("OPTPDF_ASSIGN_DOCUMENT_PROFILE"));
	}

	private TGC_TSmartCombo createRemoveColorTagsCombo(OptimizePDFModel model, String optionName, T_TName snNames)
	{
		// Stored values and displayed labels are parallel by index, e.g. index 1 stores "discard"
		// and shows the Discard translation.
		Vector optionValues = new Vector(3);
		optionValues.add("keep");
		optionValues.add("discard");
		optionValues.add("apply");

		String[] optionNames = new String[3];
		optionNames[0] = Loc.translate("optimizepdf.panel.ColorProfilesOnObjects.Keep");
		optionNames[1] = Loc.translate("optimizepdf.panel.ColorProfilesOnObjects.Discard");
		optionNames[2] = Loc.translate("optimizepdf.panel.ColorProfilesOnObjects.Apply");

		TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName, optionValues, optionNames, snNames);
		combo.setEditable(false);

		return combo;
	}

	private TGC_TSmartCombo createSpotInksLookupCombo(OptimizePDFModel model, String optionName, T_TName snNames)
	{
		// "UseColorsInFile" must match the string the preferred-ink-book locker tests for.
		Vector optionValues = new Vector(3);
		optionValues.add("InkBooksFirst");
		optionValues.add("InkBooksOnly");
		optionValues.add("UseColorsInFile");

		String[] optionNames = new String[3];
		optionNames[0] = Loc.translate("optimizepdf.panel.SpotColorLookup.InkBooksFirst");
		optionNames[1] = Loc.translate("optimizepdf.panel.SpotColorLookup.InkBooksOnly");
		optionNames[2] = Loc.translate("optimizepdf.panel.SpotColorLookup.ColorsInFile");

		TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName, optionValues, optionNames, snNames);
		combo.setEditable(false);

		return combo;
	}

	private TGC_TSmartCombo createPantoneInksLookupCombo(OptimizePDFModel model, String optionName, T_TName snNames)
	{
		// Four stored values, each shown with the translated label at the same index.
		Vector optionValues = new Vector(4);
		optionValues.add("UseProfile");
		optionValues.add("HPIndigoCMYK10");
		optionValues.add("HPIndigoCMYK11");
		optionValues.add("PantoneColorBridge");

		String[] optionNames = new String[4];
		optionNames[0] = Loc.translate("optimizepdf.panel.PantoneColorLookup.UseProfile");
		optionNames[1] = Loc.translate("optimizepdf.panel.PantoneColorLookup.HPIndigoCMYK10");
		optionNames[2] = Loc.translate("optimizepdf.panel.PantoneColorLookup.HPIndigoCMYK11");
		optionNames[3] = Loc.translate("optimizepdf.panel.PantoneColorLookup.PantoneColorBridge");

		TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName, optionValues, optionNames, snNames);
		combo.setEditable(false);

		return combo;
	}

	private TGC_TSmartCombo createInkBookCombo(OptimizePDFModel model, String optionName, T_TName snNames)
	{
		// Starts with a value "" shown as " ", so the combo offers a no-book choice and is never
		// empty.
		Vector optionValues = new Vector();
		Vector optionNames = new Vector();

		optionValues.add("");
		optionNames.add(" ");

		try
		{
			// BGNames supplies stored values and GUINames the labels, paired by position; any
			// exception, including a null proxy, leaves only the blank entry.
			Hashtable books = getCMSProxy().GetListOfBooksEx();
			optionValues.addAll((Vector)books.get("BGNames"));
			optionNames.addAll((Vector)books.get("GUINames"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName, optionValues, (String[])optionNames.toArray(new String[0]), snNames);
		combo.setEditable(false);
		combo.setColumns(25);

		return combo;
	}

	private TGC_TSmartCombo createDocumentProfileCombo(OptimizePDFModel model, String optionName, Vector<String> profiles, T_TName templateNames)
	{

		// The same profile strings serve as both stored values and labels.
		TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName, profiles, (profiles.toArray(new String[0])), templateNames);
		combo.setEditable(false);
		combo.setColumns(25);

		return combo;
	}

	private Vector<String> getICCProfiles()
	{
		try
		{
			Vector additionalLocations = new Vector(0);
			Vector tags = new Vector(0);

			// Any exception, including a null proxy from getCMSProxy(), yields an empty vector
			// rather than propagating.
			return getCMSProxy().GetListOfDestinationProfiles("print", new BG_TUInt32(1L), new BG_TUInt32(0L), new BG_TUInt32(1L), additionalLocations, tags, new BG_TUInt32(0L), "TCMS_ICC_PROFILES", "", "print");
		}
		catch (Exception e)
		{
			return new Vector<String>();
		}
	}
}
