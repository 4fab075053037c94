/*
 * Navigates between the print-job entity beans (files, layers, pages, page slots, impositions,
 * sheets, plates, proofs) by chaining small one-hop convertors. When the class is first
 * initialized, init registers each single-step convertor in a two-level table keyed by source and
 * target type name. computeFixPoint then composes these steps, shortest first, into multi-step
 * paths. The public methods take ids or local beans and run every step of the looked-up path over
 * a whole set at once. They can intersect or unite several inputs, sort through
 * EntityComparatorLib and hand back primary keys. One condition Hashtable passes unchanged to
 * every step and steers merging, sorting, path filtering, plate and page-slot-layer modes, and
 * layer selection.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.ExposedPlate;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackRuntimeException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Provides an API to convert EntityBeans to other EntityBeans. Either by ID or by reference.
 */
public class EntityConvertorLib {
    /**
     * Shared logger. The registry dump and each added path are logged at trace level; an unknown
     * source type is logged as an error and an unmapped pair as a warning.
     */
    protected static Logger logger = Logger.getLogger(EntityConvertorLib.class.getName());

    /**
     * Registry of conversion paths: a source type name maps to a Hashtable from target type name
     * to a Vector of EntityConvertor steps, applied in order. A direct convertor is a Vector of
     * one element, and computeFixPoint adds longer ones. Only the private addConvertor methods
     * write it, and only during class initialization; every public method only reads it.
     */
    private static Hashtable iConversions;

    static {
        // Created before init runs so that addConvertor has a table to write into. Both statements
        // run once, when the class is first initialized.
        iConversions = new Hashtable();
        init();
    }

    /**
     * Registers the direct convertors, composes chained paths, then adds three more direct
     * convertors. The three added after computeFixPoint never become part of a composed path; each
     * serves only a request for exactly its own source and target. Because put replaces the stored
     * value, each also overrides whatever chain computeFixPoint found for that same pair. Moving
     * one of them above computeFixPoint would make it a building block for longer paths and could
     * change which chains get stored for other pairs.
     */
    private static void init() {
        // Before computeFixPoint, every relation in this list is registered in both directions
        // except PrintGroup -> Section, whose reverse is added only after composition. Composed
        // paths can therefore run both ways along each of the other relations.
        addConvertor(new IncomingFile2LayerConvertor());
        addConvertor(new Layer2IncomingFileConvertor());
        addConvertor(new Layer2PageConvertor());
        addConvertor(new Page2LayerConvertor());
        addConvertor(new Page2NormalizedFileConvertor());
        addConvertor(new NormalizedFile2PageConvertor());
        addConvertor(new Imposition2ImpositionLayerConvertor());
        addConvertor(new ImpositionLayer2ImpositionConvertor());
        addConvertor(new ImpositionLayer2PageSlotLayerConvertor());
        addConvertor(new PageSlotLayer2ImpositionLayerConvertor());
        addConvertor(new Imposition2BookConvertor());
        addConvertor(new Book2ImpositionConvertor());
        addConvertor(new Book2ReaderSpreadConvertor());
        addConvertor(new ReaderSpread2BookConvertor());
        addConvertor(new ReaderSpread2PageSlotConvertor());
        addConvertor(new PageSlot2ReaderSpreadConvertor());
        addConvertor(new PageSlot2PageSlotLayerConvertor());
        addConvertor(new PageSlotLayer2PageSlotConvertor());
        addConvertor(new PageAssignment2PageConvertor());
        addConvertor(new Page2PageAssignmentConvertor());
        addConvertor(new PageAssignment2PageSlotLayerConvertor());
        addConvertor(new PageSlotLayer2PageAssignmentConvertor());
        addConvertor(new Page2ProofPageConvertor());
        addConvertor(new ProofPage2PageConvertor());
        addConvertor(new PageSlotLayer2ProofPageConvertor());
        addConvertor(new ProofPage2PageSlotLayerConvertor());
        addConvertor(new ProofPage2ProofFileSetConvertor());
        addConvertor(new ProofFileSet2ProofPageConvertor());
        addConvertor(new ProofFileSet2ProofSetConvertor());
        addConvertor(new ProofSet2ProofFileSetConvertor());
        addConvertor(new Imposition2PrintGroupConvertor());
        addConvertor(new PrintGroup2ImpositionConvertor());
        addConvertor(new PrintGroup2SheetConvertor());
        addConvertor(new Sheet2PrintGroupConvertor());
        addConvertor(new Sheet2SheetSideConvertor());
        addConvertor(new SheetSide2SheetConvertor());
        addConvertor(new SheetSide2SheetSlotConvertor());
        addConvertor(new SheetSlot2PageSlotConvertor());
        addConvertor(new SheetSlot2SectionConvertor());
        addConvertor(new PrintGroup2SectionConvertor());
        addConvertor(new Section2SheetSlotConvertor());
        addConvertor(new PageSlot2SheetSlotConvertor());
        addConvertor(new SheetSlot2SheetSideConvertor());
        addConvertor(new Separation2PlateConvertor());
        addConvertor(new Plate2SeparationConvertor());
        addConvertor(new Separation2SheetSideConvertor());
        addConvertor(new SheetSide2SeparationConvertor());
        addConvertor(new SheetSide2PlateConvertor());
        addConvertor(new Plate2SheetSideConvertor());
        addConvertor(new SheetSide2FlatConvertor());
        addConvertor(new Flat2SheetSideConvertor());
        addConvertor(new Flat2PlateConvertor());
        addConvertor(new Plate2FlatConvertor());
        addConvertor(new Plate2RippedPlateConvertor());
        addConvertor(new RippedPlate2PlateConvertor());
        addConvertor(new RippedPlate2ExposedPlateConvertor());
        addConvertor(new ExposedPlate2RippedPlateConvertor());
        // These four link page slot layers to separations and sheet slots. All four catch
        // exceptions per source entity and log them, so a composed path that passes through them
        // can return fewer entities instead of throwing.
        addConvertor(new PageSlotLayer2Separation());
        addConvertor(new Separation2PageSlotLayer());
        addConvertor(new PageSlotLayer2SheetSlot());
        addConvertor(new SheetSlot2PageSlotLayer());
        // Composes paths from the convertors registered so far. Afterwards, each reachable pair
        // maps to the chain built in the earliest pass that reached it, and pairs whose only
        // routes contain a non-chainable step stay unmapped.
        computeFixPoint();
        // Registered after composition, so it serves only a direct ImpositionLayer -> Flat request
        // and replaces any chain already stored for that pair; the same holds for the Flat ->
        // ImpositionLayer step on the next line.
        addConvertor(new ImpositionLayer2FlatConvertor());
        addConvertor(new Flat2ImpositionLayerConvertor());
        // Before this line, composed paths from Section could start only with Section ->
        // SheetSlot, so any Section -> PrintGroup chain stored by computeFixPoint went through
        // sheet slots. This direct step replaces that chain with a single hop.
        addConvertor(new Section2PrintGroupConvertor());
        // Debug output
        {
            // Dumps the final table at trace level, one line per source type and one per target
            // reachable from it. It only reads the table.
            Enumeration eSourceEntityConversions = iConversions.keys();
            while (eSourceEntityConversions.hasMoreElements()) {
                String sSourceEntity = (String) eSourceEntityConversions.nextElement();
                logger.trace("Conversions from '" + sSourceEntity + "':");
                Hashtable hFrom = (Hashtable) iConversions.get(sSourceEntity);
                {
                    Enumeration eTargetEntityConversions = hFrom.keys();
                    while (eTargetEntityConversions.hasMoreElements()) {
                        String sTargetEntity = (String) eTargetEntityConversions.nextElement();
                        logger.trace("  -> '" + sTargetEntity + "'");
                    }
                }
            }
        }
    }

    /**
     * Adds a EntityConvertor
     */
    private static void addConvertor(EntityConvertor convertor) {
        // Wraps the convertor in a one-element Vector, the same shape as a composed chain. The
        // lookup in getConvertors and the step loop in convertNoSortLocal therefore treat direct
        // and chained paths alike.
        logger.trace("Adding convertor: " + convertor.getSourceType() + " -> " + convertor.getTargetType());
        Vector convertors = new Vector(1);
        convertors.addElement(convertor);
        addConvertor(convertor.getSourceType(), convertor.getTargetType(), convertors);
    }

    /**
     * Adds a conversion path to the internal structure (makes is permanently available).
     *
     * @param sourceType the source entity of the conversion
     * @param targetType the target entity of the conversion
     * @param conversion the conversion to be added
     */
    private static void addConvertor(String sourceType, String targetType, Vector conversion) {
        // Creates the inner table for a source type the first time that type is seen. The put
        // below replaces any earlier path for the same target, so the later registration of a pair
        // wins.
        Hashtable hFrom = (Hashtable) iConversions.get(sourceType);
        if (hFrom == null) {
            hFrom = new Hashtable();
            iConversions.put(sourceType, hFrom);
        }
        hFrom.put(targetType, conversion);
    }

