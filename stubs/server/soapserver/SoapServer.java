// Stand-in for the maker's SOAP server (the .asmx service that Service calls), which can't be had
// here. It answers CHECK_3G, CheckBatchSerial from the genuine packs in packs.csv beside it, and
// ReportFakeDataMatrix, whose reports it keeps. Run: java stubs/server/soapserver/SoapServer.java PORT
package soapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapServer {
    static final String NAMESPACE = "http://tempuri.org/";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** The columns CheckBatchSerial answers, in the order the app names them. */
    static final String[] ANSWER = {"COMPANY_NAME", "PLACE", "MACH", "PROD_NAME", "BOM_KIND", "SERIAL_STATUS"};

    private final HttpServer server;
    private final List<Map<String, String>> packs = new ArrayList<>();
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    /** Serves on the loopback address; port 0 takes a free one. */
    public SoapServer(int port, Path packsFile) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(packsFile, StandardCharsets.UTF_8))
            if (!line.trim().isEmpty() && !line.startsWith("#"))
                lines.add(line);
        String[] header = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            Map<String, String> pack = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++)
                pack.put(header[i].trim(), values[i].trim());
            packs.add(pack);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The reports received, each with its named values as sent. */
    public List<Map<String, String>> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            Element request = firstElement(firstElement(DocumentBuilderFactory.newDefaultNSInstance()
                    .newDocumentBuilder().parse(in).getDocumentElement()));
            if (!NAMESPACE.equals(request.getNamespaceURI()))
                throw new IllegalArgumentException("Unknown namespace " + request.getNamespaceURI());
            Map<String, String> values = new LinkedHashMap<>();
            for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
                if (n.getNodeType() == Node.ELEMENT_NODE)
                    values.put(n.getLocalName(), n.getTextContent());
            String method = request.getLocalName();
            System.out.println(method + " " + values);
            body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
                    + escape(answer(method, values)) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String answer(String method, Map<String, String> values) {
        switch (method) {
            case "CHECK_3G":
                return "true";
            case "CheckBatchSerial":
                Map<String, String> pack = find(values);
                if (pack == null)
                    return "Serial No. Not Found";
                List<String> row = new ArrayList<>();
                for (String column : ANSWER)
                    row.add(pack.get(column));
                return String.join(",", row) + ";";
            case "ReportFakeDataMatrix":
                reports.add(values);
                return "Done";
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    /** A genuine pack has the GTIN, batch, serial and expiry (sent as MM/DD/YYYY) of a row. */
    private Map<String, String> find(Map<String, String> values) {
        String expiry;
        try {
            expiry = LocalDate.parse(values.get("EXP_DATE"), DateTimeFormatter.ofPattern("MM/dd/yyyy")).toString();
        } catch (RuntimeException e) {
            return null;
        }
        for (Map<String, String> pack : packs)
            if (pack.get("GTIN").equals(values.get("GTIN")) && pack.get("BATCH_NO").equals(values.get("BATCH_NO"))
                    && pack.get("SERIAL_NO").equals(values.get("SERIAL_NO")) && pack.get("EXP_DATE").equals(expiry))
                return pack;
        return null;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                return (Element) n;
        throw new IllegalArgumentException("Missing element in " + parent.getNodeName());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path packs = Paths.get(args.length > 1 ? args[1] : "stubs/server/packs.csv");
        SoapServer server = new SoapServer(port, packs);
        System.out.println("SOAP server stand-in on http://127.0.0.1:" + server.port() + "/Service.asmx");
    }
}
