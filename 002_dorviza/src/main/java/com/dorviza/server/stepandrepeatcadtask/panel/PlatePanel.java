/*
 * Builds a tab for plate size, distortion settings and the sheet anchor with its offsets, each
 * widget bound to a named option of the shared options model. Each distortion percentage field is
 * bound through its own DisabledControlModel wrapper. Both distortion containers are governed by a
 * single locker built from the DistortionSource option and the value "template". The sheet anchor
 * selector reads and writes through PositionAdapterModel, which translates between the selector's
 * position codes and the anchor names the model stores. A listener on DistortionSource
 * re-evaluates the locks and reloads the two distortion fields whenever that option changes.
 */
package com.dorviza.server.stepandrepeatcadtask.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.dorviza.server.stepandrepeattask.panel.DisabledControlModel;
import com.dorviza.server.stepandrepeattask.panel.PositionSelector;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.LineBorder;

public class PlatePanel extends TabPanel
{
   /**
    * Holds the single locker shared by the two distortion containers.
    */
   private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();

   private TGC_TFormattedTemplateTextField mHPlate;
   private TGC_TFormattedTemplateTextField mVPlate;
   private PositionSelector mSheetAnchor;
   private TGC_TFormattedTemplateTextField mHSheetOffset;
   private TGC_TFormattedTemplateTextField mVSheetOffset;
   private TGC_TSmartCombo mDistortionSource;
   private TGC_TFormattedTemplateTextField mHDistortion;
   private TGC_TFormattedTemplateTextField mVDistortion;
   private TGC_TSmartCombo mApplyDistortion;

   /**
    * createPanel must run before registerListeners, because the listener reloads mHDistortion and
    * mVDistortion and would reach null fields if it fired before they were created.
    */
   public PlatePanel(TGF_TAbstractOptionsModel model)
   {
      super(model);
      
      createPanel();
      registerListeners();
   }

   private void createPanel()
   {
      TGF_TAbstractOptionsModel model = getModel();
      T_TName templateNames = model.getTemplateNames();
      SN_TModel smartNameModel = new SN_TModel(templateNames);

      mHPlate = new TGC_TFormattedTemplateTextField(model, "HPlate", smartNameModel, 10);
      mHPlate.setFormat(sDistanceFormat);
      mHPlate.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.PlatePanel.public.HPlate"));

      mVPlate = new TGC_TFormattedTemplateTextField(model, "VPlate", smartNameModel, 10);
      mVPlate.setFormat(sDistanceFormat);
      mVPlate.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.PlatePanel.public.VPlate"));

      mDistortionSource = createDistortionSourceCombo(model, "DistortionSource", templateNames);
      mDistortionSource.setDisplayName(Msg.getString("StepAndRepeatCADTask.Distortion.public.DistortionSource"));

      // Each distortion field gets its own wrapper around the real model. The wrapper learns its
      // control only after the field exists, because the field's constructor needs the wrapper.
      DisabledControlModel distortionModel = new DisabledControlModel(model, "");      
      mHDistortion = new TGC_TFormattedTemplateTextField(distortionModel, "DistortionHorizontal", smartNameModel, 10);
      // Uses the percent format rather than the distance format used by the size and offset
      // fields.
      mHDistortion.setFormat(sPercentFormat);
      mHDistortion.setDisplayName(Msg.getString("StepAndRepeatCADTask.Distortion.public.DistortionH"));
      distortionModel.setControl(mHDistortion);
      
      distortionModel = new DisabledControlModel(model, "");      
      mVDistortion = new TGC_TFormattedTemplateTextField(distortionModel, "DistortionVertical", smartNameModel, 10);
      mVDistortion.setFormat(sPercentFormat);
      mVDistortion.setDisplayName(Msg.getString("StepAndRepeatCADTask.Distortion.public.DistortionV"));
      distortionModel.setControl(mVDistortion);
      
      mApplyDistortion = createApplyDistortionCombo(model, "ApplyDistortion", templateNames);
      mApplyDistortion.setDisplayName(Msg.getString("StepAndRepeatCADTask.Distortion.public.ApplyDistortion"));
      
      // Static explanatory text, shown directly beneath the apply-distortion combo.
      BG_TInfoTextArea infoTextArea = new BG_TInfoTextArea();
      infoTextArea.setText(Msg.getString("StepAndRepeatCADTask.Distortion.label.ApplyDistortionDescription"));
      
      // The selector talks to the adapter rather than the model, so the stored SheetAnchor value
      // stays an anchor name while the selector works in position codes.
      mSheetAnchor = new PositionSelector(new PositionAdapterModel(model), "SheetAnchor");
      // Limited to the inner nine positions, which matches the nine code pairs the adapter can
      // translate.
      mSheetAnchor.setSelectionRestriction(PositionSelector.SelectionRestriction.Inner9);
      mSheetAnchor.setShowInnerOnly(true);
      mSheetAnchor.setBorder( new LineBorder( new Color( 105, 105, 105 )) );      

      mHSheetOffset = new TGC_TFormattedTemplateTextField(model, "HSheetOffset", smartNameModel, 10);
      mHSheetOffset.setFormat(sDistanceFormat);
      mHSheetOffset.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.PlatePanel.public.HSheetOffset"));

      mVSheetOffset = new TGC_TFormattedTemplateTextField(model, "VSheetOffset", smartNameModel, 10);
      mVSheetOffset.setFormat(sDistanceFormat);
      mVSheetOffset.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.PlatePanel.public.VSheetOffset"));

      TGC_TParameterGroup group = new TGC_TParameterGroup(true);

      // Each horizontal field carries the section label, while its vertical partner passes null so
      // that only an icon marks it.
      TGC_TParameterContainer  hPlateContainer            = createParameterContainer(group, mHPlate,   Msg.getString("StepAndRepeatCADTaskPanel.PlatePanel.label.PlateSize"       ), new BG_TImageIcon("size-horizontal")       , true);      
      TGC_TParameterContainer  vPlateContainer            = createParameterContainer(group, mVPlate,   null, new BG_TImageIcon("size-vertical"  )       , true);      

      TGC_TParameterContainer  distortionSourceContainer  = createParameterContainer(group, mDistortionSource, Msg.getString("StepAndRepeatCADTask.Distortion.label.DistortionSource"), null, true);      
      TGC_TParameterContainer  hDistortionContainer       = createParameterContainer(group, mHDistortion,    null, new BG_TImageIcon("shrink_horizontal")       , true);      
      TGC_TParameterContainer  vDistortionContainer       = createParameterContainer(group, mVDistortion,    null, new BG_TImageIcon("shrink_vertical")         , true);      
      TGC_TParameterContainer  applyDistortionContainer   = createParameterContainer(group, mApplyDistortion, Msg.getString("StepAndRepeatCADTask.Distortion.label.ApplyDistortion"), null, true);      
      
      TGC_TParameterContainer  infoTextAreaContainer      = new TGC_TParameterContainer(group, infoTextArea, null, 1);            

      TGC_TParameterContainer  sheetAnchorContainer       = new TGC_TParameterContainer(group, mSheetAnchor, Msg.getString("StepAndRepeatCADTaskPanel.PlatePanel.label.SheetAnchor"), false);
      TGC_TParameterContainer  hSheetOffsetContainer      = createParameterContainer(group, mHSheetOffset,   Msg.getString("StepAndRepeatCADTaskPanel.PlatePanel.label.SheetOffset"       ), new BG_TImageIcon("offset-horizontal")          , true);      
      TGC_TParameterContainer  vSheetOffsetContainer      = createParameterContainer(group, mVSheetOffset,   null, new BG_TImageIcon("offset-vertical-to-top")         , true);      

      // Display order is plate size, then the distortion block with its info text, then the anchor
      // grid and offsets, with separators between the blocks.
      setOpaque(false);
      setBorder(BG_TBorderFactory.createDefaultTabBorder());
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      add(hPlateContainer);
      add(vPlateContainer);
      add(TGC_TParameterSeparator.createGradientSeparator());
      add(distortionSourceContainer);
      add(hDistortionContainer);
      add(vDistortionContainer);
      add(applyDistortionContainer);
      add(infoTextAreaContainer);
      
      add(TGC_TParameterSeparator.createGradientSeparator());
      add(sheetAnchorContainer);

      // Adds a fixed 4-pixel vertical gap between the anchor grid and the offset fields.
      add(Box.createVerticalStrut(4));
      
      add(hSheetOffsetContainer);
      add(vSheetOffsetContainer);
      
      group.invalidate();
      
      // A single locker instance, built from the model, the DistortionSource option and the value
      // "template", is registered for both distortion containers, so one rule decides the lock for
      // both.
      TGC_TParameterLocker locker = new TGC_TParameterLocker(model, "DistortionSource", "template");
      
      mParameterManager.addLocker(hDistortionContainer, locker);
      mParameterManager.addLocker(vDistortionContainer, locker);
   }
   
