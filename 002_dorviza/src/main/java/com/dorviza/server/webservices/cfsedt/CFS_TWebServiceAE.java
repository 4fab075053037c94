/*
 * A configuration page for the web service: HTTP and HTTPS enablement, their ports, the
 * certificate alias and the authentication mode. GetConfigPanel builds one ConfigPanel lazily.
 * RecallConfigPanel calls update, which loads the server's default configuration into a shared
 * options map, and every option change then marks the panel dirty. Consolidate asks the user to
 * confirm and then calls commit, which writes the options back through a fresh W_TProxy. The test
 * buttons build a URL from the host and port and either open it or, with ALT held, probe it on a
 * daemon thread bounded by a six-second latch wait.
 */
package com.dorviza.server.webservices.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgmware.BGM_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.elm.web.W_TProxy;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_TDefaultDummyPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TTreeModel;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;
import com.dorviza.utl.http.H_TPoster;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Configuration page for the Automation Engine "Web Service" settings.
 * Localization for this page is provided by explicitly adding the "cfswebservices" database.
 */
public class CFS_TWebServiceAE extends CFS_TDefaultDummyPlugIn {

    /**
     * Null until GetConfigPanel first runs; Consolidate skips all work while it is null.
     */
    private ConfigPanel iPanel;

    public CFS_TWebServiceAE() {
        super(Loc.translate("cfswebservices.cap.webserviceAE"),
                new BG_TImageIcon("Config_AE-Web-Service"));
    }

    @Override
    public String GetLicense() {
        return "AutomationEngine_version,aesaas";
    }

    @Override
    public JPanel GetConfigPanel() {
        if (iPanel == null) {
            iPanel = new ConfigPanel();
        }
        return iPanel;
    }