    /**
     * Composes multi-step paths in repeated passes. Each pass adds only chains whose length equals
     * depth (2 on the first pass, then 3, and so on), and the loop stops after a pass that adds
     * nothing. A chain S -> U is built as the stored path S -> T followed by the stored path T ->
     * U, and only while S has no path to U yet. Example: with Layer -> Page and Page ->
     * NormalizedFile stored, the first pass adds Layer -> NormalizedFile as those two steps; the
     * next pass can extend it to three-step chains from Layer.
     */
    private static void computeFixPoint() {
        // Starts at 1 and is incremented before the first pass, so the first pass builds two-step
        // chains out of pairs of direct steps.
        int depth = 1;
        boolean update;

        // Repeats while the previous pass added at least one chain; each pass raises the allowed
        // chain length by one.
        do {
            depth++;
            update = false;
            // Hashtable key Enumerations are not fail-fast, so putting new targets into hFrom
            // during this scan does not throw. A chain added in this pass has exactly depth steps,
            // so combining it again in the same pass gives more than depth steps and the length
            // check drops it.
            Enumeration eSourceEntityConversions = iConversions.keys();
            while (eSourceEntityConversions.hasMoreElements()) {
                String sSourceEntity = (String) eSourceEntityConversions.nextElement();
                Hashtable hFrom = (Hashtable) iConversions.get(sSourceEntity);
                Enumeration eTargetEntityConversions = hFrom.keys();
                while (eTargetEntityConversions.hasMoreElements()) {
                    String sTarget2Source = (String) eTargetEntityConversions.nextElement();
                    Vector vConv1 = (Vector) hFrom.get(sTarget2Source);

                    // Only an intermediate type that is itself a source in the table can extend
                    // the path. A pure target type ends the search along that branch.
                    if (iConversions.containsKey(sTarget2Source)) {
                        Hashtable hConvs2 = (Hashtable) iConversions.get(sTarget2Source);
                        Enumeration eEntityConversions2 = hConvs2.keys();
                        while (eEntityConversions2.hasMoreElements()) {
                            String sTarget2 = (String) eEntityConversions2.nextElement();
                            // Because chains back to the starting type are skipped, no type ever
                            // maps to itself in the table. Same-type requests are answered by
                            // convertNoSortLocal and convert before the table is consulted.
                            if (sTarget2.equals(sSourceEntity)) {
                                continue;           // We don't need to chain conversions that go back and forth
                            }

                            Vector vConv2 = (Vector) hConvs2.get(sTarget2);
                            if (!hFrom.containsKey(sTarget2)) {   // No alternative lower depth chain exists

                                // Create the chain and add it to the appropriate path
                                Vector vChain = new Vector();
                                // Copies both step lists into a fresh Vector, so the stored
                                // shorter chains that vConv1 and vConv2 point to are never changed
                                // by composition.
                                vChain.addAll(vConv1);
                                vChain.addAll(vConv2);
                                // Splits whose halves add up to another length are ignored in this
                                // pass. Example: at depth 3 a 1 + 1 split is skipped because depth
                                // 2 already tried it, and a 2 + 2 split waits until depth 4.
                                if (vChain.size() != depth) {
                                    continue;
                                }     // Only chains of the current depth are added

                                // Test if the chain can be chained
                                boolean bChainable = true;
                                // Rejects the whole chain if any one step refuses chaining.
                                // Book2ImpositionConvertor is the only convertor here that
                                // refuses, so no composed path contains a Book -> Imposition step.
                                Enumeration eChain = vChain.elements();
                                while (eChain.hasMoreElements()) {
                                    EntityConvertor conv = (EntityConvertor) eChain.nextElement();
                                    if (!conv.canBeChained()) {
                                        bChainable = false;
                                        break;
                                    }
                                }
                                // A rejected chain leaves the pair unmapped. A later pass can
                                // still add a longer chain for the same pair through other
                                // intermediates whose steps are all chainable.
                                if (bChainable) {
                                    logger.trace("Adding convertor (d" + depth + "): " + sSourceEntity + " -> " + sTarget2 + " (via " + sTarget2Source + ")");
                                    hFrom.put(sTarget2, vChain);
                                    update = true;
                                }
                            }
                        }
                    }
                }
            }
        } while (update == true);
    }

    /**
     * Converts several groups of ids, each with its own source type, to one target type and
     * returns the primary keys of the targets. When Merge is absent or true, which is the default
     * and also applies when hCond is null, the result is the intersection of the groups'
     * conversions; when Merge is false it is their union. sSourceEntities needs an entry for every
     * index of cIds. Example: Page ids {p1} and Sheet ids {s1} converted to PageSlot with merging
     * keep only the page slots reached from both p1 and s1.
     */
    static public Vector convert(FastTrackContext ctx, Collection cIds[], String[] sSourceEntities, String sTargetEntity, Hashtable hCond) {
        // A Merge value that is not a Boolean fails this cast with a ClassCastException before any
        // loading happens.
        Boolean bMerge = hCond == null ? null : (Boolean) hCond.get("Merge");
        boolean merge = bMerge == null || bMerge.booleanValue();

        if (cIds == null || cIds.length == 0) {
            return new Vector(0);
        }

        // Loading skips null ids and type names not known to loadEntitiesLocal, so a group can
        // come back empty even when cIds[i] was not. When merging, that one empty group makes the
        // whole result empty.
        Set source[] = new HashSet[cIds.length];
        for (int i = 0; i < cIds.length; ++i) {
            source[i] = loadEntitiesLocal(ctx, sSourceEntities[i], cIds[i]);
            if (merge && source[i].isEmpty()) {
                return new Vector(0);                             // Empty merge gives always empty result
            }
        }
        // The HashSet array is passed to the Collection[] overload of convertLocal, which Java
        // array covariance allows. The ids come back in sorted order when hCond carries Sort and a
        // comparator exists; otherwise they follow the set's iteration order.
        return getEntityIdsLocal(ctx, convertLocal(ctx, source, sSourceEntities, sTargetEntity, hCond));
    }

    /**
     * Check conversion path and convert if possible. Wraps a single entity into a set.
     *
     * @param ctx          the application context
     * @param oSourceRef   the entity to be converted
     * @param sSourceType  the entity's name (like "Book", "ReaderSpread", "Page", etc.)
     * @param sTargetType  the target entity's name (like "Book", "ReaderSpread", "Page", etc.)
     * @param hCond        the conversion conditions
     * @return the converted entities
     */
    static public Collection convertLocal(FastTrackContext ctx, Object oSourceRef, String sSourceType, String sTargetType, Hashtable hCond) {
        // Wraps the one entity in a set so the set-based path can handle it. The object must
        // already be a loaded local bean of sSourceType, because the convertors cast each element
        // to that bean type.
        Set source = new HashSet(1);
        source.add(oSourceRef);
        return convertLocal(ctx, source, sSourceType, sTargetType, hCond);
    }

    /**
     * Converts all entities and sorts them.
     */
    static public Collection convertLocal(FastTrackContext ctx, Collection cSourceRef[], String sSourceType[], String sTargetType, Hashtable hCond) {
        // Merge is read the same way as in the id-based overload: absent, null hCond or true means
        // intersection, and false means union.
        Boolean bMerge = hCond == null ? null : (Boolean) hCond.get("Merge");
        boolean merge = bMerge == null || bMerge.booleanValue();

        if (cSourceRef == null || cSourceRef.length == 0) {
            return new Vector(0);
        }
        // The first group seeds the result. When source and target types match, convertNoSortLocal
        // returns the caller's own Set itself rather than a copy, so the retainAll and addAll
        // calls below then change that caller-owned set.
        Set convSource = convertNoSortLocal(ctx, cSourceRef[0], sSourceType[0], sTargetType, hCond);
        if (merge && (convSource == null || convSource.isEmpty())) {
            return convSource;                             // Empty merge gives always empty result
        }
        // With merge, each further group narrows the result by intersection, and the loop stops as
        // soon as it is empty; without merge, each group is added. Example: groups converting to
        // {a,b,c}, {b,c,d} and {c} give {c} when merged and {a,b,c,d} otherwise.
        for (int i = 1; i < cSourceRef.length && convSource != null; ++i) {
            if (merge) {
                if (convSource.isEmpty()) {
                    break;
                }
                convSource.retainAll(convertNoSortLocal(ctx, cSourceRef[i], sSourceType[i], sTargetType, hCond));
            } else {
                convSource.addAll(convertNoSortLocal(ctx, cSourceRef[i], sSourceType[i], sTargetType, hCond));
            }
        }
        // Sorting runs once, on the combined set, after all intersections or unions are done.
        return sortLocal(ctx, convSource, sTargetType, hCond);
    }

    /**
     * Check conversion path and convert if possible, and do not sort the result.
     */
    static public Set convertNoSortLocal(FastTrackContext ctx, Collection cSourceRef, String sSourceType, String sTargetType, Hashtable hCond) {
        // Runs the stored chain step by step, each step receiving the previous step's whole result
        // set. Null or empty input gives a new empty set without any path lookup, so an unknown
        // type is not reported in that case.
        if (cSourceRef == null || cSourceRef.isEmpty()) {
            return new HashSet();
        }

        // Replaced by an empty table because the convertors call hCond.get and hCond.containsKey
        // without null checks.
        if (hCond == null) {
            hCond = new Hashtable(0);
        }

        // The same type needs no step. A Set input is returned as it is, any other collection is
        // copied into a HashSet, and nothing is loaded or type-checked.
        if (sSourceType.equals(sTargetType)) {
            return cSourceRef instanceof Set ? (Set) cSourceRef : new HashSet(cSourceRef);
        }

        // Returns null for an unknown source, an unmapped pair, or a chain rejected by
        // AllowedConversions or ForbiddenConversions. All three cases give an empty result here.
        Vector convs = getConvertors(ctx, sSourceType, sTargetType, hCond);
        // No conversion available
        if (convs == null) {
            return new HashSet(0);
        }


        // Non-Set input is copied once. Each step then builds a new MySet, so after the first step
        // the caller's collection is no longer referenced.
        Set convSource = cSourceRef instanceof Set ? (Set) cSourceRef : new HashSet(cSourceRef);
        Iterator eConv = convs.iterator();
        // Stops as soon as a step yields nothing: the remaining steps are skipped and the empty
        // set is returned.
        while (!convSource.isEmpty() && eConv.hasNext()) {
            EntityConvertor entityConv = (EntityConvertor) eConv.next();
            convSource = entityConv.convert(ctx, hCond, convSource);
        }
        return convSource;
    }

    /**
     * Check conversion path and convert if possible. Actual conversion code.
     *
     * @param ctx         the application context
     * @param cSourceRef  the list of entities to be converted
     * @param sSourceType the entity's name (like "Book", "ReaderSpread", "Page", etc.)
     * @param sTargetType the target entity's name (like "Book", "ReaderSpread", "Page", etc.)
     * @param hCond       the conversion conditions
     * @return the converted entities
     */
    static public Vector convert(FastTrackContext ctx, Collection cSourceRef, String sSourceType, String sTargetType,
                                 Hashtable hCond) {
        // Id-based entry point: checks the path, loads the beans, converts, sorts and returns
        // primary keys. For same-type requests the given ids themselves are returned (a Vector
        // input as it is, anything else copied) without being loaded, so ids that do not exist
        // pass through unchanged.
        if (cSourceRef == null || cSourceRef.isEmpty()) {
            return new Vector(0);
        }

        if (hCond == null) {
            hCond = new Hashtable(0);
        }

        if (sSourceType.equals(sTargetType)) {
            return cSourceRef instanceof Vector ? (Vector) cSourceRef : new Vector(cSourceRef);
        }

        logger.trace("convert " + sSourceType + " -> " + sTargetType + " ids: " + cSourceRef);

        // Looked up here so that an impossible conversion returns before any bean is loaded.
        // convertNoSortLocal looks up the same chain again with the same conditions.
        Vector vConv = getConvertors(ctx, sSourceType, sTargetType, hCond);
        if (vConv == null) {                // No conversion available
            return new Vector(0);
        }

        // Load all entities
        Set sEntitySource = loadEntitiesLocal(ctx, sSourceType, cSourceRef);

        // Convert the entities
        Collection cEntityTarget = convertLocal(ctx, sEntitySource, sSourceType, sTargetType, hCond);

        // Return the entity IDs of the converted entities
        return getEntityIdsLocal(ctx, cEntityTarget);
    }

    /**
     * Check conversion path and convert if possible. Wraps a collection of entity's IDs.
     */
    static public Vector convert(FastTrackContext ctx, String sSourceRef, String sSourceType, String sTargetType,
                                 Hashtable hCond) {
        // Wraps the one id in a Vector and delegates. When the types differ, a null id is skipped
        // by loading and the result is an empty Vector.
        Vector cSourceId = new Vector(1);
        cSourceId.addElement(sSourceRef);
        return EntityConvertorLib.convert(ctx, cSourceId, sSourceType, sTargetType, hCond);
    }

