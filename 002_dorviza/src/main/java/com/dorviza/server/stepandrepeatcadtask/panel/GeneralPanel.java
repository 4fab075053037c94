/*
 * Builds a tab of task options in which each widget is bound to one named option of the shared
 * options model and reads and writes that option through the model. The widgets are wrapped in
 * parameter containers of one group and stacked vertically, in an order different from the order
 * they are built. A parameter manager holds two lockers that read the SplitOutput and
 * ClipBleedOverlaps options. Property listeners on those two options re-run the manager so that
 * lock state follows changes to them. The front and back mark-set combos fetch their choices from
 * a marks service on first request and cache them.
 */
package com.dorviza.server.stepandrepeatcadtask.panel;

import com.barco.bg.core.marks.server.MARKS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;

public class GeneralPanel extends TabPanel
{
   /**
    * Tracks lock state for the controls registered in createPanel; its update() has to run again
    * whenever an option read by a locker changes, which the listeners and update() below take care
    * of.
    */
   private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();

   /**
    * The combos and fields below are created only in createPanel, so they are non-null once the
    * constructor has returned.
    */
   private TGC_TSmartCombo mFrontMarkSetCombo;
   private TGC_TSmartCombo mBackMarkSetCombo;
   private TGC_TSmartCombo mModeCombo;
   private TGC_TFormattedTemplateTextField mLimitBleed;
   private TGC_TTemplateCheckBox mClipBleed;
   private TGC_TFormattedTemplateTextField mClipBleedValue;
   private TGC_TSmartDestinationSelector mGraphicFolder;
   private TGC_TSmartCombo mSplitOutput;
   private TGC_TFormattedTemplateTextField mSplitOutputSheets;

   public GeneralPanel(TGF_TAbstractOptionsModel model)
   {
      super(model);

      createPanel();
   }

