/*
 * Tests the event and control transport dialogs, the editing and deleting of rows through the
 * table and its context menu, the platform dialog, the refresh event, and the validation and
 * parsing helpers of the item classes and SmvUtils. Dialog tests build a driver with fill, which
 * picks a transport type, types address and port, and then hands the shell to a follow-up action
 * such as pressing OK. Results are checked three ways: the table rows as name|type|address|status
 * strings, the Session.Config held by the plug-in's session, and the text of the settings.txt
 * state file.
 */
package com.ti.uia.sessionmgr.view.ui;

import static com.ti.uia.sessionmgr.view.Workbench.combo;
import static com.ti.uia.sessionmgr.view.Workbench.press;
import static com.ti.uia.sessionmgr.view.Workbench.rows;
import static com.ti.uia.sessionmgr.view.Workbench.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.uia.host.core.Session;
import com.ti.uia.sessionmgr.view.SmvPlugin;
import com.ti.uia.sessionmgr.view.Workbench;
import com.ti.uia.sessionmgr.view.dialogs.SmvAddConnectionDialog;
import com.ti.uia.sessionmgr.view.dialogs.SmvPlatformDialog;
import com.ti.uia.sessionmgr.view.enums.EnumControlTransportTypes;
import com.ti.uia.sessionmgr.view.enums.EnumEventTransportTypes;
import com.ti.uia.sessionmgr.view.eventhandlers.SmvRefreshRequiredEvent;
import com.ti.uia.sessionmgr.view.model.ISmvSessionItem;
import com.ti.uia.sessionmgr.view.model.SmvControlConnectionItem;
import com.ti.uia.sessionmgr.view.model.SmvEndpointItem;
import com.ti.uia.sessionmgr.view.model.SmvEventConnectionItem;
import com.ti.uia.sessionmgr.view.model.SmvPlatformItem;
import com.ti.uia.sessionmgr.view.model.SmvSession;
import com.ti.uia.sessionmgr.view.util.SmvUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Transports, edit, delete, platform, refresh and SmvUtils. */
public class TransportTest {

	/**
	 * Toolbar tooltips that open the two add dialogs.
	 */
	private static final String ADD_EVENT = "Add an event transport to the target";
	private static final String ADD_CONTROL = "Add a bidirectional control connection to the target";
	/**
	 * Status text given for a malformed IP address, by the dialog, the item classes and
	 * SmvUtils.validateIPAddress alike.
	 */
	private static final String BAD_IP = "Improperly formatted address (should be of the form 127.0.0.0)";
	/**
	 * Status text given for a malformed COM port, as checked in the dialog, the items and
	 * SmvUtils.validateCOMPort.
	 */
	private static final String BAD_COM = "Improperly formatted COM Port (should be of the form COM12 or COM12:15200/8N1)";

	@TempDir
	Path dir;

	@BeforeEach
	public void setUp() throws Exception {
		Workbench.freshStart();
		Workbench.showView();
	}

	/** Fills the connection dialog: type (or null to keep it), address and port. */
	private static Consumer<Shell> fill(String type, String address, String port, Consumer<Shell> then) {
		return shell -> {
			// A null type keeps the dialog's default, which the add tests show is UDP for events
			// and TCP/IP for control.
			if (type != null) {
				Combo types = combo(shell, "Transport Type.");
				types.select(types.indexOf(type));
				// select raises no Selection event, so the listener that shows or hides fields for
				// the type is notified by hand.
				types.notifyListeners(SWT.Selection, new Event());
			}
			// A null address leaves the field alone, for types where none is typed, such as JTAG
			// and File.
			if (address != null) {
				combo(shell, "Transport Address").setText(address);
			}
			// The port is always typed, so every call must pass one.
			combo(shell, "Port number").setText(port);
			then.accept(shell);
		};
	}

	/**
	 * Follow-up that only accepts the dialog; tests that check something after OK pass their own.
	 */
	private static final Consumer<Shell> OK = shell -> press(shell, "OK");

	private static void addEvent(String type, String address, String port) {
		Workbench.withDialog("Add an Event Connection", () -> Workbench.pressToolbar(ADD_EVENT), fill(type, address, port, OK));
	}

	private static void addControl(String type, String address, String port) {
		Workbench.withDialog("Add a Control & Status Transport", () -> Workbench.pressToolbar(ADD_CONTROL),
				fill(type, address, port, OK));
	}

	private static String settings() throws Exception {
		// settings.txt holds item elements whose values carry each row's XML in escaped form, so
		// inner quotes read as &quot;.
		return Files.readString(Workbench.stateFile("settings.txt").toPath());
	}

