/*
 * Keeps workflow resources as children of one shared JDOM element; each child is found by its id
 * attribute through WFE_TWorkflowHandler.getResourcesChild. A resource added for a node gets the
 * first free id derived from the node's ID, and it is stored as a clone. Reads also return clones,
 * so the stored tree changes only through this class. Node parameters live in a separate resource
 * whose id is the node ID plus "/params". That resource holds a params element with param
 * children, and each param has a value child.
 */
package com.dorviza.wf.editor2;

import com.dorviza.wf.editor2.model.WFE_IResourceManager;
import com.dorviza.wf.editor2.model.WFE_TWFNode;

import java.util.Iterator;

import org.jdom.Element;

/**
 * Associates resources to a workflow.
 */
public class WFE_TResourceManager implements WFE_IResourceManager
{
    private Element iResources;

    /**
     * Creates a resource manager.
     * 
     * @param pResources  The XML element under which to put the resources.
     */
    public WFE_TResourceManager(Element pResources)
    {
        super();
        iResources = pResources;
    }

    /*
     * @see com.dorviza.wf.editor2.model.WFE_IResourceManager#addResource(com.dorviza.wf.editor2.model.WFE_TWFNode, org.jdom.Element)
     */
    public String addResource(WFE_TWFNode pNode, Element pResource)
    {
        // Tries the bare node ID first, then ID/2, ID/3 and so on until no existing child uses
        // that id; e.g. for node "n1", with "n1" and "n1/2" already taken, the loop ends at
        // "n1/3".
        int aCount = 0;
        String anID = null;
        do
        {
            aCount++;
            if (aCount == 1)
            {
                anID = pNode.getID();
            }
            else
            {
                anID = pNode.getID() + "/" + aCount;
            }
        }
        while (WFE_TWorkflowHandler.getResourcesChild(anID, iResources) != null);
        
        // The clone is renamed to resource and given the chosen id, whatever the input element was
        // called, so the caller's element is left unchanged.
        Element aResource = (Element) pResource.clone();
        aResource.setName("resource");
        aResource.setAttribute("id", anID);
        iResources.addContent(aResource);
        
        return anID;
    }

    /*
     * @see com.dorviza.wf.editor2.model.WFE_IResourceManager#getResource(java.lang.String)
     */
    public Element getResource(String pID)
    {
        Element aResource = WFE_TWorkflowHandler.getResourcesChild(pID, iResources);
        if (aResource != null)
        {
            // Returning a clone means edits to the result never reach the stored resource; an
            // unknown id gives null.
            return (Element) aResource.clone();
        }
        return null;
    }

    /*
     * @see com.dorviza.wf.editor2.model.WFE_IResourceManager#setParameter(com.dorviza.wf.editor2.model.WFE_TWFNode, java.lang.String, java.lang.String)
     */
    public void setParameter(WFE_TWFNode pNode, String pName, String pValue)
    {
        // Missing levels are created one by one (resource, params, param, value), so repeated
        // calls for the same name overwrite the single value instead of adding a second param.
        String anID = pNode.getID() + "/params";
        Element aResource = WFE_TWorkflowHandler.getResourcesChild(anID, iResources);
        if (aResource == null)
        {
            aResource = new Element("resource");
            aResource.setAttribute("id", anID);
            iResources.addContent(aResource);
        }
        
        Element aParams = aResource.getChild("params");
        if (aParams == null)
        {
            aParams = new Element("params");
            aResource.addContent(aParams);
        }
        Element aParam = getParameterElement(pName, aParams);
        if (aParam == null)
        {
            aParam = new Element("param");
            aParam.setAttribute("name", pName);
            aParams.addContent(aParam);
        }
        
        Element aValue = aParam.getChild("value");
        if (aValue == null)
        {
            aValue = new Element("value");
            aParam.addContent(aValue);
        }
        
        aValue.setText(pValue);
    }

    /*
     * @see com.dorviza.wf.editor2.model.WFE_IResourceManager#getParameter(com.dorviza.wf.editor2.model.WFE_TWFNode, java.lang.String)
     */
    public String getParameter(WFE_TWFNode pNode, String pName)
    {
        // Any missing level yields null, and reading never creates structure, unlike setParameter.
        String anID = pNode.getID() + "/params";
        Element aResource = WFE_TWorkflowHandler.getResourcesChild(anID, iResources);
        if (aResource == null)
            return null;
        
        Element aParams = aResource.getChild("params");
        if (aParams == null)
            return null;
        Element aParam = getParameterElement(pName, aParams);
        if (aParam == null)
            return null;
        
        Element aValue = aParam.getChild("value");
        if (aValue == null)
            return null;
        
        return aValue.getText();
    }

    /*
     * Helper method to search for a param element with the specified name
     */
    private static Element getParameterElement(String pName, Element pParams)
    {
        Element aRetVal = null;
        
        // Returns the first param child whose name attribute equals pName, or null if there is
        // none; pName must not be null. The instanceof check skips raw list entries that are not
        // elements.
        java.util.List anElements = pParams.getChildren("param");
        Iterator it = anElements.iterator();
        while (it.hasNext())
        {
            Object anElementObject = it.next();
            if (!(anElementObject instanceof Element))
                continue;
            Element anElement = (Element) anElementObject;
            if (pName.equals(anElement.getAttributeValue("name")))
            {
                aRetVal = anElement;
                break;
            }
        }
        
        return aRetVal;
    }
}
