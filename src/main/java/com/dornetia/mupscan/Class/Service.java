/*
 * Talks to a SOAP web service and keeps, in static fields, the address of the server that last
 * answered its check call. init tries the remembered address first and then the fixed default,
 * sends the CHECK_3G request to each, and keeps the first one whose reply is the text "true".
 * ServerAccess calls init before each request and reuses the envelope that init created. All calls
 * block on the network.
 */
package com.dornetia.mupscan.Class;

import android.app.Application;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Service extends Application {
    /**
     * Address of the last server that passed the check; empty when none has, and cleared again
     * when init finds none.
     */
    public static String WIP = "";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static String URL0="https://service.example/Service.asmx";
    private static String[] Info;
    private static String initMethodName = "CHECK_3G";
    private static String[] DualSimInfo;
    private static SoapSerializationEnvelope envelope;



    public static String init() {
        String[] WebServicesURLs;
        String WebIpURL="";
        if(WIP.equals(""))
            WebServicesURLs = new String[]{URL0};
        else
            WebServicesURLs = new String[]{WIP,URL0};

        envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Setting dotNet to true makes ksoap2 encode the request the way an ASP.NET service
        // expects.
        envelope.dotNet = true;
        SoapObject request = new SoapObject(NAMESPACE, initMethodName);
        envelope.setOutputSoapObject(request);

        // Example: with WIP set, the loop tries WIP and then URL0. If WIP fails or answers
        // anything other than "true", URL0 is tried, and if neither passes, an empty string is
        // stored and returned.
        for (int i = 0; i < WebServicesURLs.length; i++) {
            AndroidHttpTransport httpTransport = new AndroidHttpTransport(WebServicesURLs[i]);
            try {
                httpTransport.call(NAMESPACE + initMethodName, envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                if (response.toString().equals("true")) {
                    WebIpURL=WebServicesURLs[i];
                    break;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        WIP =WebIpURL;
        return  WebIpURL;
    }

    /**
     * params holds names and values in turn, so ("id", "5") adds a property id=5, and an odd last
     * entry is ignored. Returns the reply text, an empty string if the call fails, or "error" when
     * no server passed init.
     */
    public static String ServerAccess(String methodName,String... params) {
        String WebIP= init();
        if(WebIP!="") {
            SoapObject request = new SoapObject(NAMESPACE, methodName);
            PropertyInfo propertyInfo[] = new PropertyInfo[params.length];
            int counter = params.length / 2;
            for (int i = 0; i < counter; i++) {
                propertyInfo[i] = new PropertyInfo();
                propertyInfo[i].setName(params[i*2]);
                propertyInfo[i].setValue(params[i*2+1]);
                request.addProperty(propertyInfo[i]);
            }
            // This reuses the envelope from init, so this request replaces the check request as
            // its output.
            envelope.setOutputSoapObject(request);
            String responsToReturn = "";
            AndroidHttpTransport httpTransport = new AndroidHttpTransport(WebIP);
            try {
                httpTransport.call(NAMESPACE + methodName, envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                responsToReturn=response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responsToReturn;
            }else{
                WIP="";
                return "error";
            }
    }

}
