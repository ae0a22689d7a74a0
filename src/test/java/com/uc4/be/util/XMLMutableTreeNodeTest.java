/*
 * Checks that XMLMutableTreeNode.deserializeXml builds a node tree from XML and that serializeRoot
 * writes XML which reads back to the same tree. Each element's tag and attributes go into the
 * node's value map, and listed attributes are Base64-decoded. Only listed container tags take
 * children. A second test shows an optional Groovy closure computing each node's display text.
 */
package com.uc4.be.util;

import static org.junit.Assert.assertEquals;

import groovy.lang.Closure;
import groovy.lang.GroovyShell;

import org.junit.Test;

public class XMLMutableTreeNodeTest
{
    private static final String[] CONTAINERS = { "group" };
    private static final String[] ENCODED = { "data" };

    /**
     * Renders a subtree as tag:text with its children in parentheses, separated by commas; for
     * example, a group g holding item b gives group:g(item:b). The tag is read from the map key
     * "tag" that was passed to deserializeXml.
     */
    private static String describe(XMLMutableTreeNode node)
    {
        StringBuilder b = new StringBuilder(node.getMapValues().get("tag") + ":" + node);
        for (int i = 0; i < node.getChildCount(); i++)
            b.append(i == 0 ? "(" : ",").append(describe((XMLMutableTreeNode) node.getChildAt(i)));
        // A leaf gets no opening parenthesis, so the closing one is added only when children were
        // appended.
        return node.getChildCount() == 0 ? b.toString() : b.append(")").toString();
    }

    @Test
    public void deserializesAndSerializesATree() throws Exception
    {
        String xml = "<menu name='root'><item name='a' data='" + Base64.encode("secret".getBytes()) + "'/>"
                + "<group name='g'><item name='b'><sub name='c'/></item></group><item name='d'/></menu>";
        XMLMutableTreeNode root = XMLMutableTreeNode.deserializeXml(xml, CONTAINERS, "tag", "name", null, ENCODED);
        // Only container tags take children; "sub" inside an item is attached to the group.
        String tree = "menu:root(item:a,group:g(item:b,sub:c),item:d)";
        assertEquals(tree, describe(root));
        assertEquals("secret", ((XMLMutableTreeNode) root.getChildAt(0)).getMapValues().get("data"));

        // The encoded attribute is written Base64 again, so reading the output back restores the
        // decoded value secret.
        String out = XMLMutableTreeNode.serializeRoot(root, CONTAINERS, "tag", ENCODED);
        assertEquals(true, out.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>"));
        assertEquals(true, out.contains("data=\"" + Base64.encode("secret".getBytes()) + "\""));
        XMLMutableTreeNode again = XMLMutableTreeNode.deserializeXml(out, CONTAINERS, "tag", "name", null, ENCODED);
        assertEquals(tree, describe(again));
        assertEquals("secret", ((XMLMutableTreeNode) again.getChildAt(0)).getMapValues().get("data"));
    }

    @Test
    public void closureGetsAttributesInDocumentOrder() throws Exception
    {
        // The closure receives the node's attribute map and its attribute values. Joining the
        // values gives 1/2 for z='1' a='2', so the values follow document order, not name order,
        // and data is already decoded to y.
        Closure c = (Closure) new GroovyShell().evaluate("{ map, values -> values.join('/') }");
        XMLMutableTreeNode root = XMLMutableTreeNode.deserializeXml("<m z='1' a='2'><i name='x' data='"
                + Base64.encode("y".getBytes()) + "'/></m>", null, "tag", "name", c, ENCODED);
        assertEquals("1/2", root.toString());
        assertEquals("x/y", root.getChildAt(0).toString());
    }
}
