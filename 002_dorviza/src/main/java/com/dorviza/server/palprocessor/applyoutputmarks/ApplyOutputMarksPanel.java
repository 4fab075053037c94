/*
 * Builds the options panel for applying output marks: a combo for choosing a mark set, and a
 * read-only text area listing the smart-names option as "key = value" lines. The combo's choices
 * come from MarkSetProvider, which asks the marks server for its "PDF" list, sorts it and caches
 * it. The provider also describes the same request as an RPC (server "MarksServer", method "List",
 * parameter P1 = "PDF"). Controls are created on the first update(); every update() then refreshes
 * the combo and rewrites the text area from the model.
 */
package com.dorviza.server.palprocessor.applyoutputmarks;

import com.barco.bg.core.marks.server.MARKS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TTextAreaScrollPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.text.Collator;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JTextArea;

/**
 * Defines a user interface for the Apply Output Marks PAL.
 */
public class ApplyOutputMarksPanel extends TGF_TAbstractOptionsPanel
{
    /** Denotes whether the panel has been initialized. */
    private boolean mInitialized = false;

    /** The mark set combo box. */
    private TGC_TSmartCombo mMarkSetCombo;

    /**
     * Rewritten by updateOutputSmartnamesInfo on every update().
     */
    private JTextArea mSmartNamesInfo;


    /**
     * Constructor. Instantiates an apply output marks model before calling the
     * superclass constructor.
     */
    public ApplyOutputMarksPanel()
    {
        // The fresh model goes to the superclass; createPanel and update read it back through
        // getModel().
        super(new ApplyOutputMarksModel());
    }

    /**
     * Caches the mark set names in two forms: a sorted array for localized choices and a Vector
     * copy for plain choices.
     */
    private static class MarkSetProvider extends TGC_TSmartCombo.TAbstractDataProvider
    {
        private String[] mMarks;
        private Vector<String> mMarksVec;

        /**
         * Both fields are cleared first. If the proxy call or sort throws, the exception is
         * printed and mMarksVec stays null, so the next getChoices or getLocalizedChoices call
         * loads again.
         */
        private void initialize()
        {
            mMarks = null;
            mMarksVec = null;
            
            MARKS_TProxy proxy = null;

            try
            {
            	proxy = new MARKS_TProxy(Finder.getHost());
                mMarks = proxy.List("PDF");
                // The default-locale Collator orders names by locale rules, not raw char codes;
                // for example "apple" sorts before "Banana", whereas String.compareTo puts
                // "Banana" first.
                Arrays.sort(mMarks, Collator.getInstance());
                mMarksVec = new Vector<String>(Arrays.asList(mMarks));
            }
            catch (Exception e)
            {
                System.out.println(e.toString());
            }
            finally
            {
            	// proxy is still null if its constructor threw. Otherwise the connection is
            	// cancelled after both success and failure.
            	if (proxy != null)
            	{
            		proxy.CancelConnection();
            	}
            }

        }

        @Override
    	public boolean isRPC()
    	{
    		return true;
    	}
    	
    	@Override
    	public String getRPCServer()
    	{
    		return "MarksServer";
    	}
    	
    	@Override
    	public String getRPCMethod()
    	{
    		return "List";
    	}
    	
    	@Override
    	public Hashtable<String, Object> getRPCParameters()
    	{
    		final Hashtable<String, Object> parameters = new Hashtable<String, Object>();
    		// Mirrors the local proxy.List("PDF") call, so the RPC lists the same kind of marks.
    		parameters.put("P1", "PDF");
    		
    		return parameters;
    	}

        @Override
        public Vector<?> getChoices(boolean p_includeNullEntry)
        {
            // Loads lazily on first use; p_includeNullEntry is not used. The result is null while
            // loading keeps failing.
            if(mMarksVec == null)
            {
                initialize();
            }
            return mMarksVec;
        }

        @Override
        public String[] getLocalizedChoices(boolean p_includeNullEntry)
        {
            if(mMarksVec == null)
            {
                initialize();
            }
            // Returns the cached sorted array itself, not a copy.
            return mMarks;
        }
    }

    /*
     * Creates this task launch options panel.
     */
    private void createPanel()
    {
        final TGF_TAbstractOptionsModel model = getModel();
        final T_TName templateNames = model.getTemplateNames();

        // The combo reads and writes the OPTION_MARKSET option of the model.
        mMarkSetCombo = new TGC_TSmartCombo(model, ApplyOutputMarksModel.OPTION_MARKSET, new MarkSetProvider(), templateNames);
        mMarkSetCombo.setDisplayName(Msg.getString("ApplyOutputMarks.public.OutputMarkSet"));

        // 15 rows by 20 columns; the scroll pane adds a vertical bar only when the text overflows.
        mSmartNamesInfo = new JTextArea(15,20);
        mSmartNamesInfo.setEditable(false);
        BG_TTextAreaScrollPane scrollByMarkSet = new BG_TTextAreaScrollPane(mSmartNamesInfo);
        scrollByMarkSet.setVerticalScrollBarPolicy(BG_TTextAreaScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        /* Add the child controls. */
        final TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        final TGC_TParameterContainer markSetParamPanel = new TGC_TParameterContainer(group,
                mMarkSetCombo, Msg.getString("ApplyOutputMarks.panel.OutputMarkSet"), true);
        final TGC_TParameterContainer smartNamesParamPanel = new TGC_TParameterContainer(group,
                scrollByMarkSet, Msg.getString("ApplyOutputMarks.panel.OutputSmartNames"), true);


        /* Configure the apply output marks panel. */
        setOpaque(false);
        // Stacks the two parameter containers and the separator top to bottom.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        /* Add the panel controls. */
        add(markSetParamPanel);
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(smartNamesParamPanel);
    }

    /*
     * @see TGF_TAbstractOptionsPanel#update()
     */
    @Override
    public void update()
    {
        // createPanel must run before the combo and text area are touched; the flag limits it to
        // one run.
        if(!mInitialized)
        {
            createPanel();
            mInitialized = true;
        }

        /* Update each control. */
        mMarkSetCombo.update();

        // The option must hold a non-null Hashtable; a null value would fail when its entries are
        // iterated.
        Hashtable<String,Object> marksByMarkSet = (Hashtable<String, Object>) getModel().getOption(ApplyOutputMarksModel.OPTION_SMARTNAMES);
        updateOutputSmartnamesInfo(mSmartNamesInfo, marksByMarkSet);
    }

    private void updateOutputSmartnamesInfo(JTextArea textArea, Hashtable<String, Object> outputSmartnames)
    {
        StringBuilder text = new StringBuilder();

        // Hashtable iteration order is unspecified, so lines may appear in any order; for example
        // {"Job": "A1"} yields "Job = A1\n".
        Iterator<Map.Entry<String, Object>> iter = outputSmartnames.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, Object> entry = iter.next();
            text.append(entry.getKey()).append(" = ").append(entry.getValue()).append("\n");
        }

        textArea.setText(text.toString());
    }

    public boolean isPackable()
    {
        return true;
    }
}
