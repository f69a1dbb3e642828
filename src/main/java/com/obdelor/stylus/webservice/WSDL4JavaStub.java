package com.obdelor.stylus.webservice;

import com.ibm.wsdl.util.xml.DOMUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Fault;
import javax.wsdl.WSDLException;

/**
 * Holds state across calls: a getWsdl* method loads the definition, getOperationsForPort then
 * selects the port type, and the message-part methods work on that port type's operations. Called
 * out of this order they return [] through the caught NullPointerException.
 */
public class WSDL4JavaStub {
	private String m_url = null;
	private javax.wsdl.Definition m_definition = null;
	private javax.wsdl.PortType m_port = null;
	private javax.wsdl.Operation m_operation = null;
	private javax.wsdl.Input m_input = null;
	private javax.wsdl.Output m_output = null;

	/**
	 * Replaces the definition but leaves m_port and m_operation as they were, so callers select
	 * the port type again after each load.
	 */
	protected void initDefinition(String url) throws javax.wsdl.WSDLException {
		m_url = url;

		javax.wsdl.factory.WSDLFactory wsdl_factory = new com.ibm.wsdl.factory.WSDLFactoryImpl();
		javax.wsdl.xml.WSDLReader wsdl_reader = wsdl_factory.newWSDLReader();
		m_definition = wsdl_reader.readWSDL(m_url);
	}

	/**
	 * Returns an empty string if the wsdl definition has no name.
	 */
	public String getWsdlDefName(String url) throws WSDLException {
		initDefinition(url);
		if(m_definition.getQName() != null) {
			return m_definition.getQName().getLocalPart();
		}
		return "";
	}

	/**
	 * Returns the port type names of the ports of all services defined in the
	 * wsdl file, skipping SOAP document bindings' HTTP counterparts. If no
	 * services are defined, returns the names of all port types.
	 */
	public String[] getWsdlPorts(String url) throws WSDLException {
		initDefinition(url);

		// Obtain a ArrayList of proper port types
		ArrayList al = new ArrayList();
		java.util.Map service_map = m_definition.getServices();
		if (service_map.size() > 0) {
			java.util.Iterator i = service_map.values().iterator();
			while (i.hasNext()) {
				javax.wsdl.Service service = (javax.wsdl.Service) i.next();
				java.util.Iterator j = service.getPorts().values().iterator();
				while (j.hasNext()) {
					javax.wsdl.Port port = (javax.wsdl.Port) j.next();
					javax.wsdl.Binding binding = port.getBinding();
					javax.wsdl.PortType portType = binding.getPortType();
					// SOAP document bindings pass here, and SOAP rpc bindings pass the next test
					// too, so only HTTP bindings are left out. A port type reached through several
					// ports is listed once per port.
					if (isSOAPBinding(binding) && !isBindingRpc(binding)) {
						al.add(portType.getQName().getLocalPart());
					} else if (!isHTTPBinding(binding)) {
						al.add(portType.getQName().getLocalPart());
					}
				}
			}
		} else { // look for PortTypes which can be referenced by port names
			java.util.Iterator j = m_definition.getPortTypes().values()
					.iterator();
			while (j.hasNext()) {
				javax.wsdl.PortType portType = (javax.wsdl.PortType) j.next();
				al.add(portType.getQName().getLocalPart());
			}
		}
		return ((String[]) al.toArray(new String[al.size()]));
	}

	protected boolean isBindingRpc(javax.wsdl.Binding binding) {
		List extElements = binding.getExtensibilityElements();
		Iterator ex = extElements.iterator();
		while (ex.hasNext()) {
			javax.wsdl.extensions.ExtensibilityElement el = (javax.wsdl.extensions.ExtensibilityElement) ex
					.next();
			if (el.getElementType() == com.ibm.wsdl.extensions.soap.SOAPConstants.Q_ELEM_SOAP_BINDING) {
				if ("rpc".equals(((javax.wsdl.extensions.soap.SOAPBinding) el).getStyle())) {
					return (true);
				}
			}
		}
		return (false);
	}

	protected boolean isSOAPBinding(javax.wsdl.Binding binding) {
		List extElements = binding.getExtensibilityElements();
		Iterator ex = extElements.iterator();
		while (ex.hasNext()) {
			javax.wsdl.extensions.ExtensibilityElement el = (javax.wsdl.extensions.ExtensibilityElement) ex
					.next();
			if (el.getElementType() == com.ibm.wsdl.extensions.soap.SOAPConstants.Q_ELEM_SOAP_BINDING) {
				return (true);
			}
		}
		return (false);
	}

	protected boolean isHTTPBinding(javax.wsdl.Binding binding) {
		List extElements = binding.getExtensibilityElements();
		Iterator ex = extElements.iterator();
		while (ex.hasNext()) {
			javax.wsdl.extensions.ExtensibilityElement el = (javax.wsdl.extensions.ExtensibilityElement) ex
					.next();
			if (el.getElementType() == com.ibm.wsdl.extensions.http.HTTPConstants.Q_ELEM_HTTP_BINDING) {
				return (true);
			}
		}
		return (false);
	}

