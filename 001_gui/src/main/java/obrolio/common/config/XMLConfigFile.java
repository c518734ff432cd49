package obrolio.common.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A configuration file in XML. Values sit in elements named by paths such as
 * /obrolio/backup/option/language; the file is read when the object is made and written by
 * writeToFile.
 */
public class XMLConfigFile {

	private File file;
	private Document doc;
	private List<Item> items = new ArrayList<>();

	public XMLConfigFile(File file) {
		this.file = file;
		try {
			if (file.exists()) {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			} else {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			}
		} catch (Exception ex) {
			throw new IllegalStateException("Cannot read " + file, ex);
		}
	}

	/**
	 * The settings shown by ConfigStage.
	 */
	public List<Item> getItems() {
		return items;
	}

	public boolean exists() {
		return file.exists();
	}

	/**
	 * Returns null when the path has no element.
	 */
	public String getNodeValue(String path) {
		Node node = doc;
		for (String name : path.substring(1).split("/")) {
			node = child(node, name);
			if (node == null) {
				return null;
			}
		}
		return node.getTextContent();
	}

	/**
	 * Missing elements on the path are created.
	 */
	public void setNodeValue(String path, String value) {
		Node node = doc;
		for (String name : path.substring(1).split("/")) {
			Node next = child(node, name);
			if (next == null) {
				next = node.appendChild(doc.createElement(name));
			}
			node = next;
		}
		node.setTextContent(value);
	}

	public void writeToFile() {
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception ex) {
			throw new IllegalStateException("Cannot write " + file, ex);
		}
	}

	private static Node child(Node parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return n;
			}
		}
		return null;
	}
}
