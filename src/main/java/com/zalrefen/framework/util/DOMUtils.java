/*
 * Static helpers for working with DOM trees through Xerces. getDOMFromString parses an XML string
 * into a Document. The select methods find the first descendant element with a given tag and read
 * the first direct text child of an element. The serialize methods write a Document or Element to
 * a string or a file. escapeHREF rewrites ampersands and some accented letters in a string. The
 * only state the methods share is the logger, and errors end in a fallback return value rather
 * than an exception.
 */
package com.zalrefen.framework.util;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.regexp.RE;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DOMUtils {
    private static SystemLog log = SystemManager.getLog(DOMUtils.class.getName());
    
    /**
     *selectSingleNode
     *
     *@param ele 
     *@param tagname
     *
     *@return Node
     */
    public static Node selectSingleNode(Element ele, String tagname) {
	// getElementsByTagName searches every descendant in document order, not just direct children,
	// so the first match may be nested deep inside another child; null is returned when nothing
	// matches.
	Node retnode = null;
	NodeList list = ele.getElementsByTagName(tagname);
	int ilen = list.getLength();

        log.debug("Number of " +tagname +" Elements in the "+ele.getTagName()+" Element is: " + ilen);
	if(ilen == 0) {
	    return(retnode);
	} else {
	    retnode = list.item(0);
	}
	return(retnode);
    }
public static String getNodeTypeName(Node node) {
	// Document type nodes, and any node type not listed in the switch, leave the result as the
	// empty string.
	String strType = "";
	int iType = node.getNodeType();
	switch (iType) {
		case Node.ATTRIBUTE_NODE:
			strType = "Attribute";
			break;
		case Node.CDATA_SECTION_NODE:
			strType = "CData";
			break;
		case Node.COMMENT_NODE:
			strType = "Comment";
			break;
		case Node.DOCUMENT_FRAGMENT_NODE:
			strType = "Document Fragment";
			break;
		case Node.DOCUMENT_NODE:
			strType = "Document";
			break;
		case Node.DOCUMENT_TYPE_NODE:
			break;
		case Node.ELEMENT_NODE:
			strType = "Element";
			break;
		case Node.ENTITY_NODE:
			strType = "Entity";
			break;
		case Node.ENTITY_REFERENCE_NODE:
			strType = "Entity Reference Node";
			break;
		case Node.NOTATION_NODE:
			strType = "Notation";
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			strType = "Processing Instruction";
			break;
		case Node.TEXT_NODE:
			strType = "Text";
			break;
	}
	return strType;
}

    /**
     *selectElementTextValue
     * 
     *@param ele 
     *@param tagname
     *
     *@return String
     */
    public static String  selectElementTextValue(Element ele, String tagname) {
	// Returns null when no descendant has the tag, and "" when the first match has no direct text
	// child.
	NodeList list = ele.getElementsByTagName(tagname);
	int ilen = list.getLength();
	if(ilen == 0) return(null);
	

	// LIMITATION: only uses the first tagname as their might be more than one...
	Node elenode = list.item(0);	
	// Only the first direct text child is returned, so for <a>x<b/>y</a> the result is "x"; CDATA
	// sections are a different node type, so CDATA-only content also yields "".
	NodeList children = elenode.getChildNodes();
	ilen = children.getLength();

	for(int i=0;i<ilen;i++) {
	    Node textnode = children.item(i);
	    if(textnode.getNodeType() == Node.TEXT_NODE) {
		return(textnode.getNodeValue());
	    }
	}

	return("");
    }
    public static String escapeHREF(String value) {

	// Each subst call with no flags replaces every match, so all occurrences of each character are
	// rewritten, not just the first; on a regex error the value is returned with whatever
	// replacements were already made.
	try {
	    // escape ampersands, then replace accented characters with plain ones
	    RE re = new RE("&");
	    boolean bMatch = re.match(value);
	    value = re.subst(value,"&amp;");
	    

	    re = new RE("é");
	    bMatch = re.match(value);
	    value = re.subst(value,"e");
	    re = new RE("è");
	    bMatch = re.match(value);
	    value = re.subst(value,"e");
	    re = new RE("à");
	    bMatch = re.match(value);
	    value = re.subst(value,"a");
	    re = new RE("á");
	    bMatch = re.match(value);
	    value = re.subst(value,"a");
	    re = new RE("ó");
	    bMatch = re.match(value);
	    value = re.subst(value,"o");
          
	    re = new RE("Ó");
	    bMatch = re.match(value);
	    value = re.subst(value,"O");
	    re = new RE("Ú");
	    bMatch = re.match(value);
	    value = re.subst(value,"U");
	    re = new RE("Ú");
	    bMatch = re.match(value);
	    value = re.subst(value,"U");
	    re = new RE("û");
	    bMatch = re.match(value);
	    value = re.subst(value,"u");
	    

	    re = new RE("ê");
	    bMatch = re.match(value);
	    value = re.subst(value,"e");       
	    re = new RE("î");
	    bMatch = re.match(value);
	    value = re.subst(value,"i");
	    re = new RE("É");
	    bMatch = re.match(value);
	    value = re.subst(value,"E");
         
          
	    re = new RE("í");
	    bMatch = re.match(value);
	    value = re.subst(value,"i");
         
	    re = new RE("ú");
	    bMatch = re.match(value);
	    value = re.subst(value,"u");
          
	} catch (Exception e) {
	    System.out.println("Regular Expression Error converting Ampersands in Resource keys");
	    System.out.println("Error from RE = "+e.getMessage());
	}
	return(value);
    }
    
    public static String serializeDocument(Document retObject) {
	// Stays "<Empty/>" when serialization throws, so callers cannot tell that result apart from a
	// real empty element.
	String output = "<Empty/>";
	try {	
	    OutputFormat of = new OutputFormat(retObject);
	    StringWriter sw = new StringWriter();
	    XMLSerializer serializer = new XMLSerializer(sw, of);
	    serializer.serialize(retObject);
	    output = sw.toString();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return(output);
    }
    
    
    
    public static boolean serializeDocumentToFile(Document retObject, String filename) {
	System.out.println("I'm into the serializer...");
	// True only when serialize finishes; an IOException from serialize, or a failure opening the
	// file, gives false, and the writer is closed in the finally block whenever it was opened.
	boolean bOk = false;
	try {	
	    OutputFormat of = new OutputFormat(retObject);
	    FileWriter fw = new FileWriter(filename);
	    XMLSerializer serializer = new XMLSerializer(fw, of);
	    try {
		serializer.serialize(retObject);
		bOk = true;
	    } catch(IOException ioe) {
		bOk = false;
	    } finally {
		fw.close();
	    }
	    
	    
	} catch (Exception e) {
	    e.printStackTrace();
	    bOk = false;
	}	
	return(bOk);
    }
    
    
    public static Document getDOMFromString(String xml) {
	// Null is returned when parsing fails; the error message is logged and no exception reaches
	// the caller.
	Document retdom = null;
	
	try {
	    DOMParser parser = new DOMParser();
	    // do not resolve external entities or load external DTDs
	    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    parser.parse(new InputSource(new StringReader(xml)));
	    retdom = parser.getDocument();
	} catch (Exception e) {
	    log.error("DOM Parser Exception caught. " +
		"Message: " + e.getMessage());
	}	
	return(retdom);
    }
    public static String serializeElement(Element retObject) {
	String output = "<Empty/>";
	try {	
	    // Built with no Document argument, unlike serializeDocument, so the output format uses its
	    // defaults rather than settings taken from the owning document.
	    OutputFormat of = new OutputFormat();
	    StringWriter sw = new StringWriter();
	    XMLSerializer serializer = new XMLSerializer(sw, of);
	    serializer.serialize(retObject);
	    output = sw.toString();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return(output);
    }
    public static String selectTextValueOfElement(Element elenode) {
	// Same scan as the tail of selectElementTextValue, but on the given element itself: the first
	// direct text child's value, or "" if there is none.
	NodeList children = elenode.getChildNodes();
	int ilen = children.getLength();
	for(int i=0;i<ilen;i++) {
	    Node textnode = children.item(i);
	    if(textnode.getNodeType() == Node.TEXT_NODE) {
		return(textnode.getNodeValue());
	    }
	}
	
	return("");
    }
    
}
