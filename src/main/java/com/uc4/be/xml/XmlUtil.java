package com.uc4.be.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

import com.uc4.be.util.XMLMutableTreeNode;

/**
 * DOM and SAX helpers shared by the XML readers.
 */
public class XmlUtil {

    /**
     * @return a new mutable map of the attributes, keyed by qualified name
     */
    public static Map createMapFromAttributes(Attributes attr) {
        return XMLMutableTreeNode.createMapFromAttributes(attr, null, new ArrayList());
    }

    /**
     * Parses the text into a DOM document; external entities are not resolved.
     */
    public static Document creteDocument(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * The document as text, without an XML declaration.
     */
    public static String xmlToString(Document doc) throws Exception {
        return XMLMutableTreeNode.printXml(doc);
    }
}
