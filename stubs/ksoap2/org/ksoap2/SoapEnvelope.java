// Stand-in for the ksoap2 library, which no registry here serves: only the members the app calls.
package org.ksoap2;

/**
 * A SOAP envelope of one version; only SOAP 1.1 is written.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public SoapEnvelope(int version) {
    }
}
