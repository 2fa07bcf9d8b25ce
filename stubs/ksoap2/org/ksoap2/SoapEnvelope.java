// Stand-in for ksoap2's org.ksoap2.SoapEnvelope, which no registry here serves:
// the SOAP version number that SoapSerializationEnvelope is made with.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;  // SOAP 1.1
}
