/*
 * Carries eight string settings for one access point and converts them to and from an XML string
 * with JAXB, under the root element sap_ap and with short element names such as SrNm and PrID.
 * JAXB reads and writes the private fields directly, in propOrder sequence, so the accessors play
 * no part in the XML form. unmarshallRecord builds a new record from text, and marshallRecord
 * writes the current record out as text.
 */
package com.dorviza.server.sap.service;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/**
 * Each name in propOrder must match a field name exactly; renaming a field without updating this
 * list makes JAXB fail when the context is created.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SAPAccessPointRecord", propOrder = {
		"iServerName",
		"iProgID",
		"iCommType",
		"iIdocType",
		"iRFCType",
		"iFunctionName",
		"iSendFileContent",
		"iFileSizeLimit"
})
@XmlRootElement(name="sap_ap")
public class SAPAccessPointRecord {

	@XmlElement(name = "SrNm")
	private String iServerName;
	
	@XmlElement(name = "PrID")
	private String iProgID;
	
	@XmlElement(name = "CmTyp")
	private String iCommType;
	
	@XmlElement(name = "ITyp")
	private String iIdocType;
	
	@XmlElement(name = "RTyp")
	private String iRFCType;

	@XmlElement(name = "FuncNm")
	private String iFunctionName;

	@XmlElement(name = "SFCnt")
	private String iSendFileContent;

	@XmlElement(name = "FSLmt")
	private String iFileSizeLimit;

	public String getiServerName() {
		return iServerName;
	}

	public void setiServerName(String iServerName) {
		this.iServerName = iServerName;
	}

	public String getiProgID() {
		return iProgID;
	}

	public void setiProgID(String iProgID) {
		this.iProgID = iProgID;
	}

	public String getiCommType() {
		return iCommType;
	}

	public void setiCommType(String iCommType) {
		this.iCommType = iCommType;
	}

	public String getiIdocType() {
		return iIdocType;
	}

	public void setiIdocType(String iIdocType) {
		this.iIdocType = iIdocType;
	}

	public String getiRFCType() {
		return iRFCType;
	}

	public void setiRFCType(String iRFCType) {
		this.iRFCType = iRFCType;
	}

	public String getiFunctionName() {
		return iFunctionName;
	}

	public void setiFunctionName(String iFunctionName) {
		this.iFunctionName = iFunctionName;
	}

	@Override
	public String toString() {
		return "SAPAccessPointRecord [iServerName=" + iServerName + ", iProgID=" + iProgID + ", iCommType="
				+ iCommType + ", iIdocType=" + iIdocType + ", iRFCType=" + iRFCType + ", iFunctionName="
				+ iFunctionName + ", iSendFileContent=" + iSendFileContent + ", iFileSizeLimit=" + iFileSizeLimit
				+ "]";
	}

	// Works as a factory: it ignores this instance and returns a new record parsed from aInXmlStr.
	// On any parse or binding failure it prints the trace and returns an empty record, with every
	// field null, instead of throwing.
	public SAPAccessPointRecord unmarshallRecord(String aInXmlStr){
		SAPAccessPointRecord ret = new SAPAccessPointRecord();
		try{
			
			// DTDs and external entities are not resolved
			XMLInputFactory xif = XMLInputFactory.newFactory();
			// Both properties have to be set on the factory before createXMLStreamReader, because
			// the reader takes the factory's settings when it is created.
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader is = xif.createXMLStreamReader(new StringReader(aInXmlStr));
			// A new JAXBContext is built on every call; it is the object that reads the
			// annotations on this class.
			JAXBContext jaxbContext = JAXBContext.newInstance(SAPAccessPointRecord.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			ret = (SAPAccessPointRecord) jaxbUnmarshaller.unmarshal(is);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
	public String marshallRecord(){
		StringWriter sw = null;
		try{
			JAXBContext jaxbContext = JAXBContext.newInstance(SAPAccessPointRecord.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

			sw = new StringWriter();
			// The output starts with an XML declaration followed by the sap_ap element, with no
			// indentation because no formatting property is set.
			jaxbMarshaller.marshal(this, sw);

		}catch(JAXBException ex){
			ex.printStackTrace();
		}
		return sw.toString();
	}
	public String getiSendFileContent() {
		return iSendFileContent;
	}

	public void setiSendFileContent(String iSendFileContent) {
		this.iSendFileContent = iSendFileContent;
	}

	public String getiFileSizeLimit() {
		return iFileSizeLimit;
	}

	public void setiFileSizeLimit(String iFileSizeLimit) {
		this.iFileSizeLimit = iFileSizeLimit;
	}


}
