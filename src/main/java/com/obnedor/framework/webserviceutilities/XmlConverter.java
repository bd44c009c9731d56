package com.obnedor.framework.webserviceutilities;

import java.beans.Introspector;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Converts the domain objects the host's XML-string services take and return (orders, payments,
 * line items, user history) to and from XML with JAXB. An object is written as one element named
 * after its class (OrderGen as &lt;orderGen&gt;); a collection as a &lt;collection&gt; element
 * holding one such element per item.
 */
public final class XmlConverter {

	private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<Class<?>, JAXBContext>();

	private XmlConverter() {
	}

	public static String objectToXml(Object object) throws WebServiceException {
		try {
			StringWriter writer = new StringWriter();
			Marshaller marshaller = getContext(object.getClass()).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			marshaller.marshal(createElement(object), writer);
			return writer.toString();
		} catch (JAXBException e) {
			throw new WebServiceException("Unable to convert " + object.getClass().getName() + " to XML: " + e.getMessage(), e);
		}
	}

	public static <T> T xmlToObject(String xml, Class<T> objectClass) throws WebServiceException {
		try {
			return getContext(objectClass).createUnmarshaller()
					.unmarshal(new StreamSource(new StringReader(xml)), objectClass).getValue();
		} catch (JAXBException e) {
			throw new WebServiceException("Unable to convert XML to " + objectClass.getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Reads a &lt;collection&gt; of elements of the given class into a new collection of the given
	 * collection class.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> Collection<T> xmlToCollection(String xml, Class<? extends Collection> collectionClass, Class<T> elementClass)
			throws WebServiceException {
		try {
			Collection<T> collection = collectionClass.getDeclaredConstructor().newInstance();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			javax.xml.bind.Unmarshaller unmarshaller = getContext(elementClass).createUnmarshaller();
			for (Node node = document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					collection.add(unmarshaller.unmarshal(node, elementClass).getValue());
				}
			}
			return collection;
		} catch (Exception e) {
			throw new WebServiceException("Unable to convert XML to a collection of " + elementClass.getName() + ": " + e.getMessage(), e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static JAXBElement<?> createElement(Object object) {
		Class objectClass = object.getClass();
		return new JAXBElement(new QName(Introspector.decapitalize(objectClass.getSimpleName())), objectClass, object);
	}

	private static JAXBContext getContext(Class<?> objectClass) throws JAXBException {
		JAXBContext context = CONTEXTS.get(objectClass);
		if (context == null) {
			context = JAXBContext.newInstance(objectClass);
			CONTEXTS.put(objectClass, context);
		}
		return context;
	}
}
