/*
 * Turns a JDF colorant setup into print-model inks, plates and separations for one job. The
 * constructor reads the color pool, colorant order, colorant aliases and screening parameters into
 * lookups: colors by name, the ordered output plate names, an ink description per separation name,
 * and each alias plate's input separation names. createJobInks and mapSeparations then build
 * entities from those lookups alone, so every name they look up must have been seen by the
 * constructor. mapSeparations walks every sheet side of an imposition and, per output plate,
 * creates an ink, a plate and its separations, reporting each separation and ink to the FlatInfo.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.InkUtil;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.services.SequenceGeneratorService;
import com.dorviza.print.fasttrack.server.session.warehouse.FlatInfo;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.cip4.jdflib.datatypes.JDFCMYKColor;
import org.cip4.jdflib.datatypes.JDFRGBColor;
import org.cip4.jdflib.resource.process.JDFColor;
import org.cip4.jdflib.resource.process.JDFColorPool;
import org.cip4.jdflib.resource.process.JDFColorantAlias;
import org.cip4.jdflib.resource.process.JDFColorantControl;
import org.cip4.jdflib.resource.process.JDFScreenSelector;
import org.cip4.jdflib.resource.process.JDFSeparationSpec;
import org.cip4.jdflib.resource.process.prepress.JDFScreeningParams;

public class JDFSeparationMapper {
    private static org.jboss.logging.Logger logger = org.jboss.logging.Logger.getLogger(JDFSeparationMapper.class.getName());
    /**
     * Color pool entries keyed by color name; color2RGB reads them, so every separation name that
     * gets an ink needs an entry here.
     */
    Hashtable<String, JDFColor> colorMap = new Hashtable<String, JDFColor>();
    //list of output separation
    Vector<String> plateNames = new Vector<String>();

    //the hashmap contains a <outputseparation> --> <vector of input separations> mapping
    Hashtable plateMap = new Hashtable();

    //map from output separation name to the unifiedInks
    Hashtable<String, UnifiedInk> inks = new Hashtable<String, UnifiedInk>();
    /**
     * Job id passed to every entity created by this mapper.
     */
    String jobId;

    /**
     * Screen selectors are read last, so a selector's ink replaces any same-named ink created from
     * an alias.
     */
    public JDFSeparationMapper(String jobId, JDFColorantControl inkControl, JDFScreeningParams screenSettings, JDFColorPool colorPool) throws CreateException, NamingException, RemoveException {

        this.jobId = jobId;
        // A color name that appears twice keeps the last color read.
        for (Iterator colorIt = colorPool.getAllColor().iterator(); colorIt.hasNext();) {
            JDFColor color = (JDFColor) colorIt.next();

            colorMap.put(color.getName(), color);
        }

        //First handle the plates
        Iterator plateIt = inkControl.getColorantOrder().getAllSeparationSpec().iterator();
        // A null alias collection means no aliases; only when it and screenSettings are both null
        // are inks made straight from the colorant order.
        Collection colorintAliases = inkControl.getAllColorantAlias();
        while (plateIt.hasNext()) {
            JDFSeparationSpec spec = (JDFSeparationSpec) plateIt.next();
            String plateName = spec.getName();
            plateNames.add(spec.getName());

            //only create unified inks if no inksettings are given.
            if (screenSettings == null && colorintAliases == null) {
                // These inks carry zero screening values and take their RGB from the color of the
                // same name.
                UnifiedInk unifiedInk = new UnifiedInk(plateName, null, null, 0, 0, null, color2RGB(colorMap.get(plateName)));
                inks.put(plateName, unifiedInk);
            }
        }


        //Now we can have the following situation:
        //1)There is a color inkcontrol entry but no screenparams entry --> full process separations
        //2)there is a color inkcontrol entry and a screenparams entry --> spots
        //3)There is a colorantaliases entry --> full process separations with more output separations then input separations

        if (colorintAliases != null) {
            Iterator colorAliasIt = colorintAliases.iterator();
            while (colorAliasIt.hasNext()) {
                JDFColorantAlias alias = (JDFColorantAlias) colorAliasIt.next();
                // The replacement colorant becomes an output plate and the alias's separation
                // specs become its inputs; an alias replacing "Green" with specs "A" and "B"
                // stores Green -> [A, B] in plateMap and adds inks for A and B.
                String plateName = alias.getReplacementColorantName();
                Vector v = new Vector();
                Iterator sepIt = alias.getAllSeparationSpec().iterator();
                while (sepIt.hasNext()) {

                    JDFSeparationSpec sepSpec = (JDFSeparationSpec) sepIt.next();
                    String inkName = sepSpec.getName();
                    v.add(inkName);

                    UnifiedInk unifiedInk = new UnifiedInk(inkName, null, null, 0, 0, null, color2RGB(colorMap.get(inkName)));
                    unifiedInk.normalize();
                    inks.put(inkName, unifiedInk);
                }
                plateMap.put(plateName, v);
            }
        }

        if (screenSettings != null) {
            Iterator screenIt = screenSettings.getAllScreenSelector().iterator();
            while (screenIt.hasNext()) {
                JDFScreenSelector screenSel = (JDFScreenSelector) screenIt.next();
                // The selector's frequency and angle are kept, and the ink is keyed by the
                // selector's separation name.
                UnifiedInk unifiedInk = new UnifiedInk(screenSel.getSeparation(), null, null, screenSel.getFrequency(), screenSel.getAngle(), null, color2RGB(colorMap.get(screenSel.getSeparation())));
                unifiedInk.normalize();
                inks.put(screenSel.getSeparation(), unifiedInk);
            }
        }
    }

    /**
     * Creates one Ink entity per stored ink description in Hashtable order, which is unrelated to
     * the colorant order; with no stored inks the vector is empty.
     */
    public Vector<Ink> createJobInks() throws CreateException, NamingException {
        Vector<Ink> jobinks = new Vector<Ink>();

        Iterator<UnifiedInk> inkIt = inks.values().iterator();

        while (inkIt.hasNext()) {
            UnifiedInk unifiedink = (UnifiedInk) inkIt.next();

            Ink ink = InkUtil.getLocalHome().create(jobId, unifiedink.getName(), unifiedink.getType(), unifiedink.getAngle(), unifiedink.getLineature(), unifiedink.getDotshape(), unifiedink.getAttribute(),

                    unifiedink.getR(), unifiedink.getG(), unifiedink.getB());
            jobinks.add(ink);
        }

        return jobinks;
    }

    /**
     * Separations are created with the fixed arguments 48 and true, and the same plate names and
     * inks are used for every sheet side.
     */
    public void mapSeparations(Imposition imposition, FlatInfo info) throws CreateException, NamingException, RemoteException {

        // Only the first imposition layer is used, for every separation on every side.
        ImpositionLayer layer = (ImpositionLayer) imposition.getTheImpositionLayer().iterator().next();

        Iterator printGroupIt = imposition.getThePrintGroup().iterator();

        while (printGroupIt.hasNext()) {
            PrintGroup printgroup = (PrintGroup) printGroupIt.next();

            Iterator sheetIt = printgroup.getTheSheet().iterator();
            while (sheetIt.hasNext()) {
                Sheet sheet = (Sheet) sheetIt.next();
                Iterator sheetSideIt = sheet.getTheSheetSide().iterator();

                while (sheetSideIt.hasNext()) {
                    // Collects every Ink created for this side so they can be handed to info in a
                    // single call after all plates are built.
                    Vector jobInks = new Vector();
                    SheetSide sheetSide = (SheetSide) sheetSideIt.next();

                    Vector<Plate> plates = new Vector<Plate>();

                    Vector<Separation> allSeparations = new Vector<Separation>();

                    //create printmodel plates + seps
                    Iterator plateNamesIt = plateNames.iterator();
                    // Plates are created in colorant order.
                    while (plateNamesIt.hasNext()) {
                        Vector plateSeparations = new Vector();

                        String plateName = (String) plateNamesIt.next();
                        UnifiedInk plateInk = inks.get(plateName);
                        logger.warn("adding plate+sep" + plateInk);

                        // A fresh Ink entity is made per plate per side, so one plate name on
                        // three sheet sides yields three Ink entities; inks must hold an entry for
                        // every plate name because plateInk is dereferenced.
                        Ink ink = InkUtil.getLocalHome().create(jobId, plateInk.getName(), plateInk.getType(), plateInk.getAngle(), plateInk.getLineature(), plateInk.getDotshape(), plateInk.getAttribute(),
                                plateInk.getR(), plateInk.getG(), plateInk.getB());

                        // The plate id comes from the job's sequence generator, and the plate
                        // takes the ink's name.
                        Plate plate = PlateUtil.getLocalHome().create(jobId, SequenceGeneratorService.getService().nextPlatePid(jobId), plateInk.getName(), 1, ink, sheetSide, null, null, null, null, null);
                        Separation separation = SeparationUtil.getLocalHome().create(jobId, 48, true, sheetSide, layer, null, ink);

                        info.add(separation);
                        jobInks.add(ink);
                        allSeparations.add(separation);
                        plateSeparations.add(separation);

                        // An alias plate gets one extra ink and separation per input separation,
                        // all attached to the same plate; with plate names [C, M, Green] and Green
                        // -> [A, B], each side gets 3 plates, 5 separations and 5 inks.
                        if (plateMap.containsKey(plateName)) {
                            Vector sepNames = (Vector) plateMap.get(plateName);
                            Iterator sepNamesIt = sepNames.iterator();
                            while (sepNamesIt.hasNext()) {
                                String sepName = (String) sepNamesIt.next();
                                UnifiedInk sepInk = inks.get(sepName);
                                logger.warn("adding sep" + sepInk);

                                Ink sepJobInk = InkUtil.getLocalHome().create(jobId, sepInk.getName(), sepInk.getType(), sepInk.getAngle(), sepInk.getLineature(), sepInk.getDotshape(), sepInk.getAttribute(),
                                        sepInk.getR(), sepInk.getG(), sepInk.getB());

                                Separation sep = SeparationUtil.getLocalHome().create(jobId, 48, true, sheetSide, layer, null, sepJobInk);
                                info.add(sep);
                                jobInks.add(sepJobInk);
                                allSeparations.add(sep);
                                plateSeparations.add(sep);
                            }
                        }

                        // The plate's own separation comes first, followed by its alias inputs in
                        // alias order.
                        plate.setTheSeparation(plateSeparations);
                        plates.add(plate);
                    }
                    // The side's plates and separations are set only after every plate is built,
                    // so each list is complete when assigned.
                    info.addInks(sheetSide, layer, jobInks);
                    sheetSide.setThePlate(plates);

                    sheetSide.setTheSeparation(allSeparations);
                }
            }

        }
    }

    /**
     * Maps a color to an RGB triple for the ink: fixed values for the four process colors,
     * otherwise the JDF CMYK color's RGB, otherwise black.
     */
    private double[] color2RGB(JDFColor color) {
        double[] result = {0.0, 0.0, 0.0};

        double r = 0.0, g = 0.0, b = 0.0;
        // Upper-casing lets "y", "Yellow" and "YELLOW" all match; color must be non-null since its
        // name is read first.
        String colorName = color.getName().toUpperCase();
        if (colorName.equals("Y") || colorName.equals("YELLOW")) {
            r = 1.0;
            g = 0.92;
        } else if (colorName.equals("M") || colorName.equals("MAGENTA")) {
            r = 0.84;
            b = 0.46;
        } else if (colorName.equals("C") || colorName.equals("CYAN")) {
            g = 0.61;
            b = 0.82;
        } else if (colorName.equals("K") || colorName.equals("BLACK")) {
            r = 0.20;
            g = 0.18;
            b = 0.19;
        } else {
            // If the color has no CMYK value or that value yields no RGB, r, g and b stay 0.0 and
            // the ink is black.
            JDFCMYKColor jdfColor = color.getCMYK();
            if (jdfColor != null) {
                JDFRGBColor rgb = jdfColor.getRGB();
                if (rgb != null) {
                    r = rgb.getR();
                    g = rgb.getG();
                    b = rgb.getB();
                }
            }
        }

        // For example "yellow" becomes "YELLOW" and returns {1.0, 0.92, 0.0}.
        result[0] = r;
        result[1] = g;
        result[2] = b;

        return result;
    }
}