	@Test
	public void addAnEventTransport() throws Exception {
		// With no type chosen the event dialog adds a UDP transport.
		addEvent(null, "127.0.0.1", "1300");
		assertEquals(List.of("Event Transport|UDP|127.0.0.1 : 1300|Configured."), rows());
		// The new row is written to settings at once.
		assertTrue(settings().contains("UiaEventConnection name=&quot;Event Transport&quot; adrs=&quot;127.0.0.1&quot; port=&quot;1300&quot;"));

		// The next add starts from what was given last.
		Workbench.withDialog("Add an Event Connection", () -> Workbench.pressToolbar(ADD_EVENT), shell -> {
			assertEquals("127.0.0.1", combo(shell, "Transport Address").getText());
			assertEquals("1300", combo(shell, "Port number").getText());
			press(shell, "Cancel");
		});
		// Cancel adds nothing.
		assertEquals(1, rows().size());
	}

	@Test
	public void theConnectionDialogRefusesBadValuesAndStaysOpen() throws Exception {
		// Each row gives type, address, port and expected status; a port over 65535 and a port
		// with a letter share one message, and the 9N1 setting is refused as a COM port.
		String[][] refused = {
				{ "UDP", "127.0.0", "1234", BAD_IP },
				{ "TCP/IP", "127.0.0.1", "65536", "Invalid port number (must be >= 0 and <= 65535)" },
				{ "UDP", "127.0.0.1", "12a4", "Invalid port number (must be >= 0 and <= 65535)" },
				{ "USB", "COM3:9600/9N1", "1234", BAD_COM } };
		for (String[] values : refused) {
			Workbench.withDialog("Add an Event Connection", () -> Workbench.pressToolbar(ADD_EVENT),
					fill(values[0], values[1], values[2], shell -> {
						press(shell, "OK");
						// A refusal must leave the dialog open; the message names the values that
						// were not refused.
						assertFalse(shell.isDisposed(), "closed on " + values[1] + " " + values[2]);
						assertEquals(values[3], status(shell));
						press(shell, "Cancel");
					}));
		}
		assertEquals(List.of(), rows());

		// A COM port and a transport that takes no address are accepted.
		addEvent("UART", "COM3:115200/8N1", "1234");
		// JTAG with no address gives an empty address column.
		addEvent("JTAG", null, "1234");
		assertEquals(List.of("Event Transport|UART|COM3:115200/8N1|Configured.", "Event Transport|JTAG||Configured."), rows());
	}

	@Test
	public void engineeringOffersTheFileTransportWithItsCaptureFile() throws Exception {
		File capture = Files.createFile(dir.resolve("events.bin")).toFile();
		Workbench.withDialog("Add an Event Connection", () -> Workbench.pressToolbar(ADD_EVENT), shell -> {
			// Outside engineering mode the File transport is not offered and its capture field is
			// hidden.
			assertEquals(-1, combo(shell, "Transport Type.").indexOf(Session.TRANSPORT_FILE));
			assertFalse(combo(shell, "Full capture file name").isVisible());
			press(shell, "Cancel");
		});
		// isEngineering is a static flag seen by every dialog, so finally resets it so that later
		// tests get the normal type list.
		SmvAddConnectionDialog.isEngineering = true;
		try {
			// The dialog accepts both an existing and a missing capture file; the difference shows
			// only in the row status.
			for (File file : new File[] { capture, new File(dir.toFile(), "missing.bin") }) {
				Workbench.withDialog("Add an Event Connection", () -> Workbench.pressToolbar(ADD_EVENT),
						fill(Session.TRANSPORT_FILE, null, "1234", shell -> {
							Combo captureFile = combo(shell, "Full capture file name");
							assertTrue(captureFile.isVisible());
							assertTrue(Workbench.button(shell, "...").isVisible());
							assertFalse(combo(shell, "Transport Address").isVisible());
							captureFile.setText(file.getPath());
							press(shell, "OK");
						}));
			}
		} finally {
			SmvAddConnectionDialog.isEngineering = false;
		}
		// The capture file path fills the address column, and the status tells whether it exists.
		assertEquals(List.of("Event Transport|File|" + capture.getPath() + "|File exists",
				"Event Transport|File|" + dir.resolve("missing.bin") + "|File not exist"), rows());
		Table table = Workbench.table();
		// The two statuses use different row icons.
		assertNotSame(table.getItem(0).getImage(), table.getItem(1).getImage());
	}

