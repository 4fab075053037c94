package com.dorviza.server.diagnostics;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

import com.dorviza.server.diagnostics.DI_TXMLConfiguration.XMLTestInfo;
import com.dorviza.server.diagnostics.DI_TXMLConfiguration.XMLTestSuiteInfo;

/**
 * Generic implementation of {@link DI_ITestSuiteFactory} that creates
 * test suites based on an XML configuration and a {@link XMLTestFactory}.
 */
public class DI_TXMLTestSuiteFactory implements DI_ITestSuiteFactory {

    private DI_TXMLConfiguration mXmlConfiguration;
    private XMLTestFactory mTestFactory;
    /**
     * Public constructor.
     *
     * @param xmlUrl URL for an XML document with the test suite configuration.
     * @param xmlTestFactory Instance of {@link XMLTestFactory} that takes {@link XMLTestInfo}
     *     objects and returns {@link XMLTest} instances.
     */
    public DI_TXMLTestSuiteFactory (URL xmlUrl, XMLTestFactory xmlTestFactory) {
        mXmlConfiguration = new DI_TXMLConfiguration(xmlUrl);
        mTestFactory = xmlTestFactory;
    }

    @Override
    public DI_ITestSuite createTestSuite(String name) throws Exception {
        XMLTestSuite testSuite = new XMLTestSuite(name);
        // Reads only when nothing is loaded yet. A configuration with no tests is read again on
        // every call.
        if (mXmlConfiguration.getXMLTestInfos().length <= 0) {
            mXmlConfiguration.read();
        }
        // Insertion order is kept, and dependencies are inserted before the tests that need them.
        // The resulting array therefore lists every dependency ahead of its dependents.
        Map<String, DI_ITest> testMap = new LinkedHashMap<>();
        for (XMLTestInfo testInfo : mXmlConfiguration.getXMLTestInfos()) {
            if (name.equals(testInfo.getTestSuite())) {
                createTest(testInfo, testMap, testSuite);
            }
        }
        testSuite.setTests(testMap.values().toArray(new DI_ITest[testMap.values().size()]));
        testSuite.setConfig(mXmlConfiguration.getXMLTestSuiteInfo(name).getConfig());
        return testSuite;
    }

    @Override
    public String[] getTestSuiteNames() throws Exception {
        if (mXmlConfiguration.getXMLTestSuiteInfos().length <= 0) {
            mXmlConfiguration.read();
        }
        ArrayList<String> suiteNames = new ArrayList<>();
        for (XMLTestSuiteInfo testSuiteInfo : mXmlConfiguration.getXMLTestSuiteInfos()) {
            suiteNames.add(testSuiteInfo.getName());
        }
        return suiteNames.toArray(new String[suiteNames.size()]);
    }

    /** Helper to recursively build tests and their dependencies. */
    private void createTest(XMLTestInfo testInfo, Map<String, DI_ITest> testMap,
        DI_ITestSuite testSuite) throws Exception {
        // Dependencies must exist first, because createTestInstance looks them up in testMap. A
        // dependency cycle would make createTest and checkDependencies recurse without end.
        checkDependencies(testInfo, testMap, testSuite);
        // A test already created as an earlier test's dependency is not created again. Each name
        // maps to one shared instance.
        if (!testMap.containsKey(testInfo.getName())) {
            DI_ITest test = createTestInstance(testInfo, testMap, testSuite);
            testMap.put(testInfo.getName(), test);
        }
    }

    /** Makes sure all tests on which testInfo depends are in testMap, creating missing ones. */
    private void checkDependencies(XMLTestInfo testInfo, Map<String, DI_ITest> testMap,
        DI_ITestSuite testSuite) throws Exception {
        for (String dependencyName : testInfo.getDependencies()) {
            if (!testMap.containsKey(dependencyName)) {
                XMLTestInfo dependencyInfo =
                    mXmlConfiguration.getXMLTestInfo(testSuite.getName(), dependencyName);
                createTest(dependencyInfo, testMap, testSuite);
            }
        }
    }

    /** Instantiates a test and set it up based on the given testInfo. */
    private DI_ITest createTestInstance(XMLTestInfo testInfo, Map<String, DI_ITest> testMap,
        DI_ITestSuite testSuite) throws Exception {
        XMLTest test = mTestFactory.createXMLTestInstance(testInfo);
        ArrayList<DI_ITest> dependencyList = new ArrayList<>();
        for (String dependencyName : testInfo.getDependencies()) {
            // Relies on checkDependencies having filled testMap. A name missing from it would put
            // null into the array.
            dependencyList.add(testMap.get(dependencyName));
        }
        test.setName(testInfo.getName());
        // The test gets the suite before the suite's test array is set. Both refer to the same
        // object.
        test.setTestSuite(testSuite);
        test.setDependencies(dependencyList.toArray(new DI_ITest[dependencyList.size()]));
        test.setConfig(testInfo.getConfig());
        return test;
    }

