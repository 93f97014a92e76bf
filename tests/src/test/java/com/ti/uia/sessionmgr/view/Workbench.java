package com.ti.uia.sessionmgr.view;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import com.ti.uia.sessionmgr.view.model.ISmvSessionItem;
import com.ti.uia.sessionmgr.view.model.SmvSession;
import com.ti.uia.sessionmgr.view.ui.SmvView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/** Drives the running workbench for the tests: the view, its widgets and its dialogs. */
public class Workbench {

	public static final String VIEW_ID = "com.ti.uia.sessionmgr.view.ui.SmvView";

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Closes the view and restarts the plug-in on an empty state location, as a first start does. */
	public static void freshStart() throws Exception {
		closeView();
		stateFile("settings.txt").delete();
		stateFile("lastSession.usmxml").delete();
		restartPlugin();
	}

	/** Stops and starts the plug-in's bundle, as a restart of the workbench does. */
	public static void restartPlugin() throws Exception {
		Bundle bundle = Platform.getBundle(SmvPlugin.PLUGIN_ID);
		bundle.stop();
		bundle.start();
		assertNotNull(SmvPlugin.getDefault());
	}

	/** Closes the view, restarts the plug-in and opens the view again, as a new start of the workbench does. */
	public static void restartWithView() throws Exception {
		closeView();
		restartPlugin();
		showView();
	}

	public static File stateFile(String name) {
		return SmvPlugin.getDefault().getStateLocation().append(name).toFile();
	}

	public static SmvView showView() throws Exception {
		IViewPart part = page().showView(VIEW_ID);
		flush();
		return (SmvView) part;
	}

	public static void closeView() {
		IViewPart part = page().findView(VIEW_ID);
		if (part != null) {
			page().hideView(part);
		}
		flush();
	}

	/** The view's table, found among the workbench window's widgets. */
	public static Table table() {
		List<Table> tables = controls(page().getWorkbenchWindow().getShell(), Table.class,
				t -> t.getParent() instanceof SmvView.SessionManager);
		if (tables.isEmpty()) {
			fail("the view's table is not shown");
		}
		return tables.get(0);
	}

	public static SmvView.SessionManager sessionManager() {
		return (SmvView.SessionManager) table().getParent();
	}

	/** Shows the items in the view as the config of the plug-in's session, as opening a config does. */
	public static void showItems(ISmvSessionItem... items) {
		sessionManager().setConfig(new SmvSession().fillConfig("Default", new Vector<ISmvSessionItem>(List.of(items))));
	}

	/** Every control of the type under the parent that the test accepts. */
	public static <T extends Control> List<T> controls(Composite parent, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(controls((Composite) c, type, test));
			}
		}
		return found;
	}

	public static <T extends Control> T control(Composite parent, Class<T> type, Predicate<T> test) {
		List<T> found = controls(parent, type, test);
		if (found.isEmpty()) {
			fail("no " + type.getSimpleName() + " found in " + parent);
		}
		return found.get(0);
	}

	/** Presses the view's toolbar button that has the tooltip, as a click does. */
	public static void pressToolbar(String tooltip) {
		Table table = table();
		ToolBar toolbar = control(table.getShell(), ToolBar.class, t -> t.getParent() == table.getParent().getParent());
		for (ToolItem item : toolbar.getItems()) {
			if (tooltip.equals(item.getToolTipText())) {
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("no toolbar button " + tooltip);
	}

	/** Selects the rows and shows the table's context menu for them. */
	private static Menu openContextMenu(int... rows) {
		Table table = table();
		table.setSelection(rows);
		Menu menu = table.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		return menu;
	}

	/** Selects the rows and runs the context menu's entry with the text, as a user does. */
	public static void pressContextMenu(String text, int... rows) {
		Menu menu = openContextMenu(rows);
		for (MenuItem item : menu.getItems()) {
			if (text.equals(item.getText())) {
				item.notifyListeners(SWT.Selection, new Event());
				menu.notifyListeners(SWT.Hide, new Event());
				return;
			}
		}
		fail("no context menu entry " + text);
	}

	/** The texts of the context menu's entries with the rows selected. */
	public static List<String> contextMenu(int... rows) {
		Menu menu = openContextMenu(rows);
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu.getItems()) {
			if (item.getText().length() > 0) {
				texts.add(item.getText());
			}
		}
		menu.notifyListeners(SWT.Hide, new Event());
		return texts;
	}

	/** The table's rows as "name|type|address|status". */
	public static List<String> rows() {
		flush();
		List<String> rows = new ArrayList<String>();
		for (TableItem item : table().getItems()) {
			rows.add(item.getText(1) + "|" + item.getText(2) + "|" + item.getText(3) + "|" + item.getText(4));
		}
		return rows;
	}

	/** The dialog's combo whose tooltip holds the text. */
	public static Combo combo(Shell dialog, String tooltip) {
		return control(dialog, Combo.class, c -> c.getToolTipText() != null && c.getToolTipText().contains(tooltip));
	}

	/** The dialog's button, or check box, with the text. */
	public static Button button(Shell dialog, String text) {
		return control(dialog, Button.class, b -> text.equals(b.getText()));
	}

	/** Presses the dialog's button and runs what it queued, such as the dialog's checks. */
	public static void press(Shell dialog, String text) {
		button(dialog, text).notifyListeners(SWT.Selection, new Event());
		flush();
	}

	/** The messages that the dialog shows on its status lines. */
	public static String status(Shell dialog) {
		String text = "";
		for (CLabel label : controls(dialog, CLabel.class, l -> l.isVisible() && l.getText() != null)) {
			text += label.getText();
		}
		return text;
	}

	/** Runs the UI events that are waiting, such as the view's deferred refreshes. */
	public static void flush() {
		Display display = Display.getCurrent();
		for (int i = 0; i < 5; i++) {
			while (display.readAndDispatch()) {
			}
			sleep(20);
		}
	}

	public static void waitFor(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			flush();
		}
	}

	/**
	 * Opens a dialog through opener, which blocks while it is open, and hands its shell to driver
	 * once it shows. A driver that fails closes the dialog and fails the test.
	 */
	public static void withDialog(String title, Runnable opener, Consumer<Shell> driver) {
		Display display = Display.getCurrent();
		Throwable[] failure = new Throwable[1];
		boolean[] seen = new boolean[1];
		Runnable poll = new Runnable() {
			int tries = 0;

			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && title.equals(shell.getText())) {
						seen[0] = true;
						try {
							driver.accept(shell);
							if (!shell.isDisposed()) {
								fail("the dialog stayed open: " + status(shell));
							}
						} catch (Throwable t) {
							failure[0] = t;
							if (!shell.isDisposed()) {
								shell.close();
							}
						}
						return;
					}
				}
				if (tries++ < 100) {
					display.timerExec(100, this);
				}
			}
		};
		display.timerExec(100, poll);
		opener.run();
		flush();
		if (failure[0] != null) {
			throw new AssertionError("in dialog " + title + ": " + failure[0], failure[0]);
		}
		if (!seen[0]) {
			fail("dialog " + title + " was not shown");
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
