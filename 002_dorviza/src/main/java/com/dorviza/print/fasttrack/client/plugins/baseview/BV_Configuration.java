package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p/>
 * A registry of configurations, one per branch name.
 * <p/>
 * A controller is able to set and get properties. The properties are cached
 * in memory and stored in the config server.
 * <p/>
 */
public class BV_Configuration {
    /**
     * Root of all properties
     */
    private final static String CFS_PROPERTIES = "FastTrack/Plugins/";

    /**
     * Separator constant used to make keys unique while keeping readable
     */
    public static final char KEY_SEPARATOR = '_';
    /**
     * All configurations created so far, by branch name
     */
    private static Hashtable<String, BV_Configuration> iConfs = new Hashtable<>();
    /**
     * Storage for all properties
     */
    private Hashtable<String, Object> iProperties = null;
    /**
     * Path for all properties
     */
    private String iCfsTree = null;
    /**
     * True once the properties were read from the config server
     */
    private boolean iLoaded = false;

    /**
     * Construction only possible through getInstance
     */
    private BV_Configuration(String aProperties) {
        // For branch name "Tabs" the tree path is "FastTrack/Plugins/Tabs".
        iCfsTree = BV_Configuration.CFS_PROPERTIES + aProperties;
        try {
            CFS_TProxy lProxy = Finder.getConfigServer();

            // initialize "directory structure"
            int lIndex = iCfsTree.indexOf('/');
            // For "FastTrack/Plugins/Tabs" BranchAt runs on "FastTrack", then "FastTrack/Plugins",
            // then the full path below. Failures are ignored, so an instance exists even without a
            // config server.
            while (lIndex >= 0) {
                // make sure all parent branches of the tree path exist
                lProxy.BranchAt(iCfsTree.substring(0, lIndex));
                lIndex = iCfsTree.indexOf('/', lIndex + 1);
            }
            // create the tree path itself
            lProxy.BranchAt(iCfsTree);
        } catch (Throwable e) {
            // nothing to do
        }
    }

    /**
     * Answers the configuration for the given branch name, creating it on first use
     */
    public static BV_Configuration getInstance(String aProperties) {
        // One instance per branch name, kept for the life of the class; later calls return the
        // same object.
        if (iConfs.containsKey(aProperties)) {
            return iConfs.get(aProperties);
        } else {
            BV_Configuration lPref = new BV_Configuration(aProperties);
            iConfs.put(aProperties, lPref);
            return lPref;
        }
    }

    /**
     * A very simple set property method
     */
    public void setProperty(String aProperty, Object aValue) {
        // Loading first makes sure the save below writes the whole stored table back, not just
        // this key.
        loadProperties();
        // aValue must not be null; Hashtable.put throws NullPointerException, which is not caught
        // here.
        iProperties.put(aProperty, aValue);
        if (iLoaded) {
            saveProperties();
        }
    }

    /**
     * getProperty with null as default value
     */
    public Object getProperty(String aProperty) {
        // A null result means the key is absent, since Hashtable cannot hold null values.
        return getProperty(aProperty, null);
    }

    /**
     * Answer a property, or the default if the property does not exist
     *
     * @param aProperty     name of requested property
     * @param aDefaultValue default value to return if property doesn't exist
     * @return The requested property
     */
    public Object getProperty(String aProperty, Object aDefaultValue) {
        Object lRet;

        loadProperties();
        if (iProperties.containsKey(aProperty)) {
            lRet = iProperties.get(aProperty);
        } else {
            lRet = aDefaultValue;
        }

        return lRet;
    }

    /**
     * Stores the default properties in the configserver (if not present yet)
     */
    private void defaultProperties() {
        // Called from loadProperties with the in-memory table, empty unless values were set while
        // loading failed, so this writes that tree at the path.
        saveProperties();
    }

    /**
     * Loads the properties from the config server (once)
     */
    private synchronized void loadProperties() {
        // Loaded at most once; later changes on the config server are not seen by this instance.
        if (iLoaded) {
            // is already loaded
            return;
        }

        try {
            // The table exists before any server call, so after a failure the instance keeps its
            // in-memory table until a later call loads it.
            if (iProperties == null) {
                iProperties = new Hashtable<>();
            }

            CFS_TProxy lProxy = Finder.getConfigServer();
            Object lData = null;

            // Now do the real work
            try {
                lData = lProxy.Get(iCfsTree);
            } catch (CFS_TProxy.CFS_EValueNotSet e) {
                // Nothing stored yet: the defaults are written below
            } catch (Exception e) {
                // Silently eat any exception in the "Get"; loading is tried again on the next call
                return;
            }

            // Data that is not set or not a tree counts as absent and is replaced by the in-memory
            // table.
            if (lData != null && lData instanceof BG_TTree) {
                BG_TTree lConfsValues = (BG_TTree) lData;
                String[] lConfInstNames = lConfsValues.GetChildrenList();

                for (int i = 0; i < lConfInstNames.length; i++) {
                    // get data from config server
                    lData = lConfsValues.GetDataOfChild(lConfInstNames[i], 47);

                    // Children without data are skipped.
                    if (lData != null) {
                        // store instance
                        iProperties.put(lConfInstNames[i], lData);
                    }
                }
            } else {
                defaultProperties();
            }
            iLoaded = true;
        } catch (Throwable e) {
            // nothing to do
        }
    }

    /**
     * Save current properties table to the config server
     */
    private synchronized void saveProperties() {
        try {
            // Now do the real work
            CFS_TProxy lProxy = Finder.getConfigServer();
            BG_TTree lTree = new BG_TTree();
            Enumeration e = iProperties.keys();
            while (e.hasMoreElements()) {
                String lProperty = (String) e.nextElement();

                // Each property becomes one child tree named after its key; the full table is sent
                // on every save.
                lTree.Add(lProperty, new BG_TTree(iProperties.get(lProperty)));
            }
            lProxy.SetAt(iCfsTree, lTree);
        } catch (Throwable e) {
            // nothing to do
        }
    }
}
