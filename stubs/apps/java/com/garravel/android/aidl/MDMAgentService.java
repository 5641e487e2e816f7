package com.garravel.android.aidl;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the external mail client (package com.nitrodesk.droid20.nitroid): its MDM agent service takes
 * the agent's registration and registers back with the agent's IMDMClientService (isResponse 1, as
 * nitrodesk/TouchdownBinder expects), then carries out the AgentCommands XML of nitrodesk/TouchdownBridge from a
 * registered client: configure, setpolicies, setuserconfiguration, wipe, and getpolicies, answered with its
 * Configuration, Policies and UserConfiguration as nitrodesk/TouchdownInspectors reads them.
 */
public class MDMAgentService extends Service {
	public static final String PACKAGE = "com.nitrodesk.droid20.nitroid";

	private final Map<String, String> configuration = new LinkedHashMap<>();
	private final Map<String, String> policies = new LinkedHashMap<>();
	private final Map<String, String> userConfiguration = new LinkedHashMap<>();
	private RegisterRequest client;
	private boolean wiped;

	private final IMDMAgentService.Stub binder = new IMDMAgentService.Stub() {
		@Override
		public ServiceResponse doRegister(RegisterRequest request) {
			client = request;
			if (request.isResponse == 0) {
				registerBack(request);
			}
			return new ServiceResponse(0, "Registered " + request.clientPackageName);
		}

		@Override
		public ServiceResponse doCommand(String xml) {
			if (client == null) {
				return new ServiceResponse(1, "Not registered");
			}
			try {
				Element command = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(xml))).getElementsByTagName("Command").item(0);
				return new ServiceResponse(0, run(command.getAttribute("type"), command));
			} catch (Exception e) {
				return new ServiceResponse(1, String.valueOf(e));
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Whether a wipe command erased the mail client's account and data. */
	public boolean isWiped() {
		return wiped;
	}

	private void registerBack(final RegisterRequest request) {
		getApplicationContext().bindService(new Intent().setClassName(request.clientPackageName, request.clientServiceClassName),
				new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						RegisterRequest answer = new RegisterRequest();
						answer.agentPackageName = PACKAGE;
						answer.agentServiceClassName = MDMAgentService.class.getName();
						answer.clientPackageName = request.clientPackageName;
						answer.clientServiceClassName = request.clientServiceClassName;
						answer.clientName = request.clientName;
						answer.isResponse = 1;
						try {
							IMDMClientService.Stub.asInterface(service).doRegister(answer);
						} catch (RemoteException ignore) {
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				}, Context.BIND_AUTO_CREATE);
	}

	private String run(String type, Element command) throws Exception {
		switch (type) {
			case "configure":
				Element configure = (Element) command.getElementsByTagName("Configure").item(0);
				configuration.clear();
				for (String key : new String[] { "userid", "email", "domain", "server", "deviceid", "devicetype", "allowanyservercert" }) {
					configuration.put(key, configure.getAttribute(key));
				}
				configuration.put("passwordmd5", md5(configure.getAttribute("password")));
				configuration.put("certpasswordmd5", md5(configure.getAttribute("certpassword")));
				configuration.put("certmd5", md5(configure.getElementsByTagName("ClientCert").item(0).getTextContent()));
				policies.clear();
				userConfiguration.clear();
				read(configure.getElementsByTagName("Policies").item(0), policies);
				read(configure.getElementsByTagName("SetUserConfiguration").item(0), userConfiguration);
				wiped = false;
				return "Configured";
			case "setpolicies":
				read(command.getElementsByTagName("Policies").item(0), policies);
				return "Policies set";
			case "setuserconfiguration":
				read(command.getElementsByTagName("SetUserConfiguration").item(0), userConfiguration);
				return "User configuration set";
			case "wipe":
				configuration.clear();
				policies.clear();
				userConfiguration.clear();
				wiped = true;
				return "Wiped";
			case "getpolicies":
				return status();
			default:
				throw new IllegalArgumentException("Unknown command " + type);
		}
	}

	/** Policy elements into the map; a ResetPolicies policy empties it first. */
	private static void read(Node parent, Map<String, String> into) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				Element policy = (Element) children.item(i);
				if (policy.getAttribute("name").equals("ResetPolicies")) {
					into.clear();
				} else {
					into.put(policy.getAttribute("name"), policy.hasAttribute("value") ? policy.getAttribute("value") : null);
				}
			}
		}
	}

	private String status() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("Configuration");
		document.appendChild(root);
		for (Map.Entry<String, String> entry : configuration.entrySet()) {
			root.setAttribute(entry.getKey(), entry.getValue());
		}
		root.setAttribute("hasnonmdmlicense", "0");
		write(root.appendChild(document.createElement("Policies")), policies);
		write(root.appendChild(document.createElement("UserConfiguration")), userConfiguration);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter xml = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(xml));
		return xml.toString();
	}

	private static void write(Node parent, Map<String, String> policies) {
		for (Map.Entry<String, String> entry : policies.entrySet()) {
			Element policy = (Element) parent.appendChild(parent.getOwnerDocument().createElement("Policy"));
			policy.setAttribute("name", entry.getKey());
			if (entry.getValue() != null) {
				policy.setAttribute("value", entry.getValue());
			}
		}
	}

	private static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}
}
