/*
 * Loads an XML configuration file into a DOM document, lets callers walk and edit it by tag names
 * and child values, and writes it back. open reads the file through FileAccess, parses it and,
 * when the file is missing and a template is given, parses the template and saves it at once.
 * Instance methods work on the open document and most return -19 while there is none. The static
 * helpers act on whatever element a Tag.Node wraps. Nodes and strings come back through
 * one-element out arrays, and results are longs.
 */
package com.app.operation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes an XML configuration file made of tags, each with a text value and child
 * tags. Results: 0 success, 5 the file was missing and created from a template, -17 not found,
 * -18 bad parameter or value longer than the room given, -19 no file open, -43 file or XML error.
 */
final class TagAccess {
    /**
     * Null until a parse succeeds; a failed parse leaves the previous document in place.
     */
    private Document document;

    TagAccess() {
    }

    /** Opens folder + fileName; a missing file is created from template (result 5). */
    final long open(String folder, String fileName, String template) {
        if (folder == null || fileName == null) {
            return -18L;
        }
        String[] content = new String[1];
        // Only -17, a missing file, falls back to the template; any other negative result is
        // returned unchanged, and a missing file with a null template returns -17.
        long ret = FileAccess.read(folder + fileName, content);
        boolean created = false;
        if (ret == -17L && template != null) {
            content[0] = template;
            created = true;
            ret = 0L;
        }
        if (ret < 0) {
            return ret;
        }
        ret = parse(content[0]);
        // A document built from the template is written out at once, so the next open finds the
        // file; if that save fails, its negative result is returned instead of 5.
        if (ret >= 0 && created) {
            ret = save(folder, fileName);
            if (ret >= 0) {
                ret = 5L;
            }
        }
        return ret;
    }

