// Stand-in for the host library, which is not to be had: only what the plug-in calls.
// The control transport (TCP/IP or UDP) and the config files work for real; transports that
// need a device (JTAG, UART, USB, STM) and the agents open nothing.
package com.ti.uia.host.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** One session with a target: its config and the transports opened from it. */
public class Session {

	public static final String TRANSPORT_NONE = "None";
	public static final String TRANSPORT_UDP = "UDP";
	public static final String TRANSPORT_TCPIP = "TCP/IP";
	public static final String TRANSPORT_JTAG = "JTAG";
	public static final String TRANSPORT_UART = "UART";
	public static final String TRANSPORT_USB = "USB";
	public static final String TRANSPORT_STM = "STM";
	public static final String TRANSPORT_FILE = "File";
	private static final List<String> TRANSPORTS = Arrays.asList(TRANSPORT_NONE, TRANSPORT_UDP,
			TRANSPORT_TCPIP, TRANSPORT_JTAG, TRANSPORT_UART, TRANSPORT_USB, TRANSPORT_STM, TRANSPORT_FILE);

	public static final String ENDPOINT_XDC = "XDC";
	public static final String SERVICE_RTA = "RTA";

	private static final int CONNECT_TIMEOUT_MS = 5000;

	private final String name;
	private Config config;
	private Socket tcpSocket;
	private DatagramSocket udpSocket;

