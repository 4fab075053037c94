/*
 * Collects the settings for a new book: name, page count, trims, a page-assignment regular
 * expression and offset, folio prefix, pages and suffix, and optionally a use case and variant
 * ink. The constructor builds a label/field grid using the base class's constraint helpers, and
 * the getters read the widgets back after the dialog closes. Trim values are shown through
 * convertUnits and read back through convertUnitsBack, so callers pass and receive them in the
 * same unit as the defaults. areTrimsChanged compares the entered trims with the defaults after
 * rounding both to three decimals.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TNumericTextField;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FT_NewBookDialog extends FT_Dialog {
    
    /**
     * DOUBLE_FORMAT both formats the trim fields and defines the equality used by isEqual, so
     * changing its pattern changes how finely a trim edit is detected.
     */
    private final static DecimalFormat DOUBLE_FORMAT = new DecimalFormat("0.000");
    private final static DecimalFormat INTEGER_FORMAT = new DecimalFormat("0");
    
    private JTextField iBookNameField = null;
    private BG_TNumericTextField iNumberOfPagesField = null;
    private BG_TNumericTextField iVTrimField = null;
    private BG_TNumericTextField iHTrimField = null;
    private FT_PageAssignmentPanel iPageAssignmentPanel = null;
    private JTextField iPrefixField = null;
    private JTextField iSufixField = null;
    private JTextField iFolioField = null;
    private JCheckBox iChangeSufix = null;
    private JCheckBox iChangePrefix = null;
    /**
     * Defaults are kept in the caller's unit, not the displayed unit, so areTrimsChanged can
     * compare them directly with getHTrim and getVTrim.
     */
    private double iDefaultHTrim = 0D;
    private double iDefaultVTrim = 0D;
    
    /**
     * Stays null unless aShowUseCase is true, so getUseCase, getVariantInk, setUseCase and
     * setVariantInk may be called only in that case.
     */
    private FT_UseCaseSelectionPanel iUseCaseSelectionPanel = null;
    
    public FT_NewBookDialog(Frame aFrame, 
                            String theDefaultVariant, 
                            String aTitle,
                            String[] theButtons,
                            String aBookName,
                            int aNumberOfPages,
                            double aDefaultVTrim,
                            double aDefaultHTrim,
                            boolean aShowUseCase,
                            String aDefaultPrefix,
                            boolean aUseDefaultPrefix,
                            String aDefaultFolio,
                            String aDefaultSufix,
                            boolean aUseDefaultSufix)
    {
        super(aFrame, aTitle, theButtons);
        
        iDefaultHTrim = aDefaultHTrim;
        iDefaultVTrim = aDefaultVTrim;
        
        JPanel dialogPanel = new JPanel(new GridBagLayout());
        
        dialogPanel.add(new JLabel(Loc.translate("ft_dialogs.book.bookname")), getLeftConstraint());
        iBookNameField = new JTextField(aBookName);
        iBookNameField.setColumns(35);
        // Preselecting the name lets the user type over the suggested name at once.
        iBookNameField.selectAll();
        dialogPanel.add(iBookNameField, getRightFillConstraint());

        dialogPanel.add(new JLabel(Loc.translate("ft_dialogs.book.nrpages")), getLeftConstraint());
        iNumberOfPagesField = new BG_TNumericTextField(INTEGER_FORMAT);
        iNumberOfPagesField.setColumns(5);
        // The page count accepts whole numbers from 0 to Integer.MAX_VALUE.
        iNumberOfPagesField.setMin(0);
        iNumberOfPagesField.setMax(Integer.MAX_VALUE);
        iNumberOfPagesField.setValue(aNumberOfPages);
        iNumberOfPagesField.SetParseIntegerOnly(true);
        dialogPanel.add(iNumberOfPagesField, getRightConstraint());
        
        dialogPanel.add(new FT_Separator(Loc.translate("ft_dialogs.book.trims")), getSeparatorConstraint());
        
        JLabel hTrimLabel = new JLabel(Loc.translate("ft_dialogs.book.htrim"));
        hTrimLabel.setBorder(new EmptyBorder(0, 9, 0, 0));
        dialogPanel.add(hTrimLabel, getLeftConstraint());
        iHTrimField = new BG_TNumericTextField(DOUBLE_FORMAT);
        iHTrimField.setColumns(5);
        // The field displays the converted value; the caller's raw value stays in iDefaultHTrim.
        iHTrimField.setValue(convertUnits(aDefaultHTrim));
        iHTrimField.setMin(0);
        // Both trim fields are limited to 0 through 10,000 in displayed units.
        iHTrimField.setMax(10_000);
        
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.add(iHTrimField, BorderLayout.CENTER);
        panel.add(new JLabel(getUnitLocName()), BorderLayout.EAST);
        dialogPanel.add(panel, getRightConstraint());

        JLabel vTrimLabel = new JLabel(Loc.translate("ft_dialogs.book.vtrim"));
        vTrimLabel.setBorder(new EmptyBorder(0, 9, 0, 0));
        dialogPanel.add(vTrimLabel, getLeftConstraint());
        iVTrimField = new BG_TNumericTextField(DOUBLE_FORMAT);
        iVTrimField.setColumns(5);
        iVTrimField.setValue(convertUnits(aDefaultVTrim));
        iVTrimField.setMin(0);
        iVTrimField.setMax(10_000);
       
        panel = new JPanel(new BorderLayout(5, 0));
        panel.add(iVTrimField, BorderLayout.CENTER);
        panel.add(new JLabel(getUnitLocName()), BorderLayout.EAST);
        dialogPanel.add(panel, getRightConstraint());

        dialogPanel.add(new FT_Separator(Loc.translate("ft_dialogs.book.pageassign")), getSeparatorConstraint());

        JLabel pageRegExpLabel = new JLabel(Loc.translate("ft_dialogs.book.regexp"));
        pageRegExpLabel.setBorder(new EmptyBorder(0, 9, 0, 0));
        dialogPanel.add(pageRegExpLabel, getLeftConstraint());
        iPageAssignmentPanel = new FT_PageAssignmentPanel();
        dialogPanel.add(iPageAssignmentPanel, getRightFillConstraint());

        JLabel pageOffsetLabel = new JLabel(Loc.translate("ft_dialogs.book.pageoffset"));
        pageOffsetLabel.setBorder(new EmptyBorder(0, 9, 0, 0));
        dialogPanel.add(pageOffsetLabel, getLeftConstraint());
        // The offset field belongs to the page-assignment panel but is placed in its own grid row
        // here, so the panel and the offset share one state.
        dialogPanel.add(iPageAssignmentPanel.getPageOffsetTextField(), getRightConstraint());
        
        dialogPanel.add(new FT_Separator(Loc.translate("ft_dialogs.folio.folios")), getSeparatorConstraint());
        
        JLabel prefixLabel = new JLabel(Loc.translate("ft_dialogs.folio.prefix"));
        prefixLabel.setBorder(new EmptyBorder(0, 9, 0, 0));
        dialogPanel.add(prefixLabel, getLeftConstraint());
        JPanel pref = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // With aUseDefaultPrefix the prefix field starts disabled behind an unchecked checkbox,
        // and getPrefix returns null until the user checks it; without it, no checkbox exists and
        // the field is always editable.
        if (aUseDefaultPrefix) {
            iChangePrefix = new JCheckBox("", false);
            pref.add(iChangePrefix);
        }
        iPrefixField = new JTextField(aDefaultPrefix);
        iPrefixField.setColumns(5);
        if (aUseDefaultPrefix) {
            iPrefixField.setEnabled(false);
        }
        pref.add(iPrefixField);
        dialogPanel.add(pref, getRightConstraint());

        JLabel foliosLabel = new JLabel(Loc.translate("ft_dialogs.folio.pages"));
        foliosLabel.setBorder(new EmptyBorder(0, 9, 0, 0));
        dialogPanel.add(foliosLabel, getLeftConstraint());
        iFolioField = new JTextField(aDefaultFolio);
        iFolioField.setColumns(10);
        dialogPanel.add(iFolioField, getRightConstraint());
        
        JLabel sufixLabel = new JLabel(Loc.translate("ft_dialogs.folio.sufix"));
        sufixLabel.setBorder(new EmptyBorder(0, 9, 0, 0));
        dialogPanel.add(sufixLabel, getLeftConstraint());
        JPanel suf = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        if (aUseDefaultSufix) {
            iChangeSufix = new JCheckBox("", false);
            suf.add(iChangeSufix);
        }
        iSufixField = new JTextField(aDefaultSufix);
        iSufixField.setColumns(5);
        if (aUseDefaultSufix) {
            iSufixField.setEnabled(false);
        }
        suf.add(iSufixField);
        dialogPanel.add(suf, getRightConstraint());
        
        // These listeners keep each field's enabled state equal to its checkbox's selection; they
        // are added only when the checkbox was created.
        if (iChangePrefix != null) {
            iChangePrefix.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    iPrefixField.setEnabled(iChangePrefix.isSelected());
                }
            });
        }
        if (iChangeSufix != null) {
            iChangeSufix.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    iSufixField.setEnabled(iChangeSufix.isSelected());
                }
            });
        }
        
        // The variant section and its panel are added only on request, which is what leaves
        // iUseCaseSelectionPanel null otherwise.
        if (aShowUseCase) {
            dialogPanel.add(new FT_Separator(Loc.translate("FT.JobSetup.Imposition.Variant.Title")), getSeparatorConstraint());
            
            iUseCaseSelectionPanel = new FT_UseCaseSelectionPanel(aFrame, theDefaultVariant);
            dialogPanel.add(iUseCaseSelectionPanel, getInnerPanelConstraint());
        }
        
        setContent(dialogPanel);
    }
   
    public String getFolio() {
        return iFolioField.getText();
    }
    
    /**
     * Returns null only when a prefix checkbox exists and is unchecked, meaning the default prefix
     * is kept; otherwise returns the field text, which may be empty.
     */
    public String getPrefix() {
        return (iChangePrefix == null || iChangePrefix.isSelected()) ? iPrefixField.getText() : null;
    }

    public String getSufix() {
        return (iChangeSufix == null || iChangeSufix.isSelected()) ? iSufixField.getText() : null;
    }
    
    /**
     * Compares two doubles by their three-decimal text, for example 1.0004 and 1.0 both give
     * "1.000" and are equal, while 1.002 and 1.0 give "1.002" and "1.000" and are not.
     */
    public boolean isEqual(double aValue1, double aValue2) {
        return DOUBLE_FORMAT.format(aValue1).equals(DOUBLE_FORMAT.format(aValue2));
    }
    
    /**
     * Reports true as soon as either trim, converted back to the caller's unit, differs from its
     * default at three-decimal precision; the vertical trim is checked first.
     */
    public boolean areTrimsChanged() {
        if (!isEqual(getVTrim(), iDefaultVTrim)) {
            return true;
        } else if (!isEqual(getHTrim(), iDefaultHTrim)) {
            return true;
        } 
        
        return false;
    }

    public String getBookName() {
        return iBookNameField.getText();
    }
    
    /**
     * Returns 0 when reading the field's value throws a NumberFormatException.
     */
    public int getNumberOfPages() {
        try {
            return ((Number) iNumberOfPagesField.getValue()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    
    public double getVTrim() {
        try {
            // The displayed value is converted back with convertUnitsBack before it is returned,
            // and 0 is returned when a NumberFormatException is thrown.
            return convertUnitsBack(((Number) iVTrimField.getValue()).doubleValue());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getHTrim() {
        try {
            return convertUnitsBack(((Number) iHTrimField.getValue()).doubleValue());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    
    public String getPageAssignmentRE() {
        return iPageAssignmentPanel.getAssignmentRegExp();
    }
    
    /**
     * Delegates to the page-assignment panel, which also holds the value read by
     * getPageAssignmentRE.
     */
    public void setPageAssignmentRE(String aRegExp) {
        iPageAssignmentPanel.setAssignmentRegExp(aRegExp);
    }
    
    public int getPageAssignmentOffset() {
        return iPageAssignmentPanel.getAssignmentOffset();
    }
    
    public void setPageAssignmentOffset(int anOffset) {
        iPageAssignmentPanel.setAssignmentOffset(anOffset);
    }
    
    /**
     * Only the trim and page-count fields are switched; name, folio and page-assignment fields
     * stay editable.
     */
    public void setBookIsEditable(boolean theIsEditable) {
        iHTrimField.setEnabled(theIsEditable);
        iVTrimField.setEnabled(theIsEditable);
        iNumberOfPagesField.setEnabled(theIsEditable);
    }
    
    /**
     * Requires that the dialog was built with aShowUseCase true.
     */
    public int getUseCase() {
        return iUseCaseSelectionPanel.getUseCase();
    }
    
    public UnifiedInk getVariantInk() {
        return iUseCaseSelectionPanel.getVariantInk();
    }

    public void setUseCase(int theUseCase) {
        iUseCaseSelectionPanel.setUseCase(theUseCase);
    }
    
    public void setVariantInk(UnifiedInk theInk) {
        iUseCaseSelectionPanel.setVariantInk(theInk);
    }
}