    @Override
    public void RecallConfigPanel(JPanel aPanel) {
        // The cast expects the panel returned by GetConfigPanel. A failing update is only printed,
        // so the fields keep their previous values.
        ConfigPanel panel = (ConfigPanel)aPanel;

        try {
            panel.update();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String Consolidate() throws Exception {

        if (iPanel != null) {
            // Pending edits in the panel's window are committed before the dirty flag is read
            // below.
            BG_TSwingUtilities.commitWindow(SwingUtilities.getWindowAncestor(iPanel));
        }

        if (iPanel != null && iPanel.isDirty()){
            // Only answer 0 saves. Otherwise nothing is written and the dirty flag stays set, and
            // the method returns null either way.
            if (Msg.yesno (iPanel, Loc.translate("cfsedt.msg.Confirm_save")) == 0){
                iPanel.commit();
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if the parent is not a DefaultMutableTreeNode holding a
     * CFS_TTreeModel.
     */
    private PL_TProxyProvider getProxyProvider() {
        // The proxy provider is reached through the tree model stored in the parent node
        return (PL_TProxyProvider) ((CFS_TTreeModel)((DefaultMutableTreeNode)getParent()).getUserObject()).getProxyProvider();
    }

    // Holds the configuration forms on the GUI
    private class ConfigPanel extends BG_TPageBox {

        /**
         * A single options map, keyed useHttp, httpPort, useHttps, httpsPort, alias and
         * authentication, is shared by the adapters, the lockers, update and commit.
         */
        private TGF_TOptionsAdapter iOptions;
        private TGC_TCheckBox iUseHttp;
        private TGC_TTextField iHttpPort;
        private TGC_TCheckBox iUseHttps;
        private TGC_TTextField iHttpsPort;
        private TGC_TComboBox iCertificate;
        private TGC_TComboBox iAuthentication;
        private TGC_TParameterManager iParameterManager;

        /**
         * Set by every option change; cleared at the end of update and after a successful commit.
         */
        private boolean iChanged = false;

        public ConfigPanel() {

            // initialize panel
            setOpaque(false);

            // create options (Data model) for adaptors
            iOptions = new TGF_TOptionsAdapter(new Hashtable<String, Object>());

            // create Adapters (GUI component - data) and HttpTestButton
            iUseHttp = new TGC_TCheckBox(iOptions, Loc.translate("cfswebservices.checkbox.http"), "useHttp");

            iHttpPort = new TGC_TTextField(iOptions, "httpPort");
            iHttpPort.setColumns(8);

            BG_TButton testHttpButton = new BG_TButton(Loc.translate("cfswebservices.btn.tst"));
            testHttpButton.addActionListener(new TestHttpConnectionActionHandler());

            iUseHttps = new TGC_TCheckBox(iOptions, Loc.translate("cfswebservices.checkbox.https"), "useHttps");

            iHttpsPort = new TGC_TTextField(iOptions, "httpsPort");
            iHttpsPort.setColumns(8);

            // The certificate list starts empty and is filled by update. Allowing unavailable
            // choices lets a stored alias show even when it is not in the list.
            iCertificate = new TGC_TComboBox(iOptions, "alias", new Vector<>(), new String []{});
            iCertificate.setAllowPublicParameterSupport(false);
            iCertificate.setEmptyListText(Loc.translate("cfswebservices.menuitem.nocertificatesinstalled"));
            iCertificate.setPlaceholderText(Loc.translate("cfswebservices.menuitem.nocertificateselected"));
            iCertificate.setUnavailableChoiceAllowed(true);

            // "BGSystem" stays in use if the service account lookup throws. The inner finally
            // cancels the connection whether or not the lookup succeeds.
            String credentials = "BGSystem";
            try {
                BGM_TProxy bgmProxy = new BGM_TProxy(getProxyProvider().GetHost());
                try {
                    BG_TUserInfo user = bgmProxy.GetServiceAccount();
                    // The account is shown as domain, backslash, user ID, for example "DOM\svc".
                    credentials = user.GetDomain() + "\\" + user.GetUserId();
                }
                finally {
                    bgmProxy.CancelConnection();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            BG_TInfoTextArea certificateInformation = new BG_TInfoTextArea(Loc.translate("cfswebservices.info.certificate", credentials));

            // The stored values "none" and "AELogonService" pair by index with the two translated
            // display texts.
            Vector authenticationOpts = new Vector<String>(Arrays.asList("none", "AELogonService"));
            String[] authenticationOptTexts = new String [] {
                    Loc.translate("cfswebservices.authentication.none"),
                    Loc.translate("cfswebservices.authentication.ae"),
            };
            iAuthentication = new TGC_TComboBox(iOptions, "authentication", authenticationOpts, authenticationOptTexts);

            BG_TButton testHttpsButton = new BG_TButton(Loc.translate("cfswebservices.btn.tst"));
            testHttpsButton.addActionListener(new TestHttpsConnectionActionHandler());

            // apply aligning with multiple elements on one parameter group
            TGC_TParameterGroup g = new TGC_TParameterGroup(true);

            TGC_TParameterBox b1 = new TGC_TParameterBox();
            b1.add(Box.createHorizontalGlue());
            b1.add(testHttpButton);

            TGC_TParameterBox b4 = new TGC_TParameterBox();
            b4.add(Box.createHorizontalGlue());
            b4.add(testHttpsButton);

            TGC_TParameterContainer j1 = new TGC_TParameterContainer(g, iHttpPort, Loc.translate("cfswebservices.label.port"));
            TGC_TParameterContainer j4 = new TGC_TParameterContainer(g, iHttpsPort, Loc.translate("cfswebservices.label.port"));
            TGC_TParameterContainer j5 = new TGC_TParameterContainer(g, iCertificate, Loc.translate("cfswebservices.label.certificate"));

            // create layout and add componetns to the page
            add(new TGC_TParameterContainer(g, iUseHttp));

            add(j1);

            add(b1);

            // The HTTPS rows and authentication are added only when neither the aesaas nor the
            // aeps2 flag is set; otherwise the page shows just the HTTP checkbox, the port field
            // and the test button.
            if (!BG_TPerm.FlexInfo("aesaas") && !BG_TPerm.FlexInfo("aeps2")) {

                add(TGC_TParameterSeparator.createGradientSeparator());

                add(new TGC_TParameterContainer(g, iUseHttps));

                add(j4);

                add(j5);

                add(new TGC_TParameterContainer(g, certificateInformation, null, true));

                add(b4);

                add(TGC_TParameterSeparator.createGradientSeparator());

                add(new TGC_TParameterContainer(g, iAuthentication, Loc.translate(    "cfswebservices.label.authentication")));
            }

            // define adaptors lockers
            TGC_TParameterLocker httpLock = new TGC_TParameterLocker(iOptions, "useHttp", Boolean.FALSE);
            TGC_TParameterLocker httpsLock = new TGC_TParameterLocker(iOptions, "useHttps", Boolean.FALSE);

            // define parameter manager and add adaptors & validators and translations
            iParameterManager = new TGC_TParameterManager();
            iParameterManager.addLocker(j1, httpLock);
            iParameterManager.addLocker(b1, httpLock);
            iParameterManager.addLocker(j4, httpsLock);
            iParameterManager.addLocker(j5, httpsLock);
            iParameterManager.addLocker(certificateInformation, httpsLock);
            iParameterManager.addLocker(b4, httpsLock);

            if (BG_TPerm.FlexInfo("aesaas") || BG_TPerm.FlexInfo("aeps2")) {
                // Under aesaas or aeps2 the HTTP port field gets an extra locker whose condition
                // is always true.
                iParameterManager.addLocker(iHttpPort, () -> {
                    return true;
                });

            }
            iParameterManager.addValidator(j5.getLabel(), new TGC_TComboBoxValidator(iCertificate));

            // register listeners
            iOptions.addOptionChangeListener(new OptionChangeHandler());

            // The first update applies the lockers to the still-empty options before any data is
            // loaded.
            iParameterManager.update();
        }

        public boolean isDirty() {
            return iChanged;
        }

        public void setDirty(boolean aState) {
            iChanged = aState;
        }

        private void update() throws Exception {
            // Each call opens its own proxy and cancels it in finally, even when loading fails.
            W_TProxy webServiceProxy = new W_TProxy(getProxyProvider().GetJobProxy().GetBGMClient());
            try {
                W_TProxy.TCfg config = webServiceProxy.getElemDefaultConfiguration();

                try {
                    // Certificates matching "1.*" are listed, and substring(2) drops the first two
                    // characters, so an entry "1.web" becomes "web". The same strings serve as
                    // both values and display texts.
                    List<String> certificates = webServiceProxy.listCertificates(config.getKeyStoreRef(), "1.*");
                    Vector<String> choices = new Vector<String>(certificates.size());
                    String[] x = new String[certificates.size()];
                    for (int i = 0; i < certificates.size(); i++) {
                        x[i] = certificates.get(i).substring(2);
                        choices.addElement(x[i]);
                    }
                    iCertificate.SetChoices(choices, x);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Each adapter is updated after its option is set so the widgets show the loaded
                // values. setDirty(false) comes last so the loaded state counts as unchanged.
                iOptions.setOption("useHttp", config.isHttpEnabled());
                iOptions.setOption("httpPort", String.valueOf(config.getHttpPort()));
                iOptions.setOption("useHttps", config.isHttpsEnabled());
                iOptions.setOption("httpsPort", String.valueOf(config.getHttpsPort()));
                iOptions.setOption("alias", config.getKeyStoreAlias());
                iOptions.setOption("authentication", config.getAPLoginService());

                iUseHttp.update();
                iHttpPort.update();
                iUseHttps.update();
                iHttpsPort.update();
                iCertificate.update();
                iAuthentication.update();
                iParameterManager.update();
                setDirty(false);
            } finally {
                webServiceProxy.CancelConnection();
            }
        }

        /**
         * Commit reads the current server configuration, overwrites only these six fields and
         * writes it back.
         */
        private void commit() throws Exception {

            BG_TSwingUtilities.commitWindow(SwingUtilities.getWindowAncestor(iPanel));
            W_TProxy webServiceProxy = new W_TProxy(getProxyProvider().GetJobProxy().GetBGMClient());
            try {
                W_TProxy.TCfg config = webServiceProxy.getElemDefaultConfiguration();
                config.setHttpEnabled(Boolean.TRUE.equals(iOptions.getOption("useHttp")));
                // A non-numeric port throws NumberFormatException before
                // setElemDefaultConfiguration runs, so nothing is saved and the dirty flag stays
                // set. A null checkbox option counts as false.
                config.setHttpPort(Integer.parseInt((String) iOptions.getOption("httpPort")));
                config.setHttpsEnabled(Boolean.TRUE.equals(iOptions.getOption("useHttps")));
                config.setHttpsPort(Integer.parseInt((String) iOptions.getOption("httpsPort")));
                config.setKeyStoreAlias((String) iOptions.getOption("alias"));
                config.setAPLoginService((String) iOptions.getOption("authentication"));
                webServiceProxy.setElemDefaultConfiguration(config);
            } finally {
                webServiceProxy.CancelConnection();
            }

            // Clear the Dirty flag
            iPanel.setDirty(false);
        }

        private class OptionChangeHandler implements TGF_IOptionChangeListener {
            @Override
            public void optionChange(TGF_TOptionChangeEvent aEvent) {
                // Any option change marks the panel dirty and re-evaluates the lockers.
                setDirty(true);
                iParameterManager.update();
            }
        }

        private class TestHttpConnectionActionHandler implements ActionListener {

            protected String getUrl() {
                /* when the server is not reached on localhost, its host name should be resolvable in DNS
                of the OS from which the client is calling the server
                 */
                String port = (String) iOptions.getOption("httpPort");
                return "http://" + getProxyProvider().GetHost() + ":" + port + "/ws";
            }

            @Override
            public void actionPerformed(ActionEvent aEvent) {

                // Unsaved changes must be saved or the test is cancelled. A failed save is
                // reported, but the test still runs against the server's current state after a
                // one-second pause.
                if (iPanel.isDirty()){
                    if (Msg.yesc(iPanel, Loc.translate("cfswebservices.message.savechanges"),
                            Loc.translate("cfswebservices.info.savechanges"),
                            Loc.translate("cfswebservices.button.savechanges")) == 0){

                        try {
                            commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Msg.err(iPanel,Loc.translate("cfswebservices.message.failedtosave"), e.getLocalizedMessage());
                        }
                        try {
                            // short pause after saving the configuration
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else { // user cancels operation, do nothing
                        return;
                    }
                }

                // construct the url for checking the connection
                String url = getUrl();

                try {
                    // ALT held probes the URL in the background; a plain click opens it through
                    // OpenURL.
                    if ((aEvent.getModifiers() & ActionEvent.ALT_MASK) > 0) {
                        /*
                         * when ALT is pressed, just try to open the connection
                         * in a background thread
                         */
                        CountDownLatch cdl = new CountDownLatch(1);
                        TestHttpConnectionWorker c = new TestHttpConnectionWorker(url, cdl);
                        Thread t = new Thread(c);
                        t.setDaemon(true);
                        t.start();
                        // Waits at most six seconds for the worker. The countDown after the wait
                        // brings the count to zero, so a worker that finishes late sees the
                        // timeout and shows nothing.
                        boolean eop = cdl.await(6, TimeUnit.SECONDS);

                        cdl.countDown();
                        if (!eop) {
                            // The timeout error is shown only when the worker did not count down
                            // in time.
                            Msg.err(iPanel,
                                    Loc.translate("cfswebservices.error.connfailed2", url),
                                    Loc.translate("cfswebservices.info.connfailed2"));
                        }
                    } else {
                        BGUtilities.OpenURL(url);
                    }
                }
                catch (Exception e) {
                	e.printStackTrace();
                }
            }
        }

        private class TestHttpsConnectionActionHandler extends TestHttpConnectionActionHandler {

            @Override
            public void actionPerformed(ActionEvent aEvent) {
                // Pending edits are committed first so the alias read next is current.
                BG_TSwingUtilities.commitWindow(SwingUtilities.getWindowAncestor(ConfigPanel.this));
                String certificateAlias = (String) iOptions.getOption("alias");
                // Without a selected certificate alias, an info message is shown and no test runs.
                if (certificateAlias == null || certificateAlias.isEmpty()) {
                    Msg.inf(ConfigPanel.this, Loc.translate("cfswebservices.message.selectsslcertificate"), Loc.translate("cfswebservices.info.selectsslcertificate"));
                    return;
                }

                super.actionPerformed(aEvent);
            }

            @Override
            protected String getUrl() {
                String port = (String) iOptions.getOption("httpsPort");
                String server = null;

                try {
                	// The fully qualified server name is preferred; if resolving it throws, the
                	// plain host is used instead.
                	server = getProxyProvider().GetServerFQDN();
				} catch (Exception e) {
					server = getProxyProvider().GetHost();
					e.printStackTrace();
				}

                return "https://" + server + ":" + port + "/ws";
            }
        }

        /**
         * Runs the ALT probe off the event thread and signals the waiting handler through the
         * shared latch.
         */
        private class TestHttpConnectionWorker implements Runnable {
            private String iUrl;
            private CountDownLatch iCdl;

            TestHttpConnectionWorker(String aUrl, CountDownLatch aCdl) {
                iUrl = aUrl;
                iCdl = aCdl;
            }

            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The probe goes to the test URL with "/DEBUGTESTCONNECTION" appended.
                    H_TPoster poster = new H_TPoster(new URL(iUrl + "/DEBUGTESTCONNECTION"), true);
                    connection = poster.Send((Hashtable) null, (ArrayList) null);
                    int connectionResponse = connection.getResponseCode();
                    String message = connection.getResponseMessage();
                    // A count of zero means the handler has already given up, so no dialog is
                    // shown.
                    if (iCdl.getCount() <= 0) {
                        // already timed out
                        return;
                    } else {
                        iCdl.countDown();
                    }
                    // Only HTTP 200 counts as success. Any other code gives an error titled with
                    // the code and message, for example "404 Not Found", and a null message
                    // becomes an empty string.
                    if (HttpURLConnection.HTTP_OK == connectionResponse) {
                        String success = Loc.translate("cfswebservices.msg.connok");
                        Msg.info(iPanel, success);
                    } else {
                        if (message == null) {
                            message = "";
                        }
                        String fail = Loc.translate("cfswebservices.error.connfailed1", iUrl);
                        String dialogTitle = Integer.toString(connectionResponse) + " " + message;
                        Msg.err(iPanel, fail, dialogTitle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The connection is released whether the probe succeeded, failed or timed out.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }

    }

    // Localization: add the localization database used by the Loc.translate items of this page
    static {
        // The static block runs once when the class loads, so the translations exist before the
        // constructor's first Loc.translate call. A failure is only printed.
        try {
            Loc.addDatabase("cfswebservices");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
