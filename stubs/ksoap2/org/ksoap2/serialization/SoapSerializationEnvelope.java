// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope, which no registry
// here serves: writes the SOAP 1.1 request and parses the response with XmlPullParser.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;       // the SoapObject of the method call
    public Object bodyIn;        // the element inside the reply's Body, or its SoapFault
    public boolean dotNet;
    public String encodingStyle;

    public SoapSerializationEnvelope(int version) {
    }

    /**
     * @return the single child of the response element: a SoapObject when it holds elements,
     *         else its text
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn instanceof SoapObject ? ((SoapObject) bodyIn).getProperty(0) : null;
    }

    /**
     * @return the request: the method element in its namespace, each property an escaped child
     */
    public String write() {
        SoapObject rpc = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(SOAP_ENV).append("\"><soap:Body><").append(rpc.name)
                .append(" xmlns=\"").append(escape(rpc.namespace)).append("\">");
        for (int i = 0; i < rpc.names.size(); i++) {
            xml.append('<').append(rpc.names.get(i)).append('>').append(escape(String.valueOf(rpc.values.get(i))))
                    .append("</").append(rpc.names.get(i)).append('>');
        }
        return xml.append("</").append(rpc.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads the reply into bodyIn. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(in, null);
        while (p.next() != XmlPullParser.START_TAG || !"Body".equals(p.getName())) {
            if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body");
            }
        }
        p.nextTag();
        boolean fault = "Fault".equals(p.getName()) && SOAP_ENV.equals(p.getNamespace());
        bodyIn = read(p);
        if (fault) {
            SoapObject f = (SoapObject) bodyIn;
            bodyIn = new SoapFault(String.valueOf(f.values.get(f.names.indexOf("faultstring"))));
        }
    }

    // reads the element at the parser's start tag: a SoapObject when it holds elements, else its text
    private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapObject obj = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        boolean hasElements = false;
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                hasElements = true;
                String name = p.getName();
                obj.addProperty(name, read(p));
            }
            else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        return hasElements ? obj : text.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
