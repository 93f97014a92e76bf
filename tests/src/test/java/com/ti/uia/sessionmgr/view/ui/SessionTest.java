/*
 * Tests how the session manager view saves, opens and restores session configs and shows a session
 * created under another name. They also check how SmvSession drives a control transport over a
 * real loopback socket. The items helper builds a three-row list (UDP event transport, TCP control
 * transport, one endpoint), SmvSession.fillConfig turns it into a Session.Config, and show pushes
 * that into the view. Persistence is checked by saving to a .usmxml file and calling storeLastCfg,
 * then either reopening the file or restarting the workbench and comparing the rows before and
 * after.
 */
package com.ti.uia.sessionmgr.view.ui;

import static com.ti.uia.sessionmgr.view.Workbench.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.Session;
import com.ti.uia.sessionmgr.view.SmvPlugin;
import com.ti.uia.sessionmgr.view.Workbench;
import com.ti.uia.sessionmgr.view.enums.EnumControlTransportTypes;
import com.ti.uia.sessionmgr.view.enums.EnumEventTransportTypes;
import com.ti.uia.sessionmgr.view.model.ISmvSessionItem;
import com.ti.uia.sessionmgr.view.model.SmvControlConnectionItem;
import com.ti.uia.sessionmgr.view.model.SmvEndpointItem;
import com.ti.uia.sessionmgr.view.model.SmvEventConnectionItem;
import com.ti.uia.sessionmgr.view.model.SmvSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/** Save As, Open, restart, a session of another plug-in, and session control. */
public class SessionTest {

	@TempDir
	File dir;

	@BeforeEach
	public void setUp() throws Exception {
		// The view is not shown here: tests open it through show or showView, and
		// aSessionOfAnotherPluginIsShownOnFirstPaint must create its session before the view first
		// appears.
		Workbench.freshStart();
	}

	private Vector<ISmvSessionItem> items(int controlPort) throws Exception {
		// The endpoint needs an existing .out file; its rta and uia names are left empty.
		File out = new File(dir, "123456789.out");
		out.createNewFile();
		Vector<ISmvSessionItem> items = new Vector<ISmvSessionItem>();
		items.add(new SmvEventConnectionItem("Event Transport", EnumEventTransportTypes.UDP, "127.0.0.1", 1235, null));
		// controlPort lets the socket tests point the control transport at a listening server.
		items.add(new SmvControlConnectionItem("Control & Status Transport", EnumControlTransportTypes.TCP, "127.0.0.1", controlPort));
		// Address 0, 200000000 Hz, 1 cycle per tick, no JTAG monitor, and an OS process.
		items.add(new SmvEndpointItem("CPU0", 0, out.getPath(), "", "", 200000000, 1, false, true));
		return items;
	}

	/** Shows a config in the view as the plug-in does when it opens one. */
	private static List<String> show(Session.Config cfg) throws Exception {
		Workbench.showView();
		// setConfig replaces the whole table with the config's items, and rows() reads them back
		// as name|kind|address|status strings.
		Workbench.sessionManager().setConfig(cfg);
		return rows();
	}

	@Test
	public void saveAsThenOpenGivesBackTheRows() throws Exception {
		List<String> shown = show(new SmvSession().fillConfig("Default", items(1234)));
		assertEquals(3, shown.size());
		SmvView.SessionManager sm = Workbench.sessionManager();
		File file = new File(dir, "bench.usmxml");
		// What Save As runs once its file dialog gives the name.
		sm.saveSessionConfig(file.getPath());
		// storeLastCfg records the saved session as the one that a restart brings back.
		sm.storeLastCfg();
		assertTrue(file.isFile());

		// An empty Config clears the table before the file is reopened.
		sm.setConfig(new Session.Config());
		assertEquals(List.of(), rows());
		sm.openUiaCfgFile(file.getPath());
		assertEquals(shown, rows());
		// The session name is the file's base name without .usmxml.
		assertEquals("bench", sm.getSessionName());

		// The file opened last is the session that the next start restores.
		sm.setConfig(new Session.Config());
		sm.storeLastCfg();
		sm.openUiaCfgFile(file.getPath());
		Workbench.flush();
		// The rows matching after the restart show that the opened file, not the empty table, was
		// restored.
		Workbench.restartWithView();
		assertEquals(shown, rows());
	}

