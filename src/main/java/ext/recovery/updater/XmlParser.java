package ext.recovery.updater;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * DOM parsing of the server's XML answers.
 */
public final class XmlParser {

    // the parsed document, or null when the text is not well-formed XML
    public static Document parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    // the text of the first <tag> below the element, "" when there is none
    public static String getValue(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0)
            return "";
        String text = nodes.item(0).getTextContent();
        return text == null ? "" : text;
    }
}