	@Test
	public void addAControlTransport() throws Exception {
		addControl(null, "127.0.0.1", "1400");
		assertEquals(List.of("Control & Status Transport|TCP/IP|127.0.0.1 : 1400|Configured."), rows());
		Session.Config cfg = SmvPlugin.getDefault().getSmvSession().getSession().getConfig();
		assertEquals("127.0.0.1", cfg.getMsgTransport().getAddress());
		// The dialog's address and port are written into the session's message transport.
		assertEquals(1400, cfg.getMsgTransport().getPort());

		// A None control transport is still added as a second row, with an empty address and its
		// own status.
		addControl("None", null, "1400");
		assertEquals(List.of("Control & Status Transport|TCP/IP|127.0.0.1 : 1400|Configured.",
				"Control & Status Transport|None||No Control Transport"), rows());
	}

	@Test
	public void editTheSelectedRowByDoubleClickAndContextMenu() throws Exception {
		addEvent(null, "127.0.0.1", "1300");
		addControl(null, "127.0.0.2", "1400");
		Table table = Workbench.table();

		// A double click edits the row that is selected; the dialog shows its values.
		table.setSelection(0);
		Workbench.withDialog("Edit an Event Transport", () -> table.notifyListeners(SWT.MouseDoubleClick, new Event()), shell -> {
			assertEquals("127.0.0.1", combo(shell, "Transport Address").getText());
			assertEquals("1300", combo(shell, "Port number").getText());
			// fill is applied to this open shell, switching the event transport to TCP/IP with a
			// new address and port.
			fill(Session.TRANSPORT_TCPIP, "127.0.0.9", "1301", OK).accept(shell);
		});
		// The context menu fetched with argument 1 has Edit and Delete as its fourth and fifth
		// entries.
		assertEquals(List.of("Edit the selected item", "Delete the selected item"), Workbench.contextMenu(1).subList(3, 5));
		Workbench.withDialog("Edit a Control Transport", () -> Workbench.pressContextMenu("Edit the selected item", 1), shell -> {
			assertEquals("127.0.0.2", combo(shell, "Transport Address").getText());
			// A bad address keeps the dialog open, so the same shell is filled again with a good
			// one and accepted.
			fill(null, "127.0", "1401", OK).accept(shell);
			assertEquals(BAD_IP, status(shell));
			fill(null, "127.0.0.3", "1401", OK).accept(shell);
		});
		assertEquals(List.of("Event Transport|TCP/IP|127.0.0.9 : 1301|Configured.",
				"Control & Status Transport|TCP/IP|127.0.0.3 : 1401|Configured."), rows());
		Session.Config cfg = SmvPlugin.getDefault().getSmvSession().getSession().getConfig();
		assertEquals("127.0.0.9", cfg.getEventTransport().getAddress());
		// Edits reach the session config: the event transport's address and the control
		// transport's port.
		assertEquals(1401, cfg.getMsgTransport().getPort());
		assertTrue(settings().contains("127.0.0.3"));
	}

	@Test
	public void deleteTheSelectedRowsByKeyAndContextMenu() throws Exception {
		addEvent(null, "127.0.0.1", "1300");
		addControl(null, "127.0.0.2", "1400");
		addEvent("JTAG", null, "1234");
		// A double ampersand in an SWT menu label stands for a single literal ampersand.
		assertEquals(List.of("Add an Event Transport", "Add a Control && Status Transport", "Add an endpoint"),
				Workbench.contextMenu());

		Table table = Workbench.table();
		// Rows 0 and 2, both event transports, are selected together.
		table.setSelection(new int[] { 0, 2 });
		Event key = new Event();
		key.keyCode = SWT.DEL;
		// One DEL key event removes every selected row; the handler reads keyCode from the event.
		table.notifyListeners(SWT.KeyDown, key);
		assertEquals(List.of("Control & Status Transport|TCP/IP|127.0.0.2 : 1400|Configured."), rows());
		// The item count in settings follows the table: one item left.
		assertTrue(settings().contains("<item key=\"NumItems\" value=\"1\"/>"));

		Workbench.pressContextMenu("Delete the selected item", 0);
		assertEquals(List.of(), rows());
		// Deleting the last row leaves zero items in settings.
		assertTrue(settings().contains("<item key=\"NumItems\" value=\"0\"/>"));
	}