    /** Replaces the open document with the given XML text. */
    final long parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document parsed = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            // Whitespace-only text left by indentation is removed before the document is kept, so
            // the Transformer's indented output starts from a tree without the old indentation.
            stripBlankText(parsed.getDocumentElement());
            // Assigned only after the parse and strip have succeeded.
            document = parsed;
            return 0L;
        } catch (Exception e) {
            ResultTrace.log(4, "Invalid XML: " + e.getMessage());
            return -43L;
        }
    }

    final long save(String folder, String fileName) {
        if (document == null) {
            return -19L;
        }
        String[] xml = new String[1];
        long ret = toXml(document.getDocumentElement(), xml);
        return ret < 0 ? ret : FileAccess.write(folder + fileName, xml[0]);
    }

    /** The XML text of an element and its children, indented. */
    static long toXml(Element element, String[] out) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without the declaration the saved text starts with the root tag, like the template.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(writer));
            out[0] = writer.toString();
            return 0L;
        } catch (Exception e) {
            ResultTrace.log(4, "Unable to write XML: " + e.getMessage());
            return -43L;
        }
    }

    final Tag.Node root() {
        return document == null ? null : new Tag.Node(document.getDocumentElement());
    }

    /**
     * Walks a path of tag names ("Root/Child/...") from a node, or from the document when from is
     * null (the first name is then the root tag). With create, missing tags are added.
     */
    final long findPath(Tag.Node from, String path, boolean create, Tag.Node[] out) {
        if (document == null) {
            return -19L;
        }
        if (path == null || out == null) {
            return -18L;
        }
        // For example, "Root/List" with from null checks "Root" against the document element and
        // then walks to "List"; with a from node, every name is looked up as a child of that node.
        String[] names = path.split("/");
        int first = 0;
        Element current;
        if (from == null) {
            current = document.getDocumentElement();
            if (!current.getTagName().equals(names[0])) {
                return -17L;
            }
            first = 1;
        } else {
            current = from.element;
        }
        // Each step follows only the first child with that name; with create, each missing tag is
        // appended as a new last child, so a path that partly exists is completed below its last
        // existing tag.
        for (int i = first; i < names.length; i++) {
            Element child = firstChild(current, names[i]);
            if (child == null) {
                if (!create) {
                    return -17L;
                }
                child = document.createElement(names[i]);
                current.appendChild(child);
            }
            current = child;
        }
        out[0] = new Tag.Node(current);
        return 0L;
    }

    /** Looks for the child tag whose value is id; found tells whether there is one. */
    final long findChild(Tag.Node parent, String tag, int id, Block.Params found, Tag.Node[] out) {
        if (parent == null || found == null || out == null) {
            return -18L;
        }
        // Cleared first, so a miss still returns 0 with found false and out untouched.
        found.value = false;
        // Tags are matched by their trimmed text value against the decimal id; for example, id 7
        // matches <Item>7<Status>1</Status></Item>, because valueOf skips child elements.
        String wanted = String.valueOf(id);
        for (Element child : children(parent.element, tag)) {
            if (wanted.equals(valueOf(child))) {
                out[0] = new Tag.Node(child);
                found.value = true;
                break;
            }
        }
        return 0L;
    }

    final long readChildValue(Tag.Node node, String tag, String[] out, int maxLength) {
        if (node == null || out == null) {
            return -18L;
        }
        // Only the first child with that tag is read.
        Element child = firstChild(node.element, tag);
        if (child == null) {
            return -17L;
        }
        // maxLength is room that includes one extra place: with 16, a 15-character value is given
        // but a 16-character one returns -18.
        return giveValue(valueOf(child), out, maxLength);
    }

    /** The index-th child with that tag (counting from 0). */
    final long childAt(Tag.Node parent, int index, String tag, Tag.Node[] out) {
        if (parent == null || out == null || index < 0) {
            return -18L;
        }
        java.util.List<Element> list = children(parent.element, tag);
        if (index >= list.size()) {
            return -17L;
        }
        out[0] = new Tag.Node(list.get(index));
        return 0L;
    }

    /** Sets the value of the first child with that tag, adding the child if there is none. */
    static long writeChildValue(Tag.Node node, String tag, String value) {
        if (node == null || tag == null) {
            return -18L;
        }
        Element child = firstChild(node.element, tag);
        if (child == null) {
            // With no such child, it is created with the value, so a write never fails for a
            // missing tag.
            return addChildValue(node, tag, value);
        }
        setValue(child, value);
        return 0L;
    }

    static long readValue(Tag.Node node, String[] out, int maxLength) {
        if (node == null || out == null) {
            return -18L;
        }
        return giveValue(valueOf(node.element), out, maxLength);
    }

    static long addChild(Tag.Node parent, String tag, String value, Tag.Node[] out) {
        if (parent == null || tag == null) {
            return -18L;
        }
        // The element is created by the parent's own document, so this works on nodes without an
        // open TagAccess.
        Element child = parent.element.getOwnerDocument().createElement(tag);
        setValue(child, value);
        parent.element.appendChild(child);
        // out may be null when the caller does not need the new node.
        if (out != null) {
            out[0] = new Tag.Node(child);
        }
        return 0L;
    }

    static long addChildValue(Tag.Node parent, String tag, String value) {
        return addChild(parent, tag, value, null);
    }

    static String valueOf(Element element) {
        StringBuilder text = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Text and CDATA pieces are joined, child elements are skipped, and the result is
            // trimmed, so indentation around a value never becomes part of it.
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(node.getNodeValue());
            }
        }
        return text.toString().trim();
    }

    static void setValue(Element element, String value) {
        NodeList nodes = element.getChildNodes();
        // The NodeList is live, so nodes are removed from the end; removing from the front would
        // shift later nodes and skip some.
        for (int i = nodes.getLength() - 1; i >= 0; i--) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                element.removeChild(node);
            }
        }
        if (value != null && value.length() > 0) {
            // The new text goes before any child elements so the value is written ahead of them; a
            // null or empty value leaves no text node, which valueOf reads back as "".
            element.insertBefore(element.getOwnerDocument().createTextNode(value), element.getFirstChild());
        }
    }

    static Element firstChild(Element parent, String tag) {
        java.util.List<Element> list = children(parent, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    static java.util.List<Element> children(Element parent, String tag) {
        java.util.List<Element> list = new java.util.ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // A null tag matches every child element.
            if (node.getNodeType() == Node.ELEMENT_NODE && (tag == null || tag.equals(node.getNodeName()))) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static long giveValue(String value, String[] out, int maxLength) {
        // On -18, out[0] keeps whatever it held before.
        if (value.length() >= maxLength) {
            return -18L;
        }
        out[0] = value;
        return 0L;
    }

    private static void stripBlankText(Element element) {
        NodeList nodes = element.getChildNodes();
        // Walks backwards over the live list for the same reason as setValue, and recurses into
        // child elements; CDATA and non-blank text stay.
        for (int i = nodes.getLength() - 1; i >= 0; i--) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().isEmpty()) {
                element.removeChild(node);
            } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                stripBlankText((Element) node);
            }
        }
    }

    static boolean selfTest() {
        String[] folder = new String[1];
        boolean ok = ResultTrace.expect(Session.dataFolder.getPath(folder), "DataFolder.GetPath()", 0L);
        String file = "tagaccess-selftest.xml";
        // Removing any file left by an earlier run makes the first open take the template path, so
        // it must return 5.
        new File(folder[0] + file).delete();
        TagAccess tags = new TagAccess();
        Tag.Node[] node = new Tag.Node[1];
        Tag.Node[] child = new Tag.Node[1];
        String[] value = new String[1];
        Block.Params found = new Block.Params(false);
        // Creates the file from the template, adds Item 7 with Status 1, saves, reopens, finds
        // Item 7 by value, reads Status, rewrites it to 0, reads it back, and expects index 1 to
        // be missing, since there is only one Item.
        ok = ok && ResultTrace.expect(tags.open(folder[0], file, "<Root>\n<List>\n</List>\n</Root>\n"), "Tag.Open()", 5L)
                && ResultTrace.expect(tags.findPath(null, "Root/List", false, node), "Tag.FindPath()", 0L)
                && ResultTrace.expect(addChild(node[0], "Item", "7", child), "Tag.AddChild()", 0L)
                && ResultTrace.expect(addChildValue(child[0], "Status", "1"), "Tag.AddChildValue()", 0L)
                && ResultTrace.expect(tags.save(folder[0], file), "Tag.Save()", 0L)
                && ResultTrace.expect(tags.open(folder[0], file, null), "Tag.Open()", 0L)
                && ResultTrace.expect(tags.findPath(null, "Root/List", false, node), "Tag.FindPath()", 0L)
                && ResultTrace.expect(tags.findChild(node[0], "Item", 7, found, child), "Tag.FindChild()", 0L)
                && found.value
                && ResultTrace.expect(tags.readChildValue(child[0], "Status", value, 16), "Tag.ReadChildValue()", 0L)
                && "1".equals(value[0])
                && ResultTrace.expect(writeChildValue(child[0], "Status", "0"), "Tag.WriteChildValue()", 0L)
                && ResultTrace.expect(tags.readChildValue(child[0], "Status", value, 16), "Tag.ReadChildValue()", 0L)
                && "0".equals(value[0])
                && ResultTrace.expect(tags.childAt(node[0], 1, "Item", child), "Tag.ChildAt(1)", -17L);
        // The test file is deleted even when a step failed.
        new File(folder[0] + file).delete();
        if (ok) {
            ResultTrace.log(1, "SktTag Test pass");
        }
        return ok;
    }
}
