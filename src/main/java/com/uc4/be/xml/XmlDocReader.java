/*
 * Wraps a DOM Document built from an XML string and finds elements in it, either by tag anywhere
 * in the tree or among the direct children of a given node. Instance lookups use
 * getElementsByTagName over the whole document. The static lookups scan only a parent's immediate
 * children and then keep those whose node name matches. Both paths reduce a NodeList to its
 * element nodes. The single-element forms return null when nothing matches and throw
 * IllegalArgumentException when more than one does.
 */
package com.uc4.be.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDocReader {

    private Document document;

    public XmlDocReader(String xml) throws Exception {
        if (xml == null) {
            throw new IllegalArgumentException("null xml");
        }
        this.document = XmlUtil.creteDocument(xml);
    }

    public Document getDocuemnt() {
        return document;
    }

    public Element createElement(String tag) {
        return document.createElement(tag);
    }

    public Element getElement(String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        List<Element> elements = getElements(nodes);
        return getOneElement(elements, tag);
    }

    public List<Element> getElements(String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return getElements(nodes);
    }

    /**
     * Keeps only ELEMENT_NODE entries, so whitespace text and comments between tags never show up
     * in results.
     */
    private static List<Element> getElements(NodeList allNodes) {
        List nodes = new ArrayList();
        int n = allNodes.getLength();
        for (int i = 0; i < n; i++) {
            Node node = allNodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    private static Element getOneElement(List<Element> nodes, String tag) {
        if (nodes.size() > 1) {
            throw new IllegalArgumentException(tag + "more than 1 tag");
        }
        Element node = null;
        if (nodes.size() > 0) {
            node = nodes.get(0);
        }
        return node;
    }

    public static Element getElement(Node parent, String tag) throws Exception{
        List<Element> nodes = getElements(parent, tag);
        return getOneElement(nodes, tag);
    }

    public static List<Element> getElements(Node parent) {
        NodeList allNodes = parent.getChildNodes();
        return getElements(allNodes);
    }

    public static List<Element> getElements(Node parent, String tag) {
        List<Element> elements = getElements(parent);
        return filter(elements, tag);
    }

    /**
     * Removes non-matching entries from the passed list itself; callers hand in the fresh list
     * from getElements(Node). The match is on the exact node name, so a prefixed name such as
     * ns:item does not match item.
     */
    private static List<Element> filter(List<Element> elements, String tag) {
        Iterator<Element> iter = elements.iterator();
        while (iter.hasNext()) {
            Element element = iter.next();
            if (!tag.equals(element.getNodeName())) {
                iter.remove();
            }
        }
        return elements;
    }

    public static String getValue(Node node, String key) {
        String value = null;
        NamedNodeMap map = node.getAttributes();
        Node attr = map.getNamedItem(key);
        // An absent attribute gives null rather than an empty string.
        if (attr != null) {
            value = attr.getNodeValue();
        }
        return value;
    }

    public static Properties getProperties(Node attrNode) {
        NamedNodeMap attrs = attrNode.getAttributes();
        Properties properties = new Properties();
        // A node that is not an element has no attribute map, which gives empty Properties.
        if (attrs != null) {
            int n = attrs.getLength();
            for (int i = 0; i < n; i++) {
                Node node = attrs.item(i);
                // Empty-valued attributes are skipped, so key="" leaves no entry.
                if (node.getNodeValue().length() > 0){
                    properties.setProperty(node.getNodeName(), node.getNodeValue());
                }
            }
        }
        return properties;
    }

    public String xmlToString() throws Exception {
        return XmlUtil.xmlToString(document);
    }
}
