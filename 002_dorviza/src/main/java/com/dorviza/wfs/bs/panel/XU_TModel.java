/*
 * Exposes parameter values stored in an XML DOM as named options: each option name is resolved to
 * the parent of a matching ParameterID element, and its ParameterValue child is read or written.
 * When several parameters match, a group id written before "_@@_" in the name picks the one whose
 * group has that GroupID. Models made by CreateModelMulti are bound to a sub-element, keep the
 * root as parent, and pass separation-list state up to the root; ink lookups also go up the parent
 * chain when no ink provider is set. setDocument can merge values from a reset document into the
 * new one by matching groups on GroupID and parameters on ParameterID, resizing arrays to the
 * source length. SetXPathFactory must be called before setDocument is given a reset document,
 * because the merge builds its XPath from that factory.
 */
package com.dorviza.wfs.bs.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XU_TModel implements BG_IFreeable, TGF_IOptions
{
    /**
     * Names of child elements inside a parameter element; a ParameterValueType whose text equals
     * sPercentageValue turns on leading-zero padding in getOption.
     */
    private static final String				sParameterValue			= "ParameterValue";
    private static final String				sParameterValueType		= "ParameterValueType";
    private static final String				sPercentageValue		= "PercentageValue";

    /**
     * Separates the group id from the parameter id in an option name; used to
     * identify the parent group in the FindParameterElement-method.
     */
    final static String						sGroupSeparator			= "_@@_";

    /**
     * Set only by CreateModelMulti; a non-null parent receives all separation-list calls and is
     * asked for inks when no ink provider is set.
     */
    private XU_TModel                       iParent;
    private Document                        iDoc;
    /**
     * When set, FindParameterElement searches only below this element, never the whole document.
     */
    private Element                         iBoundEl;
    /**
     * MergeDoc calls newXPath on this, so a null factory fails as soon as the document contains a
     * Groups element and a reset document is given.
     */
    private XPathFactory                    iXPathFac;
    private T_TName                         iTemplate;
    /**
     * Kept only on the root model and created lazily on the first add, so it may still be null
     * when read.
     */
    private ArrayList                       iSeparationListOptions;
    private TGF_IOptions					iInkInfoProvider;
    private String							iInkInfoOption;

    public XU_TModel(T_TName aTemplate)
    {
        iTemplate = aTemplate;
    }

    private void setParent(XU_TModel aParent)
    {
        iParent = aParent;
    }

    /**
     * Clears the parent, the bound element and the separation list; the document, template and ink
     * provider stay referenced.
     */
    public void BGFree()
    {
        iParent = null;
        iSeparationListOptions = null;
        iBoundEl = null;
    }

    public void SetXPathFactory(XPathFactory aXPathFac)
    {
        iXPathFac = aXPathFac;
    }

    public T_TName GetTName()
    {
        return iTemplate;
    }

    public void SetInkInfoProvider(TGF_IOptions aInkInfoProvider, String aInkInfoOption)
    {
        iInkInfoProvider = aInkInfoProvider;
        iInkInfoOption = aInkInfoOption;
    }

    public void setDocument(Document aDoc, Document aResetTask) throws Exception
    {
        // The new document is stored before merging, because MergeDoc writes into iDoc; a null
        // document or a null reset document skips the merge, and any XPath failure propagates out
        // of this method.
        iDoc = aDoc;
        if ( iDoc != null && aResetTask != null )
            MergeDoc(aResetTask);
    }

    void SetBoundEl(Element aEl)
    {
        iBoundEl = aEl;
    }

    Element GetBoundEl()
    {
        return iBoundEl;
    }

    public String getValueAsString()
    {
        String returnValue = "";
        
        // A model without a document, such as one made by CreateModelMulti, returns the empty
        // string.
        if ( iDoc != null )
        	returnValue = XU_TUtl.Node2String(iDoc.getDocumentElement(), true);
        
        return returnValue;
    }

    public Object getOption(String aOptionName)
    {
        Object retVal;

        Element fndEl = FindParameterElement(aOptionName);
        Element valEl = XU_TUtl.GetChildEl(fndEl, sParameterValue);
        retVal = XU_TUtl.GetElText(valEl);

        // Any failure while checking the value type is swallowed, so the unpadded text is
        // returned.
        try
        {
            Element vTyE = XU_TUtl.GetChildEl(fndEl, sParameterValueType);

            // For percentage parameters a value such as ".5" or ",5" becomes "0.5" or "0,5"; empty
            // text and values starting with a digit pass unchanged.
            if ( vTyE != null && sPercentageValue.equals(XU_TUtl.GetElText(vTyE)) )
            {
                if ( retVal instanceof String )
                {
                    String tmp = (String) retVal;
                    if ( tmp.length() > 0 )
                    {
                        char c = tmp.charAt(0);
                        if ( c == '.' || c == ',' )
                        {
                            retVal = "0" + tmp;
                        }
                    }
                }
            }
        }
        catch (Throwable tr)
        {
        }

        return retVal;
    }

    /**
     * Stores toString of the value, or the empty string for null; when no ParameterValue child is
     * found nothing changes and null is returned instead of the old text.
     */
    public Object setOption(String aOptionName, Object aOptionValue)
    {
        Object oldValue = null;
        Element fndEl = FindParameterElement(aOptionName);
        Element valEl = XU_TUtl.GetChildEl(fndEl, sParameterValue);
        if ( valEl != null )
        {
            oldValue = XU_TUtl.GetElText(valEl);
            XU_TUtl.SetElText(valEl, (aOptionValue != null) ? aOptionValue.toString() : "");
        }

        return oldValue;
    }

    public TGFS_TPublicParametersModel getPublicParametersModel()
    {
        return null;
    }

    /**
     * The configured provider's option wins; otherwise the parent chain is climbed, and the result
     * is null when neither exists. A provider value that is not a Vector throws ClassCastException
     * here.
     */
    Vector GetInks()
    {
    	Vector result = null;
    	if ( iInkInfoProvider != null )
    		result = (Vector) iInkInfoProvider.getOption(iInkInfoOption);
    	else if ( iParent != null )
            result = iParent.GetInks();

    	return result;
    }

    /**
     * Candidates are the parents of ParameterID elements whose text is a suffix of the option
     * name, taken in document order from the bound element or, failing that, from the whole
     * document.
     */
    private Element FindParameterElement(String aOptionName)
    {
        Element retVal = null;

        if ( aOptionName != null )
        {
            NodeList pNm = null;
            if ( iBoundEl != null )
            {
                pNm = iBoundEl.getElementsByTagName("ParameterID");
            }
            else
            {
                if ( iDoc != null )
                {
                    pNm = iDoc.getDocumentElement().getElementsByTagName("ParameterID");
                }
            }

            if ( pNm != null && pNm.getLength() > 0 )
            {
                ArrayList posMatches = new ArrayList(5); // avoid resizing in arraylist
                for (int i = 0; retVal == null && i < pNm.getLength(); i++)
                {
                    Element curEl = (Element) pNm.item(i);
                    // Suffix matching lets "G2_@@_Width" match ParameterIDs "Width" and "idth"
                    // alike, so candidates are narrowed below.
                    if ( aOptionName.endsWith(XU_TUtl.GetElText(curEl)) )
                        posMatches.add((Element) curEl.getParentNode());
                }

                // A single candidate is returned even if the group prefix in the name does not fit
                // it.
                if ( posMatches.size() == 1 )
                    retVal = (Element) posMatches.get(0);
                else if ( posMatches.size() > 1 )
                {
                    // Example: "G2_@@_Width" gives gIds "G2" and pIds "Width"; a candidate is kept
                    // only if its ParameterID equals "Width" exactly and its group carries GroupID
                    // "G2".
                    int pos = aOptionName.indexOf(sGroupSeparator);
                    if ( pos >= 0 )
                    {
                        String gIds = aOptionName.substring(0, pos);
                        String pIds = aOptionName.substring(gIds.length() + sGroupSeparator.length());
                        for (Iterator it = posMatches.iterator(); retVal == null && it.hasNext();)
                        {
                            Element pEl = (Element) it.next();
                            if ( !pIds.equals(XU_TUtl.GetElText(XU_TUtl.GetChildEl(pEl, "ParameterID"))) )
                                continue;
                            try
                            {
                                Node gPa = null;
                                // Walks up to the nearest GroupParameters ancestor; that element's
                                // parent is the group item holding the GroupID.
                                for (Node curPar = pEl; gPa == null && curPar != null;)
                                {
                                    curPar = curPar.getParentNode();
                                    if ( curPar instanceof Element )
                                    {
                                        Element params = (Element) curPar;
                                        if ("GroupParameters".equals(params.getTagName()))
                                            gPa = curPar.getParentNode();
                                    }
                                }
                                if ( gPa != null )
                                {
                                    Element gId = XU_TUtl.GetChildEl((Element) gPa, "GroupID");
                                    if ( gId != null && gIds.equals(XU_TUtl.GetElText(gId)) )
                                        retVal = pEl;
                                }
                            }
                            catch (Throwable tr)
                            {
                                tr.printStackTrace();
                            }
                        }
                    }
                    // With no separator or no group match, the first candidate in document order
                    // is used.
                    if ( retVal == null )
                        retVal = (Element) posMatches.get(0);
                }
            }
        }
        return retVal;
    }

    XU_TModel CreateModelMulti(Element aBoundEl)
    {
        // The child shares the template and XPath factory but gets no document, so its lookups see
        // only aBoundEl.
        XU_TModel retVal = new XU_TModel(iTemplate);
        retVal.setParent(this);
        retVal.SetXPathFactory(iXPathFac);
        retVal.SetBoundEl(aBoundEl);
        return retVal;
    }

    void AddMulti(Element aEl)
    {
        // A deep copy goes in right before aEl under the same parent; the arrayType count is then
        // reset to the new number of direct item children, e.g. "T[3]" becomes "T[4]".
        Element copy = (Element) aEl.cloneNode(true);
        Element par = (Element) aEl.getParentNode();
        par.insertBefore(copy, aEl);
        SetATI(par, XU_TUtl.GetDirectChildElements(par, "item").length );
    }

    void RemoveMulti(Element aEl)
    {
        // After removal the count is recomputed from the remaining item children.
        Element par = (Element) aEl.getParentNode();
        Node rmed = par.removeChild(aEl);
        SetATI(par, XU_TUtl.GetDirectChildElements(par, "item").length );
    }

    /**
     * Always resolves to the root model's list, which may be null.
     */
    ArrayList GetSeparationListOptions()
    {
        if ( iParent != null )
            return iParent.GetSeparationListOptions();
        else
            return iSeparationListOptions;
    }

    void AddedSeparationListOption(Object aItm)
    {
        if ( iParent != null )
            iParent.AddedSeparationListOption(aItm);
        else
        {
            // Capacity 20 is only an initial size; the list grows as needed.
            if ( iSeparationListOptions == null )
                iSeparationListOptions = new ArrayList(20);
            iSeparationListOptions.add(aItm);
        }
    }

    void RemovedSeparationListOption(Object aItm)
    {
        if ( iParent != null )
            iParent.RemovedSeparationListOption(aItm);
        else if ( iSeparationListOptions != null )
            iSeparationListOptions.remove(aItm);
    }

    private void MergeDoc(Document aResetTask) throws Exception
    {
        // Every Groups element anywhere in the document is handled, and each of its direct item
        // children is merged from the reset group with the same GroupID.
        NodeList groups = null;

        if ( iDoc != null )
        	groups = iDoc.getDocumentElement().getElementsByTagName("Groups");

        if ( groups != null )
        {
            XPath xPath = iXPathFac.newXPath();

            for (int i = 0; i < groups.getLength(); i++)
            {
                Element[] allGrps = XU_TUtl.GetDirectChildElements((Element) groups.item(i), "item");
                for (int j = 0; j < allGrps.length; j++)
                {
                    Element toMerge = FindCounterPartGroup(allGrps[j], aResetTask.getDocumentElement(), xPath);
                    if ( toMerge != null )
                        MergeGroupParams(allGrps[j], toMerge, xPath);
                }
            }
        }
    }

    /**
     * The GroupID check runs only when assertions are enabled; parameters without a counterpart in
     * the source keep their current value.
     */
    private static void MergeGroupParams(Element aTarget, Element aSource, XPath aXPath) throws Exception
    {
        assert XU_TUtl.GetElText(XU_TUtl.GetChildEl(aTarget, "GroupID")).equals(XU_TUtl.GetElText(XU_TUtl.GetChildEl(aSource, "GroupID")));

        Element grpPars = XU_TUtl.GetChildEl(aTarget, "GroupParameters");
        Element resGrpPars = XU_TUtl.GetChildEl(aSource, "GroupParameters");
        Element[] pars = XU_TUtl.GetDirectChildElements(grpPars, "item");
        for (int i = 0; i < pars.length; i++)
        {
            Element resPar = FindCounterPartParam(pars[i], resGrpPars, aXPath);
            if ( resPar != null )
                MergeParam(pars[i], resPar, aXPath);
        }
    }

    private static void MergeParam(Element aTarget, Element aSource, XPath aXPath) throws Exception
    {
        // MultipleItems parameters merge entry by entry and need ParameterArray/ArrayParameters on
        // both sides, else nothing changes; all other types copy the ParameterValue text.
        if ( XU_TUtl.GetElText(XU_TUtl.GetChildEl(aTarget, "ParameterType")).equals("MultipleItems") )
        {
            Element trgP = GetArrParams(aTarget);
            Element srcP = GetArrParams(aSource);

            if ( trgP != null && srcP != null )
                MergeArrParams(trgP, srcP, aXPath);
        }
        else
            TakeOverValue(aTarget, aSource);
    }

    /**
     * The target ends with the source's entry count. Example: target 3, source 5 gives three
     * entries merged in place and two clones of the target's first entry merged from source
     * entries 4 and 5; target 5, source 2 removes entries 3 to 5.
     */
    private static void MergeArrParams(Element aTarget, Element aSource, XPath aXPath) throws Exception
    {
        Element[] trgPs = XU_TUtl.GetDirectChildElements(aTarget, "item");
        Element[] srcPs = XU_TUtl.GetDirectChildElements(aSource, "item");

        for (int i = 0; i < srcPs.length; i++)
        {
            if ( i < trgPs.length )
                MergeArrParam(trgPs[i], srcPs[i], aXPath);
            else
            {
                if ( trgPs.length > 0 )
                {
                    Element copy = (Element) trgPs[0].cloneNode(true);
                    aTarget.appendChild(copy);
                    MergeArrParam(copy, srcPs[i], aXPath);
                }
                else
                    aTarget.appendChild(srcPs[i].cloneNode(true));
            }
        }

        // trgPs was captured before any append, so these indexes still point at original entries
        // only.
        for (int i = srcPs.length; i < trgPs.length; i++)
        {
            aTarget.removeChild(trgPs[i]);
        }

        // The arrayType count is rewritten only when the length actually changed.
        if ( trgPs.length != srcPs.length )
            SetATI(aTarget, srcPs.length);
    }

    /**
     * Each sub-parameter of one array entry takes its value from the counterpart with the same
     * ParameterID inside the matching source entry.
     */
    private static void MergeArrParam(Element aTarget, Element aSource, XPath aXPath) throws Exception
    {
        Element[] ps = XU_TUtl.GetDirectChildElements(aTarget, "item");
        for (int i = 0; i < ps.length; i++)
        {
            Element el = FindCounterPartParam(ps[i], aSource, aXPath);
            if ( el != null )
                TakeOverValue(ps[i], el);
        }
    }

    private static Element FindCounterPartGroup(Element aItm, Element aSearchedEl, XPath aXPath) throws Exception
    {
        Element retVal = null;

        // The leading "//" searches from the root of the reset document, not from aSearchedEl, so
        // the first GroupID with that text anywhere there is used.
        Node fnd = (Node) aXPath.evaluate("//GroupID[text()="
                                        + XPathLiteral(XU_TUtl.GetElText(XU_TUtl.GetChildEl(aItm, "GroupID"))) + "]", aSearchedEl,
                                        XPathConstants.NODE);
        // The group is the parent of the matched GroupID element; no match yields null.
        if ( fnd != null && fnd instanceof Element )
            retVal = (Element) fnd.getParentNode();

        return retVal;
    }

    private static Element FindCounterPartParam(Element aItm, Element aSearchedEl, XPath aXPath) throws Exception
    {
        Element retVal = null;

        Node fnd = (Node) aXPath.evaluate("current()//ParameterID[text()="
                                        + XPathLiteral(XU_TUtl.GetElText(XU_TUtl.GetChildEl(aItm, "ParameterID"))) + "]",
                                        aSearchedEl, XPathConstants.NODE);
        // The counterpart is the parent of the first matched ParameterID; no match yields null.
        if ( fnd != null && fnd instanceof Element )
            retVal = (Element) fnd.getParentNode();

        return retVal;
    }

    /**
     * Quotes a value as an XPath string literal, also when it contains quotes.
     */
    private static String XPathLiteral(String aValue)
    {
        // String.valueOf turns null into "null". A value containing both quote kinds, such as
        // ab'c"d, becomes concat('ab',"'",'c"d').
        String val = String.valueOf(aValue);
        if ( val.indexOf('\'') < 0 )
            return "'" + val + "'";
        if ( val.indexOf('"') < 0 )
            return "\"" + val + "\"";
        return "concat('" + val.replace("'", "',\"'\",'") + "')";
    }

    /**
     * Returns null when ParameterArray is absent.
     */
    static Element GetArrParams(Element aParam)
    {
        Element retVal = null;
        Element arPar = XU_TUtl.GetChildEl(aParam, "ParameterArray");
        if ( arPar != null )
            retVal = XU_TUtl.GetChildEl(arPar, "ArrayParameters");

        return retVal;
    }

    private static void TakeOverValue(Element aTarget, Element aSource)
    {
        // Copies only when both source and target have a ParameterValue child; otherwise the
        // target is left as it was.
        Element srcEl = XU_TUtl.GetChildEl(aSource, sParameterValue);
        if ( srcEl != null )
        {
            String val = XU_TUtl.GetElText(srcEl);
            Element trgEl = XU_TUtl.GetChildEl(aTarget, sParameterValue);
            if ( trgEl != null )
                XU_TUtl.SetElText(trgEl, val);
        }
    }

    private static boolean SetATI(Element aPar, int aNr)
    {
        boolean retVal = false;
        // The arrayType attribute is looked up in the namespace that the SOAP-ENC prefix is bound
        // to at aPar.
        Attr atti = aPar.getAttributeNodeNS(aPar.lookupNamespaceURI("SOAP-ENC"), "arrayType");
        if ( atti != null )
        {
            String val = atti.getValue();
            int pos = val.indexOf('[');
            // Everything from '[' on is replaced, so "T[3]" with aNr 5 becomes "T[5]"; a missing
            // attribute or a '[' absent or at index 0 leaves it unchanged and returns false.
            if ( pos > 0 )
            {
                String nval = val.substring(0, pos + 1) + aNr + ']';
                atti.setValue(nval);

                retVal = true;
            }
        }
        return retVal;

    }

}