   /**
    * Creates the widgets, binds them by option name, wires the lockers and listeners, then lays
    * everything out; each string key must match an option name stored by the model.
    */
   private void createPanel()
   {
      TGF_TAbstractOptionsModel model = getModel();
      T_TName templateNames = model.getTemplateNames();
      SN_TModel smartNameModel = new SN_TModel(templateNames);

      // The front and back combos each get their own provider, so each one fetches and caches its
      // own copy of the mark list.
      mFrontMarkSetCombo = new TGC_TSmartCombo(model, "MarkSet", new MarkSetProvider(), templateNames);
      mFrontMarkSetCombo.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.GeneralPanel.public.MarkSetFront"));
      
      mBackMarkSetCombo = new TGC_TSmartCombo(model, "MarkSetBack", new MarkSetProvider(), templateNames);
      mBackMarkSetCombo.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.GeneralPanel.public.MarkSetBack"));
      
      // Stored under the TurnOrTumble option; the combo offers a fixed list of five mode keywords.
      mModeCombo = createModeCombo(model, "TurnOrTumble", templateNames);
      mModeCombo.setDisplayName(Msg.getString("StepAndRepeatCADTask.public.Mode"));

      mLimitBleed = new TGC_TFormattedTemplateTextField(model, "LimitBleed", smartNameModel, 10);
      // The bleed limit and clip value both use the distance format inherited from the base panel;
      // the sheet count further down uses the integer format instead.
      mLimitBleed.setFormat(sDistanceFormat);
      mLimitBleed.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.GeneralPanel.public.LimitBleed"));

      // This checkbox and its value field share one row; the value field is locked while
      // ClipBleedOverlaps reads "false".
      mClipBleed = new TGC_TTemplateCheckBox(model, "ClipBleedOverlaps", Msg.getString("StepAndRepeatCADTask.panel.ClipBleed"), smartNameModel);
      mClipBleed.setDisplayName(Msg.getString("StepAndRepeatCADTask.public.ClipBleed"));      
      
      mClipBleedValue = new TGC_TFormattedTemplateTextField(model, "ClipBleedOverlapsValue", smartNameModel, 10);
      mClipBleedValue.setFormat(sDistanceFormat);
      mClipBleedValue.setDisplayName(Msg.getString("StepAndRepeatCADTask.public.ClipBleedValue"));      
      
      mGraphicFolder = new TGC_TSmartDestinationSelector(model, "GraphicsFolder", true, true);
      // Restricts browsing to directories, so the option can only hold a folder chosen here.
      mGraphicFolder.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
      mGraphicFolder.setTemplate(templateNames);
      mGraphicFolder.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.GeneralPanel.public.GraphicsFolder"));
      
      // Browsing starts in the job folder only when the model has one; otherwise the selector
      // keeps its default starting point.
      BG_TJFRef ref = model.GetJobFolder();
      if(ref != null)
      {
         mGraphicFolder.setBrowseStartPoint(ref.GetUrl(), null);
      }

      mSplitOutput = createSplitOutputCombo(model, "SplitOutput", templateNames);
      mSplitOutput.setDisplayName(Msg.getString("StepAndRepeatCADTask.public.SplitOutput"));
      
      mSplitOutputSheets = new TGC_TFormattedTemplateTextField(model, "SplitOutputSheets", smartNameModel, 10);
      mSplitOutputSheets.setFormat(sScalarIntFormat);
      mSplitOutputSheets.setDisplayName(Msg.getString("StepAndRepeatCADTask.public.SplitOutputSheets"));


      TGC_TParameterGroup group = new TGC_TParameterGroup(true);

      TGC_TParameterContainer frontMarkSetContainer = new TGC_TParameterContainer(group, mFrontMarkSetCombo, Msg.getString("StepAndRepeatCADTaskPanel.GeneralPanel.label.MarkSetFront"), true);
      TGC_TParameterContainer backMarkSetContainer = new TGC_TParameterContainer(group, mBackMarkSetCombo, Msg.getString("StepAndRepeatCADTaskPanel.GeneralPanel.label.MarkSetBack"), true);
      
      TGC_TParameterContainer modeContainer = new TGC_TParameterContainer(group, mModeCombo, Msg.getString("StepAndRepeatCADTask.panel.Mode"));
      
      TGC_TParameterContainer limitBleedContainer = new TGC_TParameterContainer(group, mLimitBleed, Msg.getString("StepAndRepeatCADTaskPanel.GeneralPanel.label.LimitBleed"), true);
      TGC_TParameterContainer graphicFolderContainer = new TGC_TParameterContainer(group, mGraphicFolder, Msg.getString("StepAndRepeatCADTaskPanel.GeneralPanel.label.GraphicsFolder"), true);
      TGC_TParameterContainer splitOutputContainer = new TGC_TParameterContainer(group, mSplitOutput, Msg.getString("StepAndRepeatCADTask.panel.SplitOutput"), true);
      TGC_TParameterContainer splitOutputSheetsContainer = new TGC_TParameterContainer(group, mSplitOutputSheets, Msg.getString("StepAndRepeatCADTask.panel.SplitOutputSheets"), true);
      
      TGC_TParameterBox box = new TGC_TParameterBox(20);
      box.add(mClipBleed);
      box.add(mClipBleedValue);
      
      // Passes a null label because the checkbox carries its own caption inside the box.
      TGC_TParameterContainer clipBleedContainer = new TGC_TParameterContainer(group, box, null, true);

      // The sheet-count locker is attached to the whole container, but the clip locker is attached
      // to the value field alone, so the checkbox in the same box stays usable while the value is
      // locked.
      mParameterManager.addLocker(splitOutputSheetsContainer, new SplitOutputSheetsLocker());
      mParameterManager.addLocker(mClipBleedValue, new ClipBleedOverlapsLocker());
      // Without these listeners the lockers would be re-read only on a full update(), and the
      // sheet count and clip value would keep a stale lock state after either option changes.
      model.addPropertyChangeListener("SplitOutput", new UpdateListener());      
      model.addPropertyChangeListener("ClipBleedOverlaps", new UpdateListener());      

      
      // Display order is mode, bleed limit and the clip row, then the two mark sets, the graphics
      // folder and split output, with a separator between each group.
      setOpaque(false);
      setBorder(BG_TBorderFactory.createDefaultTabBorder());
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      add(modeContainer);
      add(limitBleedContainer);
      add(clipBleedContainer);
      add(TGC_TParameterSeparator.createGradientSeparator());
      add(frontMarkSetContainer);
      add(backMarkSetContainer);
      add(TGC_TParameterSeparator.createGradientSeparator());
      add(graphicFolderContainer);
      add(TGC_TParameterSeparator.createGradientSeparator());
      add(splitOutputContainer);
      add(splitOutputSheetsContainer);
   }
   
