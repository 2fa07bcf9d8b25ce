package q.count5.com;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to handle KSOAP calls with exceptions
 */
public class SoapCall {

    private HttpTransportSE m_HttpTransportSE;
    private HttpTransportSE m_HttpTest;
    private SoapSerializationEnvelope m_Envelope;
    private String m_Method;
    private Server m_Server;

    /**
     * Create SOAP header
     *
     * @param method method name
     * @param svr    server object
     */
    public SoapCall(String method, Server svr) {
        m_Method = method;
        m_Server = svr;
        m_Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject rpc = new SoapObject("http://tempuri.org/", method);
        m_Envelope.bodyOut = rpc;
        m_Envelope.dotNet = true;
        m_Envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";
    }

    /**
     * Add a property to SOAP packet
     */
    public void AddParam(String param, Object value) {
        ((SoapObject) m_Envelope.bodyOut).addProperty(param, value);
    }

    /**
     * Submit the request to server.
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    public void Go() throws XmlPullParserException, IOException, InterruptedIOException {
        String url = m_Server.m_Protocol + "://" + m_Server.m_Server + "/qmobile/qmobile.asmx";
        m_HttpTransportSE = new HttpTransportSE(url);
        m_HttpTransportSE.debug = true;

        // create task to abort after 30 seconds
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                m_HttpTransportSE.reset();
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 30000);

        // make the call
        try {
            m_HttpTransportSE.call("http://tempuri.org/" + m_Method, m_Envelope);
        }
        finally {
            timer.cancel();  // ends the timer's thread and its task
        }
    }

    /**
     * Get SoapObject result from object
     *
     * @return SoapObject result
     * @throws SoapFault
     */
    public SoapObject GetResult() throws SoapFault {
        return (SoapObject) m_Envelope.getResponse();
    }

    /**
     * Get string result from object
     *
     * @return string result
     * @throws SoapFault
     */
    public String GetResultString() throws SoapFault {
        return m_Envelope.getResponse().toString();
    }

    /**
     * Get integer result from object
     *
     * @return integer result
     * @throws SoapFault
     */
    public int GetResultInt() throws SoapFault {
        return Integer.parseInt(m_Envelope.getResponse().toString());
    }

    /**
     * Check network communication
     *
     * @return Whether network communication is good
     */
    public boolean WifiTest() {

        String Method = "mobileTest";

        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject rpc = new SoapObject("http://tempuri.org/", Method);
        Envelope.bodyOut = rpc;
        Envelope.dotNet = true;
        Envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";

        String url = "https://www.server-host.example/qmobile/qmobile.asmx;interface=wifi";
        m_HttpTest = new HttpTransportSE(url);
        m_HttpTest.debug = true;

        TimerTask task = getInstanceOfTimeoutTask();
        Timer timer = new Timer();

        try {
            timer.schedule(task, 2000); // maximum our timeout is 2 Sec.

            // Make the SOAP Call!
            m_HttpTest.call("http://tempuri.org/" + Method, Envelope);
        }
        catch (InterruptedIOException e) {
            // probably a timeout, so the test failed
            return false;
        }
        catch (IOException e) {
            return false;
        }
        catch (XmlPullParserException e) {
            return false;
        }
        finally {
            timer.cancel();  // ends the timer's thread and its task
        }

        try {
            String ret = Envelope.getResponse().toString();
            int i_result = Integer.parseInt(ret);
            return i_result == 0;
        }
        catch (SoapFault fault)   // something went wrong, return FALSE.
        {
            return false;
        }
    }

    private TimerTask getInstanceOfTimeoutTask() {
        return new TimerTask() {
            @Override
            public void run() {
                m_HttpTest.reset();
            }
        };
    }
}