	/**
	 * The argument is taken as a PortType name in the target namespace;
	 * returns the operations of that PortType, or [] if no definition is
	 * loaded or the PortType doesn't exist.
	 */
	public String[] getOperationsForPort(String port) throws WSDLException {
		try {
			javax.xml.namespace.QName qn = new javax.xml.namespace.QName(
					m_definition.getTargetNamespace(), port);
			// An unknown port type name gives null here, and the call below turns that into [].
			m_port = m_definition.getPortType(qn);
			List operations = m_port.getOperations();
			ArrayList al = new ArrayList();
			Iterator i = operations.iterator();
			while (i.hasNext()) {
				javax.wsdl.Operation operation = (javax.wsdl.Operation) i
						.next();
				al.add(operation.getName());
			}
			return ((String[]) al.toArray(new String[al.size()]));
		} catch (NullPointerException e) {
			return (new String[] {});
		}
	}

	/**
	 * Returns the parts of the operation's input message, or [] if no port
	 * or operation is selected or the operation has no input message.
	 */
	public String[] getInputMsgParts(String operation) throws WSDLException {
		try {
			initOperation(operation);
			javax.wsdl.Message msg = m_operation.getInput().getMessage();
			return getParts(msg);
		} catch (NullPointerException e) {
			return (new String[] {});
		}
	}

	/**
	 * Returns the parts of the operation's output message, or [] if no port
	 * or operation is selected or the operation has no output message.
	 */
	public String[] getOutputMsgParts(String operation) throws WSDLException {
		try {
			initOperation(operation);
			javax.wsdl.Message msg = m_operation.getOutput().getMessage();
			return getParts(msg);
		} catch (NullPointerException e) {
			return (new String[] {});
		}
	}

	/**
	 * Returns null if no definition is loaded or the prefix is not defined.
	 */
	public String getNamespaceURI(String prefix) {
		if (m_definition == null) {
			return null;
		}
		java.util.Map map = m_definition.getNamespaces();
		return (String) map.get(prefix);
	}

	protected void initOperation(String operation) throws WSDLException {
		m_operation = null;
		List operations = m_port.getOperations();
		Iterator it = operations.iterator();
		while (it.hasNext()) {
			javax.wsdl.Operation op = (javax.wsdl.Operation) it.next();
			// There is no break, so when several operations share this name the last one in the
			// list is selected.
			if (op.getName().equals(operation)) {
				m_operation = op;
			}
		}
	}

	protected String[] getParts(javax.wsdl.Message m) throws WSDLException {
		ArrayList al = new ArrayList();
		// Each part is reported as the prefix and local name of its element, e.g. "tns:GetQuote".
		// A part declared by type has no element name and makes the calling method return [].
		Iterator it = m.getParts().values().iterator();
		while (it.hasNext()) {
			javax.wsdl.Part part = (javax.wsdl.Part) it.next();
			javax.xml.namespace.QName qname = part.getElementName();
			String prefix = DOMUtils.getPrefix(qname.getNamespaceURI(),
					m_definition);
			al.add(prefix + ":" + qname.getLocalPart());
		}
		return ((String[]) al.toArray(new String[al.size()]));
	}

	/**
	 * Returns the names of the operation's faults, not message parts. The array is sized from the
	 * fault map, so an operation with no faults gives [].
	 */
	public String[] getFaultMsgParts(String operation) throws WSDLException {
		try {
			initOperation(operation);
			Map faults = m_operation.getFaults();
			Iterator it = faults.values().iterator();
			String[] faultNames = new String[faults.size()];
			int i = 0;
			while (it.hasNext()) {
				Fault fault = (Fault)it.next();
				faultNames[i++] = fault.getName();
			}
			return faultNames;
		} catch (NullPointerException e) {
			return (new String[] {});
		}
	}

	/**
	 * Does the host application's part: args[0] is a WSDL path or URL, each further argument a
	 * namespace prefix to resolve.
	 */
	public static void main(String[] args) throws WSDLException {
		if (args.length == 0) {
			System.out.println("usage: WSDL4JavaStub <wsdl path or url> [prefix ...]");
			return;
		}
		WSDL4JavaStub stub = new WSDL4JavaStub();
		System.out.println("definition: " + stub.getWsdlDefName(args[0]));
		String[] ports = stub.getWsdlPorts(args[0]);
		for (int i = 0; i < ports.length; i++) {
			System.out.println("port type: " + ports[i]);
			String[] ops = stub.getOperationsForPort(ports[i]);
			for (int j = 0; j < ops.length; j++) {
				System.out.println("\toperation: " + ops[j]);
				System.out.println("\t\tinput: " + java.util.Arrays.asList(stub.getInputMsgParts(ops[j])));
				System.out.println("\t\toutput: " + java.util.Arrays.asList(stub.getOutputMsgParts(ops[j])));
				System.out.println("\t\tfaults: " + java.util.Arrays.asList(stub.getFaultMsgParts(ops[j])));
			}
		}
		for (int i = 1; i < args.length; i++) {
			System.out.println(args[i] + " = " + stub.getNamespaceURI(args[i]));
		}
	}
}
