/*
 * Decides how an imposition or job treats a background layer and which inks it uses. Job
 * parameters and job inks are read through the FastTrackContext, and ink previews through its CMS
 * proxy. An imposition's own use case or variant ink wins over the job parameters, and those win
 * over the fixed defaults used when the context has no job id. The hasBackground checks drive
 * isBackgroundLayer and getBackgroundLayer. Inks are returned as UnifiedInk objects, so inks from
 * different sources can be compared and collected in sets.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.barco.bg.core.server.elm.job.J_TInkWrapper;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.warehouse.UseCaseManagerServiceUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class UseCaseLib {

    protected static Logger logger = Logger.getLogger(UseCaseLib.class.getName());
    /**
     * A null imposition falls back to the job-level use case from getUseCase(context).
     */
    public static int getUseCase(FastTrackContext fastTrackContext, Imposition imposition) {
        if (imposition != null)
            return imposition.getUseCase();
        else
            return getUseCase(fastTrackContext);
    }

    /**
     * Only the merge and separate variant-ink use cases have a background layer. Unknown codes
     * count as none, and the context is not consulted.
     */
    public static boolean hasBackground(FastTrackContext fastTrackContext, int useCase) {
        switch (useCase) {
            case FastTrackConstants.UC_NO_BG_LAYER : return false;
            case FastTrackConstants.UC_FG_CONTAINS_BG_VARIANT_INK : return false;
            case FastTrackConstants.UC_MERGE_FG_AND_BG_VARIANT_INK : return true;
            case FastTrackConstants.UC_SEPARATE_FG_BG_VARIANT_INK : return true;
            default : return false;
        }
    }
    /**
     * Without a job or without a UseCase parameter the result is UC_NO_BG_LAYER. A non-numeric
     * parameter makes parseInt throw NumberFormatException.
     */
    public static int getUseCase(FastTrackContext context) {
        if (context.getJobId() == null)
            return FastTrackConstants.UC_NO_BG_LAYER;
        String s = context.getJobParameterAsString("UseCase");
        if (s == null)
            return FastTrackConstants.UC_NO_BG_LAYER;
        return Integer.parseInt(s);
    }
    
    // the background layer is the layer with the highest index
    public static boolean isBackgroundLayer(FastTrackContext context, ImpositionLayer layer) {
        // Background is judged from the layer's own imposition. The layer counts only when its
        // index equals the layer count minus one, so with three layers indexed from 0 only index 2
        // matches.
        if (!UseCaseLib.hasBackground(context, layer.getTheImposition()))
            return false;
        if (layer.getTheImposition().getTheImpositionLayer().size() - 1 == layer.getLayerIndex())
            return true;
        return false;
    }
    /** convenience */
    public static boolean hasBackground(FastTrackContext fastTrackContext) {
        return hasBackground(fastTrackContext, getUseCase(fastTrackContext));
    }


    /**
     * Variant ink from the job parameters, process black by default.
     */
    public static UnifiedInk getVariantInk(FastTrackContext context) {

        // Without a job id, the default process K ink with frequency 150 and angle 45 is returned.
        // When job parameters VariantInk.Name and VariantInk.Type are both set, that ink is built
        // with frequency and angle 0; otherwise the same default applies.
        if (context.getJobId() == null) {
            return new UnifiedInk("K", "process", "", 150.0, 45.0, "Transparent", getInkPreview(context, "K", "process"));
        }

        // for backstage
        String inkName = context.getJobParameterAsString("VariantInk.Name");
        String inkType = context.getJobParameterAsString("VariantInk.Type");

        if (inkName != null && inkType != null) {
            logger.debug("creating variant ink: "+inkName+";"+inkType);
            return new UnifiedInk(inkName, inkType, "", 0.0,0.0, "Transparent", getInkPreview(context, inkName, inkType));
        }

        // the default case (fastTrackContext without backstage)
        return new UnifiedInk("K", "process", "", 150.0, 45.0, "Transparent", getInkPreview(context, "K", "process"));
    }

    /**
     * Callers pass the ink type or book, such as process, as bookName. pantone maps directly to
     * pms1000c, other books go through the CMS name lookup, and then the ink name is mapped within
     * that book; each failing lookup silently keeps the previous name. A preview is returned only
     * when the CMS answers with exactly three numbers; otherwise, and for any null name, the
     * result is null.
     */
    public static double[] getInkPreview(FastTrackContext context, String inkName, String bookName) {
        if (inkName == null || bookName == null)
            return null;
        String bookBGName = bookName;
        try {
            if (bookName.equalsIgnoreCase("pantone"))
                bookBGName = "pms1000c";
            else
                bookBGName = context.getCmsProxy().GUINameToBGNameOfBook(bookName);
        } catch (Exception ignore) {}
        String inkBGName = inkName;
        try {
            inkBGName = context.getCmsProxy().TIDB_GUINameToBGNameOfInk(bookBGName, inkName);
        } catch (Exception ignore) {}

        Vector v = null;
        try {
            v = context.getCmsProxy().GetPreviewForInk(inkBGName, bookBGName, "calibrator");
        } catch (Exception ignore) {}
        if (v != null && v.size() == 3) {
            double d[] = new double[3];
            d[0]= ((Number) v.elementAt(0)).doubleValue();
            d[1]= ((Number) v.elementAt(1)).doubleValue();
            d[2]= ((Number) v.elementAt(2)).doubleValue();
            return d;
        }
        return null;

    }
    /**
     * A variant ink stored on the imposition takes precedence over the job-level one.
     */
    public static UnifiedInk getVariantInk(FastTrackContext context, Imposition imposition) {
        if (imposition != null && imposition.getVariantInk() != null) {
            return new UnifiedInk(imposition.getVariantInk());
        }
        return getVariantInk(context);
    }


    /** retrieve inks and merge inks from different layers */
    public static Set retrieveImpositonInks(FastTrackContext fastTrackContext, Imposition imposition) throws CreateException, NamingException, Exception {
        // Delegates to the use-case manager session bean, scoped by the context's shard id.
        return (UseCaseManagerServiceUtil.getLocalHome()).create().retrieveImpositonInksLocal(fastTrackContext.getShardId(), imposition);
    }



    /**
     * Picks the layer with the greatest layer index and keeps the first one on ties. An imposition
     * without layers gives null.
     */
    public static ImpositionLayer getLastLayer(FastTrackContext fastTrackContext, Imposition imposition) {
         ImpositionLayer outlayer = null;
        for (Iterator iter = imposition.getTheImpositionLayer().iterator(); iter.hasNext();) {
            ImpositionLayer layer = (ImpositionLayer) iter.next();
            if (outlayer == null || outlayer.getLayerIndex() < layer.getLayerIndex())
                outlayer = layer;
        }
        return outlayer;
    }
    // the background layer is the layer with the highest index
    public static ImpositionLayer getBackgroundLayer(FastTrackContext context, Imposition imposition) {
        // Makes the same selection as getLastLayer, but only when the imposition's use case has a
        // background. It uses the greatest index rather than the count-based test of
        // isBackgroundLayer.
        if (!UseCaseLib.hasBackground(context, imposition))
            return null;
        ImpositionLayer outlayer = null;
        for (Iterator iter = imposition.getTheImpositionLayer().iterator(); iter.hasNext();) {
            ImpositionLayer layer = (ImpositionLayer) iter.next();
            if (outlayer == null || outlayer.getLayerIndex() < layer.getLayerIndex())
                outlayer = layer;
        }
        return outlayer;

    }

    public static boolean hasBackground(FastTrackContext context, Imposition imposition) {
        return hasBackground(context, imposition.getUseCase());
    }

    /**
     * Compares only name and type through UnifiedInk equality, ignoring screening and preview. A
     * null on either side, or on both, gives false.
     */
    public static boolean sameInks(FastTrackContext context, Ink ink, Ink otherInk) {
        if (ink == null && otherInk == null)
            return false;
        if (ink == null || otherInk == null)
            return false;

        UnifiedInk onlyMustHaveFieldsInk = new UnifiedInk(ink.getName(), ink.getType());
        UnifiedInk onlyMustHaveFieldsOther = new UnifiedInk(otherInk.getName(), otherInk.getType());
        return onlyMustHaveFieldsInk.equals(onlyMustHaveFieldsOther);
    }

    /**
     * Returns a new empty set, so retrieveJobInks yields an empty set when the job has no usable
     * inks.
     */
    public static Set getDefaultJobInks(FastTrackContext context) {
        Set copy = new HashSet(4);

        return copy;

    }
  /**
     * @param fastTrackContext
     * @return   Set single instances of UnifiedInk
     * @throws Exception
     */

    public static Set retrieveJobInks(FastTrackContext fastTrackContext) throws Exception {

         // A missing colour book becomes process and PANTONE becomes pms1000c. A missing book
         // entry is looked up in the CMS and falls back to the colour name. Inks named All are
         // skipped, and an infinite or NaN frequency or angle is stored as -1.0. Duplicates
         // collapse as far as UnifiedInk equality treats them as equal.
         Set copy = new HashSet();
        if (fastTrackContext.getJobId() != null) {
            J_TInkWrapper jinks[] = fastTrackContext.getJobServerProxy().GetJobInks(fastTrackContext.getJobId());
            if (jinks != null)
                for (int i = 0; i < jinks.length; i++) {
                    J_TInkWrapper jtinkwrapper = jinks[i];
                    String type = jtinkwrapper.getColorBook();
                    if (type == null)
                        type = "process";
                    if ("PANTONE".equalsIgnoreCase(type))
                        type = "pms1000c";
                    String bgName = jtinkwrapper.getColorBookEntry();
                    if (bgName == null) {
                        String bookBGName = "pms1000c".equalsIgnoreCase(type) ? "pms1000c" : type;
                        try {
                            bgName  =  fastTrackContext.getCmsProxy().TIDB_GUINameToBGNameOfInk(bookBGName, jtinkwrapper.getColorName());
                        } catch (Exception ignore) {
                            // falling back to a best effort (will not work for 'pantone brown et al.' ...)
                            bgName = jtinkwrapper.getColorName();
                        }
                    }
                    if (bgName != null && !bgName.equals("All") && (jtinkwrapper.getColorName() == null || !jtinkwrapper.getColorName().equals("All")))
                        copy.add(new UnifiedInk(bgName,
                                type,
                                jtinkwrapper.getSpotFunction(),
                                Double.isInfinite(jtinkwrapper.getFrequency()) || Double.isNaN(jtinkwrapper.getFrequency())
                                ?
                                -1.0
                                : jtinkwrapper.getFrequency(),
                                Double.isInfinite(jtinkwrapper.getAngle()) || Double.isNaN(jtinkwrapper.getAngle())
                                ?
                                -1.0
                                : jtinkwrapper.getAngle(),
                                jtinkwrapper.getColorType(), getInkPreview(fastTrackContext, bgName, type)));
                    else
                        logger.warn("the \"All\" ink is skipped, this is the default backstage job ink");

            }
        }
        if (copy.isEmpty())
            return getDefaultJobInks(fastTrackContext);
       return copy;
    }


    /**
     * checks whether the job has an imposition of type 2
     * @return true if such an imposition exists
     */
    public static boolean canApplyUseCase(FastTrackContext context) {
        // True only when the context has a job and one of its impositions has type
        // IMP_TYPE_REALIZATION. The loop stops at the first match.
        if (context.getJobId() == null)
            return false;
        for (Iterator iter = context.getImpositionElementsEx().iterator(); iter.hasNext();) {
            Imposition imposition = (Imposition) iter.next();
            if (imposition.getType() == FastTrackConstants.IMP_TYPE_REALIZATION) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps each ink stored on the imposition, and the set drops inks that UnifiedInk equality
     * considers equal.
     */
    public static Set getJobInks(FastTrackContext context, Imposition imposition) {
        Set set = new HashSet();
        for (Iterator iterator = imposition.getJobInks().iterator(); iterator.hasNext();) {
            Ink ink = (Ink) iterator.next();
            set.add(new UnifiedInk(ink));
        }
        return set;
    }
}
