// Stand-in for the ksoap2 library, which no registry here serves: only the members the app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes the outgoing SoapObject as a SOAP 1.1 request and reads the result of the reply.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * ASP.NET style, the only one written: the method's children are in the service namespace.
     */
    public boolean dotNet;

    private SoapObject bodyOut;
    private Element responseBody;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    public byte[] createRequestData() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        xml.append('<').append(bodyOut.name).append(" xmlns=\"").append(escape(bodyOut.namespace)).append("\">");
        for (PropertyInfo property : bodyOut.properties) {
            xml.append('<').append(property.name).append('>');
            if (property.value != null)
                xml.append(escape(property.value.toString()));
            xml.append("</").append(property.name).append('>');
        }
        xml.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Keeps the first element of the reply's Body; a reply that is no SOAP envelope throws.
     */
    public void parseResponse(byte[] data) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
            Element body = (Element) document.getElementsByTagNameNS(ENV, "Body").item(0);
            responseBody = firstElement(body);
        } catch (Exception e) {
            throw new IOException("Not a SOAP reply: " + e.getMessage(), e);
        }
        if (responseBody == null)
            throw new IOException("Empty SOAP body");
    }

    /**
     * The text of the response element's first child, or null when it has none; a fault throws.
     */
    public Object getResponse() throws IOException {
        if (responseBody == null)
            throw new IOException("No response");
        if (ENV.equals(responseBody.getNamespaceURI()) && "Fault".equals(responseBody.getLocalName())) {
            Node reason = responseBody.getElementsByTagName("faultstring").item(0);
            throw new IOException(reason == null ? "SOAP fault" : reason.getTextContent());
        }
        Element result = firstElement(responseBody);
        return result == null ? null : new SoapPrimitive(result.getTextContent());
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                return (Element) n;
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
