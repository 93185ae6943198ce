// Stand-in for the ksoap2 library, which no registry here serves: only the members the app calls.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an envelope to one endpoint over HTTP and hands the reply back to it.
 */
public class AndroidHttpTransport {
    private static final int TIMEOUT = 20000;
    private final String url;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequestData();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            // A SOAP fault comes with status 500 and is read from the error stream.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
                throw new IOException("HTTP " + connection.getResponseCode());
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; )
                    reply.write(buffer, 0, n);
            }
            envelope.parseResponse(reply.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
