/*
 * Holds the mapper options model and the smart-name template model for an option dialog, and picks
 * a default input file: the number stored in M_TMapperTaskUtils if the model knows it, or else the
 * lowest FileNumber in the model's list. The inner text field and label both turn an option's
 * input file number into a translated caption, adding the cached example file name when there is
 * one. The nested modal dialog wraps a CSV path generator pane and passes CSV content and the
 * selected line and field through to it.
 */
package com.dorviza.server.map.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.general.BG_TCSVPathGeneratorPane;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.Dimension;
import java.awt.Window;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Highly customized option dialog for the mapping wizard.
 */
public class M_TMappingEditDialog extends BG_TOptionDialog
  {


  /** The main model. */
  private M_TMapperTaskOptionsModel iModel;

  
  /**
   * The model for the input file template fields (<<...>> smart names).
   */
  private SN_TModel iTemplateModel;

  
  /**
   * Creates a new dialog.
   */
  public M_TMappingEditDialog(Window aParentWindow, M_TMapperTaskOptionsModel aModel, SN_TModel aTemplateModel)
    {
    super(aParentWindow);
    
    iModel         = aModel;
    iTemplateModel = aTemplateModel;
    }
  
  
  
  protected M_TMapperTaskOptionsModel getModel()
    {
    return iModel;
    }

  
  protected SN_TModel getTemplateModel()
    {
    return iTemplateModel;
    }

 
  /**
   * Determines which input file should be pre-selected by default.
   */
  protected Integer getDefaultInputFileNumber()
    {
    Integer l_InputFileNumber = M_TMapperTaskUtils.getSelectedInputFileNumber();
    // A stored number the model has no input file for, such as one left over from a deleted file,
    // falls through to the lowest existing number.
    if (getModel().getInputFile(l_InputFileNumber) == null) // if no such file number, use the lowest file number in the list
      {
      List l_AllInputFiles = getModel().getInputFiles();

      // Collects the "FileNumber" of each input file entry; every entry must hold an Integer
      // there, since sorting null values throws.
      Integer[] l_AllInputFileNumbers = new Integer[l_AllInputFiles.size()];
      for(int i = 0; i < l_AllInputFiles.size(); i++)
        {
        l_AllInputFileNumbers[i] = (Integer)((Hashtable)l_AllInputFiles.get(i)).get("FileNumber");
        }

      // Example: file numbers 3, 1, 2 sort to 1, 2, 3, so input file 1 is chosen.
      Arrays.sort(l_AllInputFileNumbers);
      // Requires at least one input file; with an empty list, index 0 is out of bounds.
      l_InputFileNumber = l_AllInputFileNumbers[0];
      }

    return l_InputFileNumber;
    }
  
  
  
  protected class InputFileTextField extends BG_TTextField
    {
    private TGF_IOptions iModel;
    private String       iOption;

    public InputFileTextField(TGF_IOptions aModel, String aOption)
      {
      iModel = aModel;
      iOption = aOption;
      }

    public void update() 
      {
      // The option must hold an Integer, because intValue() is called on it below.
      Integer l_InputNumber = (Integer)iModel.getOption(iOption);

      String l_FileType = M_TMappingEditDialog.this.getModel().getInputFileType(l_InputNumber);
      BG_TURL l_ExampleFileURL = M_TMapperTaskUtils.getExampleFile(l_InputNumber);
      
      // The lowercased file type becomes part of the resource key: a type "CSV" looks up
      // "ecmap.inputfile.filetype.csvfile", which is then inserted with the number into the
      // caption.
      String l_FileText = Loc.translate("ecmap.inputfile.inputfilexwithfiletype", l_InputNumber, Loc.translate("ecmap.inputfile.filetype." + l_FileType.toLowerCase() + "file"));
      // Only numbers above zero get a caption; an example file cached for number 2 adds " - " and
      // its file name, while 0 or a negative number clears the text.
      if (l_InputNumber.intValue() > 0 && l_ExampleFileURL != null)
        {
        setText(l_FileText + " - " + l_ExampleFileURL.FileName());
        }
      else if (l_InputNumber.intValue() > 0)
        {
        setText(l_FileText);
        }
      else
        {
        setText("");
        }
      }
    
    }

  protected class InputFileLabel extends JLabel
    {
    private TGF_IOptions iModel;
    private String       iOption;

    public InputFileLabel(TGF_IOptions aModel, String aOption)
      {
      iModel = aModel;
      iOption = aOption;
      
      // Adds 3 pixels of padding on the top, left and right, and none below.
      setBorder(new EmptyBorder(3,3,0,3));
      }
      
    public void update() 
      {
      Integer l_InputNumber = (Integer)iModel.getOption(iOption);

      String l_FileType = M_TMappingEditDialog.this.getModel().getInputFileType(l_InputNumber);
      BG_TURL l_ExampleFileURL = M_TMapperTaskUtils.getExampleFile(l_InputNumber);
      
      // show a different display name now
      String l_FileText = Loc.translate("ecmap.inputfile.inputfilexwithfiletype", l_InputNumber, Loc.translate("ecmap.inputfile.filetype." + l_FileType.toLowerCase() + "file"));
      // Uses the same three cases as the text field, so both components show the same caption for
      // the same number.
      if (l_InputNumber.intValue() > 0 && l_ExampleFileURL != null)
        {
        setText(l_FileText + " - " + l_ExampleFileURL.FileName());
        }
      else if (l_InputNumber.intValue() > 0)
        {
        setText(l_FileText);
        }
      else
        {
        setText("");
        }
      }
    
    }
  
  
  protected static class CSVPathGeneratorDialog extends BG_TOptionDialog
    {
    private BG_TCSVPathGeneratorPane iCSVPathGeneratorPane;

    public CSVPathGeneratorDialog(Window aParentWindow)
      {
      super(aParentWindow);

      setTitle(Loc.translate("smartnames.title.SELECT_FIELD"));
      // Because the dialog is modal, showing it blocks until it is closed, and the caller can then
      // read the chosen line and field.
      setModal(true);
      
      iCSVPathGeneratorPane = new BG_TCSVPathGeneratorPane();
      iCSVPathGeneratorPane.setBorder(new EmptyBorder(0, 0, 5, 0));
      
      setContent(iCSVPathGeneratorPane);
      
      getYesButton().setVisible(true);
      getCancelButton().setVisible(true);
      
      pack();
      
      // Sets the minimum size to the packed preferred size plus 20 pixels in each direction, so
      // the user cannot shrink it below its layout.
      setMinimumSize(new Dimension(getPreferredSize().width + 20, getPreferredSize().height + 20));
      // A null reference component centers the dialog on the screen.
      setLocationRelativeTo(null);
      }
    
    /**
     * Passes everything to the pane and lets any exception from it reach the caller.
     */
    public void setCSV(String aCSV, String aFieldSeparator, String aQuoteCharacter, String aNewLine, boolean aIsFirstLineHeader, boolean aTrimEmptySpaces) throws Exception
      {
      iCSVPathGeneratorPane.setCSV(aCSV, aFieldSeparator, aQuoteCharacter, aNewLine, aIsFirstLineHeader, aTrimEmptySpaces);
      }
    
    public void setLineNumber(int aLineNumber)
      {
      iCSVPathGeneratorPane.setSelectedLine(aLineNumber);
      }
    
    public int getLineNumber()
      {
      return iCSVPathGeneratorPane.getSelectedLine();
      }
    
    public void setFieldNumber(int aFieldNumber)
      {
      iCSVPathGeneratorPane.setSelectedField(aFieldNumber);
      }
    
    public int getFieldNumber()
      {
      return iCSVPathGeneratorPane.getSelectedField();
      }

    }
  
  }
