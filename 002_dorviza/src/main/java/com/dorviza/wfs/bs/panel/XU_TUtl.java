package com.dorviza.wfs.bs.panel;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for the parameter documents of the XU panels. Elements are matched on their local
 * name (the name without prefix when the document is namespace aware).
 */
class XU_TUtl
{
	private XU_TUtl()
	{
	}

	private static boolean IsNamed(Node aNode, String aName)
	{
		if (aNode.getNodeType() != Node.ELEMENT_NODE)
			return false;
		String lName = aNode.getLocalName() != null ? aNode.getLocalName() : aNode.getNodeName();
		return aName.equals(lName);
	}

	/** First direct child element named aName, or null (also for a null parent). */
	static Element GetChildEl(Element aParent, String aName)
	{
		if (aParent == null)
			return null;
		for (Node lChild = aParent.getFirstChild(); lChild != null; lChild = lChild.getNextSibling())
		{
			if (IsNamed(lChild, aName))
				return (Element) lChild;
		}
		return null;
	}

	/** All direct child elements named aName, in document order. */
	static Element[] GetDirectChildElements(Element aParent, String aName)
	{
		List<Element> lFound = new ArrayList<Element>();
		if (aParent != null)
		{
			for (Node lChild = aParent.getFirstChild(); lChild != null; lChild = lChild.getNextSibling())
			{
				if (IsNamed(lChild, aName))
					lFound.add((Element) lChild);
			}
		}
		return lFound.toArray(new Element[lFound.size()]);
	}

	/** The text of the element, or null for a null element. */
	static String GetElText(Element aElement)
	{
		return aElement == null ? null : aElement.getTextContent();
	}

	/** Replaces the content of the element by the text. */
	static void SetElText(Element aElement, String aText)
	{
		aElement.setTextContent(aText);
	}

	/** The node as XML text, indented when asked. */
	static String Node2String(Node aNode, boolean aIndent)
	{
		try
		{
			Transformer lTransformer = TransformerFactory.newInstance().newTransformer();
			lTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			lTransformer.setOutputProperty(OutputKeys.INDENT, aIndent ? "yes" : "no");
			StringWriter lWriter = new StringWriter();
			lTransformer.transform(new DOMSource(aNode), new StreamResult(lWriter));
			return lWriter.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot write the XML: " + e.getMessage(), e);
		}
	}
}