    /**
     * Convert and sort a list of entities.
     */
    static public Collection convertLocal(FastTrackContext ctx, Collection source, String sourceType, String targetType,
                                          Hashtable hCond) {
        // Unsorted conversion followed by sortLocal, which uses the target type's comparator.
        return sortLocal(ctx, convertNoSortLocal(ctx, source, sourceType, targetType, hCond), targetType, hCond);
    }

    /**
     * Sorts entities if necessary.
     */
    static public Collection sortLocal(FastTrackContext ctx, Collection col, String sTargetType, Hashtable hCond) {
        // Returns the input itself when it is null or empty, when hCond has no Sort entry, or when
        // EntityComparatorLib has no comparator for the type.
        if (col == null || col.isEmpty()) {
            return col;
        }

        String sSort = hCond == null ? null : (String) hCond.get("Sort");
        if (sSort == null) {
            return col;
        }

        // A Sort value of "asc" in any letter case is passed as true; any other non-null string is
        // passed as false. A Sort value that is not a String fails the cast above.
        Comparator comp = EntityComparatorLib.getComparator(ctx, sTargetType, sSort.equalsIgnoreCase("asc"), hCond);
        if (comp != null) {
            // A Vector input is sorted in place and returned. Any other collection is copied
            // first, so a HashSet result turns into an ordered Vector.
            Vector res = col instanceof Vector ? (Vector) col : new Vector(col);
            Collections.sort(res, comp);

            return res;
        }
        return col;
    }

    /**
     * Tries to find a conversion methods for the specific entities
     */
    static public Vector getConvertors(FastTrackContext ctx, String sSourceType, String sTargetType, Hashtable hCond) {
        // Looks up the stored chain and, when hCond names allowed or forbidden steps, checks every
        // step of it. An unknown source type logs an error and a missing pair logs a warning; both
        // return null.
        Hashtable hConv = (Hashtable) iConversions.get(sSourceType);
        if (hConv == null) {
            logger.error("Unknown source type '" + sSourceType + "'.");
            return null;
        }
        Vector vConv = (Vector) hConv.get(sTargetType);
        if (vConv == null) {
            logger.warn("Not convertible: '" + sSourceType + "' to '" + sTargetType + "'.");
            return null;
        }

        // Without conditions, the chain is returned as found.
        if (vConv == null || hCond == null) {
            return vConv;
        }

        // Both entries must be Collections of step names written as source type, "2", target type,
        // e.g. "Plate2Flat". A value that is not a Collection fails the cast.
        Collection cAllowed = hCond == null ? null : (Collection) hCond.get("AllowedConversions");
        Collection cForbidden = hCond == null ? null : (Collection) hCond.get("ForbiddenConversions");
        if (cAllowed == null && cForbidden == null) {
            return vConv;
        }

        // Every step must appear in the allowed collection when one is given, and no step may
        // appear in the forbidden one. One failing step rejects the whole stored path, and no
        // other route is searched. Example: with ForbiddenConversions {"Plate2Flat"}, a Plate ->
        // Flat request returns null, and so does any other stored chain containing that step
        // anywhere.
        for (Iterator iterator = vConv.iterator(); iterator.hasNext(); ) {
            EntityConvertor entityConv = (EntityConvertor) iterator.next();
            if (cAllowed != null) {
                // The name is built from the step itself, not from the requested pair, so a
                // two-step chain needs both of its step names in the allowed collection.
                if (!cAllowed.contains(entityConv.getSourceType() + "2" + entityConv.getTargetType())) {
                    logger.trace("  Conversion " + entityConv.getSourceType() + " -> " + entityConv.getTargetType() + " not allowed.");
                    return null;
                }
            }
            if (cForbidden != null) {
                if (cForbidden.contains(entityConv.getSourceType() + "2" + entityConv.getTargetType())) {
                    logger.trace("  Conversion " + entityConv.getSourceType() + " -> " + entityConv.getTargetType() + " forbidden.");
                    return null;
                }
            }
        }

        return vConv;
    }

    /**
     * Maps each entity to its primary key in the collection's iteration order, so a sorted Vector
     * keeps its order. Each element must be an EJBLocalObject, and a null collection throws at
     * size().
     */
    static public Vector getEntityIdsLocal(FastTrackContext ctx, Collection cEntity) {
        Vector res = new Vector(cEntity.size());
        for (Iterator eEntity = cEntity.iterator(); eEntity.hasNext(); ) {
            EJBLocalObject entity = (EJBLocalObject) eEntity.next();
            res.add(entity.getPrimaryKey());
        }
        return res;
    }

    /**
     * Turns ids into local beans through the type-specific FastTrackContext lookup. A null name,
     * or null or empty ids, give an empty set. Null ids are skipped, and a type name not handled
     * below adds nothing for any id, without an error. Every id must be a String. A
     * FinderException or NamingException from any single lookup aborts the whole load and is
     * rethrown as FastTrackRuntimeException.
     */
    static public Set loadEntitiesLocal(FastTrackContext ctx, String sEntityName, Collection cEntityId) {
        Set source = new HashSet();
        if (sEntityName == null || cEntityId == null || cEntityId.isEmpty()) {
            return source;
        }

        try {
            for (Iterator iterator = cEntityId.iterator(); iterator.hasNext(); ) {
                String sEntityId = (String) iterator.next();
                if (sEntityId == null) {       // Null ids are skipped
                    continue;
                }
                // This chain covers every type name used by the registered convertors. A new
                // entity type needs a branch here, and in loadEntitiesSortedLocal, before ids of
                // that type can be converted.
                if (sEntityName.equals("IncomingFile")) {
                    source.add(ctx.getIncomingFileElement(sEntityId));
                } else if (sEntityName.equals("SheetSlot")) {
                    source.add(ctx.getSheetSlotElement(sEntityId));
                } else if (sEntityName.equals("Layer")) {
                    source.add(ctx.getLayerElement(sEntityId));
                } else if (sEntityName.equals("Page")) {
                    source.add(ctx.getPageElement(sEntityId));
                } else if (sEntityName.equals("NormalizedFile")) {
                    source.add(ctx.getNormalizedFileElement(sEntityId));
                } else if (sEntityName.equals("Imposition")) {
                    source.add(ctx.getImpositionElement(sEntityId));
                } else if (sEntityName.equals("Book")) {
                    source.add(ctx.getBookElement(sEntityId));
                } else if (sEntityName.equals("ImpositionLayer")) {
                    source.add(ctx.getImpositionLayerElement(sEntityId));
                } else if (sEntityName.equals("ReaderSpread")) {
                    source.add(ctx.getReaderSpreadElement(sEntityId));
                } else if (sEntityName.equals("PageSlot")) {
                    source.add(ctx.getPageSlotElement(sEntityId));
                } else if (sEntityName.equals("PageSlotLayer")) {
                    source.add(ctx.getPageSlotLayerElement(sEntityId));
                } else if (sEntityName.equals("PageAssignment")) {
                    source.add(ctx.getPageAssignmentElement(sEntityId));
                } else if (sEntityName.equals("ProofSet")) {
                    source.add(ctx.getProofSetElement(sEntityId));
                } else if (sEntityName.equals("ProofFileSet")) {
                    source.add(ctx.getProofFileSetElement(sEntityId));
                } else if (sEntityName.equals("ProofPage")) {
                    source.add(ctx.getProofPageElement(sEntityId));
                } else if (sEntityName.equals("PrintGroup")) {
                    source.add(ctx.getPrintGroupElement(sEntityId));
                } else if (sEntityName.equals("Sheet")) {
                    source.add(ctx.getSheetElement(sEntityId));
                } else if (sEntityName.equals("SheetSide")) {
                    source.add(ctx.getSheetSideElement(sEntityId));
                } else if (sEntityName.equals("Flat")) {
                    source.add(ctx.getFlatElement(sEntityId));
                } else if (sEntityName.equals("Separation")) {
                    source.add(ctx.getSeparationElement(sEntityId));
                } else if (sEntityName.equals("Plate")) {
                    source.add(ctx.getPlateElement(sEntityId));
                } else if (sEntityName.equals("RippedPlate")) {
                    source.add(ctx.getRippedPlateElement(sEntityId));
                } else if (sEntityName.equals("ExposedPlate")) {
                    source.add(ctx.getExposedPlateElement(sEntityId));
                } else if (sEntityName.equals("Section")) {
                    source.add(ctx.getSectionElement(sEntityId));
                }
            }
        } catch (FinderException e) {
            throw new FastTrackRuntimeException(e);
        } catch (NamingException e) {
            throw new FastTrackRuntimeException(e);
        }

        return source;
    }

    /**
     * Same lookups and error handling as loadEntitiesLocal, but the beans are collected into a
     * Vector. They therefore keep the order of cEntityId, and duplicate ids give repeated entries.
     */
    static public Vector loadEntitiesSortedLocal(FastTrackContext ctx, String sEntityName, Collection cEntityId) {
        Vector source = new Vector();
        if (sEntityName == null || cEntityId == null || cEntityId.isEmpty()) {
            return source;
        }

        try {
            for (Iterator iterator = cEntityId.iterator(); iterator.hasNext(); ) {
                String sEntityId = (String) iterator.next();
                if (sEntityId == null) {       // Null ids are skipped
                    continue;
                }
                // This chain has to stay in step with the one in loadEntitiesLocal; a type added
                // to only one of them loads by id in only that method.
                if (sEntityName.equals("IncomingFile")) {
                    source.add(ctx.getIncomingFileElement(sEntityId));
                } else if (sEntityName.equals("SheetSlot")) {
                    source.add(ctx.getSheetSlotElement(sEntityId));
                } else if (sEntityName.equals("Layer")) {
                    source.add(ctx.getLayerElement(sEntityId));
                } else if (sEntityName.equals("Page")) {
                    source.add(ctx.getPageElement(sEntityId));
                } else if (sEntityName.equals("NormalizedFile")) {
                    source.add(ctx.getNormalizedFileElement(sEntityId));
                } else if (sEntityName.equals("Imposition")) {
                    source.add(ctx.getImpositionElement(sEntityId));
                } else if (sEntityName.equals("Book")) {
                    source.add(ctx.getBookElement(sEntityId));
                } else if (sEntityName.equals("ImpositionLayer")) {
                    source.add(ctx.getImpositionLayerElement(sEntityId));
                } else if (sEntityName.equals("ReaderSpread")) {
                    source.add(ctx.getReaderSpreadElement(sEntityId));
                } else if (sEntityName.equals("PageSlot")) {
                    source.add(ctx.getPageSlotElement(sEntityId));
                } else if (sEntityName.equals("PageSlotLayer")) {
                    source.add(ctx.getPageSlotLayerElement(sEntityId));
                } else if (sEntityName.equals("PageAssignment")) {
                    source.add(ctx.getPageAssignmentElement(sEntityId));
                } else if (sEntityName.equals("ProofSet")) {
                    source.add(ctx.getProofSetElement(sEntityId));
                } else if (sEntityName.equals("ProofFileSet")) {
                    source.add(ctx.getProofFileSetElement(sEntityId));
                } else if (sEntityName.equals("ProofPage")) {
                    source.add(ctx.getProofPageElement(sEntityId));
                } else if (sEntityName.equals("PrintGroup")) {
                    source.add(ctx.getPrintGroupElement(sEntityId));
                } else if (sEntityName.equals("Sheet")) {
                    source.add(ctx.getSheetElement(sEntityId));
                } else if (sEntityName.equals("SheetSide")) {
                    source.add(ctx.getSheetSideElement(sEntityId));
                } else if (sEntityName.equals("Flat")) {
                    source.add(ctx.getFlatElement(sEntityId));
                } else if (sEntityName.equals("Separation")) {
                    source.add(ctx.getSeparationElement(sEntityId));
                } else if (sEntityName.equals("Plate")) {
                    source.add(ctx.getPlateElement(sEntityId));
                } else if (sEntityName.equals("RippedPlate")) {
                    source.add(ctx.getRippedPlateElement(sEntityId));
                } else if (sEntityName.equals("ExposedPlate")) {
                    source.add(ctx.getExposedPlateElement(sEntityId));
                } else if (sEntityName.equals("Section")) {
                    source.add(ctx.getSectionElement(sEntityId));
                }
            }
        } catch (FinderException e) {
            throw new FastTrackRuntimeException(e);
        } catch (NamingException e) {
            throw new FastTrackRuntimeException(e);
        }
        return source;
    }

