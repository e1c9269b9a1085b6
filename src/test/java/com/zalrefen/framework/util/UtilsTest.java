/*
 * Tests DOMUtils parsing, child selection, node type names, serialization to a string and to a
 * file, entity handling and href escaping, along with two StringUtils helpers.
 */
package com.zalrefen.framework.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UtilsTest {

  @Test
  public void domParseSelectAndSerialize() throws Exception {
    Document doc = DOMUtils.getDOMFromString("<list><item>one</item><item>two</item><empty/></list>");
    Element root = doc.getDocumentElement();
    // The first matching child is returned. An empty element gives "" while a missing one gives
    // null, for both text and node lookups.
    Node first = DOMUtils.selectSingleNode(root, "item");
    assertEquals("one", DOMUtils.selectTextValueOfElement((Element) first));
    assertEquals("one", DOMUtils.selectElementTextValue(root, "item"));
    assertEquals("", DOMUtils.selectElementTextValue(root, "empty"));
    assertNull(DOMUtils.selectElementTextValue(root, "missing"));
    assertNull(DOMUtils.selectSingleNode(root, "missing"));

    assertEquals("Element", DOMUtils.getNodeTypeName(root));
    assertEquals("Text", DOMUtils.getNodeTypeName(first.getFirstChild()));
    assertEquals("Document", DOMUtils.getNodeTypeName(doc));

    // The serialized document keeps the markup as written, including <empty/>.
    assertTrue(DOMUtils.serializeDocument(doc).contains("<list><item>one</item><item>two</item><empty/></list>"));
    // The XML declaration is stripped so only the element markup is compared.
    assertEquals("<item>one</item>", DOMUtils.serializeElement((Element) first).replaceAll("<\\?xml[^>]*>\\s*", ""));

    File f = File.createTempFile("dom", ".xml");
    assertTrue(DOMUtils.serializeDocumentToFile(doc, f.getPath()));
    assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("<item>two</item>"));
    f.delete();
  }

  @Test
  public void domRefusesBadXmlAndExternalEntities() {
    // Malformed XML gives null instead of an exception.
    assertNull(DOMUtils.getDOMFromString("<open>"));
    // The document with an external SYSTEM entity still parses, but the entity reference adds no
    // text to the element.
    Document doc = DOMUtils.getDOMFromString("<!DOCTYPE a [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><a>&x;</a>");
    assertEquals("", doc.getDocumentElement().getTextContent());
  }

  @Test
  public void escapeHREF() {
    // & becomes &amp;, and accented letters become plain ASCII letters.
    assertEquals("a&amp;b&amp;c cafe deja-vu Ecole", DOMUtils.escapeHREF("a&b&c café déjà-vu École"));
  }

  @Test
  public void stringUtils() {
    // An object gives its class name without the package, while a String is taken as the name
    // itself.
    assertEquals("UtilsTest", StringUtils.getBaseClassName(this));
    assertEquals("Plain", StringUtils.getBaseClassName("Plain"));
    // Items are trimmed and empty ones dropped, while spaces inside an item are kept.
    assertArrayEquals(new String[] {"a", "b c", "d"}, StringUtils.convertCsvToArray(" a, b c ,,d "));
  }
}