	@Test
	public void thePlatformDialogEditsTheDeviceNameAndKey() throws Exception {
		Vector<ISmvSessionItem> items = new Vector<ISmvSessionItem>();
		items.add(new SmvPlatformItem("EVM", "K1"));
		// fillConfig turns the platform item into the device name and key custom properties of the
		// config.
		Session.Config cfg = new SmvSession().fillConfig("Default", items);
		assertEquals("EVM", cfg.customProperties.getProperty(SmvSession.propDeviceName));
		assertEquals("K1", cfg.customProperties.getProperty(SmvSession.propDeviceKey));

		Shell parent = Workbench.table().getShell();
		Workbench.withDialog("Platform", () -> new SmvPlatformDialog(parent, cfg).open(), shell -> {
			// The first CCombo is the device name and the second the key, in dialog order.
			List<CCombo> fields = Workbench.controls(shell, CCombo.class, c -> true);
			assertEquals("EVM", fields.get(0).getText());
			fields.get(0).setText("Board");
			fields.get(1).setText("K2");
			press(shell, "OK");
		});
		// OK writes both fields back into the same config object.
		assertEquals("Board", cfg.customProperties.getProperty(SmvSession.propDeviceName));
		assertEquals("K2", cfg.customProperties.getProperty(SmvSession.propDeviceKey));

		Session.Config empty = new Session.Config();
		Workbench.withDialog("Platform", () -> new SmvPlatformDialog(parent, empty).open(), shell -> {
			// A config with no key shows Unknown in the key field.
			assertEquals("Unknown", Workbench.controls(shell, CCombo.class, c -> true).get(1).getText());
			press(shell, "Cancel");
		});
		// Cancel leaves the property unset, so the Unknown shown is not stored.
		assertNull(empty.customProperties.getProperty(SmvSession.propDeviceKey));
	}

	@Test
	public void theRefreshEventRevalidatesTheRows() throws Exception {
		File out = Files.createFile(dir.resolve("app.out")).toFile();
		File rta = Files.createFile(dir.resolve("app.rta.xml")).toFile();
		File uia = Files.createFile(dir.resolve("app.uia.xml")).toFile();
		// One endpoint whose three files exist, so its status starts as OK.
		Workbench.showItems(new SmvEndpointItem("CPU0", 0, out.getPath(), rta.getPath(), uia.getPath(), 1, 1, false, false));
		assertEquals(List.of("CPU0|Endpoint|0|OK"), rows());
		SmvTableContentProvider provider = Workbench.sessionManager().contentProvider;
		// The same item object is kept to show that a refresh changes it in place.
		ISmvSessionItem row = provider.getDisplayList().get(0);

		SmvRefreshRequiredEvent event = new SmvRefreshRequiredEvent(this);
		// With only the content provider listening, deleting the uia file and raising the event
		// makes the item invalid.
		event.addListener(provider);
		uia.delete();
		event.raise();
		assertFalse(row.isValid());

		// The view becomes a second listener, and with it the table's text and icon are redrawn
		// from the revalidated item.
		event.addListener((SmvView) Workbench.page().findView(Workbench.VIEW_ID));
		rta.delete();
		event.raise();
		// With both metadata files gone, the status names the rta file, which is checked before
		// the uia one.
		assertEquals(List.of("CPU0|Endpoint|0|rta.xml metadata file does not exist [" + rta + "]"), rows());
		// The row image is the very icon object the item returns.
		assertSame(Workbench.table().getItem(0).getImage(), row.getIcon());
	}

