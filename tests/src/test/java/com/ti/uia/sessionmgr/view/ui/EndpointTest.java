/*
 * Drives the endpoint dialog of the session manager view and checks both the table rows it
 * produces and the endpoint entries left in the plug-in's session config. Each test starts from a
 * fresh workbench with the view shown and creates empty program files in a per-test temporary
 * directory. A test may also point a system property at a text file of CPU=path lines, which the
 * dialog offers as the debugger's CPUs. Dialogs are driven by giving Workbench.withDialog the
 * dialog title, an action that opens it, and a lambda that works on its shell.
 */
package com.ti.uia.sessionmgr.view.ui;

import static com.ti.uia.sessionmgr.view.Workbench.combo;
import static com.ti.uia.sessionmgr.view.Workbench.press;
import static com.ti.uia.sessionmgr.view.Workbench.rows;
import static com.ti.uia.sessionmgr.view.Workbench.status;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.uia.host.core.Session;
import com.ti.uia.sessionmgr.view.SmvPlugin;
import com.ti.uia.sessionmgr.view.Workbench;
import com.ti.uia.sessionmgr.view.dialogs.SmvAddEndpointDialog;
import com.ti.uia.sessionmgr.view.model.SmvEndpointItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Endpoints: the endpoint dialog, metadata discovery and the debugger's CPUs. */
public class EndpointTest {

	/**
	 * Name of the system property through which the tests hand the dialog a file of CPU=program
	 * lines; debugSession sets it and tearDown removes it.
	 */
	private static final String DEBUG_SESSION = "uia.host.debugSession";

	@TempDir
	Path dir;

	@BeforeEach
	public void setUp() throws Exception {
		// Every test begins from the same empty state, so rows() shows only what that test adds.
		Workbench.freshStart();
		Workbench.showView();
	}

	@AfterEach
	public void tearDown() {
		// Cleared after each test so a session file written by one test is not seen by the next;
		// clearing an unset property is allowed, so tests that never call debugSession pass
		// through here too.
		System.clearProperty(DEBUG_SESSION);
	}

	/** An executable and, as the names say, its metadata files beside it. */
	private File program(String... files) throws Exception {
		// Each name is created as an empty file in the temporary directory; Files.createFile fails
		// on a name that already exists, so a test cannot list the same file twice.
		for (String name : files) {
			Files.createFile(dir.resolve(name));
		}
		// The first name is returned as the executable, e.g. program("app.out", "app.rta.xml",
		// "app.uia.xml") gives dir/app.out with its two metadata files beside it; an empty
		// argument list would throw on files[0].
		return dir.resolve(files[0]).toFile();
	}

	private void debugSession(String lines) throws Exception {
		// Writes the lines to session.txt and stores that file's path, not its contents, in the
		// property; every call overwrites the same file.
		System.setProperty(DEBUG_SESSION, Files.writeString(dir.resolve("session.txt"), lines).toString());
	}

	private static void addEndpoint(Consumer<Shell> driver) {
		// Opens the dialog through the toolbar button with that tooltip and runs driver on the
		// dialog's shell.
		Workbench.withDialog("Add an endpoint", () -> Workbench.pressToolbar("Add an endpoint"), driver);
	}