	public Session(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Config getConfig() {
		return config;
	}

	/** The config takes this session's name, which it is stored under. */
	public void setConfig(Config config) {
		this.config = config;
		if (config != null) {
			config.name = name;
		}
	}

	/** Checks that the config's transports can be used. */
	public void config() throws ITransferAgent.InvalidTransportException {
		if (config == null) {
			throw new ITransferAgent.InvalidTransportException("Session " + name + " has no config");
		}
		check(config.getMsgTransport(), "control");
		check(config.getEventTransport(), "event");
	}

	private static void check(Config.Transport t, String kind) throws ITransferAgent.InvalidTransportException {
		if (t == null) {
			return;
		}
		if (!TRANSPORTS.contains(t.getType())) {
			throw new ITransferAgent.InvalidTransportException("Unknown " + kind + " transport type: " + t.getType());
		}
		if (isNetwork(t)) {
			if (t.getPort() < 0 || t.getPort() > 65535) {
				throw new ITransferAgent.InvalidTransportException("Invalid " + kind + " transport port: " + t.getPort());
			}
			try {
				InetAddress.getByName(t.getAddress());
			} catch (IOException e) {
				throw new ITransferAgent.InvalidTransportException("Invalid " + kind + " transport address: " + t.getAddress());
			}
		}
	}

	private static boolean isNetwork(Config.Transport t) {
		return TRANSPORT_TCPIP.equals(t.getType()) || TRANSPORT_UDP.equals(t.getType());
	}

	/** Opens the transports; a failure is thrown with its message. */
	public void startup() {
		try {
			connectTransports();
		} catch (ITransferAgent.InvalidTransportException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Opens the control transport, unless it is open already. */
	public synchronized void connectTransports() throws ITransferAgent.InvalidTransportException {
		config();
		Config.Transport t = config.getMsgTransport();
		if (t == null || !isNetwork(t) || tcpSocket != null || udpSocket != null) {
			return;
		}
		String target = t.getType() + " " + t.getAddress() + ":" + t.getPort();
		try {
			InetSocketAddress address = new InetSocketAddress(t.getAddress(), t.getPort());
			if (TRANSPORT_TCPIP.equals(t.getType())) {
				Socket socket = new Socket();
				try {
					socket.connect(address, CONNECT_TIMEOUT_MS);
				} catch (IOException e) {
					socket.close();
					throw e;
				}
				tcpSocket = socket;
			} else {
				DatagramSocket socket = new DatagramSocket();
				socket.connect(address);
				udpSocket = socket;
			}
		} catch (IOException e) {
			throw new ITransferAgent.InvalidTransportException("Cannot connect to " + target + ": " + e.getMessage());
		}
	}

	/** The agents run on the target; the stand-in has none to start. */
	public void startAgents(Object agents) {
	}

	/** Sends the command as one line of text over the control transport. */
	public synchronized void sendCommand(Object sender, int serviceId, String cmd, String[] args) {
		StringBuilder line = new StringBuilder().append(serviceId).append(' ').append(cmd);
		if (args != null) {
			for (String arg : args) {
				line.append(' ').append(arg);
			}
		}
		byte[] bytes = line.append('\n').toString().getBytes(StandardCharsets.UTF_8);
		try {
			if (tcpSocket != null) {
				OutputStream out = tcpSocket.getOutputStream();
				out.write(bytes);
				out.flush();
			} else if (udpSocket != null) {
				udpSocket.send(new DatagramPacket(bytes, bytes.length));
			} else {
				throw new IllegalStateException("Session " + name + " has no open control transport");
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot send " + cmd + ": " + e.getMessage(), e);
		}
	}

	/** Closes what is open. */
	public synchronized void close() {
		try {
			if (tcpSocket != null) {
				tcpSocket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		if (udpSocket != null) {
			udpSocket.close();
		}
		tcpSocket = null;
		udpSocket = null;
	}

	/** What a session connects to: its transports, endpoints and own properties. */
	public static class Config {

		String name;
		private Transport msgTransport;
		private Transport eventTransport;
		private final ArrayList<Endpoint> endpoints = new ArrayList<Endpoint>();
		public Properties customProperties = new Properties();

		public String getName() {
			return name;
		}

		public Transport getMsgTransport() {
			return msgTransport;
		}

		public void setMsgTransport(Transport value) {
			msgTransport = value;
		}

		public Transport getEventTransport() {
			return eventTransport;
		}

		public void setEventTransport(Transport value) {
			eventTransport = value;
		}

		public ArrayList<Endpoint> getEndpoints() {
			return endpoints;
		}

		/** Writes the config as XML; the second argument is not used. */
		public void store(String fileName, Object options) throws FileNotFoundException {
			try (OutputStream out = new FileOutputStream(fileName)) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element root = doc.createElement("SessionConfig");
				doc.appendChild(root);
				if (name != null) {
					root.setAttribute("name", name);
				}
				storeTransport(root, "MsgTransport", msgTransport);
				storeTransport(root, "EventTransport", eventTransport);
				for (Endpoint ep : endpoints) {
					Element e = child(root, "Endpoint");
					attr(e, "name", ep.name);
					attr(e, "type", ep.type);
					attr(e, "destID", ep.destID);
					attr(e, "outFile", ep.outFile);
					attr(e, "rtaFile", ep.rtaFile);
					attr(e, "uiaFile", ep.uiaFile);
					attr(e, "serviceType", ep.serviceType);
					attr(e, "serviceID", ep.serviceID);
					attr(e, "clockFreq", ep.clockFreq);
					attr(e, "cyclePerTick", ep.cyclePerTick);
					attr(e, "jtagMonitor", ep.jtagMonitor);
					attr(e, "processEndpointID", ep.processEndpointID);
				}
				storeProperties(root, customProperties);
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.transform(new DOMSource(doc), new StreamResult(out));
			} catch (FileNotFoundException e) {
				throw e;
			} catch (Exception e) {
				throw new FileNotFoundException("Cannot write " + fileName + ": " + e.getMessage());
			}
		}

		/** Reads a config that store wrote; the second argument is not used. */
		public static Config load(String fileName, Object options) throws FileNotFoundException {
			Element root;
			try (InputStream in = new FileInputStream(fileName)) {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} catch (FileNotFoundException e) {
				throw e;
			} catch (Exception e) {
				throw new FileNotFoundException(fileName + " is not a session config file: " + e.getMessage());
			}
			if (!"SessionConfig".equals(root.getTagName())) {
				throw new FileNotFoundException(fileName + " is not a session config file: its root element is "
						+ root.getTagName());
			}
			try {
				Config cfg = new Config();
				cfg.name = root.hasAttribute("name") ? root.getAttribute("name") : null;
				NodeList children = root.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node node = children.item(i);
					if (!(node instanceof Element)) {
						continue;
					}
					Element e = (Element) node;
					switch (e.getTagName()) {
					case "MsgTransport":
						cfg.msgTransport = loadTransport(e);
						break;
					case "EventTransport":
						cfg.eventTransport = loadTransport(e);
						break;
					case "Endpoint":
						Endpoint ep = new Endpoint();
						ep.name = text(e, "name");
						ep.type = text(e, "type");
						ep.destID = Integer.parseInt(e.getAttribute("destID"));
						ep.outFile = text(e, "outFile");
						ep.rtaFile = text(e, "rtaFile");
						ep.uiaFile = text(e, "uiaFile");
						ep.serviceType = text(e, "serviceType");
						ep.serviceID = Integer.parseInt(e.getAttribute("serviceID"));
						ep.clockFreq = Long.parseLong(e.getAttribute("clockFreq"));
						ep.cyclePerTick = Long.parseLong(e.getAttribute("cyclePerTick"));
						ep.jtagMonitor = Boolean.parseBoolean(e.getAttribute("jtagMonitor"));
						ep.processEndpointID = Integer.parseInt(e.getAttribute("processEndpointID"));
						cfg.endpoints.add(ep);
						break;
					case "Property":
						cfg.customProperties.setProperty(e.getAttribute("name"), e.getAttribute("value"));
						break;
					default:
						throw new IllegalArgumentException("unexpected element " + e.getTagName());
					}
				}
				return cfg;
			} catch (RuntimeException e) {
				throw new FileNotFoundException(fileName + " is not a session config file: " + e.getMessage());
			}
		}

		private static void storeTransport(Element root, String tag, Transport t) {
			if (t == null) {
				return;
			}
			Element e = child(root, tag);
			attr(e, "type", t.type);
			attr(e, "address", t.address);
			attr(e, "port", t.port);
			attr(e, "file", t.file);
			storeProperties(e, t.customProperties);
		}

		private static Transport loadTransport(Element e) {
			Transport t = new Transport();
			t.type = text(e, "type");
			t.address = text(e, "address");
			t.port = Integer.parseInt(e.getAttribute("port"));
			t.file = text(e, "file");
			NodeList props = e.getElementsByTagName("Property");
			for (int i = 0; i < props.getLength(); i++) {
				Element p = (Element) props.item(i);
				t.customProperties.setProperty(p.getAttribute("name"), p.getAttribute("value"));
			}
			return t;
		}

		/** Properties.put also takes values that are not strings, such as a port number: they are written as text. */
		private static void storeProperties(Element parent, Properties properties) {
			for (Map.Entry<Object, Object> property : properties.entrySet()) {
				Element p = child(parent, "Property");
				p.setAttribute("name", String.valueOf(property.getKey()));
				p.setAttribute("value", String.valueOf(property.getValue()));
			}
		}

		private static Element child(Element parent, String tag) {
			Element e = parent.getOwnerDocument().createElement(tag);
			parent.appendChild(e);
			return e;
		}

		/** A null value is left out, so that it reads back as null. */
		private static void attr(Element e, String key, Object value) {
			if (value != null) {
				e.setAttribute(key, String.valueOf(value));
			}
		}

		private static String text(Element e, String key) {
			return e.hasAttribute(key) ? e.getAttribute(key) : null;
		}

		/** One transport: its type, where it goes, and its own properties. */
		public static class Transport {
			private String type;
			private String address;
			private int port;
			private String file;
			private final Properties customProperties = new Properties();

			public String getType() {
				return type;
			}

			public void setType(String value) {
				type = value;
			}

			public String getAddress() {
				return address;
			}

			public void setAddress(String value) {
				address = value;
			}

			public int getPort() {
				return port;
			}

			public void setPort(int value) {
				port = value;
			}

			public String getFile() {
				return file;
			}

			public void setFile(String value) {
				file = value;
			}

			public Properties getCustomProperties() {
				return customProperties;
			}
		}

		/** One program on the target that the session talks to. */
		public static class Endpoint {
			private String name;
			private String type;
			private int destID;
			private String outFile;
			private String rtaFile;
			private String uiaFile;
			private String serviceType;
			private int serviceID;
			private long clockFreq;
			private long cyclePerTick;
			private boolean jtagMonitor;
			private int processEndpointID;

			public String getName() {
				return name;
			}

			public void setName(String value) {
				name = value;
			}

			public void setType(String value) {
				type = value;
			}

			public int getDestID() {
				return destID;
			}

			public void setDestID(int value) {
				destID = value;
			}

			public String getOutFile() {
				return outFile;
			}

			public void setOutFile(String value) {
				outFile = value;
			}

			public String getRtaFile() {
				return rtaFile;
			}

			public void setRtaFile(String value) {
				rtaFile = value;
			}

			public String getUiaFile() {
				return uiaFile;
			}

			public void setUiaFile(String value) {
				uiaFile = value;
			}

			public void setServiceType(String value) {
				serviceType = value;
			}

			public void setServiceID(int value) {
				serviceID = value;
			}

			public long getClockFreq() {
				return clockFreq;
			}

			public void setClockFreq(long value) {
				clockFreq = value;
			}

			public long getCyclePerTick() {
				return cyclePerTick;
			}

			public void setCyclePerTick(long value) {
				cyclePerTick = value;
			}

			public boolean isJtagMonitor() {
				return jtagMonitor;
			}

			public void setJtagMonitor(boolean value) {
				jtagMonitor = value;
			}

			public void setProcessEndpointID(int value) {
				processEndpointID = value;
			}

			/** An endpoint in an OS process has the process endpoint ID that names it. */
			public boolean isOSProcess() {
				return processEndpointID != 0;
			}
		}
	}
}