	@Test
	public void transportItemsValidateTheirAddress() throws Exception {
		// Each case gives an event type, an address and the expected status; localhost passes as
		// an event address, though the control item further down refuses it.
		Object[][] cases = {
				{ EnumEventTransportTypes.UDP, "localhost", "Configured." },
				{ EnumEventTransportTypes.TCP, "192.168.1.2", "Configured." },
				{ EnumEventTransportTypes.TCP, "1.2.3.4.5", BAD_IP },
				{ EnumEventTransportTypes.UART, "COM10", "Configured." },
				{ EnumEventTransportTypes.USB, "COM10:15200.7E2", "Configured." },
				{ EnumEventTransportTypes.USB, "com10", BAD_COM },
				{ EnumEventTransportTypes.NONE, null, "No Event Transport" } };
		for (Object[] c : cases) {
			SmvEventConnectionItem item = new SmvEventConnectionItem("e", (EnumEventTransportTypes) c[0], (String) c[1], 1, null);
			assertEquals(c[2], item.getStatusStr(), c[0] + " " + c[1]);
			// NONE counts as valid although its status is not Configured.
			assertEquals(c[2].equals("Configured.") || c[0] == EnumEventTransportTypes.NONE, item.isValid());
		}
		SmvEventConnectionItem fromXml = new SmvEventConnectionItem(
				new SmvEventConnectionItem("e", EnumEventTransportTypes.TCP, "192.168.1.200", 7, "cap").getXmlStr());
		// Address and port are shown as address : port.
		assertEquals("192.168.1.200 : 7", fromXml.getAdrsStr());
		// getAdrsByteArray keeps the dotted order: byte 0 is 192 and byte 3 is 200, which as a
		// Java byte is -56.
		assertEquals((byte) 200, fromXml.getAdrsByteArray()[3]);
		assertEquals((byte) 192, fromXml.getAdrsByteArray()[0]);

		// A UDP control transport refuses a host name with the IP message.
		assertEquals(BAD_IP, new SmvControlConnectionItem("c", EnumControlTransportTypes.UDP, "localhost", 1).getStatusStr());
		SmvControlConnectionItem control = new SmvControlConnectionItem(
				new SmvControlConnectionItem("c", EnumControlTransportTypes.TCP, "10.1.2.3", 99).getXmlStr());
		assertTrue(control.validate());
		assertEquals("10.1.2.3 : 99", control.getAdrsStr());
		assertEquals(EnumControlTransportTypes.TCP, control.getConnectionType());

		// The type set from its text form is the item's type.
		control.setTypeStr(Session.TRANSPORT_UDP);
		// setTypeStr takes the transport text and changes the enum the item reports.
		assertEquals(EnumControlTransportTypes.UDP, control.getConnectionType());
		fromXml.setTypeStr(Session.TRANSPORT_USB);
		assertEquals(EnumEventTransportTypes.USB, fromXml.getConnectionType());
	}

	@Test
	public void smvUtilsParsesAndValidates() {
		String xml = "<UiaEndpoint name=\"CPU0\" adrs=\"3\" out_filename=\"a.out\"/>";
		// getTokenValue returns the quoted value that follows the token's name.
		assertEquals("3", SmvUtils.getTokenValue("adrs", xml));
		assertEquals("a.out", SmvUtils.getTokenValue("out_filename", xml));
		// A token matches only by its whole name: filename is not found inside out_filename, so
		// the result is empty.
		assertEquals("", SmvUtils.getTokenValue("filename", xml));

		// get0x8HexString gives 0x and eight uppercase hex digits: 255 becomes 0x000000FF.
		assertEquals("0x000000FF", SmvUtils.get0x8HexString(255));
		// getTIHexString has no prefix and shows -1 as its 32-bit pattern FFFFFFFF.
		assertEquals("FFFFFFFF", SmvUtils.getTIHexString(-1));
		// getMaskedHexString keeps the bits of the value under the mask: 0xFF with mask 0x1F gives
		// 0x1F, and -1 with a full mask gives sixteen F digits.
		assertEquals("0x123456789", SmvUtils.getMaskedHexString(0x123456789L, 0xFFFFFFFFFL));
		assertEquals("0x1F", SmvUtils.getMaskedHexString(0xFF, 0x1F));
		assertEquals("0xFFFFFFFFFFFFFFFF", SmvUtils.getMaskedHexString(-1, -1));

		long[] value = new long[1];
		// getLongFromString trims spaces, reads a 0x prefix as hex and accepts a sign; it writes
		// the result into value[0] and returns whether it parsed.
		assertTrue(SmvUtils.getLongFromString(" 0x1F ", value));
		assertEquals(31, value[0]);
		assertTrue(SmvUtils.getLongFromString("-42", value));
		assertEquals(-42, value[0]);
		assertFalse(SmvUtils.getLongFromString("12z", value));
		assertFalse(SmvUtils.getLongFromString(null, value));
		// After the two failures value[0] reads 0, not the -42 it held before them.
		assertEquals(0, value[0]);

		// validateCOMPort returns null for acceptable text and the error message otherwise; a null
		// input is refused.
		assertNull(SmvUtils.validateCOMPort("COM1"));
		assertNull(SmvUtils.validateCOMPort("COM12:15200/8N1"));
		assertEquals(BAD_COM, SmvUtils.validateCOMPort("COM12:15200/9N1"));
		assertEquals(BAD_COM, SmvUtils.validateCOMPort(null));
		// validateIPAddress follows the same rule of null on success.
		assertNull(SmvUtils.validateIPAddress("127.0.0.1"));
		assertEquals(BAD_IP, SmvUtils.validateIPAddress("127.0.0.x"));
	}
}
