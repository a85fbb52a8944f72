/*
 * Stand-in: a small working replacement for the maker's XML parser library, which is not served.
 * It wraps one parsed document or fragment on the JDK's DOM.
 */
package com.zalvidor.emdk.xmlparser;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlDoc {

	public static final String ERR_UNSUPPORTED = "ERR_UNSUPPORTED";
	public static final String ERR_UNKNOWN = "ERR_UNKNOWN";
	public static final String ERR_INVALID = "ERR_INVALID";
	public static final String ERR_EXCEPTION = "ERR_EXCEPTION";

	final Document document;

	public XmlDoc(String xml) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Not an XML document: " + xml, e);
		}
	}

	XmlDoc(Document document) {
		this.document = document;
	}

	@Override
	public String toString() {
		return serialize(document);
	}

	static String serialize(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String formDocOpen() {
		return "<wap-provisioningdoc>";
	}

	public static String formDocClose() {
		return "</wap-provisioningdoc>";
	}

	public static String formCharOpen(String type) {
		return "<characteristic type=\"" + escape(type) + "\">";
	}

	public static String formCharClose() {
		return "</characteristic>";
	}

	public static String formParm(String name, String value) {
		return "<parm name=\"" + escape(name) + "\" value=\"" + escape(value) + "\"/>";
	}

	static String escape(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
