/*
 * Both tests run against the workbench that the Workbench helper drives, starting from an emptied
 * plug-in state location. The first stores a session config as lastSession.usmxml, finds the
 * plug-in's own contribution to org.eclipse.ui.startup, runs it and expects the plug-in's session
 * to carry the stored name. The second opens the view and checks its title, column headers, column
 * widths after resizing, the empty table and the toolbar tooltips in order.
 */
package com.ti.uia.sessionmgr.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ti.uia.host.core.Session;
import com.ti.uia.sessionmgr.view.ui.SmvTableLabelProvider;
import com.ti.uia.sessionmgr.view.ui.SmvView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IStartup;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The plug-in starts with the workbench, and its view opens. */
public class StartTest {

	@BeforeEach
	public void setUp() throws Exception {
		// The view is closed and settings.txt and lastSession.usmxml are deleted before the bundle
		// restarts, so no test sees another's stored session.
		Workbench.freshStart();
	}

	@Test
	public void earlyStartupRestoresTheLastSessionForThePlugin() throws Exception {
		Session.Config cfg = new Session.Config();
		// setConfig copies the session's name into the config, so the stored XML carries
		// name="Bench".
		new Session("Bench").setConfig(cfg);
		cfg.store(Workbench.stateFile("lastSession.usmxml").getPath(), null);

		// The workbench makes the start-up class from the extension and calls it.
		IStartup startup = null;
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
			// Other bundles may contribute to the same extension point, so only the plug-in's own
			// start-up class is taken.
			if (SmvPlugin.PLUGIN_ID.equals(e.getContributor().getName())) {
				startup = (IStartup) e.createExecutableExtension("class");
			}
		}
		assertNotNull(startup, "no start-up extension");
		startup.earlyStartup();
		// The file is removed before the assertion runs, so it is gone even when the check fails.
		Workbench.stateFile("lastSession.usmxml").delete();

		assertEquals("Bench", SmvPlugin.getDefault().getSmvSession().getName());
	}

	@Test
	public void viewOpensWithColumnsAndToolbar() throws Exception {
		SmvView view = Workbench.showView();
		assertEquals("UIA Session Mgr - Default", view.getPartName());

		Table table = Workbench.table();
		List<String> columns = new ArrayList<String>();
		for (TableColumn c : table.getColumns()) {
			columns.add(c.getText());
		}
		assertEquals(List.of("", "Name", "Type", "Address", "Status"), columns);
		// The status column takes up what the view gains in width and gives back what it loses.
		SmvTableLabelProvider labels = new SmvTableLabelProvider();
		labels.updateColumnWidths((short) 900);
		// Going from 900 to 806, the assertion expects the 94 pixels lost to come out of the
		// status column alone: address stays at 140 and status ends at 400.
		labels.updateColumnWidths((short) 806);
		assertEquals(List.of(140, 400), List.of((int) labels.colwidth_Adrs, (int) labels.colwidth_Status));
		assertEquals(0, table.getItemCount());

		ToolBar toolbar = Workbench.control(table.getShell(), ToolBar.class,
				t -> t.getParent() == table.getParent().getParent());
		List<String> tips = new ArrayList<String>();
		for (ToolItem item : toolbar.getItems()) {
			// Items with no tooltip are skipped, so only the buttons' tooltips are compared, in
			// toolbar order.
			if (item.getToolTipText() != null) {
				tips.add(item.getToolTipText());
			}
		}
		assertArrayEquals(new String[] { "Add an endpoint", "Add an event transport to the target",
				"Add a bidirectional control connection to the target",
				"Save the contents of this view to an XML file", "Open a session XML file" }, tips.toArray());
	}
}