    /** Instantiates tests based on the configuration from XMLTestInfo. */
    public static interface XMLTestFactory {
        public XMLTest createXMLTestInstance(XMLTestInfo testInfo) throws Exception;
    }

    /**
     * {@link XMLTestFactory} that instantiates the class named in a test's class element: an
     * {@link XMLTest} by its public no-argument constructor, any other {@link DI_ITest} (such as
     * the shared tests) by its public (DI_ITestSuite) constructor, or by its (DI_ITestSuite, String)
     * constructor with the server named in the test's config element; it runs for the XMLTest
     * wrapping it.
     */
    public static class ClassTestFactory implements XMLTestFactory {

        @Override
        public XMLTest createXMLTestInstance(XMLTestInfo testInfo) throws Exception {
            Class<?> clazz = Class.forName(testInfo.getClazz().trim());
            if (XMLTest.class.isAssignableFrom(clazz)) {
                return (XMLTest) clazz.getConstructor().newInstance();
            }
            final Constructor<?> constructor = hasServerConstructor(clazz)
                ? clazz.getConstructor(DI_ITestSuite.class, String.class)
                : clazz.getConstructor(DI_ITestSuite.class);
            return new XMLTest() {
                @Override
                public DI_IResult execute() {
                    try {
                        DI_ITest test = (DI_ITest) (constructor.getParameterCount() == 2
                            ? constructor.newInstance(getTestSuite(), getConfig().getTextContent().trim())
                            : constructor.newInstance(getTestSuite()));
                        return test.execute();
                    } catch (Exception e) {
                        DI_TResultBuilder resultBuilder = new DI_TResultBuilder();
                        resultBuilder.setStatus(DI_IResult.Status.ERROR);
                        resultBuilder.setException(e);
                        return resultBuilder.toResult();
                    }
                }
            };
        }

        private static boolean hasServerConstructor(Class<?> clazz) {
            try {
                clazz.getConstructor(DI_ITestSuite.class, String.class);
                return true;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    }

    /** Simple {@link DI_ITestSuite} implementation. */
    public static class XMLTestSuite implements DI_ITestSuite {

        private String mName;
        private Element mConfig;
        private DI_ITest[] mTests;

        XMLTestSuite(String name) {
            // Starts with an empty array so getTests never returns null before setTests runs.
            this(name, new DI_ITest[0]);
        }

        XMLTestSuite(String name, DI_ITest[] tests) {
            mName = name;
            mTests = tests;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public DI_ITest[] getTests() {
            return mTests;
        }

        /**
         * An optional configuration element for this test suite as found in the
         * suite's XML configuration file.
         *
         * @return The configuration element or {@code null} if none was given.
         */
        public Element getConfig() {
            return mConfig;
        }

        void setTests(DI_ITest[] tests) {
            mTests = tests;
        }

        void setConfig(Element config) {
            mConfig = config;
        }

    }

    /** Subtype of {@link DI_TAbstractTest} that implements DI_ITest. */
    public static abstract class XMLTest extends DI_TAbstractTest {

        public XMLTest() {
            // Name, texts, suite and dependencies are kept as client properties and set after
            // construction through the setters below. This factory never calls setLocalizedName or
            // setDescription.
            super(null, null, null, null, null);
        }

        void setName(String name) {
            putClientProperty("name", name);
        }

        @Override
        public String getName() {
            return (String) getClientProperty("name");
        }

        void setLocalizedName(DI_TLocalizedString localizedName) {
            putClientProperty("localizedName", localizedName);
        }

        @Override
        public DI_TLocalizedString getLocalizedName() {
            return (DI_TLocalizedString) getClientProperty("localizedName");
        }

        void setDescription(DI_TLocalizedString description) {
            putClientProperty("description", description);
        }

        @Override
        public DI_TLocalizedString getDescription() {
            return (DI_TLocalizedString) getClientProperty("description");
        }

        void setTestSuite(DI_ITestSuite testSuite) {
            putClientProperty("testSuite", testSuite);
        }

        @Override
        public DI_ITestSuite getTestSuite() {
            return (DI_ITestSuite) getClientProperty("testSuite");
        }

        void setDependencies(DI_ITest[] dependencies) {
            putClientProperty("dependencies", dependencies);
        }

        @Override
        public DI_ITest[] getDependencies() {
            return (DI_ITest[]) getClientProperty("dependencies");
        }

        void setConfig(Element config) {
            putClientProperty("config", config);
        }

        /**
         * An optional configuration element for this test as found in the
         * test suite's XML configuration file.
         *
         * @return The configuration element or {@code null} if none was given.
         */
        public Element getConfig() {
            return (Element) getClientProperty("config");
        }

    }

}
