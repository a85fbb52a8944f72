/*
 * Stand-in: a small working replacement for the maker's XML parser library, which is not served.
 * It reads and edits provisioning documents: nested "characteristic" elements holding "parm" and
 * "parm-query", queries as nested "characteristic-query". A characteristic is found by its type,
 * case ignored, whether it is already a "characteristic-error" or not; where the document holds
 * none of that type, its outermost characteristic stands for it. Only mergeCharIntoDoc changes
 * the document it is given; the others work on a copy.
 */
package com.zalvidor.emdk.xmlparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlHelper {

	private static final String CHAR = "characteristic";
	private static final String CHAR_ERROR = "characteristic-error";
	private static final String CHAR_QUERY = "characteristic-query";
	private static final String PARM = "parm";
	private static final String PARM_QUERY = "parm-query";
	private static final String PARM_ERROR = "parm-error";
	private static final String MERGED = "merged";

	public static String[] getCharacteristicQueryTypes(XmlDoc doc) {
		List<Element> outermost = new ArrayList<Element>();
		for (Element query : descendants(doc.document.getDocumentElement(), CHAR_QUERY)) {
			if (!query.getParentNode().getNodeName().equals(CHAR_QUERY))
				outermost.add(query);
		}
		return attributes(outermost, "type");
	}

	public static String getQueryRecursiveValue(XmlDoc doc, String type) {
		Element query = find(doc.document, type, CHAR_QUERY);
		return query != null && query.hasAttribute("recursive") ? query.getAttribute("recursive") : null;
	}

	public static String[] getInnerCharQueries(XmlDoc doc, String type) {
		return attributes(children(find(doc.document, type, CHAR_QUERY), CHAR_QUERY), "type");
	}

	public static String[] getNormalCharacteristicTypes(XmlDoc doc) {
		Element root = doc.document.getDocumentElement();
		if (root.getNodeName().equals(CHAR))
			return new String[] { root.getAttribute("type") };
		return attributes(children(root, CHAR), "type");
	}

	public static String[] getInnerCharTypesOneLvl(XmlDoc doc, String type) {
		return attributes(children(characteristic(doc.document, type), CHAR), "type");
	}

	public static String[] getXmlStringForInnerCharacteristics(XmlDoc doc, String type) {
		List<Element> inner = children(characteristic(doc.document, type), CHAR);
		String[] xml = new String[inner.size()];
		for (int i = 0; i < xml.length; i++)
			xml[i] = XmlDoc.serialize(inner.get(i));
		return xml;
	}

	public static String[] getNormalParmNamesByCharacteristic(XmlDoc doc, String type) {
		return attributes(children(characteristic(doc.document, type), PARM), "name");
	}

	public static String getParmValue(XmlDoc doc, String type, String name) {
		Element parm = named(children(characteristic(doc.document, type), PARM), name);
		return parm == null ? null : parm.getAttribute("value");
	}

	public static String getParmValue(XmlDoc doc, String name) {
		Element parm = named(descendants(doc.document.getDocumentElement(), PARM), name);
		return parm == null ? null : parm.getAttribute("value");
	}

	public static String[] getParmQueryTypes(XmlDoc doc, String type) {
		return attributes(children(characteristic(doc.document, type), PARM_QUERY), "name");
	}

	/** Turns the first parm-query named names[i] into a parm with values[i], for each i. */
	public static String convertParmQueriesString(XmlDoc doc, String[] names, String[] values) {
		Document copy = copy(doc);
		for (int i = 0; i < names.length; i++) {
			Element query = named(descendants(copy.getDocumentElement(), PARM_QUERY), names[i]);
			if (query != null) {
				Element parm = copy.createElement(PARM);
				parm.setAttribute("name", names[i]);
				parm.setAttribute("value", values[i] == null ? "" : values[i]);
				query.getParentNode().replaceChild(parm, query);
			}
		}
		return XmlDoc.serialize(copy);
	}

	public static XmlDoc changeParmValue(XmlDoc doc, String type, String name, String value) {
		Document copy = copy(doc);
		named(children(characteristic(copy, type), PARM), name).setAttribute("value", value);
		return new XmlDoc(copy);
	}

	/**
	 * Replaces, in doc itself, the first child characteristic of that type that no earlier call
	 * has replaced by inner's root, so that several children of one type are merged in order.
	 */
	public static XmlDoc mergeCharIntoDoc(XmlDoc doc, String type, XmlDoc inner) {
		Element outer = characteristic(doc.document, null);
		for (Element child : children(outer, CHAR, CHAR_ERROR)) {
			if (child.getAttribute("type").equalsIgnoreCase(type) && child.getUserData(MERGED) == null) {
				Node merged = doc.document.importNode(characteristic(inner.document, null), true);
				merged.setUserData(MERGED, Boolean.TRUE, null);
				outer.replaceChild(merged, child);
				break;
			}
		}
		return doc;
	}

	public static XmlDoc createCharErrorDoc(XmlDoc doc, String type, String desc) {
		Document copy = copy(doc);
		Element error = (Element) copy.renameNode(characteristic(copy, type), null, CHAR_ERROR);
		error.setAttribute("desc", desc);
		return new XmlDoc(copy);
	}

	/** Turns the characteristic's parm of that name into a parm-error, or appends one. */
	public static String createParmErrorString(XmlDoc doc, String type, String name, String value, String desc) {
		Document copy = copy(doc);
		Element characteristic = characteristic(copy, type);
		Element error = copy.createElement(PARM_ERROR);
		error.setAttribute("name", name);
		error.setAttribute("value", value == null ? "" : value);
		error.setAttribute("desc", desc);
		Element parm = named(children(characteristic, PARM, PARM_ERROR), name);
		if (parm != null)
			characteristic.replaceChild(error, parm);
		else
			characteristic.appendChild(error);
		return XmlDoc.serialize(copy);
	}

	private static Document copy(XmlDoc doc) {
		return (Document) doc.document.cloneNode(true);
	}

	/** The characteristic of that type, else (or with no type) the outermost characteristic. */
	private static Element characteristic(Document document, String type) {
		Element found = type == null ? null : find(document, type, CHAR, CHAR_ERROR);
		return found != null ? found : find(document, null, CHAR, CHAR_ERROR);
	}

	/** The first element of those tags, in document order, with that type (any type for null). */
	private static Element find(Document document, String type, String... tags) {
		for (Element element : descendants(document.getDocumentElement(), tags)) {
			if (type == null || element.getAttribute("type").equalsIgnoreCase(type))
				return element;
		}
		return null;
	}

	/** The element and all below it of those tags, in document order. */
	private static List<Element> descendants(Element element, String... tags) {
		List<Element> list = new ArrayList<Element>();
		if (Arrays.asList(tags).contains(element.getNodeName()))
			list.add(element);
		for (Element child : children(element))
			list.addAll(descendants(child, tags));
		return list;
	}

	/** The child elements of those tags (of any tag with none); none for a null parent. */
	private static List<Element> children(Element parent, String... tags) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tags.length == 0 || Arrays.asList(tags).contains(n.getNodeName())))
				list.add((Element) n);
		}
		return list;
	}

	private static Element named(List<Element> elements, String name) {
		for (Element element : elements) {
			if (element.getAttribute("name").equals(name))
				return element;
		}
		return null;
	}

	private static String[] attributes(List<Element> elements, String attribute) {
		String[] values = new String[elements.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = elements.get(i).getAttribute(attribute);
		return values;
	}
}