    /**
     * One conversion step. getSourceType and getTargetType return the entity names that key the
     * registry and that form the step names checked by AllowedConversions and
     * ForbiddenConversions. convert maps a whole set of source beans to a new set of target beans.
     */
    private abstract static class EntityConvertor {
        /**
         * Get the entity type the convertor is converting from
         *
         * @return source entity's name
         */
        abstract public String getSourceType();

        /**
         * Target name: it becomes a key of the inner table and, through computeFixPoint, a
         * possible intermediate type for longer paths.
         */
        abstract public String getTargetType();

        /**
         * Receives the previous step's result as cSourceRef and the caller's hCond, which is never
         * null when called through convertNoSortLocal. The implementations here cast each element
         * to the source bean type and return a new MySet.
         */
        abstract public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef);

        /**
         * Returning false keeps the step usable only as a direct one-step path, because
         * computeFixPoint rejects any composed chain that contains it.
         */
        public boolean canBeChained() {
            return true;
        }
    }

    /**
     * HashSet whose add ignores null and returns false. HashSet inherits addAll from
     * AbstractCollection, which calls add for each element, so nulls inside added collections are
     * dropped too. Unset single-valued relations therefore vanish from results instead of adding
     * null entries.
     */
    static private class MySet extends HashSet {
        public MySet() {
            super();
        }

        public boolean add(Object o) {
            if (o == null) {
                return false;
            }
            return super.add(o);
        }
    }

    /**
     * Create conversion ExposedPlate -> RippedPlate.
     */
    private static class ExposedPlate2RippedPlateConvertor extends EntityConvertor {
        public String getSourceType() {
            return "ExposedPlate";
        }

        public String getTargetType() {
            return "RippedPlate";
        }

        /**
         * Many-to-one: exposed plates of the same ripped plate collapse into one entry, and an
         * exposed plate without a ripped plate adds nothing.
         */
        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                ExposedPlate sEntity = (ExposedPlate) eEntity.next();
                cResult.add(sEntity.getTheRippedPlate());
            }
            return cResult;
        }
    }

    /**
     * Create conversion RippedPlate -> ExposedPlate.
     */
    private static class RippedPlate2ExposedPlateConvertor extends EntityConvertor {
        public String getSourceType() {
            return "RippedPlate";
        }

        public String getTargetType() {
            return "ExposedPlate";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                RippedPlate sEntity = (RippedPlate) eEntity.next();
                // Unites the exposed plates of every ripped plate, with duplicates collapsed by
                // the set.
                cResult.addAll(sEntity.getTheExposedPlate());
            }
            return cResult;
        }
    }

    /**
     * Create conversion RippedPlate -> Plate.
     */
    private static class RippedPlate2PlateConvertor extends EntityConvertor {
        public String getSourceType() {
            return "RippedPlate";
        }

        public String getTargetType() {
            return "Plate";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                RippedPlate sEntity = (RippedPlate) eEntity.next();
                // A ripped plate without a plate contributes nothing.
                Plate plate = sEntity.getThePlate();
                if (plate != null) {
                    cResult.add(plate);
                    // Besides the plate itself, its realizing and planning counterparts are added,
                    // with nulls dropped, so one ripped plate can yield up to three plates.
                    // PlateMode is not consulted here.
                    cResult.add(plate.getRealizedBy());
                    cResult.add(plate.getPlannedBy());
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion Plate -> RippedPlate.
     */
    private static class Plate2RippedPlateConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Plate";
        }

        public String getTargetType() {
            return "RippedPlate";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Plate sEntity = (Plate) eEntity.next();
                // Collects the ripped plates of the plate itself and of its planning and realizing
                // counterparts when they exist, so one plate can reach ripped plates attached to
                // either counterpart.
                cResult.addAll(sEntity.getTheRippedPlate());
                if (sEntity.getPlannedBy() != null) {
                    cResult.addAll(sEntity.getPlannedBy().getTheRippedPlate());
                }
                if (sEntity.getRealizedBy() != null) {
                    cResult.addAll(sEntity.getRealizedBy().getTheRippedPlate());
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion SheetSlot -> PageSlotLayer.
     */
    private static class SheetSlot2PageSlotLayer extends EntityConvertor {

        public String getSourceType() {
            return "SheetSlot";
        }

        public String getTargetType() {
            return "PageSlotLayer";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                // The try covers the cast and every lookup. Any failure for one sheet slot is
                // logged and that slot is skipped, while the remaining slots still convert.
                try {
                    SheetSlot sEntity = (SheetSlot) eEntity.next();
                    Collection cPageSlotLayer = sEntity.getThePageSlot().getThePageSlotLayer();
                    Iterator ePageSlotLayer = cPageSlotLayer.iterator();
                    while (ePageSlotLayer.hasNext()) {
                        PageSlotLayer pageSlotLayer = (PageSlotLayer) ePageSlotLayer.next();
                        // Debug output only; it reads the same imposition layers as the test
                        // below.
                        if (sEntity.getTheImpositionLayer() != null) {
                            logger.debug("sheetSlot ImpositionLayer" + sEntity.getTheImpositionLayer().getId());
                            logger.debug("pageSlotLayer ImpositionLayer" + pageSlotLayer.getTheImpositionLayer().getId());
                        } else {
                            logger.debug("sheetSlot ImpositionLayer == null");
                        }
                        // A sheet slot bound to an imposition layer keeps only the page slot
                        // layers whose imposition layer has the same layer index; an unbound slot
                        // keeps every layer of its page slot. Example: a slot on index 1 and a
                        // page slot with layers on indexes 0 and 1 give only the index-1 layer.
                        // PageSlotLayerMode is not consulted here.
                        if (sEntity.getTheImpositionLayer() == null ||
                                pageSlotLayer.getTheImpositionLayer().getLayerIndex() == sEntity.getTheImpositionLayer().getLayerIndex()
                                ) {
                            cResult.add(pageSlotLayer);
                        }
                    }

                } catch (Exception e) {
                    Logger.getLogger(getClass()).error("Unable to convert separations to page slot layers, reason:" + e.getMessage(), e);
                }
            }
            return cResult;
        }
    }

    /**
     * create conversion PageSlotLayer -> SheetSlot.
     */
    private static class PageSlotLayer2SheetSlot extends EntityConvertor {
        public String getSourceType() {
            return "PageSlotLayer";
        }

        public String getTargetType() {
            return "SheetSlot";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                try {
                    PageSlotLayer sEntity = (PageSlotLayer) eEntity.next();
                    Collection cSheetSlot = sEntity.getThePageSlot().getTheSheetSlot();
                    Iterator eSheetSlot = cSheetSlot.iterator();
                    while (eSheetSlot.hasNext()) {
                        SheetSlot sheetSlot = (SheetSlot) eSheetSlot.next();
                        // Mirror of SheetSlot2PageSlotLayer: starting from the layer's page slot,
                        // it keeps sheet slots with no imposition layer, or with one whose layer
                        // index equals this layer's. A failure for one layer is logged and only
                        // that layer is skipped.
                        if (sheetSlot.getTheImpositionLayer() == null ||
                                sEntity.getTheImpositionLayer().getLayerIndex() == sheetSlot.getTheImpositionLayer().getLayerIndex()
                                ) {
                            cResult.add(sheetSlot);
                        }
                    }

                } catch (Exception e) {
                    Logger.getLogger(getClass()).error("Unable to convert page slot layers to separations, reason:" + e.getMessage(), e);
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion Separation -> PageSlotLayer.
     */
    private static class Separation2PageSlotLayer extends EntityConvertor {
        public String getSourceType() {
            return "Separation";
        }

        public String getTargetType() {
            return "PageSlotLayer";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            // Mode strings are compared case-sensitively with lowercase values, so only
            // "realization", "planning" and "both" change behaviour. Any other value, or no entry,
            // keeps the found layers unchanged.
            String sMode = (String) hCond.get("PageSlotLayerMode"); // Realization, Planning, Both
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bBoth = sMode != null && sMode.equals("both");
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Separation sEntity = (Separation) eEntity.next();
                try {
                    // Layers are found through a finder query on the separation id rather than
                    // through a bean relation. A failing query is logged and skips only that
                    // separation.
                    Collection cPageSlotlayer = ctx.findPageSlotLayerBySeparationId(sEntity.getId());
                    Iterator ePageSlotLayer = cPageSlotlayer.iterator();
                    while (ePageSlotLayer.hasNext()) {
                        PageSlotLayer pageSlotLayer = (PageSlotLayer) ePageSlotLayer.next();
                        // realization and planning replace a layer by its realizing or planning
                        // counterpart when one exists. both keeps the layer and also adds the two
                        // counterparts, with nulls dropped by MySet.
                        if (bRealization) {
                            pageSlotLayer = pageSlotLayer.getRealizedBy() == null ? pageSlotLayer : pageSlotLayer.getRealizedBy();
                        } else if (bPlanning) {
                            pageSlotLayer = pageSlotLayer.getPlannedBy() == null ? pageSlotLayer : pageSlotLayer.getPlannedBy();
                        }
                        cResult.add(pageSlotLayer);
                        if (bBoth) {
                            cResult.add(pageSlotLayer.getRealizedBy());
                            cResult.add(pageSlotLayer.getPlannedBy());
                        }
                    }

                } catch (Exception e) {
                    Logger.getLogger(getClass()).error("Unable to convert separations to page slot layers, reason:" + e.getMessage(), e);
                }
            }
            return cResult;
        }
    }

    /**
     * Creates conversion PageSlotLayer -> Separation.
     */
    private static class PageSlotLayer2Separation extends EntityConvertor {
        public String getSourceType() {
            return "PageSlotLayer";
        }

        public String getTargetType() {
            return "Separation";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                PageSlotLayer sEntity = (PageSlotLayer) eEntity.next();
                // A layer with a realizing counterpart is replaced by it before the lookup,
                // whatever PageSlotLayerMode says, so separations are taken from the realizing
                // layer whenever there is one.
                if (sEntity.getRealizedBy() != null) {
                    sEntity = sEntity.getRealizedBy();
                }
                try {
                    Collection cSeparation = ctx.findSeparationByPageSlotLayerId(sEntity.getId());
                    Iterator eSeparation = cSeparation.iterator();
                    while (eSeparation.hasNext()) {
                        Separation separation = (Separation) eSeparation.next();
                        cResult.add(separation);
                    }
                } catch (Exception e) {
                    Logger.getLogger(getClass()).error("Unable to convert page slot layers to separations, reason:" + e.getMessage(), e);
                }
            }
            return cResult;
        }
    }

    /**
     * Creates conversion SheetSide -> Separation.
     */
    private static class SheetSide2SeparationConvertor extends EntityConvertor {
        public String getSourceType() {
            return "SheetSide";
        }

        public String getTargetType() {
            return "Separation";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                SheetSide sEntity = (SheetSide) eEntity.next();
                // Unites the separations of all given sheet sides.
                cResult.addAll(sEntity.getTheSeparation());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Separation -> SheetSide.
     */
    private static class Separation2SheetSideConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Separation";
        }

        public String getTargetType() {
            return "SheetSide";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Separation sEntity = (Separation) eEntity.next();
                // Separations on the same sheet side collapse into one entry, and a separation
                // without a side adds nothing.
                cResult.add(sEntity.getTheSheetSide());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Plate -> SheetSide.
     */
    private static class Plate2SheetSideConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Plate";
        }

        public String getTargetType() {
            return "SheetSide";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            // PlateMode picks which plate of a planning/realization pair is used. realization
            // moves a plate with planned copies to its realizing plate, and planning moves a plate
            // without planned copies to its planning plate. The two Pref modes move whenever the
            // counterpart exists. Example: with realization, a plate with 2 planned copies is
            // replaced by getRealizedBy(), while one with 0 is kept.
            String sMode = (String) hCond.get("PlateMode"); // realization, planning, realizationPref, planningPref
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bRealizationPref = sMode != null && sMode.equals("realizationPref");
            boolean bPlanningPref = sMode != null && sMode.equals("planningPref");

            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Plate sEntity = (Plate) eEntity.next();
                // The four tests run in sequence on the possibly replaced plate. A mode string
                // equals at most one of the values, so at most one replacement happens.
                if (bRealization && sEntity.getNrPlannedCopies() > 0) {
                    sEntity = sEntity.getRealizedBy();
                }
                if (bPlanning && sEntity.getNrPlannedCopies() == 0) {
                    sEntity = sEntity.getPlannedBy();
                }
                if (bRealizationPref && sEntity.getRealizedBy() != null) {
                    sEntity = sEntity.getRealizedBy();
                }
                if (bPlanningPref && sEntity.getPlannedBy() != null) {
                    sEntity = sEntity.getPlannedBy();
                }
                // A replacement can be null, for instance realization on a plate with planned
                // copies but no realizing plate; such plates add no sheet side.
                if (sEntity != null) {
                    cResult.add(sEntity.getTheSheetSide());
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion SheetSide -> Plate.
     */
    private static class SheetSide2PlateConvertor extends EntityConvertor {
        public String getSourceType() {
            return "SheetSide";
        }

        public String getTargetType() {
            return "Plate";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            String sMode = (String) hCond.get("PlateMode"); // realization, planning, realizationPref, planningPref
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bRealizationPref = sMode != null && sMode.equals("realizationPref");
            boolean bPlanningPref = sMode != null && sMode.equals("planningPref");
            Set cResult = new MySet();
            for (Iterator iterator = cSourceRef.iterator(); iterator.hasNext(); ) {
                SheetSide sEntity = (SheetSide) iterator.next();
                // Every plate of each side goes through the same PlateMode mapping as in
                // Plate2SheetSideConvertor. A null replacement is dropped by MySet rather than
                // skipped by an explicit check.
                Collection cPlate = sEntity.getThePlate();
                for (Iterator iterator1 = cPlate.iterator(); iterator1.hasNext(); ) {
                    Plate plate = (Plate) iterator1.next();
                    if (bRealization && plate.getNrPlannedCopies() > 0) {
                        plate = plate.getRealizedBy();
                    }
                    if (bPlanning && plate.getNrPlannedCopies() == 0) {
                        plate = plate.getPlannedBy();
                    }
                    if (bRealizationPref && plate.getRealizedBy() != null) {
                        plate = plate.getRealizedBy();
                    }
                    if (bPlanningPref && plate.getPlannedBy() != null) {
                        plate = plate.getPlannedBy();
                    }
                    cResult.add(plate);
                }

            }
            return cResult;
        }
    }

    /**
     * Create conversion Plate -> Separation.
     */
    private static class Plate2SeparationConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Plate";
        }

        public String getTargetType() {
            return "Separation";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            String sMode = (String) hCond.get("PlateMode"); // realization, planning, realizationPref, planningPref
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bRealizationPref = sMode != null && sMode.equals("realizationPref");
            boolean bPlanningPref = sMode != null && sMode.equals("planningPref");

            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Plate sEntity = (Plate) eEntity.next();
                if (bRealization && sEntity.getNrPlannedCopies() > 0) {
                    sEntity = sEntity.getRealizedBy();
                }
                if (bPlanning && sEntity.getNrPlannedCopies() == 0) {
                    sEntity = sEntity.getPlannedBy();
                }
                if (bRealizationPref && sEntity.getRealizedBy() != null) {
                    sEntity = sEntity.getRealizedBy();
                }
                if (bPlanningPref && sEntity.getPlannedBy() != null) {
                    sEntity = sEntity.getPlannedBy();
                }
                // A null mapped plate contributes no separations; otherwise all separations of the
                // mapped plate are added.
                if (sEntity != null) {
                    cResult.addAll(sEntity.getTheSeparation());
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion Separation -> Plate.
     */
    private static class Separation2PlateConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Separation";
        }

        public String getTargetType() {
            return "Plate";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            String sMode = (String) hCond.get("PlateMode"); // realization, planning, realizationPref, planningPref
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bRealizationPref = sMode != null && sMode.equals("realizationPref");
            boolean bPlanningPref = sMode != null && sMode.equals("planningPref");

            // PlateComplete set to true keeps only plates whose separations are all in the input
            // set. A PlateComplete entry that is not a Boolean fails the cast.
            boolean bPlateComplete = hCond.containsKey("PlateComplete") && ((Boolean) hCond.get("PlateComplete")).booleanValue();

            Set cResult = new MySet();
            for (Iterator iterator = cSourceRef.iterator(); iterator.hasNext(); ) {
                Separation sEntity = (Separation) iterator.next();
                Collection cPlate = sEntity.getThePlate();
                // A plate shared by several input separations is added only once.
                for (Iterator iterator1 = cPlate.iterator(); iterator1.hasNext(); ) {
                    Plate plate = (Plate) iterator1.next();
                    if (bRealization && plate.getNrPlannedCopies() > 0) {
                        plate = plate.getRealizedBy();
                    }
                    if (bPlanning && plate.getNrPlannedCopies() == 0) {
                        plate = plate.getPlannedBy();
                    }
                    if (bRealizationPref && plate.getRealizedBy() != null) {
                        plate = plate.getRealizedBy();
                    }
                    if (bPlanningPref && plate.getPlannedBy() != null) {
                        plate = plate.getPlannedBy();
                    }
                    // The completeness test uses the plate after PlateMode mapping and compares it
                    // against cSourceRef, the full input of this step. Example: plate P has
                    // separations s1 and s2; input {s1} drops P when PlateComplete is true, and
                    // input {s1, s2} keeps it.
                    if (plate != null && (!bPlateComplete || cSourceRef.containsAll(plate.getTheSeparation()))) {
                        cResult.add(plate);
                    }
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion Plate -> Flat.
     */
    private static class Plate2FlatConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Plate";
        }

        public String getTargetType() {
            return "Flat";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            String sMode = (String) hCond.get("PlateMode"); // realization, planning, realizationPref, planningPref
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bRealizationPref = sMode != null && sMode.equals("realizationPref");
            boolean bPlanningPref = sMode != null && sMode.equals("planningPref");

            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Plate sEntity = (Plate) eEntity.next();
                if (bRealization && sEntity.getNrPlannedCopies() > 0) {
                    sEntity = sEntity.getRealizedBy();
                }
                if (bPlanning && sEntity.getNrPlannedCopies() == 0) {
                    sEntity = sEntity.getPlannedBy();
                }
                if (bRealizationPref && sEntity.getRealizedBy() != null) {
                    sEntity = sEntity.getRealizedBy();
                }
                if (bPlanningPref && sEntity.getPlannedBy() != null) {
                    sEntity = sEntity.getPlannedBy();
                }
                // Flats come from the mapped plate; a null mapped plate adds none.
                if (sEntity != null) {
                    cResult.addAll(sEntity.getTheFlat());
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion Flat -> Plate.
     */
    private static class Flat2PlateConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Flat";
        }

        public String getTargetType() {
            return "Plate";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            String sMode = (String) hCond.get("PlateMode"); // realization, planning, realizationPref, planningPref
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bRealizationPref = sMode != null && sMode.equals("realizationPref");
            boolean bPlanningPref = sMode != null && sMode.equals("planningPref");
            Set cResult = new MySet();
            for (Iterator iterator = cSourceRef.iterator(); iterator.hasNext(); ) {
                Flat sEntity = (Flat) iterator.next();
                // Same plate mapping as in the other plate convertors, and null results are
                // dropped by MySet.
                Collection cPlate = sEntity.getThePlate();
                for (Iterator iterator1 = cPlate.iterator(); iterator1.hasNext(); ) {
                    Plate plate = (Plate) iterator1.next();
                    if (bRealization && plate.getNrPlannedCopies() > 0) {
                        plate = plate.getRealizedBy();
                    }
                    if (bPlanning && plate.getNrPlannedCopies() == 0) {
                        plate = plate.getPlannedBy();
                    }
                    if (bRealizationPref && plate.getRealizedBy() != null) {
                        plate = plate.getRealizedBy();
                    }
                    if (bPlanningPref && plate.getPlannedBy() != null) {
                        plate = plate.getPlannedBy();
                    }
                    cResult.add(plate);
                }

            }
            return cResult;
        }
    }

    /**
     * Create conversion ImpositionLayer -> Flat.
     */
    private static class ImpositionLayer2FlatConvertor extends EntityConvertor {
        public String getSourceType() {
            return "ImpositionLayer";
        }

        public String getTargetType() {
            return "Flat";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                ImpositionLayer sEntity = (ImpositionLayer) eEntity.next();
                // Registered after computeFixPoint, so this step only serves a direct
                // ImpositionLayer -> Flat request and never appears inside a composed path.
                cResult.addAll(sEntity.getTheFlat());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Flat -> ImpositionLayer.
     */
    private static class Flat2ImpositionLayerConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Flat";
        }

        public String getTargetType() {
            return "ImpositionLayer";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Flat sEntity = (Flat) eEntity.next();
                // Registered after computeFixPoint like its reverse; flats of the same imposition
                // layer collapse into one entry.
                cResult.add(sEntity.getTheImpositionLayer());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Flat -> SheetSide.
     */
    private static class Flat2SheetSideConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Flat";
        }

        public String getTargetType() {
            return "SheetSide";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Flat sEntity = (Flat) eEntity.next();
                // Flats on the same sheet side collapse into one entry.
                cResult.add(sEntity.getTheSheetSide());
            }
            return cResult;
        }
    }

    /**
     * Create conversion SheetSide -> Flat.
     */
    private static class SheetSide2FlatConvertor extends EntityConvertor {
        public String getSourceType() {
            return "SheetSide";
        }

        public String getTargetType() {
            return "Flat";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                SheetSide sEntity = (SheetSide) eEntity.next();
                // Unites the flats of all given sheet sides.
                cResult.addAll(sEntity.getTheFlat());
            }
            return cResult;
        }
    }

    /**
     * Create conversion SheetSlot -> SheetSide.
     */
    private static class SheetSlot2SheetSideConvertor extends EntityConvertor {
        public String getSourceType() {
            return "SheetSlot";
        }

        public String getTargetType() {
            return "SheetSide";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                SheetSlot sEntity = (SheetSlot) eEntity.next();
                // Slots on the same side collapse into one sheet side.
                cResult.add(sEntity.getTheSheetSide());
            }
            return cResult;
        }
    }

    /**
     * Create conversion PageSlot -> SheetSlot.
     */
    private static class PageSlot2SheetSlotConvertor extends EntityConvertor {
        public String getSourceType() {
            return "PageSlot";
        }

        public String getTargetType() {
            return "SheetSlot";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                PageSlot sEntity = (PageSlot) eEntity.next();
                // A page slot can sit in several sheet slots, and all of them are added.
                cResult.addAll(sEntity.getTheSheetSlot());
            }
            return cResult;
        }
    }

    /**
     * Finds the sheet slots of a section by scanning every sheet, side and slot of the section's
     * print group, keeping the slots whose section id equals the section's id. The work grows with
     * the total number of slots in that print group, not with the size of the section.
     */
    private static class Section2SheetSlotConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Section";
        }

        public String getTargetType() {
            return "SheetSlot";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Section sEntity = (Section) eEntity.next();
                Collection cSheet = sEntity.getThePrintGroup().getTheSheet();
                for (Iterator iterator = cSheet.iterator(); iterator.hasNext(); ) {
                    Sheet sheet = (Sheet) iterator.next();
                    Collection cSheetSide = sheet.getTheSheetSide();
                    for (Iterator iterator1 = cSheetSide.iterator(); iterator1.hasNext(); ) {
                        SheetSide sheetSide = (SheetSide) iterator1.next();
                        Collection cSheetSlot = sheetSide.getTheSheetSlot();
                        for (Iterator iterator2 = cSheetSlot.iterator(); iterator2.hasNext(); ) {
                            SheetSlot sheetSlot = (SheetSlot) iterator2.next();
                            // Ids are compared rather than bean references, and slots without a
                            // section are skipped.
                            if (sheetSlot.getTheSection() != null && sheetSlot.getTheSection().getId().equals(sEntity.getId())) {
                                cResult.add(sheetSlot);
                            }
                        }
                    }
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion SheetSlot -> Section.
     */
    private static class SheetSlot2SectionConvertor extends EntityConvertor {

        public String getSourceType() {
            return "SheetSlot";
        }

        public String getTargetType() {
            return "Section";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                SheetSlot sEntity = (SheetSlot) eEntity.next();
                // Slots without a section add null, which MySet drops.
                cResult.add(sEntity.getTheSection());
            }
            return cResult;
        }
    }

    /**
     * Create conversion SheetSlot -> PageSlot.
     */
    private static class SheetSlot2PageSlotConvertor extends EntityConvertor {
        public String getSourceType() {
            return "SheetSlot";
        }

        public String getTargetType() {
            return "PageSlot";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                SheetSlot sEntity = (SheetSlot) eEntity.next();
                // Sheet slots sharing a page slot collapse into one entry.
                cResult.add(sEntity.getThePageSlot());
            }
            return cResult;
        }
    }

    /**
     * Unites the sheet slots of all given sheet sides; this step is chainable and is the usual way
     * composed paths go from sides down to slots and pages.
     */
    private static class SheetSide2SheetSlotConvertor extends EntityConvertor {
        public String getSourceType() {
            return "SheetSide";
        }

        public String getTargetType() {
            return "SheetSlot";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                SheetSide sEntity = (SheetSide) eEntity.next();
                cResult.addAll(sEntity.getTheSheetSlot());
            }
            return cResult;
        }
    }

    /**
     * Create conversion SheetSide -> Sheet.
     */
    private static class SheetSide2SheetConvertor extends EntityConvertor {
        public String getSourceType() {
            return "SheetSide";
        }

        public String getTargetType() {
            return "Sheet";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                SheetSide sEntity = (SheetSide) eEntity.next();
                // Sides of the same sheet collapse into one entry.
                cResult.add(sEntity.getTheSheet());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Sheet -> SheetSide.
     */
    private static class Sheet2SheetSideConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Sheet";
        }

        public String getTargetType() {
            return "SheetSide";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Sheet sEntity = (Sheet) eEntity.next();
                // Unites the sides of all given sheets.
                cResult.addAll(sEntity.getTheSheetSide());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Sheet -> PrintGroup.
     */
    private static class Sheet2PrintGroupConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Sheet";
        }

        public String getTargetType() {
            return "PrintGroup";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Sheet sEntity = (Sheet) eEntity.next();
                // Sheets of the same print group collapse into one entry.
                cResult.add(sEntity.getThePrintGroup());
            }
            return cResult;
        }
    }

    /**
     * Direct Section -> PrintGroup step, registered after computeFixPoint. It replaces any
     * composed chain for that pair and never becomes part of a longer path.
     */
    private static class Section2PrintGroupConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Section";
        }

        public String getTargetType() {
            return "PrintGroup";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Section sEntity = (Section) eEntity.next();
                cResult.add(sEntity.getThePrintGroup());
            }
            return cResult;
        }
    }

    /**
     * Create conversion PrintGroup -> Section.
     */
    private static class PrintGroup2SectionConvertor extends EntityConvertor {
        public String getSourceType() {
            return "PrintGroup";
        }

        public String getTargetType() {
            return "Section";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                PrintGroup sEntity = (PrintGroup) eEntity.next();
                // Both directions between PrintGroup and Section exist, but only this direction
                // takes part in composed paths.
                cResult.addAll(sEntity.getTheSection());
            }
            return cResult;
        }
    }

    /**
     * Create conversion PrintGroup -> Sheet.
     */
    private static class PrintGroup2SheetConvertor extends EntityConvertor {
        public String getSourceType() {
            return "PrintGroup";
        }

        public String getTargetType() {
            return "Sheet";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                PrintGroup sEntity = (PrintGroup) eEntity.next();
                // Unites the sheets of all given print groups.
                cResult.addAll(sEntity.getTheSheet());
            }
            return cResult;
        }
    }

    /**
     * Create conversion PrintGroup -> Imposition.
     */
    private static class PrintGroup2ImpositionConvertor extends EntityConvertor {
        public String getSourceType() {
            return "PrintGroup";
        }

        public String getTargetType() {
            return "Imposition";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                PrintGroup sEntity = (PrintGroup) eEntity.next();
                // Print groups of the same imposition collapse into one entry.
                cResult.add(sEntity.getTheImposition());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Imposition -> PrintGroup.
     */
    private static class Imposition2PrintGroupConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Imposition";
        }

        public String getTargetType() {
            return "PrintGroup";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Imposition sEntity = (Imposition) eEntity.next();
                // Unites the print groups of all given impositions.
                cResult.addAll(sEntity.getThePrintGroup());
            }
            return cResult;
        }
    }

    /**
     * Create conversion ProofSet -> ProofFileSet.
     */
    private static class ProofSet2ProofFileSetConvertor extends EntityConvertor {
        public String getSourceType() {
            return "ProofSet";
        }

        public String getTargetType() {
            return "ProofFileSet";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                ProofSet sEntity = (ProofSet) eEntity.next();
                // Unites the proof file sets of all given proof sets.
                cResult.addAll(sEntity.getTheProofFileSet());
            }
            return cResult;
        }
    }

    /**
     * Create conversion ProofFileSet -> ProofSet.
     */
    private static class ProofFileSet2ProofSetConvertor extends EntityConvertor {
        public String getSourceType() {
            return "ProofFileSet";
        }

        public String getTargetType() {
            return "ProofSet";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                ProofFileSet sEntity = (ProofFileSet) eEntity.next();
                // File sets of the same proof set collapse into one entry.
                cResult.add(sEntity.getTheProofSet());
            }
            return cResult;
        }
    }

    /**
     * Create conversion ProofFileSet -> ProofPage.
     */
    private static class ProofFileSet2ProofPageConvertor extends EntityConvertor {
        public String getSourceType() {
            return "ProofFileSet";
        }

        public String getTargetType() {
            return "ProofPage";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                ProofFileSet sEntity = (ProofFileSet) eEntity.next();
                // Unites the proof pages of all given file sets.
                cResult.addAll(sEntity.getTheProofPage());
            }
            return cResult;
        }
    }

    /**
     * Create conversion ProofPage -> ProofFileSet.
     */
    private static class ProofPage2ProofFileSetConvertor extends EntityConvertor {
        public String getSourceType() {
            return "ProofPage";
        }

        public String getTargetType() {
            return "ProofFileSet";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                ProofPage sEntity = (ProofPage) eEntity.next();
                // Proof pages of the same file set collapse into one entry.
                cResult.add(sEntity.getTheProofFileSet());
            }
            return cResult;
        }
    }

    /**
     * Create conversion PageSlotLayer -> ProofPage.
     */
    private static class PageSlotLayer2ProofPageConvertor extends EntityConvertor {
        public String getSourceType() {
            return "PageSlotLayer";
        }

        public String getTargetType() {
            return "ProofPage";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            String sMode = (String) hCond.get("PageSlotLayerMode"); // Realization, Planning, Both
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bBoth = sMode != null && sMode.equals("both");
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                PageSlotLayer sEntity = (PageSlotLayer) eEntity.next();
                // realization and planning move to the counterpart layer, when one exists, before
                // its proof pages are read.
                if (bRealization) {
                    sEntity = sEntity.getRealizedBy() == null ? sEntity : sEntity.getRealizedBy();
                } else if (bPlanning) {
                    sEntity = sEntity.getPlannedBy() == null ? sEntity : sEntity.getPlannedBy();
                }
                for (Iterator iterator = sEntity.getTheProofPage().iterator(); iterator.hasNext(); ) {
                    cResult.add(iterator.next());
                }
                // both also reads the proof pages of each existing counterpart, so one layer can
                // contribute the proof pages of up to three layers.
                if (bBoth) {
                    if (sEntity.getRealizedBy() != null) {
                        for (Iterator iterator = sEntity.getRealizedBy().getTheProofPage().iterator(); iterator.hasNext(); ) {
                            cResult.add(iterator.next());
                        }
                    }
                    if (sEntity.getPlannedBy() != null) {
                        for (Iterator iterator = sEntity.getPlannedBy().getTheProofPage().iterator(); iterator.hasNext(); ) {
                            cResult.add(iterator.next());
                        }
                    }
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion ProofPage -> PageSlotLayer.
     */
    private static class ProofPage2PageSlotLayerConvertor extends EntityConvertor {
        public String getSourceType() {
            return "ProofPage";
        }

        public String getTargetType() {
            return "PageSlotLayer";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            String sMode = (String) hCond.get("PageSlotLayerMode"); // Realization, Planning, Both
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bBoth = sMode != null && sMode.equals("both");
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                ProofPage sEntity = (ProofPage) eEntity.next();
                PageSlotLayer pageSlotLayer = sEntity.getThePageSlotLayer();
                // Proof pages without a page slot layer are skipped.
                if (pageSlotLayer == null) {
                    continue;
                }
                // realization and planning add the counterpart when one exists, otherwise the
                // layer itself. both adds the layer and both counterparts, with nulls dropped, and
                // no recognised mode adds just the layer.
                if (bRealization) {
                    cResult.add(pageSlotLayer.getRealizedBy() == null ? pageSlotLayer : pageSlotLayer.getRealizedBy());
                } else if (bPlanning) {
                    cResult.add(pageSlotLayer.getPlannedBy() == null ? pageSlotLayer : pageSlotLayer.getPlannedBy());
                } else if (bBoth) {
                    cResult.add(pageSlotLayer);
                    cResult.add(pageSlotLayer.getPlannedBy());
                    cResult.add(pageSlotLayer.getRealizedBy());
                } else {
                    cResult.add(pageSlotLayer);
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion ProofPage -> Page.
     */
    private static class ProofPage2PageConvertor extends EntityConvertor {
        public String getSourceType() {
            return "ProofPage";
        }

        public String getTargetType() {
            return "Page";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                ProofPage sEntity = (ProofPage) eEntity.next();
                // Proof pages of the same page collapse into one entry.
                cResult.add(sEntity.getThePage());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Page -> ProofPage.
     */
    private static class Page2ProofPageConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Page";
        }

        public String getTargetType() {
            return "ProofPage";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Page sEntity = (Page) eEntity.next();
                Collection cProofPage = sEntity.getTheProofPage();
                // Adds each proof page of each page, with duplicates collapsed by the set.
                for (Iterator iterator = cProofPage.iterator(); iterator.hasNext(); ) {
                    ProofPage proofPage = (ProofPage) iterator.next();
                    cResult.add(proofPage);
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion Page -> PageAssignment.
     */
    private static class Page2PageAssignmentConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Page";
        }

        public String getTargetType() {
            return "PageAssignment";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Page sEntity = (Page) eEntity.next();
                // Unites the page assignments of all given pages.
                cResult.addAll(sEntity.getThePageAssignment());
            }
            return cResult;
        }
    }

    /**
     * Create conversion PageAssignment -> Page.
     */
    private static class PageAssignment2PageConvertor extends EntityConvertor {
        public String getSourceType() {
            return "PageAssignment";
        }

        public String getTargetType() {
            return "Page";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                PageAssignment sEntity = (PageAssignment) eEntity.next();
                // Assignments of the same page collapse into one entry.
                cResult.add(sEntity.getThePage());
            }
            return cResult;
        }
    }

    /**
     * Create conversion PageAssignment -> PageSlotLayer.
     */
    private static class PageAssignment2PageSlotLayerConvertor extends EntityConvertor {
        public String getSourceType() {
            return "PageAssignment";
        }

        public String getTargetType() {
            return "PageSlotLayer";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            String sMode = (String) hCond.get("PageSlotLayerMode"); // Realization, Planning, Both
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bBoth = sMode != null && sMode.equals("both");

            for (Iterator iterator = cSourceRef.iterator(); iterator.hasNext(); ) {
                PageAssignment sEntity = (PageAssignment) iterator.next();
                // Each layer of the assignment goes through the same PageSlotLayerMode handling as
                // in ImpositionLayer2PageSlotLayerConvertor.
                Collection cPageSlotLayer = sEntity.getThePageSlotLayer();
                for (Iterator iterator1 = cPageSlotLayer.iterator(); iterator1.hasNext(); ) {
                    PageSlotLayer pageSlotLayer = (PageSlotLayer) iterator1.next();
                    if (bRealization) {
                        cResult.add(pageSlotLayer.getRealizedBy() == null ? pageSlotLayer : pageSlotLayer.getRealizedBy());
                    } else if (bPlanning) {
                        cResult.add(pageSlotLayer.getPlannedBy() == null ? pageSlotLayer : pageSlotLayer.getPlannedBy());
                    } else if (bBoth) {
                        cResult.add(pageSlotLayer);
                        cResult.add(pageSlotLayer.getPlannedBy());
                        cResult.add(pageSlotLayer.getRealizedBy());
                    } else {
                        cResult.add(pageSlotLayer);
                    }
                }

            }
            return cResult;
        }
    }

    /**
     * Create conversion PageSlotLayer -> PageAssignment.
     */
    private static class PageSlotLayer2PageAssignmentConvertor extends EntityConvertor {
        public String getSourceType() {
            return "PageSlotLayer";
        }

        public String getTargetType() {
            return "PageAssignment";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                PageSlotLayer sEntity = (PageSlotLayer) eEntity.next();
                PageAssignment entity = sEntity.getThePageAssignment();
                // The realizing counterpart's assignment wins when that counterpart exists,
                // whatever PageSlotLayerMode says. A layer without an assignment adds nothing.
                if (sEntity.getRealizedBy() != null) {
                    entity = sEntity.getRealizedBy().getThePageAssignment();
                }
                cResult.add(entity);
            }
            return cResult;
        }
    }

    /**
     * Create conversion PageSlotLayer -> PageSlot.
     */
    private static class PageSlotLayer2PageSlotConvertor extends EntityConvertor {
        public String getSourceType() {
            return "PageSlotLayer";
        }

        public String getTargetType() {
            return "PageSlot";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            String sMode = (String) hCond.get("PageSlotLayerMode"); // Realization, Planning, Both
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bBoth = sMode != null && sMode.equals("both");
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                PageSlotLayer sEntity = (PageSlotLayer) eEntity.next();
                // realization and planning move to the counterpart layer when one exists, and its
                // page slot is used.
                if (bRealization) {
                    sEntity = sEntity.getRealizedBy() == null ? sEntity : sEntity.getRealizedBy();
                } else if (bPlanning) {
                    sEntity = sEntity.getPlannedBy() == null ? sEntity : sEntity.getPlannedBy();
                }
                cResult.add(sEntity.getThePageSlot());
                // both also adds the page slots of the existing counterparts.
                if (bBoth) {
                    if (sEntity.getRealizedBy() != null) {
                        cResult.add(sEntity.getRealizedBy().getThePageSlot());
                    }
                    if (sEntity.getPlannedBy() != null) {
                        cResult.add(sEntity.getPlannedBy().getThePageSlot());
                    }
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion PageSlot -> PageSlotLayer.
     */
    private static class PageSlot2PageSlotLayerConvertor extends EntityConvertor {
        public String getSourceType() {
            return "PageSlot";
        }

        public String getTargetType() {
            return "PageSlotLayer";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            String sMode = (String) hCond.get("PageSlotLayerMode"); // Realization, Planning, Both
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bBoth = sMode != null && sMode.equals("both");
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                PageSlot sEntity = (PageSlot) eEntity.next();
                // The mode handling here matches PageAssignment2PageSlotLayerConvertor: a
                // counterpart or the layer itself for realization and planning, and all three
                // layers for both.
                Collection cPageSlotLayer = sEntity.getThePageSlotLayer();
                for (Iterator iterator = cPageSlotLayer.iterator(); iterator.hasNext(); ) {
                    PageSlotLayer pageSlotLayer = (PageSlotLayer) iterator.next();
                    if (bRealization) {
                        cResult.add(pageSlotLayer.getRealizedBy() == null ? pageSlotLayer : pageSlotLayer.getRealizedBy());
                    } else if (bPlanning) {
                        cResult.add(pageSlotLayer.getPlannedBy() == null ? pageSlotLayer : pageSlotLayer.getPlannedBy());
                    } else if (bBoth) {
                        cResult.add(pageSlotLayer);
                        cResult.add(pageSlotLayer.getPlannedBy());
                        cResult.add(pageSlotLayer.getRealizedBy());
                    } else {
                        cResult.add(pageSlotLayer);
                    }
                }

            }
            return cResult;
        }
    }

    /**
     * Create conversion PageSlot -> ReaderSpread.
     */
    private static class PageSlot2ReaderSpreadConvertor extends EntityConvertor {
        public String getSourceType() {
            return "PageSlot";
        }

        public String getTargetType() {
            return "ReaderSpread";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                PageSlot sEntity = (PageSlot) eEntity.next();
                // Slots of the same reader spread collapse into one entry.
                cResult.add(sEntity.getTheReaderSpread());
            }
            return cResult;
        }
    }

    /**
     * Create conversion ReaderSpread -> PageSlot.
     */
    private static class ReaderSpread2PageSlotConvertor extends EntityConvertor {
        public String getSourceType() {
            return "ReaderSpread";
        }

        public String getTargetType() {
            return "PageSlot";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                ReaderSpread sEntity = (ReaderSpread) eEntity.next();
                // Unites the page slots of all given reader spreads.
                cResult.addAll(sEntity.getThePageSlot());
            }
            return cResult;
        }
    }

    /**
     * Create conversion ReaderSpread -> Book.
     */
    private static class ReaderSpread2BookConvertor extends EntityConvertor {
        public String getSourceType() {
            return "ReaderSpread";
        }

        public String getTargetType() {
            return "Book";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                ReaderSpread sEntity = (ReaderSpread) eEntity.next();
                // Spreads of the same book collapse into one entry.
                cResult.add(sEntity.getTheBook());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Book -> ReaderSpread.
     */
    private static class Book2ReaderSpreadConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Book";
        }

        public String getTargetType() {
            return "ReaderSpread";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Book sEntity = (Book) eEntity.next();
                // Unites the reader spreads of all given books.
                cResult.addAll(sEntity.getTheReaderSpread());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Book -> Imposition.
     */
    private static class Book2ImpositionConvertor extends EntityConvertor {
        /**
         * Makes Book -> Imposition a direct-only path. computeFixPoint drops every chain
         * containing this step, so no composed path runs through it and other types never reach
         * Imposition by way of Book.
         */
        public boolean canBeChained() {
            return false;
        }

        public String getSourceType() {
            return "Book";
        }

        public String getTargetType() {
            return "Imposition";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Book sEntity = (Book) eEntity.next();
                // Books of the same imposition collapse into one entry.
                cResult.add(sEntity.getTheImposition());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Imposition -> Book.
     */
    private static class Imposition2BookConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Imposition";
        }

        public String getTargetType() {
            return "Book";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Imposition sEntity = (Imposition) eEntity.next();
                // This direction stays chainable, so composed paths from Imposition can continue
                // through Book to reader spreads and page slots.
                cResult.addAll(sEntity.getTheBook());
            }
            return cResult;
        }
    }

    /**
     * Create conversion PageSlotLayer -> ImpositionLayer.
     */
    private static class PageSlotLayer2ImpositionLayerConvertor extends EntityConvertor {
        public String getSourceType() {
            return "PageSlotLayer";
        }

        public String getTargetType() {
            return "ImpositionLayer";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();

            String sMode = (String) hCond.get("PageSlotLayerMode"); // Realization, Planning, Both
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bBoth = sMode != null && sMode.equals("both");
            Iterator eEntity = cSourceRef.iterator();

            while (eEntity.hasNext()) {
                PageSlotLayer sEntity = (PageSlotLayer) eEntity.next();
                // realization and planning move to the counterpart layer when one exists before
                // its imposition layer is read.
                if (bRealization) {
                    sEntity = sEntity.getRealizedBy() == null ? sEntity : sEntity.getRealizedBy();
                } else if (bPlanning) {
                    sEntity = sEntity.getPlannedBy() == null ? sEntity : sEntity.getPlannedBy();
                }
                cResult.add(sEntity.getTheImpositionLayer());
                // both also adds the imposition layers of the existing counterparts.
                if (bBoth) {
                    if (sEntity.getRealizedBy() != null) {
                        cResult.add(sEntity.getRealizedBy().getTheImpositionLayer());
                    }
                    if (sEntity.getPlannedBy() != null) {
                        cResult.add(sEntity.getPlannedBy().getTheImpositionLayer());
                    }
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion ImpositionLayer -> PageSlotLayer.
     */
    private static class ImpositionLayer2PageSlotLayerConvertor extends EntityConvertor {
        public String getSourceType() {
            return "ImpositionLayer";
        }

        public String getTargetType() {
            return "PageSlotLayer";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();

            String sMode = (String) hCond.get("PageSlotLayerMode"); // Realization, Planning, Both
            boolean bRealization = sMode != null && sMode.equals("realization");
            boolean bPlanning = sMode != null && sMode.equals("planning");
            boolean bBoth = sMode != null && sMode.equals("both");
            Iterator eEntity = cSourceRef.iterator();

            while (eEntity.hasNext()) {
                ImpositionLayer sEntity = (ImpositionLayer) eEntity.next();
                // realization and planning add the counterpart of each layer when one exists,
                // otherwise the layer itself. both adds the layer and both counterparts, with
                // nulls dropped, and no recognised mode adds just the layer.
                Collection cPageSlotLayer = sEntity.getThePageSlotLayer();
                for (Iterator iterator = cPageSlotLayer.iterator(); iterator.hasNext(); ) {
                    PageSlotLayer pageSlotLayer = (PageSlotLayer) iterator.next();
                    if (bRealization) {
                        cResult.add(pageSlotLayer.getRealizedBy() == null ? pageSlotLayer : pageSlotLayer.getRealizedBy());
                    } else if (bPlanning) {
                        cResult.add(pageSlotLayer.getPlannedBy() == null ? pageSlotLayer : pageSlotLayer.getPlannedBy());
                    } else if (bBoth) {
                        cResult.add(pageSlotLayer);
                        cResult.add(pageSlotLayer.getPlannedBy());
                        cResult.add(pageSlotLayer.getRealizedBy());
                    } else {
                        cResult.add(pageSlotLayer);
                    }
                }
            }
            return cResult;
        }
    }

    /**
     * Create conversion ImpositionLayer -> Imposition.
     */
    private static class ImpositionLayer2ImpositionConvertor extends EntityConvertor {
        public String getSourceType() {
            return "ImpositionLayer";
        }

        public String getTargetType() {
            return "Imposition";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                ImpositionLayer sEntity = (ImpositionLayer) eEntity.next();
                // Layers of the same imposition collapse into one entry.
                cResult.add(sEntity.getTheImposition());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Imposition -> ImpositionLayer.
     */
    private static class Imposition2ImpositionLayerConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Imposition";
        }

        public String getTargetType() {
            return "ImpositionLayer";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Imposition sEntity = (Imposition) eEntity.next();
                // Unites the imposition layers of all given impositions.
                cResult.addAll(sEntity.getTheImpositionLayer());
            }
            return cResult;
        }
    }

    /**
     * Create conversion NormalizedFile -> Page.
     */
    private static class NormalizedFile2PageConvertor extends EntityConvertor {
        public String getSourceType() {
            return "NormalizedFile";
        }

        public String getTargetType() {
            return "Page";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                NormalizedFile sEntity = (NormalizedFile) eEntity.next();
                // Unites the pages of all given normalized files.
                cResult.addAll(sEntity.getThePage());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Page -> NormalizedFile.
     */
    private static class Page2NormalizedFileConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Page";
        }

        public String getTargetType() {
            return "NormalizedFile";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Page sEntity = (Page) eEntity.next();
                // Pages of the same normalized file collapse into one entry.
                cResult.add(sEntity.getTheNormalizedFile());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Page -> Layer.
     */
    static private class Page2LayerConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Page";
        }

        public String getTargetType() {
            return "Layer";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Page sEntity = (Page) eEntity.next();
                // Pages of the same layer collapse into one entry.
                cResult.add(sEntity.getTheLayer());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Layer -> Page.
     */
    static private class Layer2PageConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Layer";
        }

        public String getTargetType() {
            return "Page";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Layer sEntity = (Layer) eEntity.next();
                // Unites the pages of all given layers.
                cResult.addAll(sEntity.getThePage());
            }
            return cResult;
        }
    }

    /**
     * Create conversion Layer -> IncomingFile.
     */
    static private class Layer2IncomingFileConvertor extends EntityConvertor {
        public String getSourceType() {
            return "Layer";
        }

        public String getTargetType() {
            return "IncomingFile";
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();
            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                Layer sEntity = (Layer) eEntity.next();
                // Layers of the same incoming file collapse into one entry.
                cResult.add(sEntity.getTheIncomingFile());
            }
            return cResult;
        }
    }

    /**
     * create conversion IncomingFile -> Layer.
     */
    static private class IncomingFile2LayerConvertor extends EntityConvertor {
        public String getSourceType() {
            return "IncomingFile";
        }

        public String getTargetType() {
            return "Layer";
        }

        /**
         * Returns true to exclude a layer. Each active criterion must match: the id exactly, the
         * type when iLayerType is not negative, and the name ignoring case. A null or -1 turns a
         * criterion off, so with every criterion off each layer is kept.
         */
        private boolean filter(Layer sEntity, String sLayerId, int iLayerType, String sLayerName) {
            if (sLayerId != null && !sEntity.getId().equals(sLayerId)) {
                return true;
            }
            if (iLayerType >= 0 && sEntity.getType() != iLayerType) {
                return true;
            }
            if (sLayerName != null && !sEntity.getName().equalsIgnoreCase(sLayerName)) {
                return true;
            }
            return false;
        }

        public Set convert(FastTrackContext ctx, Hashtable hCond, Set cSourceRef) {
            Set cResult = new MySet();

            // Exactly one criterion is chosen, in this order: AllLayers true (no filter), then
            // LayerId, then LayerType, then the Layer name, and otherwise the default layer type.
            // Example: hCond holding LayerType 2 and Layer "x" filters by type 2 only, and an
            // AllLayers entry of false falls through to the later keys.
            String sLayerName = null;
            String sLayerId = null;
            int iLayerType = -1;
            // hCond is never null when this is reached through convertNoSortLocal. The null branch
            // selects the same default layer type as an empty table does.
            if (hCond == null) {
                iLayerType = FastTrackConstants.LAYER_TYPE_DEFAULT;
            } else if (hCond.containsKey("AllLayers") && ((Boolean) hCond.get("AllLayers")).booleanValue()) {
                // All layers
            } else if (hCond.containsKey("LayerId")) {
                sLayerId = (String) hCond.get("LayerId");
            } else if (hCond.containsKey("LayerType")) {
                // LayerType must be an Integer and AllLayers a Boolean; values of another type
                // fail these casts.
                iLayerType = ((Integer) hCond.get("LayerType")).intValue();
            } else if (hCond.containsKey("Layer")) {
                sLayerName = (String) hCond.get("Layer");
            } else {
                iLayerType = FastTrackConstants.LAYER_TYPE_DEFAULT;
            }

            Iterator eEntity = cSourceRef.iterator();
            while (eEntity.hasNext()) {
                IncomingFile sEntity = (IncomingFile) eEntity.next();
                Collection cLayer = sEntity.getTheLayer();
                Iterator eLayer = cLayer.iterator();
                while (eLayer.hasNext()) {
                    Layer layer = (Layer) eLayer.next();
                    // Filtering is per layer, so an incoming file with no matching layer
                    // contributes nothing. An empty result here ends the rest of the chain early
                    // in convertNoSortLocal.
                    if (filter(layer, sLayerId, iLayerType, sLayerName)) {
                        continue;
                    }
                    cResult.add(layer);
                }
            }
            return cResult;
        }
    }
}
