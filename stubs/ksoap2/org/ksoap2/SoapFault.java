// Stand-in for ksoap2's org.ksoap2.SoapFault, which no registry here serves:
// a SOAP Fault from the server, thrown by SoapSerializationEnvelope.getResponse.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    private static final long serialVersionUID = 1L;

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
