/*
 * Holds the settings of a run-list ticket: the page count, trim size, and margins for three page
 * boxes (the unfinished page, bleed and art boxes), plus mode flags, mirroring, layers and folio
 * numbering. The constructor stores most values as unresolved strings but parses box modes and
 * mirroring at once. It builds the folio generator and layer list immediately, resolving their
 * text through the base class. The dimension getters resolve lazily, cache the result in a double
 * field and report 0 while the value still equals the 9.9999999E07 marker. getPageCount falls back
 * from the ticket's count to the folio generator's count, and then to -1.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.interfaces.FolioGenerator;
import com.dorviza.print.fasttrack.server.interfaces.SuperFolioGenerator;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;
import java.util.Vector;

public class CreateRunListTicketParameters extends BaseTicketParameters {

    public final static String runListKey = "RUNLIST";
    public final static String pageCountKey = "PAGE_COUNT";
    public final static String trimBoxWidthKey = "TRIM_BOX_WIDTH";
    public final static String trimBoxHeightKey = "TRIM_BOX_HEIGHT";
    public final static String unfinishedPageBoxMarginsSetKey = "UNFINISHED_PAGE_BOX_MARGINS_SET";
    public final static String bleedBoxMarginsSetKey = "BLEED_BOX_MARGINS_SET";
    public final static String artBoxMarginsSetKey = "ART_BOX_MARGINS_SET";
    public final static String mirrorOnVersoKey = "MIRROR_ON_VERSO";
    public final static String layersKey = "LAYERS";
    /**
     * Box modes stay 0 unless the ticket gives the matching *_MARGINS_SET entry.
     */
    int marginBoxMode = 0;
    int bleedBoxMode = 0;
    int artBoxMode = 0;
    // 9.9999999E07 marks a value that has not been resolved yet
    double trimV = 9.9999999E07;
    double trimH = 9.9999999E07;
    double topMargin = 9.9999999E07;
    double bottomMargin = 9.9999999E07;
    double frontMargin = 9.9999999E07;
    double backMargin = 9.9999999E07;
    double topBleed = 9.9999999E07;
    double bottomBleed = 9.9999999E07;
    double frontBleed = 9.9999999E07;
    double backBleed = 9.9999999E07;
    double topArt = 9.9999999E07;
    double bottomArt = 9.9999999E07;
    double frontArt = 9.9999999E07;
    double backArt = 9.9999999E07;
    /**
     * Null until getPageCount first runs; after that it holds the chosen count.
     */
    Integer pageCount = null;
    String topMarginUnResolved = null;
    String bottomMarginUnResolved = null;
    String frontMarginUnResolved = null;
    String backMarginUnResolved = null;
    String topBleedUnResolved = null;
    String bottomBleedUnResolved = null;
    String frontBleedUnResolved = null;
    String backBleedUnResolved = null;
    String topArtUnResolved = null;
    String bottomArtUnResolved = null;
    String frontArtUnResolved = null;
    String backArtUnResolved = null;
    String trimVUnResolved = null;
    String trimHUnResolved = null;
    String pageCountUnResolved = null;
    /**
     * Mirroring stays on unless the ticket's MIRROR_ON_VERSO entry parses to 0.
     */
    boolean mirrorOnVerso = true;
    /**
     * Null when the ticket has no FOLIOS entry, and getPageCount then has no folio count to fall
     * back on.
     */
    SuperFolioGenerator folioGenerator;
    String[] layers;

    public int getMarginBoxMode() {
        return marginBoxMode;
    }

    public int getBleedBoxMode() {
        return bleedBoxMode;
    }

    public int getArtBoxMode() {
        return artBoxMode;
    }

    public boolean isMirrorOnVerso() {
        return mirrorOnVerso;
    }

    public String[] getLayers() {
        return layers;
    }

    private SuperFolioGenerator parseFolios(Vector folios) {

        // A null vector yields an empty generator rather than null.
        SuperFolioGenerator superFolioGenerator = new SuperFolioGenerator();
        if (folios != null) {
            for (int i = 0; i < folios.size(); i++) {
                // Each element must be a Hashtable; any other type fails the cast.
                Hashtable folio = (Hashtable) folios.get(i);
                FolioGenerator folioGenerator = new FolioGenerator();
                // Numbering starts at 1 unless START_AT is given. This start also sets the upper
                // bound below, so START_AT must be read before NUMBER_OF_PAGES.
                int startAt = 1;
                if (folio.containsKey("PREFIX"))
                    folioGenerator.setPrefix(resolve((String) folio.get("PREFIX")));
                if (folio.containsKey("POSTFIX"))
                    folioGenerator.setSuffix(resolve((String) folio.get("POSTFIX")));
                if (folio.containsKey("START_AT")) {
                    startAt = Integer.parseInt(resolve((String) folio.get("START_AT")));
                    folioGenerator.setMinFolio(startAt);
                }
                if (folio.containsKey("NUMBER_OF_PAGES")) {
                    String numberOfPages = (String) folio.get("NUMBER_OF_PAGES");
                    // An empty page count is skipped and the maximum is left unset. The length
                    // check is made on the unresolved text.
                    if (numberOfPages.length() > 0) {
                        int pages = Integer.parseInt(resolve(numberOfPages));
                        // The last folio is start plus pages minus one. For example, START_AT 5
                        // with NUMBER_OF_PAGES 8 gives folios 5 through 12.
                        folioGenerator.setMaxFolio(startAt - 1 + pages);
                    }
                }
                if (folio.containsKey("NUMBER_FORMAT")) {
                    // Matching is exact and case-sensitive. An unknown format name leaves the
                    // generator's mode as it was.
                    String numberFormat = resolve((String) folio.get("NUMBER_FORMAT"));
                    if (numberFormat.equals("NUMBERS"))
                        folioGenerator.setMode(1);
                    if (numberFormat.equals("LOWER_CASE_LETTERS"))
                        folioGenerator.setMode(2);
                    if (numberFormat.equals("UPPER_CASE_LETTERS"))
                        folioGenerator.setMode(3);
                    if (numberFormat.equals("LOWER_CASE_ROMAN"))
                        folioGenerator.setMode(4);
                    if (numberFormat.equals("UPPER_CASE_ROMAN"))
                        folioGenerator.setMode(5);
                }
                superFolioGenerator.addGenerator(folioGenerator);
            }
        }
        return superFolioGenerator;
    }

    private String[] parseLayers(String text) {
        // The resolved text is split on commas with no trimming, so "cyan, black" gives "cyan" and
        // " black". String.split also drops trailing empty entries.
        text = resolve(text);
        return text.split(",");
    }


    public CreateRunListTicketParameters(Hashtable parameters, FastTrackContext currentContext) {
        super(parameters, currentContext);

        // HEAD, FOOT, FRONT and BACK map to the top, bottom, front and back fields. The strings
        // stay unresolved until the matching getter runs.
        if (parameters.containsKey("UNFINISHED_PAGE_BOX_HEAD"))
            topMarginUnResolved = (String) parameters.get("UNFINISHED_PAGE_BOX_HEAD");
        if (parameters.containsKey("UNFINISHED_PAGE_BOX_FOOT"))
            bottomMarginUnResolved = (String) parameters.get("UNFINISHED_PAGE_BOX_FOOT");
        if (parameters.containsKey("UNFINISHED_PAGE_BOX_FRONT"))
            frontMarginUnResolved = (String) parameters.get("UNFINISHED_PAGE_BOX_FRONT");
        if (parameters.containsKey("UNFINISHED_PAGE_BOX_BACK"))
            backMarginUnResolved = (String) parameters.get("UNFINISHED_PAGE_BOX_BACK");

        if (parameters.containsKey("BLEED_BOX_HEAD"))
            topBleedUnResolved = (String) parameters.get("BLEED_BOX_HEAD");
        if (parameters.containsKey("BLEED_BOX_FOOT"))
            bottomBleedUnResolved = (String) parameters.get("BLEED_BOX_FOOT");
        if (parameters.containsKey("BLEED_BOX_FRONT"))
            frontBleedUnResolved = (String) parameters.get("BLEED_BOX_FRONT");
        if (parameters.containsKey("BLEED_BOX_BACK"))
            backBleedUnResolved = (String) parameters.get("BLEED_BOX_BACK");

        if (parameters.containsKey("ART_BOX_HEAD"))
            topArtUnResolved = (String) parameters.get("ART_BOX_HEAD");
        if (parameters.containsKey("ART_BOX_FOOT"))
            bottomArtUnResolved = (String) parameters.get("ART_BOX_FOOT");
        if (parameters.containsKey("ART_BOX_FRONT"))
            frontArtUnResolved = (String) parameters.get("ART_BOX_FRONT");
        if (parameters.containsKey("ART_BOX_BACK"))
            backArtUnResolved = (String) parameters.get("ART_BOX_BACK");

        // Modes are parsed with Integer.parseInt without being resolved, so a non-numeric entry
        // throws NumberFormatException from the constructor.
        if (parameters.containsKey(artBoxMarginsSetKey)) {
            String artBoxMarginsSet = (String) parameters.get(artBoxMarginsSetKey);
            artBoxMode = Integer.parseInt(artBoxMarginsSet);
        }

        if (parameters.containsKey(unfinishedPageBoxMarginsSetKey)) {
            String unfinishedBoxMarginsSet = (String) parameters.get(unfinishedPageBoxMarginsSetKey);
            marginBoxMode = Integer.parseInt(unfinishedBoxMarginsSet);
        }

        if (parameters.containsKey(bleedBoxMarginsSetKey)) {
            String bleedBoxMarginsSet = (String) parameters.get(bleedBoxMarginsSetKey);
            bleedBoxMode = Integer.parseInt(bleedBoxMarginsSet);
        }

        // The trim box width feeds trimH (horizontal) and the height feeds trimV (vertical).
        if (parameters.containsKey(trimBoxWidthKey))
            trimHUnResolved = (String) parameters.get(trimBoxWidthKey);
        if (parameters.containsKey(trimBoxHeightKey))
            trimVUnResolved = (String) parameters.get(trimBoxHeightKey);
        if (parameters.containsKey("FOLIOS")) {
            Vector folios = (Vector) parameters.get("FOLIOS");
            folioGenerator = parseFolios(folios);
        }
        if (parameters.containsKey(layersKey)) {
            layers = parseLayers((String) parameters.get(layersKey));
        }
        // An absent or empty RUNLIST entry falls back to the same fixed default output name.
        if (parameters.containsKey(runListKey)) {
            outputNameUnResolved = (String) parameters.get(runListKey);
            if (outputNameUnResolved.length() == 0)
                outputNameUnResolved = "<< file/>>";
        } else outputNameUnResolved = "<< file/>>";

        if (parameters.containsKey(pageCountKey)) {
            if (parameters.containsKey(pageCountKey))
                pageCountUnResolved = (String) parameters.get(pageCountKey);
        }
        if (parameters.containsKey(mirrorOnVersoKey)) {
            String val = (String) parameters.get(mirrorOnVersoKey);
            // Only an integer value of 0 turns mirroring off. Any other integer keeps it on, and
            // non-numeric text throws.
            if (Integer.valueOf(Integer.parseInt(val)).intValue() == 0)
                mirrorOnVerso = false;
        }
    }


    public double getTopMargin() throws TaskError {
        // The result is written back into the field, so it becomes the first argument on the next
        // call. If it still equals the marker, 0 is returned, so a caller cannot tell an unset
        // margin from a zero one. The other margin, bleed, art and trim getters follow the same
        // pattern.
        topMargin = getValue(topMargin, topMarginUnResolved);
        if (topMargin == 9.9999999E07)
            return 0;
        return topMargin;
    }

    public double getBottomMargin() throws TaskError {
        bottomMargin = getValue(bottomMargin, bottomMarginUnResolved);
        if (bottomMargin == 9.9999999E07)
            return 0;
        return bottomMargin;
    }

    public double getFrontMargin() throws TaskError {
        frontMargin = getValue(frontMargin, frontMarginUnResolved);
        if (frontMargin == 9.9999999E07)
            return 0;
        return frontMargin;
    }

    public double getBackMargin() throws TaskError {
        backMargin = getValue(backMargin, backMarginUnResolved);
        if (backMargin == 9.9999999E07)
            return 0;
        return backMargin;
    }

    public double getTopBleed() throws TaskError {
        topBleed = getValue(topBleed, topBleedUnResolved);
        if (topBleed == 9.9999999E07)
            return 0;
        return topBleed;
    }

    public double getBottomBleed() throws TaskError {
        bottomBleed = getValue(bottomBleed, bottomBleedUnResolved);
        if (bottomBleed == 9.9999999E07)
            return 0;
        return bottomBleed;
    }

    public double getFrontBleed() throws TaskError {
        frontBleed = getValue(frontBleed, frontBleedUnResolved);
        if (frontBleed == 9.9999999E07)
            return 0;
        return frontBleed;
    }

    public double getBackBleed() throws TaskError {
        backBleed = getValue(backBleed, backBleedUnResolved);
        if (backBleed == 9.9999999E07)
            return 0;
        return backBleed;
    }

    public double getTopArt() throws TaskError {
        topArt = getValue(topArt, topArtUnResolved);
        if (topArt == 9.9999999E07)
            return 0;
        return topArt;
    }

    public double getBottomArt() throws TaskError {
        bottomArt = getValue(bottomArt, bottomArtUnResolved);
        if (bottomArt == 9.9999999E07)
            return 0;
        return bottomArt;
    }

    public double getFrontArt() throws TaskError {
        frontArt = getValue(frontArt, frontArtUnResolved);
        if (frontArt == 9.9999999E07)
            return 0;
        return frontArt;
    }

    public double getBackArt() throws TaskError {
        backArt = getValue(backArt, backArtUnResolved);
        if (backArt == 9.9999999E07)
            return 0;
        return backArt;
    }

    public double getTrimV() throws TaskError {
        trimV = getValue(trimV, trimVUnResolved);
        if (trimV == 9.9999999E07)
            return 0;
        return trimV;
    }

    public double getTrimH() throws TaskError {
        trimH = getValue(trimH, trimHUnResolved);
        if (trimH == 9.9999999E07)
            return 0;
        return trimH;
    }

    public int getPageCount() throws TaskError {
        // The count is looked up only while it is unset or above 100000. If the lookup returns the
        // marker, its int cast is 99999999, which is above that limit and moves on to the folio
        // fallback.
        if ((pageCount == null) || (pageCount > 100000))
            pageCount = (int) getValue(9.9999999E07, pageCountUnResolved);
        // When the ticket gives no usable count, the folio generator's number of folios is tried
        // next.
        if (((pageCount == null) || (pageCount > 100000) || (pageCount <= 0)) && folioGenerator != null)
            pageCount = folioGenerator.numberOfFolios();
        // A count that is still missing, above 100000 or not positive becomes -1. For example,
        // PAGE_COUNT "16" resolves to 16, which is cached and returned on later calls without
        // another lookup.
        if ((pageCount == null) || (pageCount > 100000) || (pageCount <= 0))
            pageCount = -1;
        return pageCount;
    }

    /**
     * Null if the ticket had no FOLIOS entry.
     */
    public SuperFolioGenerator getFolioGenerator() {
        return folioGenerator;
    }
}