   /**
    * The stored values "custom" and "template" pair by index with the localized labels; "template"
    * is the value the distortion locker is built with.
    */
   private static TGC_TSmartCombo createDistortionSourceCombo(TGF_IOptions model, String optionName, T_TName templateNames)
   {
      Vector<String> vector = new Vector<String>(2);
      vector.add("custom");
      vector.add("template");

      TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName, vector ,
            new String[] {
               Msg.getString("StepAndRepeatCADTask.Distortion.source.Custom"),
               Msg.getString("StepAndRepeatCADTask.Distortion.source.Template")
            } , templateNames);
      combo.setEditable(false);
      return combo;
   }
   
   /**
    * Uses the same pattern for ApplyDistortion with "later" and "immediately"; the combo is
    * non-editable, so it can only produce these two values.
    */
   private static TGC_TSmartCombo createApplyDistortionCombo(TGF_IOptions model, String optionName, T_TName templateNames)
   {
      Vector<String> vector = new Vector<String>(2);
      vector.add("later");
      vector.add("immediately");

      TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName, vector ,
            new String[] {
               Msg.getString("StepAndRepeatCADTask.Distortion.apply.Later"),
               Msg.getString("StepAndRepeatCADTask.Distortion.apply.Immediately")
            } , templateNames);
      combo.setEditable(false);
      return combo;
   }

   /**
    * Re-evaluates the locks first, then reloads each widget from the model.
    */
   public void update()
   {
      mParameterManager.update();
      
      mHPlate.update();
      mVPlate.update();
      mSheetAnchor.update();
      mHSheetOffset.update();
      mVSheetOffset.update();
      mDistortionSource.update();
      mHDistortion.update();
      mVDistortion.update();
      mApplyDistortion.update();
   }
   
   /**
    * Watches only DistortionSource: a change there re-evaluates the lockers and reloads the two
    * distortion fields, the only widgets whose lock is tied to that option.
    */
   private void registerListeners()
   {
      PropertyChangeListener handler = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt)
         {
            mParameterManager.update();
      
            mHDistortion.update();
            mVDistortion.update();
         }
      };
      
      getModel().addPropertyChangeListener("DistortionSource", handler);
   }
}
