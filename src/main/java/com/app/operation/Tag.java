package com.app.operation;

import org.w3c.dom.Element;

/**
 * Elements of the XML configuration files read and written through TagAccess.
 */
final class Tag {
    private Tag() {
    }

    /** One element; its value is the text directly inside it (child elements aside). */
    static final class Node {
        final Element element;

        Node(Element element) {
            this.element = element;
        }

        final String name() {
            return element.getTagName();
        }
    }
}
