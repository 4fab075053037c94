/*
 * Supplies filter templates under the `launch` key for task type, ticket name and file type
 * attributes. The templates are built on the first `getTemplates` call and cached. File type
 * choices come from the file server's supported types plus a configured list of private types.
 * They are sorted case-insensitively and headed by a null "any" entry, and each choice is shown
 * through a translated label.
 */
package com.dorviza.server.shuttle.pilot;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.ui.filter.filterrenderer.FV_TTaskStringRuleRenderer;
import com.barco.bg.core.server.ui.general.predicate.BG_TChoiceRuleRenderer;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.pilot2.filters.PL_TDefaultFilterProvider;
import com.dorviza.core.predicate.BG_TChoiceRule;
import com.dorviza.core.predicate.BG_TStringRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * This class defines the filter templates sources by the launch plugin.
 *
 */
public class SH_TLaunchPluginFilterProvider extends PL_TDefaultFilterProvider
{
    private BG_TTemplate[] mTemplates;

    public SH_TLaunchPluginFilterProvider()
    {
        super("launch");
    }

    @Override
    public BG_TTemplate[] getTemplates()
    {
        // Built once and reused, so the file type choices reflect the servers at the time of the
        // first call.
        if (null == mTemplates)
        {
            final BG_TChoiceRuleRenderer boolRendererFull =
                    new BG_TChoiceRuleRenderer(new Object[] { null, Boolean.TRUE, Boolean.FALSE }, new String[] {
                            Loc.translate("tgf.operator.ANY"), Loc.translate("tgf.operator.TRUE"),
                            Loc.translate("tgf.operator.FALSE") });

            final BG_TChoiceRuleRenderer launchTaskScopeRenderer =
                    new BG_TChoiceRuleRenderer(new Object[] { null, "global", "job" }, new String[] {
                            Loc.translate("tgf.operator.ANY"), Loc.translate("tgf.operator.GLOBAL"),
                            Loc.translate("tgf.operator.JOB") });

            // The keys `TaskType`, `TicketName` and `FileType` are the attribute names used by the
            // plugin's scope editor and default predicate.
            mTemplates = new BG_TTemplate[] {
                    new BG_TTemplate("TaskType", Loc.translate("tgf.attribute.TASK_TYPE"), "", BG_TStringRule.class,
                            new FV_TTaskStringRuleRenderer()),
                    new BG_TTemplate("TicketName", Loc.translate("tgf.attribute.TICKET_NAME"), "", BG_TStringRule.class),
                    new BG_TTemplate("FileType", Loc.translate("tgf.attribute.FILE_TYPE"), "", BG_TChoiceRule.class,
                            createFileTypeRenderer()) };
        }
        return mTemplates;
    }

    private BG_TChoiceRuleRenderer createFileTypeRenderer()
    {
        ArrayList l = new ArrayList();
        // Any exception in either lookup is printed, and the entries gathered before it are kept,
        // so the list can be partial or empty. Duplicates across the two sources are not removed.
        try
        {
            Enumeration e =
                    getFrameContext().GetProxyProvider().GetFileServerProxy()
                            .SupportedFileTypes().elements();
            while (e.hasMoreElements())
            {
                l.add((String)e.nextElement());
            }
            e =
                    ((BG_TList)getFrameContext().GetProxyProvider().GetConfigServerProxy()
                            .Get("Resources/FileSelector/PrivFileTypes")).elements();
            while (e.hasMoreElements())
            {
                l.add((String)e.nextElement());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Sorting happens before the null entry is added, since `CASE_INSENSITIVE_ORDER` cannot
        // compare null. For example, `["tif","PDF"]` becomes `["PDF","tif"]` and then
        // `[null,"PDF","tif"]`.
        Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
        l.add(0, null);
        Object[] vals = new Object[l.size()];
        l.toArray(vals);
        String[] texts = new String[l.size()];
        // `texts` starts as a copy of the values, so labels stay index-aligned with `vals`. Slot 0
        // becomes the translated "any", and a value such as `"PDF"` is looked up as
        // `"filetype.PDF"`.
        l.toArray(texts);
        texts[0] = Loc.translate("tgf.operator.ANY");
        for (int i = 1; i < texts.length; i++)
        {
            texts[i] = Loc.translate("filetype." + texts[i]);
        }
        return new BG_TChoiceRuleRenderer(vals, texts);
    }

}
