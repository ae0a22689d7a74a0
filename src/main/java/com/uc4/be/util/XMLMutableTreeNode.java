/*
 * Turns an XML string into a Swing tree of nodes and writes such a tree back to XML. Reading uses
 * a SAX handler; writing builds a DOM and runs it through a Transformer. Each node keeps its
 * element's attributes in a map, with the tag name stored in the same map under a caller-chosen
 * key. Only elements whose tag appears in the childTag list keep nested children. Attributes named
 * in a Base64 list are decoded on read and encoded on write. The same childTag, key and Base64
 * lists should be passed to both directions so the tree round-trips.
 */
package com.uc4.be.util;

import groovy.lang.Closure;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLMutableTreeNode extends DefaultMutableTreeNode {
    private String sToStringAttribute;
    /**
     * Maps attribute name to value. It also holds the element's tag name under the mainTagName
     * key, which serialization skips when writing attributes.
     */
    private Map mapValues;
    private Closure closure;
    /**
     * Holds the attribute values, after any Base64 decoding, in the order SAX reported them. It is
     * passed to the toString closure because the map itself keeps no order.
     */
    private List attributeOrderValueList;

    public XMLMutableTreeNode() {
        this.mapValues = new HashMap();
    }

    public void setMapValues(Map m) {
        this.mapValues = m;
    }

    public void setAttributeOrderValueList(List list){
        attributeOrderValueList = list;
    }

    public List getAttributeOrderValueList(){
        return attributeOrderValueList;
    }

    public Map getMapValues() {
        return mapValues;
    }

    public void setAttribute(String key, String val) {
        mapValues.put(key, val);
    }

    public void removeAttribute(String key) {
        mapValues.remove(key);
    }

    public void useAttributeForToString(String attribute) {
        sToStringAttribute = attribute;
    }

    public void setToStringClosure(Closure c){
        this.closure = c;
    }

    /**
     * Without a closure, the label is whatever the map holds for the key set by
     * useAttributeForToString. With a closure, the closure receives the map and the ordered value
     * list.
     */
    public String toString(){
        if(closure == null){
            return (String) mapValues.get(sToStringAttribute);
        }else{
            return closure.call(new Object[]{mapValues, attributeOrderValueList}).toString();
        }
    }

    /**
     * parentList is a stack of the currently open nodes that may receive children; the last entry
     * is the parent of the next element.
     */
    private static class XMLHandler extends DefaultHandler{
        private List parentList = new ArrayList();
        private String[] childTag;
        private XMLMutableTreeNode root;
        private String mainTagName;
        private String displayTag;
        private Closure closure;
        private String[] base64Decode;


        public XMLHandler(String mainTagName, String[] childTag, String displayTag, Closure c, String[] base64Decode){
            this.mainTagName = mainTagName;
            this.childTag = childTag;
            this.displayTag = displayTag;
            this.closure = c;
            this.base64Decode = base64Decode;
        }


        /* (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
         */
        public void endElement(String uri, String localName, String name) throws SAXException {
            // Pops only for tags listed in childTag, mirroring the push in startElement so the
            // stack stays balanced. A tag listed twice is pushed twice and popped twice.
            super.endElement(uri, localName, name);
            if (childTag != null) {
                for (int i = 0; i < childTag.length; i++) {
                    if (name.equals(childTag[i])) {
                        // remove the last element
                        parentList.remove(parentList.size() - 1);
                     }
                }
            }
        }

        /* (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        public void startElement(String uri, String localName, String name,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);

            // The first element becomes the root and is always pushed, even when its tag is not in
            // childTag.
            if(root == null){ // create top node
                root = new XMLMutableTreeNode();
                List orderList = new LinkedList();
                root.setMapValues(createMapFromAttributes(attributes, this.base64Decode, orderList));
                root.setAttributeOrderValueList(orderList);
                root.useAttributeForToString(displayTag);
                root.setToStringClosure(closure);
                root.getMapValues().put(mainTagName, name);
                parentList.add(root);
            }else{
                XMLMutableTreeNode child = new XMLMutableTreeNode();
                List orderList = new LinkedList();
                ((XMLMutableTreeNode) parentList.get(parentList.size() - 1)).add(child);
                child.setMapValues(createMapFromAttributes(attributes, this.base64Decode, orderList));
                child.setAttributeOrderValueList(orderList);
                child.getMapValues().put(mainTagName, name);
                child.setToStringClosure(closure);
                child.useAttributeForToString(displayTag);
                // Only listed tags are pushed. Any other element stays a leaf, and its nested
                // elements attach to the nearest enclosing listed element. For example, with
                // childTag {"folder"}, reading <folder><item><x/></item></folder> makes both item
                // and x direct children of folder.
                if(childTag != null){
                    for(int i=0;i<childTag.length;i++){
                        if(name.equals(childTag[i])){
                            parentList.add(child);
                        }
                    }
                }
             }
        }

        public XMLMutableTreeNode getRoot(){
            return root;
        }
    }


    /**
     * Deserialize XML string
     * @param xml the XML to parse
     * @param childTag table of tags which may have children, otherwise no children
     * @param mainTagName key under which the element's tag name is stored; used as tag name when writing XML
     * @param displayName is used for toString method as method which attribute value to use
     * @return the root node
     * @throws java.lang.Exception
     */
    public static XMLMutableTreeNode deserializeXml(String xml, String[] childTag, String mainTagName,
                                String displayName, Closure closure, final String[] base64Decode) throws Exception {
          // Parses the whole string in one pass; the handler builds the tree as elements open and
          // close, and the root is read from the handler afterwards.
          SAXParserFactory factory = SAXParserFactory.newInstance();
          // do not resolve external entities
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          SAXParser parser = factory.newSAXParser();
          XMLHandler handler = new XMLHandler(mainTagName, childTag, displayName, closure, base64Decode);
          parser.parse(new InputSource(new StringReader(xml)), handler);

          return handler.getRoot();
     }


    /**
     * Keys are qualified attribute names. Each value goes into the map and, in attribute index
     * order, into orderList. A value is passed to Base64.decode64 only when its name is in
     * base64Decode, and the resulting bytes become a String in the platform default charset.
     */
    public static Map createMapFromAttributes(final Attributes attr, final String[] base64Decode, final List orderList) {
        Map map = new HashMap();
        int sz = attr.getLength();
        for (int i = 0; i < sz; i++) {
            final String attrKey = attr.getQName(i);
            final String val = attr.getValue(i);
            map.put(attrKey, isBase64(attrKey, base64Decode) ? new String(Base64.decode64(val)) : val);
            orderList.add(map.get(attrKey));
        }
        return map;
    }

    private static boolean isBase64(final String key, final String[] base64) {
        if (base64 == null) {
            return false;
        } else {
            for (int i = 0; i < base64.length; i++) {
                if (base64[i].equals(key)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The root element takes its tag from the root map's mainTagName entry. Its attributes come
     * from the remaining entries, and its descendants are added recursively.
     */
    public static String serializeRoot(XMLMutableTreeNode root, String[] childTag, String mainTagName, String[] base64Encode)
            throws Exception {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = docFactory.newDocumentBuilder();
        Document doc = builder.newDocument();

        // add root
        Element top = doc.createElement((String) root.getMapValues().get(mainTagName));

        doc.appendChild(top);
        createAttributes(top, root.getMapValues(), mainTagName, base64Encode);
        serializeRoot(doc, top, root, childTag, mainTagName, base64Encode);
        // printXml omits the declaration, so it is prepended here with the same ISO-8859-15
        // encoding the transformer is set to.
        return "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>" + printXml(doc);
    }



    /**
     * Writes each child as an element with its attributes. It recurses only into nodes whose tag
     * is listed, so the children of unlisted nodes are not written.
     */
    private static void serializeRoot(Document doc, Element parentElement, XMLMutableTreeNode root, String[] childTag,
                                      String mainTagName, String[] base64Encode){
        int sz = root.getChildCount();
        for(int i=0;i<sz;i++){
            XMLMutableTreeNode child = (XMLMutableTreeNode) root.getChildAt(i);
            Element childElement = doc.createElement((String) child.getMapValues().get(mainTagName));
            createAttributes(childElement, child.getMapValues(), mainTagName, base64Encode);
            parentElement.appendChild(childElement);
            // This matches the reading rule, under which unlisted elements never receive children.
            if(isChildTag(child, childTag, mainTagName)){
                serializeRoot(doc, childElement, child, childTag, mainTagName, base64Encode);
            }
        }
    }

    /**
     *
     * @param node the node to check
     * @param childTag  table of tags which may have children, otherwise no children
     * @param mainTagName key under which the element's tag name is stored
     * @return is a childTag or not
     */
    private static boolean isChildTag(XMLMutableTreeNode node, String[] childTag, String mainTagName){
        if(childTag == null){
            return false;
        }else{
            // The node's tag name is read back from its map under mainTagName and compared against
            // each listed tag.
            String mainTag = (String) node.getMapValues().get(mainTagName);

            for(int i=0;i<childTag.length;i++){
                if(mainTag.equals(childTag[i])){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Every map entry except the tag-name key becomes an attribute. The output order follows the
     * map's iteration order, not attributeOrderValueList. Values are cast to String.
     */
    private static void createAttributes(final Element element, final Map values, final String mainTagName, final String[] base64Encode) {
        Iterator it = values.keySet().iterator();
        while (it.hasNext()) {
            final String key = (String) it.next();
            // main tag name are the tag names not attributes
            if (key.equals(mainTagName)) {
                continue;
            }
            // An encoded value is built from the string's bytes in the platform default charset,
            // mirroring the decode step in createMapFromAttributes.
            element.setAttribute(key, isBase64(key, base64Encode) ?
                    Base64.encode(((String) values.get(key)).getBytes()) : (String) values.get(key));
        }
    }

    /**
     * Clears every field first, then fills them in 250-character chunks. For example, 600
     * characters give 0–249, 250–499 and 500–599 in fields 0, 1 and 2, and any later fields stay
     * empty. It needs at least ceil(length/250) fields; empty data just leaves all fields cleared.
     */
    public static void setFieldsData(String data, JTextField[] fields){
        int sz = data.length();
        int fieldsCnt = 0;
        // first clear all fields, then fill them in chunks of 250 characters
        for(int i=0;i<fields.length;i++){
            fields[i].setText("");
        }

        for(int i=0;i<sz;i+=250){
           // The last chunk is shorter when fewer than 250 characters remain.
           int len = (sz-i) > 250 ? 250 : sz-i;
           fields[fieldsCnt].setText(data.substring(i,i+len));
           fieldsCnt++;
        }
    }

    /**
     * Joins the field texts in array order, which reverses the split done by setFieldsData.
     */
    public static String getFieldsData(JTextField[] fields){
        StringBuilder b = new StringBuilder();
        for(int i=0;i<fields.length;i++){
            b.append(fields[i].getText());
        }
        return b.toString();
    }


    /**
     * Returns an indented XML string without a declaration; serializeRoot adds the declaration
     * itself.
     */
    public static String printXml(Document doc)
                                          throws TransformerConfigurationException,
                                                 TransformerException {
        TransformerFactory transfac = TransformerFactory.newInstance();
        Transformer trans = transfac.newTransformer();
        trans.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-15");
        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        trans.setOutputProperty(OutputKeys.INDENT, "yes");

        // create string from xml tree
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        DOMSource source = new DOMSource(doc);
        trans.transform(source, result);
        return sw.toString();
    }



}
