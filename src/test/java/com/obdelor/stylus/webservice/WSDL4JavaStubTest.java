/*
 * Tests a WSDL reader stub against two fixture files, relying on state the stub keeps between
 * calls. Loading a file through getWsdlDefName or getWsdlPorts sets the definition, and
 * getOperationsForPort then selects a port type. After that, the input, output and fault queries
 * look up operations within that port type. Queries made before the needed step return empty
 * arrays or null rather than throwing.
 */
package com.obdelor.stylus.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.util.Arrays;

import javax.wsdl.WSDLException;

import org.junit.Test;

public class WSDL4JavaStubTest {
	private static final String QUOTE = "src/test/resources/quote.wsdl";
	private static final String BARE = "src/test/resources/bare.wsdl";
	/**
	 * Expected result when nothing is loaded, selected or found.
	 */
	private static final String[] NONE = new String[] {};

	/**
	 * JUnit 4 builds a new test instance per test method, so each test starts with an unloaded
	 * stub.
	 */
	private WSDL4JavaStub m_stub = new WSDL4JavaStub();

	/**
	 * Loads the quote fixture before selecting, because operation lookups on an unloaded stub
	 * return empty arrays.
	 */
	private WSDL4JavaStub selectPort(String port) throws WSDLException {
		m_stub.getWsdlPorts(QUOTE);
		m_stub.getOperationsForPort(port);
		return m_stub;
	}

	@Test
	public void defNameIsReadOrEmpty() throws WSDLException {
		assertEquals("StockQuote", m_stub.getWsdlDefName(QUOTE));
		assertEquals("", m_stub.getWsdlDefName(BARE));
	}

	@Test
	public void portsLeaveOutHttpBindingsOrListAllPortTypesWithoutService() throws WSDLException {
		String[] ports = m_stub.getWsdlPorts(QUOTE);
		// Sorting makes the comparison independent of the order the stub returns ports in.
		Arrays.sort(ports);
		assertArrayEquals(new String[] {"PlainPT", "QuotePT", "RpcPT"}, ports);
		ports = m_stub.getWsdlPorts(BARE);
		Arrays.sort(ports);
		assertArrayEquals(new String[] {"A", "B"}, ports);
	}

	@Test
	public void operationsOfPortType() throws WSDLException {
		assertArrayEquals(NONE, m_stub.getOperationsForPort("QuotePT"));
		m_stub.getWsdlPorts(QUOTE);
		assertArrayEquals(new String[] {"GetQuote", "Notify"}, m_stub.getOperationsForPort("QuotePT"));
		// An unknown port type yields an empty array rather than an exception.
		assertArrayEquals(NONE, m_stub.getOperationsForPort("NoSuchPT"));
	}

	@Test
	public void inputParts() throws WSDLException {
		m_stub.getWsdlPorts(QUOTE);
		// A definition is loaded but no port type is selected yet, so even a real operation has no
		// parts.
		assertArrayEquals(NONE, m_stub.getInputMsgParts("GetQuote"));
		assertArrayEquals(new String[] {"xsd1:Symbol"}, selectPort("QuotePT").getInputMsgParts("GetQuote"));
		assertArrayEquals(new String[] {"xsd1:Price"}, selectPort("RpcPT").getInputMsgParts("Ping"));
		m_stub.getOperationsForPort("QuotePT");
		assertArrayEquals(NONE, m_stub.getInputMsgParts("Zzz"));
	}

	@Test
	public void outputParts() throws WSDLException {
		assertArrayEquals(new String[] {"xsd1:Price"}, selectPort("QuotePT").getOutputMsgParts("GetQuote"));
		// Notify has no output parts, so the result is empty rather than null.
		assertArrayEquals(NONE, m_stub.getOutputMsgParts("Notify"));
	}

	@Test
	public void faultNames() throws WSDLException {
		assertArrayEquals(new String[] {"BadSymbol"}, selectPort("QuotePT").getFaultMsgParts("GetQuote"));
		assertArrayEquals(NONE, m_stub.getFaultMsgParts("Notify"));
	}

	@Test
	public void namespaceOfPrefix() throws WSDLException {
		// Before any file is loaded, prefixes resolve to null.
		assertNull(m_stub.getNamespaceURI("xsd1"));
		m_stub.getWsdlDefName(QUOTE);
		assertEquals("http://example.com/quote/xsd", m_stub.getNamespaceURI("xsd1"));
		assertNull(m_stub.getNamespaceURI("nope"));
	}

	@Test(expected = WSDLException.class)
	public void missingFileThrows() throws WSDLException {
		m_stub.getWsdlDefName("src/test/resources/missing.wsdl");
	}

	@Test
	public void mainPrintsPortTypesOperationsPartsAndPrefixes() throws WSDLException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Redirects standard output into the buffer; the finally block restores it even if main
		// throws, so later tests print normally.
		System.setOut(new PrintStream(out));
		try {
			WSDL4JavaStub.main(new String[] {QUOTE, "tns"});
		} finally {
			System.setOut(old);
		}
		String text = out.toString();
		String[] expected = {"StockQuote", "port type: QuotePT", "operation: GetQuote", "input: [xsd1:Symbol]",
				"output: [xsd1:Price]", "faults: [BadSymbol]", "tns = http://example.com/quote"};
		for (int i = 0; i < expected.length; i++) {
			// Uses the missing string as the failure message.
			assertTrue(expected[i], text.contains(expected[i]));
		}
	}
}
