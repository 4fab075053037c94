/*
 * Builds a task-launch options panel with one rule predicate editor. The editor is bound to the
 * model key "INK_RULES" and offers rules on a "psname" attribute and a "printingmethod" attribute.
 * Construction only installs the options model; the widgets are built lazily on the first update()
 * call, and every update then refreshes the editor. The nested model allows public parameters and
 * creates tickets through grouped launching.
 */
package com.dorviza.server.keepinks.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.predicate.TGC_TPrintingMethodRuleRenderer;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TStringRule;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;

public class KeepInksPanel extends TGF_TAbstractOptionsPanel
{
   /**
    * Registers the "keepinkspanel" localization database once, at class load, so the keys
    * translated in initialize() can resolve.
    */
   static
   {
      Loc.addDatabase("keepinkspanel");
   }

   public KeepInksPanel()
      {
         super(new OptionsModel());
      }

   // interface required by a task launching options panel
   /**
    Tells if the options panel is packable.
    *
    * @return <CODE>true</CODE> if the options panel is packable, otherwise <CODE>false</CODE>.
    */
   public boolean isPackable()
      {
         return true;
      }

   /**
    Initializes the panel on first use and updates the ink rules editor.
    */
   public void update()
      {
         // Widgets are built only once. Without the flag, repeated updates would add duplicate
         // containers, and _inkRules stays null until initialize() runs, so this check must come
         // before _inkRules.update().
         if (!_initialized)
         {
            initialize();
            _initialized = true;
         }
         _inkRules.update();
      }

   private static class OptionsModel extends TGF_TDefaultOptionsModel
   {
      public OptionsModel()
         {
            setAllowPublicParameters(true);
         }

      // override support for grouped launching
      public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] theDocuments, AT_TTicket theTaskTicket, TGFS_ITaskLaunchOptionsModel theTaskOptions)
         {
            // Returns the tickets that the inherited grouped-launching helper builds from the
            // documents, the task ticket and the options.
            return GroupedLaunching(theDocuments, theTaskTicket, theTaskOptions);
         }
   }

   /**
    Real initialization of the options panel.
    */
   private void initialize()
   {
         final List <BG_TTemplate> aTemplateList = new ArrayList <>();
         BG_TTemplate aRuleTemplate = new com.barco.bg.core.server.ui.general.predicate.BG_TTemplate("psname", Loc.translate("keepinkspanel.attribute.psname"), "", BG_TStringRule.class);
         aTemplateList.add(aRuleTemplate);
         // Creating the printing-method renderer may throw. If it does, the stack trace is printed
         // and the list keeps only the psname template.
         try
         {
            aTemplateList.add(new BG_TTemplate("printingmethod", Loc.translate("tgc.attribute.printingmethod"), "", BG_TStringRule.class, new TGC_TPrintingMethodRuleRenderer()));
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }

         // setTemplates takes an array, so the list of one or two templates is copied into one of
         // exactly that size.
         final BG_TTemplate aTemplates[] = new BG_TTemplate[aTemplateList.size()];
         aTemplateList.toArray(aTemplates);

         // Default predicate: an AND compound holding a single comparison of "printingmethod"
         // against a default string rule.
         BG_TCompoundPredicate aPredicate = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, new BG_IPredicate[]{new BG_TComparisonPredicate("printingmethod", BG_IRule.createDefaultRule(BG_TStringRule.class))});

         // Binds the editor to the panel's model under "INK_RULES".
         _inkRules = new TGC_TPredicateEditor(getModel(), "INK_RULES");
         _inkRules.setTemplates(aTemplates);
         _inkRules.setDefaultPredicate(aPredicate);

         BG_TTitledContainer predicateContainer = new BG_TTitledContainer(Loc.translate("keepinkspanel.label.condition"), _inkRules.getScrollPane());

         setOpaque(false);
         setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

         // Page box layout: the condition container stretches horizontally, and the vertical glue
         // added after it pushes it to the top.
         setLayout(new BG_TPageBoxLayout());

         add(predicateContainer, "Horizontal");
         add(Box.createVerticalGlue(), "Vertical");
      }

   // widgets
   private TGC_TPredicateEditor      _inkRules;

   // data fields
   private boolean                     _initialized = false;       // not yet initialized
}