   /**
    * Builds a read-only combo whose stored values are the five mode keywords and whose shown
    * labels are the localized strings at the same index; for example, choosing the third label
    * stores "tumble".
    */
   private TGC_TSmartCombo createModeCombo(TGF_TAbstractOptionsModel model, String optionName, T_TName templateNames)
   {
      Vector <String> vector = new Vector<String>(
         Arrays.asList( new String[] {
               "front",
               "turn",
               "tumble",
               "back-turn",
               "back-tumble"
         })
      );

      String[]  labels = new String[] {
         Msg.getString("StepAndRepeatCADTask.panel.Mode.Front"),         
         Msg.getString("StepAndRepeatCADTask.panel.Mode.WorkAndTurn"),
         Msg.getString("StepAndRepeatCADTask.panel.Mode.WorkAndTumble"),
         Msg.getString("StepAndRepeatCADTask.panel.Mode.BackTurn"),
         Msg.getString("StepAndRepeatCADTask.panel.Mode.BackTumble")
      };
      
      TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName, vector , labels, templateNames);
      combo.setEditable(false);
      return combo;
   }
   
   /**
    * Uses the same index pairing with two values; "off" is the exact value SplitOutputSheetsLocker
    * checks to lock the sheet count.
    */
   private static TGC_TSmartCombo createSplitOutputCombo(TGF_IOptions model, String optionName, T_TName templateNames)
   {
      Vector<String> vector = new Vector<String>(2);
      
      vector.add("off");
      vector.add("sheets");

      TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName, vector ,
            new String[] {
               Msg.getString("StepAndRepeatCADTask.panel.SplitOutput.Off"),
               Msg.getString("StepAndRepeatCADTask.panel.SplitOutput.Sheets")
            } , templateNames);
      // Non-editable, so the combo itself can only produce "off" or "sheets".
      combo.setEditable(false);
      return combo;
   }

   /**
    * Reloads every widget from the model first and then re-evaluates the lockers, so lock state
    * reflects the freshly loaded values.
    */
   public void update()
   {
      mFrontMarkSetCombo.update();
      mBackMarkSetCombo.update();
      mModeCombo.update();
      mLimitBleed.update();
      mClipBleed.update();
      mClipBleedValue.update();
      mGraphicFolder.update();
      mSplitOutput.update();
      mSplitOutputSheets.update();

      mParameterManager.update();
   }

   /**
    * Supplies mark set names to a combo. It describes a remote call as data (server, method and
    * one parameter P1 set to "PDF"), and it also makes that same list call itself when choices are
    * requested, keeping the sorted result.
    */
   private static class MarkSetProvider
      extends
         TGC_TSmartCombo.TAbstractDataProvider
   {
      private String[] mMarks;
      private Vector<String> mMarksVec;

      /**
       * Opens a proxy to the host returned by Finder, lists the PDF mark sets, sorts them and
       * wraps them in a vector. On any exception it prints the error and returns with mMarksVec
       * still null, so the next request for choices tries again.
       */
      private void initialize()
      {
         // Cleared first so that a failure partway through does not leave a result from an earlier
         // attempt.
         mMarks = null;
         mMarksVec = null;

         MARKS_TProxy pxy = null;
         try
         {
            pxy = new MARKS_TProxy(Finder.getHost());
            mMarks = pxy.List("PDF");
            // The collator compares by locale rules rather than by raw char values, so for example
            // "apple" no longer sorts after "Zebra" as it would in plain String order.
            Arrays.sort(mMarks, Collator.getInstance());
            mMarksVec = new Vector<String>(Arrays.asList(mMarks));
         }
         catch(Exception e)
         {
            System.out.println(e.toString());
            return;
         }
         finally
         {
            // Runs on both success and failure, so the connection is cancelled whenever the proxy
            // was created, even if listing or sorting threw.
            if(pxy != null)
               pxy.CancelConnection();
         }
      }

      /**
       * This method and the three after it describe the call as data, and their values match the
       * List("PDF") call that initialize() makes directly.
       */
      public boolean isRPC()
      {
         return true;
      }

      public String getRPCServer()
      {
         return "MarksServer";
      }

      public String getRPCMethod()
      {
         return "List";
      }

      public Hashtable<String, Object> getRPCParameters()
      {
         Hashtable<String, Object> table = new Hashtable<String, Object>();

         table.put("P1", "PDF");

         return table;
      }

      /**
       * Loads on the first call and ignores bEditMode; it returns null for as long as loading
       * keeps failing.
       */
      public Vector<?> getChoices( boolean bEditMode)
      {
         if(null == mMarksVec)
            initialize();
         return mMarksVec;
      }

      /**
       * The shown labels are the same sorted names as the stored values, so no translation is
       * applied.
       */
      public String[] getLocalizedChoices( boolean bEditMode)
      {
         if(null == mMarksVec)
            initialize();
         return mMarks;
      }
   }
   
   /**
    * Locks the sheet-count container while SplitOutput is "off" in any letter case; a null option
    * compares unequal, so the container stays unlocked.
    */
   private final class SplitOutputSheetsLocker
   implements
      TGC_ILocker
   {
      public boolean isLocked()
      {
         return "off".equalsIgnoreCase((String)getModel().getOption("SplitOutput"));
      }      
   }
   
   /**
    * Locks the clip value field while ClipBleedOverlaps reads "false", ignoring case; any other
    * value, including null, leaves the field unlocked.
    */
   private final class ClipBleedOverlapsLocker
   implements
      TGC_ILocker
   {
      public boolean isLocked()
      {
         return "false".equalsIgnoreCase((String)getModel().getOption("ClipBleedOverlaps"));
      }      
   }
   
   /**
    * One instance is registered per watched option; any change re-evaluates the lockers without
    * checking which option fired.
    */
   private final class UpdateListener
      implements
         PropertyChangeListener
   {
      public void propertyChange(PropertyChangeEvent evt)
      {
         mParameterManager.update();
      }
   }
}
