package com.dornetia.mupscan.Class;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import soapserver.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private SoapServer server;
    private String endpoint;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, so the endpoint is built from port()
        // afterwards; the packs path is resolved against the working directory.
        server = new SoapServer(0, Paths.get("stubs/server/packs.csv"));
        endpoint = "http://127.0.0.1:" + server.port() + "/Service.asmx";
        // WIP is static state shared by all tests, so it is set before each test and cleared in
        // stopServer.
        Service.WIP = endpoint;
    }

    @After
    public void stopServer() {
        server.stop();
        Service.WIP = "";
    }

    @Test
    public void initRemembersTheEndpointThatAnsweredAndForgetsItWhenNoneDoes() {
        assertEquals(endpoint, Service.init());
        assertEquals(endpoint, Service.WIP);
        // After this, connections to the endpoint fail, so init finds no answering endpoint.
        server.stop();
        assertEquals("", Service.init());
        assertEquals("", Service.WIP);
    }

    @Test
    public void serverAccessSendsTheNamedValuesAndReturnsTheReply() {
        assertEquals("Medical Union Pharmaceuticals,Obour,Line 1,Example Syrup 100 ml,Export,Sold;",
                Service.ServerAccess("CheckBatchSerial", "GTIN", "06221508654321", "BATCH_NO", "7C9",
                        "PROD_DATE", "", "EXP_DATE", "06/30/2026", "SERIAL_NO", "A1B2C3D4"));
        // A null value still reaches the server as an empty element, and markup characters arrive
        // unchanged after escaping.
        assertEquals("Done", Service.ServerAccess("ReportFakeDataMatrix", "GTIN", null, "REPORT_REASON", "a < b & c"));
        assertEquals("", server.reports().get(0).get("GTIN"));
        assertEquals("a < b & c", server.reports().get(0).get("REPORT_REASON"));
        // A fault from the server reads as an empty reply.
        assertEquals("", Service.ServerAccess("NoSuchMethod"));
        server.stop();
        // An unreachable server gives "error", unlike a SOAP fault, which gives "".
        assertEquals("error", Service.ServerAccess("CheckBatchSerial", "GTIN", "06221508654321"));
    }
}