	@Test
	public void openingAMissingOrForeignFileShowsTheError() throws Exception {
		List<String> shown = show(new SmvSession().fillConfig("Default", items(1234)));
		File foreign = new File(dir, "foreign.usmxml");
		Files.writeString(foreign.toPath(), "<settings/>");
		// Both a file that does not exist and well-formed XML with no session in it must raise a
		// message box and leave the rows as they were.
		for (File file : new File[] { new File(dir, "missing.usmxml"), foreign }) {
			assertTrue(openShowsMessageBox(file), "no message box for " + file);
			assertEquals(shown, rows());
		}
	}

	/**
	 * Opens the file through the view, and closes the message box that it may show by clicking
	 * down from the middle of the window, over which the box stands, until its button is hit.
	 */
	private static boolean openShowsMessageBox(File file) {
		Display display = Display.getCurrent();
		// A one-element array so the anonymous Runnable can set the flag.
		boolean[] inMessageBox = new boolean[1];
		Rectangle shell = Workbench.table().getShell().getBounds();
		// Three seconds bound the whole exchange, both the timer chain and the event loop below.
		long end = System.currentTimeMillis() + 3000;
		Workbench.sessionManager().openUiaCfgFile(file.getPath());
		display.timerExec(300, new Runnable() {
			int step = 0;

			@Override
			public void run() {
				boolean open = false;
				// While a modal message box is up, the timer runs from the box's own event loop,
				// so a MessageBox open frame on the current stack shows that the box is open.
				for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
					open |= e.getClassName().endsWith("MessageBox") && e.getMethodName().equals("open");
				}
				// Once the box has been seen and is gone, the chain stops without rescheduling.
				if (inMessageBox[0] && !open) {
					return;
				}
				inMessageBox[0] |= open;
				if (open) {
					// Each tick moves the pointer 12 pixels further below the window's centre,
					// e.g. step 0 at the centre and step 2 at 24 pixels down, then clicks there
					// until the button is hit.
					post(display, SWT.MouseMove, shell.x + shell.width / 2, shell.y + shell.height / 2 + 12 * step++);
					post(display, SWT.MouseDown, 0, 0);
					post(display, SWT.MouseUp, 0, 0);
				}
				if (System.currentTimeMillis() < end) {
					// Reschedules itself every 200 ms until the deadline.
					display.timerExec(200, this);
				}
			}
		});
		// Pumps the display until the deadline, so the call takes about three seconds even when
		// the box closes early.
		while (System.currentTimeMillis() < end) {
			Workbench.flush();
		}
		return inMessageBox[0];
	}

	private static void post(Display display, int type, int x, int y) {
		Event event = new Event();
		event.type = type;
		event.x = x;
		event.y = y;
		// Button 1 is the primary button; display.post queues the event as if it came from the
		// user.
		event.button = 1;
		display.post(event);
	}

	@Test
	public void restartRestoresTheRowsFromSettingsOrTheLastSession() throws Exception {
		// Settings alone: the view is shown, the workbench restarts, and the same rows come back.
		List<String> fromSettings = show(new SmvSession().fillConfig("Default", items(1234)));
		Workbench.restartWithView();
		assertEquals(fromSettings, rows());
		assertTrue(SmvPlugin.getDefault().getSmvSession().getSession().getConfig().getEndpoints().get(0).isOSProcess());

		// A saved session comes back in place of the settings, and under its own name.
		SmvView.SessionManager sm = Workbench.sessionManager();
		Vector<ISmvSessionItem> two = items(4321);
		// Dropping the event transport makes this session differ from the settings one in its
		// first row.
		two.remove(0);
		sm.setConfig(new SmvSession().fillConfig("Default", two));
		List<String> saved = rows();
		sm.saveSessionConfig(new File(dir, "two.usmxml").getPath());
		sm.storeLastCfg();
		String name = SmvPlugin.getDefault().getSmvSession().getName();
		// The table is set back to the three-row session without saving, so seeing two rows after
		// the restart shows that the saved file wins.
		sm.setConfig(new SmvSession().fillConfig("Default", items(1234)));
		Workbench.restartWithView();
		assertEquals(saved, rows());
		assertEquals(name, SmvPlugin.getDefault().getSmvSession().getName());
	}

	@Test
	public void saveAsStoresTheTableAsTheLastSession() throws Exception {
		show(new SmvSession().fillConfig("Default", items(1234)));
		SmvView.SessionManager sm = Workbench.sessionManager();
		// Row 1 is the control transport; deleting it leaves two rows.
		sm.getTable().setSelection(1);
		sm.actionDeleteItem.run();
		List<String> saved = rows();
		assertEquals(2, saved.size());
		// What Save As runs once its file dialog gives the name.
		sm.saveSessionConfig(new File(dir, "less.usmxml").getPath());
		sm.storeLastCfg();
		Workbench.restartWithView();
		assertEquals(saved, rows());
	}

	@Test
	public void aSessionOfAnotherPluginIsShownOnFirstPaint() throws Exception {
		// The session is created under its own name before the view is ever shown.
		Session dvt = SessionManager.getDefault().createSession("CCS_DVT");
		dvt.setConfig(new SmvSession().fillConfig("CCS_DVT", items(1234)));
		try {
			Workbench.showView();
			List<String> rows = rows();
			assertEquals(3, rows.size());
			// A control row reads name|TCP/IP|address : port|Configured.
			assertEquals("Control & Status Transport|TCP/IP|127.0.0.1 : 1234|Configured.", rows.get(1));
			assertTrue(rows.get(2).startsWith("CPU0|Endpoint|0|"), rows.get(2));
		} finally {
			SessionManager.getDefault().createSession("CCS_DVT");
		}
	}

	@Test
	public void sessionControlDrivesTheControlTransport() throws Exception {
		// Port 0 picks a free port, and the listener is bound to the loopback address with a
		// backlog of 1.
		try (ServerSocket target = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			Vector<ISmvSessionItem> items = items(target.getLocalPort());
			SmvSession session = SmvPlugin.getDefault().getSmvSession();
			session.setup("Bench", items);
			session.startup();
			// The client's connection waits in the backlog, so accepting after cmdStartAll still
			// gets it.
			session.cmdStartAll();
			try (Socket peer = target.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
				// Commands go out as text lines: target id, command name and any arguments,
				// separated by spaces.
				session.getSession().sendCommand(null, 3, "Start", null);
				session.getSession().sendCommand(null, 3, "ChangePeriod", new String[] { "100" });
				assertEquals("3 Start", in.readLine());
				assertEquals("3 ChangePeriod 100", in.readLine());
				session.cmdStopAll();
				// After cmdStopAll the peer sees end of stream, so readLine returns null.
				assertEquals(null, in.readLine());
			}
			session.close();

			// The OS process endpoint is known to the target by the CRC of its base name.
			File stored = new File(dir, "stored.usmxml");
			// The config is stored as XML and parsed back to read the attributes of its first
			// Endpoint element.
			session.getSession().getConfig().store(stored.getPath(), null);
			Element ep = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stored)
					.getElementsByTagName("Endpoint").item(0);
			assertEquals("10673", ep.getAttribute("processEndpointID"));
			assertTrue(session.getSession().getConfig().getEndpoints().get(0).isOSProcess());
		}
	}

	@Test
	public void connectingWhereNothingListensFailsWithAMessage() throws Exception {
		int port;
		// Binds a free loopback port and closes it at once, so nothing is listening there.
		try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		SmvSession session = SmvPlugin.getDefault().getSmvSession();
		session.setup("Bench", items(port));
		RuntimeException e = assertThrows(RuntimeException.class, session::startup);
		assertTrue(e.getMessage().contains("127.0.0.1:" + port), e.getMessage());
		assertFalse(e.getMessage().isEmpty());
	}
}
