/*
 * Builds a Swing options panel for submitting work to devices of the "EGIDP" category: a device
 * combo, a due date, a copy count, and three template text fields whose pick lists come from the
 * chosen device's JDF resources. The widgets are created on the first update(); every later
 * update() refreshes each widget and then the parameter manager. The selected device name and
 * print job ticket are read back from the shared options model. An option listener rebuilds the
 * ticket, media and color strategy select providers when the device changes, and rebuilds only the
 * color strategy provider when the ticket changes. Each select provider fetches its rows from the
 * device proxy once and caches them, and the map formatters turn those rows into table columns.
 */
package com.dorviza.server.dev.jdf.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.templatenames.T_TName;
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
import com.barco.bg.core.server.ui.tgc.panel.TGC_IValidator;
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
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class DEV_TSubmit2EGIDPPanel extends TGF_TAbstractOptionsPanel {
    static {
        Loc.addDatabase("jdfpanel");
    }

    /**
     * The category passed to every device listing, resource lookup and RPC parameter set in this
     * file; it is static so the static nested providers can share it.
     */
    private static String sCategory = "EGIDP";

    private TGC_TSmartCombo mDevice;
    private TGC_TDateSelector5 mDueDate;
    private TGC_TTemplateTextField mCopies;
    private TGC_TTemplateTextField mPrintJobTicket;
    private TGC_TTemplateTextField mMedia;
    private TGC_TTemplateTextField mColorStrategies;
    private JPanel mPanel;
    private SN_TModel mTemplateModel;
    private TGC_TParameterManager mParameterManager;
    /**
     * Supplies both the device combo's names and the DEV_TDevice lookup in getSelectedDevice; it
     * stays null if its construction throws.
     */
    private JDFDeviceDataProvider mJDFDeviceProvider;
    /**
     * Guards initialize() so the widgets are built only once, on the first update() rather than in
     * the constructor.
     */
    private boolean mInitialized = false;

    /**
     * The options model is created and passed to the superclass here, while the widgets wait for
     * the first update(), so getModel() already returns this OptionsModel when initialize() runs.
     */
    public DEV_TSubmit2EGIDPPanel() {
        super(new OptionsModel());
    }

    public void update() {
        if (!mInitialized) {
            initialize();
            mInitialized = true;
        }
        // Each widget is refreshed, and the parameter manager is updated after the widgets it
        // validates.
        mDevice.update();
        mDueDate.update();
        mCopies.update();
        mPrintJobTicket.update();
        mMedia.update();
        mColorStrategies.update();
        mParameterManager.update();
    }

    @Override
    public void launch() {
        // Only the due date selector has a launch step; mDueDate exists only after initialize(),
        // so this relies on update() having run at least once.
        mDueDate.launch();
    }

    @Override
    public boolean isPackable() {
        return true;
    }

    private void initialize() {
        // The template model wraps the model's template names and is shared by the due date
        // selector and the three template text fields, so it must exist before they are
        // constructed.
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());

        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        // If creating the provider throws, the stack trace is printed and the field stays null
        // instead of aborting initialize().
        mJDFDeviceProvider = null;
        try {
            mJDFDeviceProvider = new JDFDeviceDataProvider(getDeviceProxy());
        } catch (Exception e) {
            e.printStackTrace();
            // Ignore any errors.
        }

        // create format for the copies field: non-negative integers only.
        SN_TMeasureFormat TFormat = new SN_TMeasureFormat(new Unit(), new Unit());
        TFormat.setParseIntegerOnly(true);
        TFormat.setMinimumValue(new Measure(0.0, new Unit()));

        // The combo stores its choice under the "DeviceName" option, the key that
        // getSelectedDevice and the option listener both use; its names come from
        // mJDFDeviceProvider.
        mDevice = new TGC_TSmartCombo(getModel(), "DeviceName", mJDFDeviceProvider, mTemplateModel.GetTName());
        mDevice.setEditable(false);
        mDevice.setDisplayName(Loc.translate("jdfpanel.publishable.DEVICE"));
        // Configured to accept a stored name that is not among the listed choices and not to pick
        // one by itself; the placeholder and empty-list texts cover the no-selection and no-device
        // cases.
        mDevice.setUnavailableChoiceAllowed(true);
        mDevice.setAutoSelectAllowed(false);
        mDevice.setPlaceholderText(Loc.translate("jdfpanel.nojdfsel"));
        mDevice.setEmptyListText(Loc.translate("jdfpanel.nojdf"));

        // Up to 30 device rows show in the drop-down before it scrolls.
        mDevice.getCombo().setMaximumRowCount(30);

        mDueDate = new TGC_TDateSelector5(getModel(), "DueDate", mTemplateModel, true);
        mDueDate.setDisplayName(Loc.translate("jdfpanel.publishable.DUEDATE"));

        mCopies = new TGC_TTemplateTextField(getModel(), "Copies", mTemplateModel);
        mCopies.setFormat(TFormat);
        mCopies.setDisplayName(Loc.translate("jdfpanel.publishable.COPIES"));
        mCopies.setPlaceholderText(Loc.translate("jdfpanel.placeholder.FROM_INPUT"));

        // Although named mPrintJobTicket, this field writes the "PrintJobPreset" option, which
        // getSelectedPrintJobTicketType reads and OptionChangeHandler watches.
        mPrintJobTicket = new TGC_TTemplateTextField(getModel(), "PrintJobPreset", mTemplateModel);
        mPrintJobTicket.setColumns(30);
        mPrintJobTicket.setDisplayName(Loc.translate("jdfpanel.publishable.PRINTJOBTICKET"));
        mPrintJobTicket.setPlaceholderText(Loc.translate("jdfpanel.placeholder.PrintJobTicket"));
        // Must run before updateColorStrategyProvider below, because getSelectedPrintJobTicketType
        // casts this field's select provider to PrintJobTicketSelectProvider.
        updatePrintJobTicketProvider();

        mMedia = new TGC_TTemplateTextField(getModel(), "Media", mTemplateModel);
        mMedia.setColumns(30);
        mMedia.setDisplayName(Loc.translate("jdfpanel.publishable.MEDIA"));
        mMedia.setPlaceholderText(Loc.translate("jdfpanel.placeholder.FromPrintJobTicket"));
        // Media rows are listed for the device stored in "DeviceName", or for the whole category
        // when no device matches.
        updateMediaSelectProvider();

        mColorStrategies = new TGC_TTemplateTextField(getModel(), "ColorStrategy", mTemplateModel);
        mColorStrategies.setColumns(30);
        mColorStrategies.setDisplayName(Loc.translate("jdfpanel.publishable.COLORSTRATEGY"));
        mColorStrategies.setPlaceholderText(Loc.translate("jdfpanel.placeholder.FromPrintJobTicket"));
        // Reads the ticket type, so it has to come after updatePrintJobTicketProvider; the result
        // also chooses between the dynamic and classic dialog messages.
        updateColorStrategyProvider();

        // This one parameter group is shared by every container built below.
        TGC_TParameterGroup pGroup = new TGC_TParameterGroup(true);

        TGC_TParameterContainer pDevice = new TGC_TParameterContainer(pGroup, mDevice, Loc.translate("jdfpanel.label.DEVICE"));

        // pPrintJobTicket is created here but added to mPanel later, after the copies separator,
        // so the visible order is device, due date, copies, ticket, media, color strategy.
        TGC_TParameterContainer pPrintJobTicket = new TGC_TParameterContainer(pGroup, mPrintJobTicket.getScrollPane(), Loc.translate("jdfpanel.label.PRINTJOBTICKET"), true);

        mPanel = new JPanel();
        mPanel.setOpaque(false);
        // PAGE_AXIS stacks the containers vertically in the order they are added.
        mPanel.setLayout(new BoxLayout(mPanel, BoxLayout.PAGE_AXIS));

        mPanel.add(pDevice);
        mPanel.add(new TGC_TParameterContainer(pGroup, mDueDate, Loc.translate("jdfpanel.label.DUEDATE"), true));

        mPanel.add(TGC_TParameterSeparator.createGradientSeparator());
        mPanel.add(new TGC_TParameterContainer(pGroup, mCopies.getScrollPane(), Loc.translate("jdfpanel.label.COPIES"),
                true));

        mPanel.add(TGC_TParameterSeparator.createGradientSeparator());
        mPanel.add(pPrintJobTicket);

        TGC_TParameterContainer pMedia = new TGC_TParameterContainer(pGroup, mMedia.getScrollPane(),
                Loc.translate("jdfpanel.label.MEDIA"), true);
        mPanel.add(pMedia);

        TGC_TParameterContainer pColorStrategies = new TGC_TParameterContainer(pGroup,
                mColorStrategies.getScrollPane(), Loc.translate("jdfpanel.label.COLORSTRATEGY"), true);
        mPanel.add(pColorStrategies);

        setLayout(new BorderLayout());
        // mPanel fills the center of this panel's BorderLayout.
        add(mPanel, BorderLayout.CENTER);

        // Only the device combo gets a validator, keyed by its container's label.
        mParameterManager = new TGC_TParameterManager();
        // The option listener that follows is registered last, after mParameterManager exists,
        // because its handler calls mParameterManager.update() on every change.
        mParameterManager.addValidator(pDevice.getLabel(), new TGC_TComboBoxValidator(mDevice.getCombo()));

        ((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangeHandler());
    }

    /**
     * Looks up the DEV_TProxy resource from the model's proxy provider, cast to
     * BG_IResourceContainer. Any failure, including a failing cast, prints the trace and yields
     * null, and that null is passed on to every select provider.
     */
    private DEV_TProxy getDeviceProxy() {
        try {
            return (DEV_TProxy)((BG_IResourceContainer)getModel().GetProxyProvider()).getResource(DEV_TProxy.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null; // swallow the exception.
        }
    }

    /**
     * A linear search of the cached device list for the name stored under "DeviceName". It returns
     * null when the option is unset or no device matches, and the providers then query the whole
     * category instead of one device.
     */
    private DEV_TDevice getSelectedDevice() {
        String deviceName = (String)getModel().getOption("DeviceName");
        for (DEV_TDevice device : mJDFDeviceProvider.getDevices()) {
            if (device.getName().equals(deviceName)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns whether the chosen print job ticket is dynamic. An empty or unset option, no
     * provider rows, or no matching row all default to true. Example: the option "Proof A3"
     * matches a row whose DescriptiveName is "Proof A3" and whose Type is "Classic", so this
     * returns false and only non-dynamic color strategies are listed.
     */
    private boolean getSelectedPrintJobTicketType() {
        String printJobTicket = (String)getModel().getOption("PrintJobPreset");
        if (printJobTicket == null || printJobTicket.isEmpty()) {
            return true;
        }
        // getValues triggers the provider's one-time fetch, so the first call here can block until
        // the device proxy answers.
        Map<String, Object>[] values = ((PrintJobTicketSelectProvider)mPrintJobTicket.getSelectProvider()).getValues();
        if (values == null) {
            return true;
        }
        for (int i = 0; i < values.length; i++) {
            Map<String, Object> pjt = values[i];
            if (pjt == null) {
                continue;
            }
            // A row matches if the option equals either its ProductID or its DescriptiveName, and
            // the first match decides the result.
            if (printJobTicket.equals(pjt.get("ProductID")) || printJobTicket.equals(pjt.get("DescriptiveName"))) {
                return "Dynamic".equals(pjt.get("Type"));
            }
        }
        return true;
    }

    /**
     * Each call installs a new provider instance, dropping the previous cached rows, so the next
     * getValues fetches for the current device.
     */
    private void updateMediaSelectProvider() {
        mMedia.setSelectProvider(new MediaSelectProvider(getDeviceProxy(), getSelectedDevice(), Loc
                .translate("jdfpanel.label.selectegmedia"), new String[] { Loc.translate("jdfpanel.column.name"),
                Loc.translate("jdfpanel.column.size") }));
    }

    /**
     * isDynamic both filters the rows and chooses the dialog message key.
     */
    private void updateColorStrategyProvider() {
        boolean isDynamic = getSelectedPrintJobTicketType();
        mColorStrategies.setSelectProvider(new ColorStrategySelectProvider(getDeviceProxy(), getSelectedDevice(),
                isDynamic, isDynamic ? Loc.translate("jdfpanel.label.selectcolorstrategy") : Loc
                        .translate("jdfpanel.label.selectclassiccolorstrategy"), new String[] {
                        Loc.translate("jdfpanel.column.name"), Loc.translate("jdfpanel.column.inkset") }));
    }

    /**
     * The two columns, name and type, line up with the DescriptiveName and Type formatters that
     * the provider builds.
     */
    private void updatePrintJobTicketProvider() {
        mPrintJobTicket.setSelectProvider(new PrintJobTicketSelectProvider(getDeviceProxy(), getSelectedDevice(), Loc
                .translate("jdfpanel.label.selectprintjobticket"), new String[] {
                Loc.translate("jdfpanel.column.name"), Loc.translate("jdfpanel.column.type") }));
    }
    
    /**
     * The panel's options model allows public parameters and reports the output section as
     * disabled.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel {
        public OptionsModel() {
            setAllowPublicParameters(true);
        }

        public boolean IsOutputSectionDisabled() {
            return true;
        }
    }

    /**
     * Handle option change events on this model.
     */
    private class OptionChangeHandler implements TGF_IOptionChangeListener {
        /**
         * Every option change revalidates. A DeviceName change refreshes all three providers, with
         * the ticket provider first because the color strategy provider reads its rows. A
         * PrintJobPreset change affects only the color strategies.
         */
        public void optionChange(TGF_TOptionChangeEvent event) {
            // revalidate, then refresh the select providers that depend on the changed option
            mParameterManager.update();

            if ("DeviceName".equals(event.getOptionName())) {
                updatePrintJobTicketProvider();
                updateMediaSelectProvider();
                updateColorStrategyProvider();
            }
            if ("PrintJobPreset".equals(event.getOptionName())) {
                updateColorStrategyProvider();
            }
        }
    }

    /**
     * Supplies device names for the combo in two ways: locally through DEV_TProxy.listDevices, and
     * as an RPC descriptor (server "Devices", method "listDeviceNames", with the category as P1).
     */
    private static class JDFDeviceDataProvider extends TGC_TSmartCombo.TAbstractDataProvider {
        private DEV_TProxy mDeviceProxy;
        private Vector<DEV_TDevice> mDevices;

        public JDFDeviceDataProvider(DEV_TProxy p) {
            mDeviceProxy = p;
        }

        /**
         * The device list is loaded once and cached, so the choices do not change with
         * forceUpdate. Each call builds a new Vector of names in list order.
         */
        public Vector<?> getChoices(boolean forceUpdate) {
            Vector<DEV_TDevice> devices = getDevices();
            Vector<String> options = new Vector<String>(devices.size());
            for (DEV_TDevice device : devices) {
                options.add(device.getName());
            }
            return options;
        }

        /**
         * Fills mDevices lazily. On any failure it prints the trace and caches an empty list, so
         * later calls do not retry.
         */
        private Vector<DEV_TDevice> getDevices() {
            if (mDevices == null) {
                try {
                    mDevices = mDeviceProxy.listDevices(sCategory, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    mDevices = new Vector<DEV_TDevice>();
                    // ignore exceptions.
                }
            }
            return mDevices;
        }

        public boolean isRPC() {
            return true;
        }

        public String getRPCServer() {
            return "Devices";
        }

        public String getRPCMethod() {
            return "listDeviceNames";
        }

        public Hashtable<String, Object> getRPCParameters() {
            Hashtable<String, Object> parameters = new Hashtable<String, Object>();
            parameters.put("P1", sCategory);
            return parameters;
        }
    }

    /**
     * Supplies media rows (name and size) for the media field. The rows come from the device proxy
     * on first use, and the RPC descriptor mirrors the same lookup.
     */
    private static class MediaSelectProvider implements TGC_TTemplateTextField.SelectProvider<Map<String, Object>> {
        private final DEV_TProxy iProxy;
        private final DEV_TDevice iDevice;
        private final String iMessage;
        private final String[] iColumns;
        private Map<String, Object>[] iValues;
        private BG_IFormatter<Map<String, Object>>[] iFormatters;

        public MediaSelectProvider(DEV_TProxy p, DEV_TDevice d, String m, String[] c) {
            iProxy = p;
            iDevice = d;
            iMessage = m;
            iColumns = c;
        }

        @Override
        public String getMessage() {
            return iMessage;
        }

        @Override
        public String[] getAttributeNames() {
            return iColumns;
        }

        @Override
        public Map<String, Object>[] getValues() {
            initialize();
            return iValues;
        }

        @Override
        public boolean isRPC() {
            return true;
        }

        @Override
        public String getRPCServer() {
            return "Devices";
        }

        @Override
        public String getRPCMethod() {
            // With a device, the RPC asks for that device's resources; without one, it asks for
            // all resources in the category, mirroring the two branches in initialize.
            return iDevice != null ? "JDF_GetResourceNames" : "JDF_GetAllResourceInfoNames";
        }

        @Override
        public Hashtable<String, Object> getRPCParameters() {
            // The parameter positions shift with the device. With a device, P1 is its name, P2 the
            // category and P3 the resource kind; without one, P1 is the category and P2 the kind.
            Hashtable<String, Object> parameters = new Hashtable<String, Object>();
            if (iDevice != null) {
                parameters.put("P1", iDevice.getName());
                parameters.put("P2", sCategory);
                parameters.put("P3", "MEDIA");
            } else {
                parameters.put("P1", sCategory);
                parameters.put("P2", "MEDIA");
            }

            return parameters;
        }

        @Override
        public boolean isAddRestrictedValues() {
            return false;
        }

        @Override
        public boolean isAddNone() {
            return false;
        }

        @Override
        public boolean isLocalized() {
            return false;
        }

        /**
         * Fetches only once. The async proxy call is awaited with get(), so the first getValues or
         * getAttributeFormatters call blocks until the lookup ends. Any exception leaves data
         * null, which becomes an empty array, and the non-null iValues then prevents a retry.
         */
        private void initialize() {
            if (iValues != null) {
                return;
            }
            Collection<Map<String, Object>> data = null;
            try {
                if (iDevice == null) {
                    data = iProxy.getAllJDFResourceInfosAsync(sCategory, "MEDIA").get();
                } else {
                    data = iProxy.getJDFResourceInfosAsync(iDevice, "MEDIA").get();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            iValues = data == null ? new Map[0] : data.toArray(new Map[0]);
            // The formatters line up with the two columns: the name, then the size from
            // DimensionFormatter.
            iFormatters = new BG_IFormatter[] { new MapFormatter("Name"), new DimensionFormatter() };
        }

        @Override
        public String getOptionValue(Map<String, Object> value) {
            // The option stores the row's Name, which is what a validator compares the field value
            // against.
            return value.get("Name").toString();
        }

        @Override
        public BG_IFormatter<? super Map<String, Object>>[] getAttributeFormatters() {
            initialize();
            return iFormatters;
        }
    }

    /**
     * Follows the same fetch-and-cache pattern as MediaSelectProvider, for PRINTJOBTICKET
     * resources. getSelectedPrintJobTicketType also reads these rows to tell the ticket type.
     */
    private static class PrintJobTicketSelectProvider implements TGC_TTemplateTextField.SelectProvider<Map<String, Object>> {
        private final DEV_TProxy iProxy;
        private final DEV_TDevice iDevice;
        private final String iMessage;
        private final String[] iColumns;
        private Map<String, Object>[] iValues;
        private BG_IFormatter<Map<String, Object>>[] iFormatters;

        public PrintJobTicketSelectProvider(DEV_TProxy p, DEV_TDevice d, String m, String[] c) {
            iProxy = p;
            iDevice = d;
            iMessage = m;
            iColumns = c;
        }

        @Override
        public String getMessage() {
            return iMessage;
        }

        @Override
        public String[] getAttributeNames() {
            return iColumns;
        }

        @Override
        public Map<String, Object>[] getValues() {
            initialize();
            return iValues;
        }

        @Override
        public boolean isRPC() {
            return true;
        }

        @Override
        public String getRPCServer() {
            return "Devices";
        }

        @Override
        public String getRPCMethod() {
            return iDevice != null ? "JDF_GetResourceNames" : "JDF_GetAllResourceInfoNames";
        }

        @Override
        public Hashtable<String, Object> getRPCParameters() {
            Hashtable<String, Object> parameters = new Hashtable<String, Object>();
            if (iDevice != null) {
                parameters.put("P1", iDevice.getName());
                parameters.put("P2", sCategory);
                parameters.put("P3", "PRINTJOBTICKET");
            } else {
                parameters.put("P1", sCategory);
                parameters.put("P2", "PRINTJOBTICKET");
            }
            return parameters;
        }

        @Override
        public boolean isAddRestrictedValues() {
            return false;
        }

        @Override
        public boolean isAddNone() {
            return false;
        }

        @Override
        public boolean isLocalized() {
            return false;
        }

        private void initialize() {
            if (iValues != null) {
                return;
            }
            Collection<Map<String, Object>> data = null;
            try {
                if (iDevice == null) {
                    data = iProxy.getAllJDFResourceInfosAsync(sCategory, "PRINTJOBTICKET").get();
                } else {
                    data = iProxy.getJDFResourceInfosAsync(iDevice, "PRINTJOBTICKET").get();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            iValues = data == null ? new Map[0] : data.toArray(new Map[0]);
            // The columns show DescriptiveName and Type; Type is the value compared with "Dynamic"
            // elsewhere in the panel.
            iFormatters = new BG_IFormatter[] { new MapFormatter("DescriptiveName"), new MapFormatter("Type") };
        }

        @Override
        public String getOptionValue(Map<String, Object> value) {
            // Stores the DescriptiveName, so getSelectedPrintJobTicketType finds the row again
            // through its DescriptiveName match.
            return value.get("DescriptiveName").toString();
        }

        @Override
        public BG_IFormatter<? super Map<String, Object>>[] getAttributeFormatters() {
            initialize();
            return iFormatters;
        }
    }

    /**
     * Follows the same fetch-and-cache pattern for COLORSTRATEGY resources, with iDynamic deciding
     * whether dynamic strategies are kept. Unlike the other two providers, it reports its values
     * as localized.
     */
    private static class ColorStrategySelectProvider implements TGC_TTemplateTextField.SelectProvider<Map<String, Object>> {
        private final DEV_TProxy iProxy;
        private final DEV_TDevice iDevice;
        private final boolean iDynamic;
        private final String iMessage;
        private final String[] iColumns;
        private Map<String, Object>[] iValues;
        private BG_IFormatter<Map<String, Object>>[] iFormatters;

        public ColorStrategySelectProvider(DEV_TProxy p, DEV_TDevice d, boolean b, String m, String[] c) {
            iProxy = p;
            iDevice = d;
            iDynamic = b;
            iMessage = m;
            iColumns = c;
        }

        @Override
        public String getMessage() {
            return iMessage;
        }

        @Override
        public String[] getAttributeNames() {
            return iColumns;
        }

        @Override
        public Map<String, Object>[] getValues() {
            initialize();
            return iValues;
        }

        @Override
        public boolean isRPC() {
            return true;
        }

        @Override
        public String getRPCServer() {
            return "Devices";
        }

        @Override
        public String getRPCMethod() {
            return iDevice != null ? "JDF_GetResourceNames" : "JDF_GetAllResourceInfoNames";
        }

        @Override
        public Hashtable<String, Object> getRPCParameters() {
            Hashtable<String, Object> parameters = new Hashtable<String, Object>();
            if (iDevice != null) {
                parameters.put("P1", iDevice.getName());
                parameters.put("P2", sCategory);
                parameters.put("P3", "COLORSTRATEGY");
            } else {
                parameters.put("P1", sCategory);
                parameters.put("P2", "COLORSTRATEGY");
            }
            return parameters;
        }

        @Override
        public boolean isAddRestrictedValues() {
            return false;
        }

        @Override
        public boolean isAddNone() {
            return false;
        }

        @Override
        public boolean isLocalized() {
            return true;
        }

        private void initialize() {
            if (iValues != null) {
                return;
            }
            Collection<Map<String, Object>> data = null;
            try {
                if (iDevice == null) {
                    data = iProxy.getAllJDFResourceInfosAsync(sCategory, "COLORSTRATEGY").get();
                } else {
                    data = iProxy.getJDFResourceInfosAsync(iDevice, "COLORSTRATEGY").get();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // For a classic ticket, rows whose Type is "Dynamic" are removed in place through the
            // iterator before the conversion to an array. Example: rows of Type Dynamic, Classic
            // and Classic leave two entries.
            if (data != null && !iDynamic) {
                for (final Iterator<Map<String, Object>> i = data.iterator(); i.hasNext();) {
                    if ("Dynamic".equals(i.next().get("Type"))) {
                        i.remove();
                    }
                }
            }
            iValues = data == null ? new Map[0] : data.toArray(new Map[0]);
            // The display shows ProductID and InkSet, and getOptionValue stores the ProductID.
            iFormatters = new BG_IFormatter[] { new MapFormatter("ProductID"), new MapFormatter("InkSet") };
        }

        @Override
        public String getOptionValue(Map<String, Object> value) {
            return value.get("ProductID").toString();
        }

        @Override
        public BG_IFormatter<? super Map<String, Object>>[] getAttributeFormatters() {
            initialize();
            return iFormatters;
        }
    }

    /**
     * Reads one key from a row. The value is cast, so it must be a String or absent; an absent key
     * gives null.
     */
    private static class MapFormatter implements BG_IFormatter<Map<String, Object>> {
        private final String iKeyName;

        public MapFormatter(String k) {
            iKeyName = k;
        }

        @Override
        public String getString(Map<String, Object> value) {
            return (String)value.get(iKeyName);
        }
    }

    /**
     * Shows a row's size as the formatted VSize, " x ", then the formatted HSize, using a
     * dimension formatter built with "mm". Either key missing gives an empty string; VSize is read
     * as the width and HSize as the height.
     */
    private static class DimensionFormatter implements BG_IFormatter<Map<String, Object>> {
        private final TGC_NumericUnitEditFieldFormatter iDelegate;

        public DimensionFormatter() {
            iDelegate = new TGC_NumericUnitEditFieldFormatter(TGC_NumericUnitEditField.UNITSET_DIMENSION, "mm");
        }

        @Override
        public String getString(Map<String, Object> value) {
            Object width = value.get("VSize");
            Object height = value.get("HSize");
            return width != null && height != null ? iDelegate.getString(width) + " x " + iDelegate.getString(height)
                    : "";
        }
    }

    /**
     * Validates a template text field against the values of its select provider:
     * - an empty value is valid.
     * - a fully resolved value is valid only if the select provider still offers it.
     */
    private static class TemplateTextFieldValidator implements TGC_IValidator {
        private TGC_TTemplateTextField iTemplateTextField;

        TemplateTextFieldValidator(TGC_TTemplateTextField field) {
            iTemplateTextField = field;
        }

        @Override
        public boolean isValid() {
            String modelString = iTemplateTextField.getModelString();
            if (modelString == null || modelString.isEmpty()) {
                return true;
            }
            // A name with unresolved template parts cannot be compared with the provider's rows
            // yet, so only fully resolved values are checked.
            if (T_TName.IsFullyResolved(modelString)) {
                TGC_TTemplateTextField.SelectProvider selectProvider = iTemplateTextField.getSelectProvider();
                // - if table doesn't contain item, it can't be valid.
                Object[] values = selectProvider.getValues();
                // A provider with no rows rejects every fully resolved value.
                if (values == null) {
                    return false;
                }
                for (Object value : values) {
                    // Compares the value against each row's option value. For example, a media
                    // field holding "Glossy" passes only if some row's Name is "Glossy".
                    if (modelString.equals(selectProvider.getOptionValue(value))) {
                        return true;
                    }
                }
                return false;
            }
            return true; // not fully resolved, we cannot validate at this time.
        }

        @Override
        public String getToolTipText() {
            // The field's current text is passed as the message argument, so the tooltip can name
            // the choice that is no longer offered.
            return Loc.translate("jdfpanel.tooltip.TEMPLATETEXTFIELD_CHOICE_NO_LONGER_AVAILABLE",
                    iTemplateTextField.getText());
        }
    }
}