	private static void chooseCPU(Shell shell, String cpu) {
		// The always-true filter picks the name combo, whose items are the CPU names read from the
		// session file.
		CCombo name = Workbench.control(shell, CCombo.class, c -> true);
		// select alone raises no Selection event in SWT, so the listener that fills the .out list
		// and finds the metadata is notified by hand on the next line.
		name.select(name.indexOf(cpu));
		name.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Fields are found by their tooltip or label text; the frequency is typed in MHz, so "200" is
	 * saved as 200000000 Hz.
	 */
	private static void clock(Shell shell, String mhz, String cyclesPerTick) {
		combo(shell, "Enter the CPU clock frequency.").setText(mhz);
		combo(shell, "Number of CPU cycles per timestamp tick").setText(cyclesPerTick);
	}

	@Test
	public void choosingACPUFillsTheOutListAndFindsTheMetadata() throws Exception {
		File app = program("app.out", "app.rta.xml", "app.uia.xml");
		File dsp = program("dsp.out");
		// CPU0 appears twice, first with app.out and then with dsp.out, while DSP1 has only
		// dsp.out.
		debugSession("CPU0=" + app + "\nDSP1=" + dsp + "\nCPU0=" + dsp + "\n");
		addEndpoint(shell -> {
			CCombo name = Workbench.control(shell, CCombo.class, c -> true);
			// Repeated CPU names collapse into one entry, kept in the order first seen: CPU0, then
			// DSP1.
			assertArrayEquals(new String[] { "CPU0", "DSP1" }, name.getItems());
			chooseCPU(shell, "CPU0");
			// Choosing CPU0 lists both of its programs in file order and selects the first one.
			assertArrayEquals(new String[] { app.getPath(), dsp.getPath() }, combo(shell, ".out file used").getItems());
			assertEquals(app.getPath(), combo(shell, ".out file used").getText());
			// The metadata fields are filled with the files beside app.out that share its base
			// name.
			assertEquals(dir.resolve("app.rta.xml").toString(), combo(shell, ".rta.xml file used").getText());
			assertEquals(dir.resolve("app.uia.xml").toString(), combo(shell, "UIA event metadata file").getText());
			clock(shell, "200", "2");
			Workbench.button(shell, "Is an OS Process").setSelection(true);
			press(shell, "OK");
		});
		// A row reads name|kind|address|status, and the first endpoint added to an empty table
		// gets address 0.
		assertEquals(List.of("CPU0|Endpoint|0|OK"), rows());
		Session.Config.Endpoint ep = SmvPlugin.getDefault().getSmvSession().getSession().getConfig().getEndpoints().get(0);
		assertEquals(app.getPath(), ep.getOutFile());
		assertEquals(200000000L, ep.getClockFreq());
		assertEquals(2L, ep.getCyclePerTick());
		// The checked Is an OS Process button is carried into the session config.
		assertTrue(ep.isOSProcess());
	}

	@Test
	public void addACompleteEndpointAfterTheLastOne() throws Exception {
		File app = program("app.out", "app.rta.xml", "app.uia.xml");
		// The seeded endpoint has address 4, 100000000 Hz, 1 cycle per tick, and its JTAG monitor
		// and OS process flags (the last two arguments) both false.
		Workbench.showItems(new SmvEndpointItem("CPU0", 4, app.getPath(), dir.resolve("app.rta.xml").toString(),
				dir.resolve("app.uia.xml").toString(), 100000000, 1, false, false));

		// The next add suggests the next address and the files of the last endpoint.
		addEndpoint(shell -> {
			// Address 4 of the last endpoint gives 5 as the suggestion.
			assertEquals("5", combo(shell, "Typically the CPU number").getText());
			assertEquals(app.getPath(), combo(shell, ".out file used").getText());
			Workbench.control(shell, CCombo.class, c -> true).setText("CPU1");
			// A fractional frequency is accepted: 12.5 MHz is saved as 12500000 Hz, which
			// getFreqStr returns as a plain integer string.
			clock(shell, "12.5", "1");
			press(shell, "OK");
		});
		assertEquals("CPU1|Endpoint|5|OK", rows().get(1));
		// The content provider's display list holds the items in row order, so index 1 is the
		// endpoint just added.
		SmvEndpointItem added = (SmvEndpointItem) Workbench.sessionManager().contentProvider.getDisplayList().get(1);
		// The .rta.xml field was never touched, so its value is the one carried over from the last
		// endpoint.
		assertEquals(dir.resolve("app.rta.xml").toString(), added.getRtaFileName());
		assertEquals("12500000", added.getFreqStr());

		// An address given to the dialog while it is open is the one shown.
		SmvAddEndpointDialog dialog = new SmvAddEndpointDialog(Workbench.table().getShell(), "Add an endpoint");
		Workbench.withDialog("Add an endpoint", dialog::open, shell -> {
			dialog.setEndpointAdrs(7);
			assertEquals("7", combo(shell, "Typically the CPU number").getText());
			press(shell, "Cancel");
		});
	}

	@Test
	public void theEndpointDialogRefusesAnIncompleteEntry() throws Exception {
		File app = program("app.out", "app.rta.xml", "app.uia.xml");
		File norta = program("norta.out");
		File nouia = program("nouia.out", "nouia.rta.xml");
		debugSession("CPU0=" + app + "\nNORTA=" + norta + "\nNOUIA=" + nouia + "\n");
		// Each row gives the CPU to choose (null leaves the name empty, "" types a name but
		// chooses no CPU), the MHz, the cycles per tick, and the status expected after OK.
		Object[][] refused = {
				{ null, "200", "1", "Please enter an endpoint name (e.g. CPU0 or ARM9_0))" },
				{ "", "200", "1", "Please select a valid .out file  (note: may be named *.x64P, etc.)" },
				{ "NOUIA", "200", "1", "Please select a valid UIA metadata file." },
				{ "CPU0", "0", "1", "Please enter a positive value for Clock Freq.)" },
				{ "CPU0", "200", "-1", "Please enter a positive value for Cycles per Tick.)" } };
		for (Object[] values : refused) {
			addEndpoint(shell -> {
				if (values[0] != null) {
					// Typing a name first makes the name check pass, so for the "" row the .out
					// file check is the one that fails.
					Workbench.control(shell, CCombo.class, c -> true).setText("Typed");
					if (((String) values[0]).length() > 0) {
						chooseCPU(shell, (String) values[0]);
					}
				}
				clock(shell, (String) values[1], (String) values[2]);
				press(shell, "OK");
				// A refused entry keeps the dialog open with its message in the status line;
				// Cancel then closes it so the next row gets a fresh dialog.
				assertFalse(shell.isDisposed());
				assertEquals(values[3], status(shell).trim());
				press(shell, "Cancel");
			});
		}

		// Without its .rta.xml file the .rta.xml row opens, so that the user can pick one.
		addEndpoint(shell -> {
			chooseCPU(shell, "NORTA");
			clock(shell, "200", "1");
			// Before OK the .rta.xml field is disabled; the failed discovery on OK enables it.
			assertFalse(combo(shell, ".rta.xml file used").isEnabled());
			press(shell, "OK");
			assertTrue(status(shell).startsWith("Could not autodiscover rta.xml file from selected .out file."));
			assertTrue(combo(shell, ".rta.xml file used").isEnabled());
			// Once the row opens, exactly three browse buttons must be visible.
			assertTrue(Workbench.controls(shell, Button.class, b -> "...".equals(b.getText()) && b.isVisible()).size() == 3);
			press(shell, "Cancel");
		});
		// No attempt was accepted, so the table is still empty.
		assertEquals(List.of(), rows());
	}

	@Test
	public void editAnEndpointRow() throws Exception {
		File app = program("app.out", "app.rta.xml", "app.uia.xml");
		Workbench.showItems(new SmvEndpointItem("CPU0", 2, app.getPath(), dir.resolve("app.rta.xml").toString(),
				dir.resolve("app.uia.xml").toString(), 100000000, 3, true, false));

		Table table = Workbench.table();
		table.setSelection(0);
		// The table listener is fired by hand, with no real mouse event, and opens the edit dialog
		// for the selected row.
		Workbench.withDialog("Edit an endpoint", () -> table.notifyListeners(SWT.MouseDoubleClick, new Event()), shell -> {
			CCombo name = Workbench.control(shell, CCombo.class, c -> true);
			assertEquals("CPU0", name.getText());
			assertEquals("2", combo(shell, "Typically the CPU number").getText());
			// The stored 100000000 Hz is shown back as 100.0 MHz.
			assertEquals("100.0", combo(shell, "Enter the CPU clock frequency.").getText());
			// The eighth constructor argument, true, shows as the selected Stopmode JTAG monitor
			// button.
			assertTrue(Workbench.button(shell, "Stopmode JTAG monitor").getSelection());
			name.setText("ARM9_0");
			combo(shell, "Typically the CPU number").setText("7");
			clock(shell, "300", "4");
			press(shell, "OK");
		});
		assertEquals(List.of("ARM9_0|Endpoint|7|OK"), rows());
		Session.Config.Endpoint ep = SmvPlugin.getDefault().getSmvSession().getSession().getConfig().getEndpoints().get(0);
		assertEquals("ARM9_0", ep.getName());
		// getDestID holds the address typed in the dialog.
		assertEquals(7, ep.getDestID());
		assertEquals(300000000L, ep.getClockFreq());
		assertEquals(4L, ep.getCyclePerTick());
	}

	@Test
	public void endpointItemsValidateTheirFiles() throws Exception {
		String out = program("app.out").getPath();
		String rta = program("app.rta.xml").getPath();
		String uia = program("app.uia.xml").getPath();
		String gone = dir.resolve("gone.xml").toString();
		// Each case breaks one file at a time and gives the expected status; the all-empty case
		// has its own message.
		String[][] cases = {
				{ "", "", "", "No files specified." },
				{ gone, rta, uia, "Target executable file does not exist [" + gone + "]" },
				{ out, "", uia, "rta.xml metadata file not specified." },
				{ out, gone, uia, "rta.xml metadata file does not exist [" + gone + "]" },
				{ out, rta, "", "UIA .xml metadata file not specified." },
				{ out, rta, gone, "UIA .xml metadata file does not exist [" + gone + "]" },
				{ out, rta, uia, "OK" } };
		for (String[] c : cases) {
			SmvEndpointItem item = new SmvEndpointItem("", 3, c[0], c[1], c[2], 1, 1, false, false);
			assertEquals(c[3], item.getStatusStr());
			// For these cases isValid is true exactly when the status is OK.
			assertEquals(c[3].equals("OK"), item.isValid());
		}

		// Round trip through getXmlStr: an empty name comes back as Endpoint_ followed by the
		// address, 3 here, and both flags survive.
		SmvEndpointItem copy = new SmvEndpointItem(new SmvEndpointItem("", 3, out, rta, uia, 5, 6, true, true).getXmlStr());
		assertEquals("Endpoint_3", copy.getNameStr());
		assertEquals(uia, copy.getUiaFileName());
		assertEquals("5", copy.getFreqStr());
		assertEquals("6", copy.getCycPerTickStr());
		assertTrue(copy.isJtagMonitor());
		assertTrue(copy.isOSProcess());
		SmvEndpointItem badNumbers = new SmvEndpointItem("<UiaEndpoint name=\"a\" adrs=\"1\" freq=\"x\" cycPerTick=\"2\"/>");
		// With freq not a number, the item reports freq 0 and cycles per tick 1.
		assertEquals("0", badNumbers.getFreqStr());
		assertEquals("1", badNumbers.getCycPerTickStr());
	}
}
