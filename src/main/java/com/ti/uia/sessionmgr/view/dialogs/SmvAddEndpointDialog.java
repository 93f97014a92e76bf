package com.ti.uia.sessionmgr.view.dialogs;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDESymbolFile;

import java.io.File;
import java.util.EventObject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 *
 *         This class supports the dialog box used to get endpoint parameters.
 *
 */
public class SmvAddEndpointDialog extends StatusDialog implements SelectionListener, MouseListener {
	private CCombo txtBoxName;

	private MessageLine statusLine;
	private MessageLine statusLine2;

	public SmvAddEndpointDialog(Shell parent, String title) {
		super(parent);
		// The title is read in configureShell, so calling setTitle after the shell is built does
		// not change the shell text.
		this.title = title;

	}

	/**
	 * Flag that indicates whether the dialog is closing.
	 */
	// ---------------------------------------------------------------------------
	private boolean isClosing = false;

	private Combo cmboBoxEndpointAdrs;
	/**
	 * Contains the address of the endpoint.
	 */
	// ---------------------------------------------------------------------------
	private int endpointAdrs = 0;

	private Combo cmboBoxOutFileName;

	/**
	 * Returns the full path and name of the .out file associated with the endpoint.
	 * Used to autodiscover the rta metadata files when they're not specified..
	 */
	// ---------------------------------------------------------------------------
	public String getOutFileName() {
		return strOutFileName;
	}

	/**
	 * Sets the full path and name of the .out file associated with the endpoint.
	 * Used to autodiscover the rta metadata files when they're not specified..
	 */
	// ---------------------------------------------------------------------------
	public void setOutFileName(String value) {
		strOutFileName = value;
		isOutFileNameInitialized = true;
	}

	/**
	 * These placeholders only fill the combos. Their flags stay false, so validation does not
	 * accept them until a setter, discovery or browsing confirms a file.
	 */
	private String strOutFileName = "helloworld.out";
	private boolean isOutFileNameInitialized = false;

	private Label lblRtaFileName;
	private Combo cmboBoxRtaFileName;

	/**
	 * Returns the full path and name of the .rta.xml file associated with the
	 * endpoint. Used to autodiscover the uiaEventData.xml when it's not specified.
	 */
	// ---------------------------------------------------------------------------
	public String getRtaFileName() {
		return strRtaFileName;
	}

	/**
	 * Sets the full path and name of the .rta.xml file associated with the endpoint.
	 * Used to autodiscover the uiaEventData.xml when it's not specified.
	 */
	// ---------------------------------------------------------------------------
	public void setRtaFileName(String value) {
		strRtaFileName = value;
		isRtaFileNameInitialized = true;
	}

	private String strRtaFileName = "helloworld.rta.xml";
	private boolean isRtaFileNameInitialized = false;

	private Combo cmboBoxUiaFileName;

	/**
	 * Returns the full path and name of the UIA Metadata files specifying the events
	 * included in the endpoint.
	 */
	// ---------------------------------------------------------------------------
	public String getUiaFileName() {
		return strUiaFileName;
	}

	/**
	 * Sets the full path and name of the UIA Metadata file specifying the events
	 * included in the endpoint.
	 */
	// ---------------------------------------------------------------------------
	public void setUiaFileName(String value) {
		strUiaFileName = value;
		isUiaFileNameInitialized = true;
	}

	private String strUiaFileName = "helloworld.uia.xml";
	private boolean isUiaFileNameInitialized = false;

	private Button btnBrowseOutFile;
	private Button btnBrowseRtaFile;
	private Button btnBrowseUiaFile;

	private Combo cmboBoxEndpointFreq;

	/**
	 * Contains the endpoint's CPU speed in Hz.
	 */
	// ---------------------------------------------------------------------------
	private long endpointFreq = 0;

	private Combo cmboBoxEndpointCycPerTick;

	/**
	 * Sets the endpoint CPU Frequency.
	 */
	// ---------------------------------------------------------------------------
	public void setEndpointFreq(long value) {
		endpointFreq = value;
	}

	/**
	 * Gets the endpoint CPU Frequency.
	 */
	// ---------------------------------------------------------------------------
	public long getEndpointFreq() {
		return endpointFreq;
	}

	/**
	 * Sets the endpoint CPU Frequency from the input in MHz.
	 */
	// ---------------------------------------------------------------------------
	private void setEndpointFreqMHz(double value) {
		// The input is in MHz and the stored value is in Hz, rounded to the nearest whole number.
		// For example, 12.5 becomes 12,500,000 and 0.0000004 becomes 0. Math.round maps NaN to 0
		// and clamps huge inputs to Long.MAX_VALUE.
		endpointFreq = Math.round(value * 1.0e6);
	}

	/**
	 * Gets the endpoint CPU Frequency as a double in MHz.
	 */
	// ---------------------------------------------------------------------------
	private double getEndpointFreqMHz() {
		// This is the inverse of setEndpointFreqMHz. 12,500,000 Hz gives 12.5, and the default 0
		// shows in the combo as "0.0".
		return endpointFreq / 1.0e6;
	}

	/**
	 * Gets the endpoint CPU Frequency from the user input in the combo box.
	 */
	// ---------------------------------------------------------------------------
	public long getEndpointFreqFromComboBox() {
		// A selected list item takes precedence over typed text. If parsing fails, for example on
		// empty or non-numeric text, endpointFreq becomes 0. Zero and negative input are stored
		// here and refused during validation.
		String value = cmboBoxEndpointFreq.getText();

		if (cmboBoxEndpointFreq != null && !cmboBoxEndpointFreq.isDisposed()) {
			try {
				int selectedIndex = cmboBoxEndpointFreq.getSelectionIndex();
				if (selectedIndex >= 0) {
					value = cmboBoxEndpointFreq.getItem(selectedIndex);
				} else {
					value = cmboBoxEndpointFreq.getText();
				}
			} catch (Exception e) {
				// Ignore.  Just get the value if the index stuff fails.
			}
		}

		try {
			double freq = Double.parseDouble(value);
			setEndpointFreqMHz(freq);
		} catch (Exception e) {
			// Validation refuses the 0 that a failed parse gives.
			endpointFreq = 0;
		}

		return endpointFreq;
	}

	// ---------------------------------------------------------------------------
	private long endpointCycPerTick = 1;

	/**
	 * Sets the endpoint cycles per tick.
	 */
	// ---------------------------------------------------------------------------
	public void setEndpointCycPerTick(long value) {
		endpointCycPerTick = value;
	}

	/**
	 * Gets the endpoint cycles per tick.
	 */
	// ---------------------------------------------------------------------------
	public long getEndpointCycPerTick() {
		return endpointCycPerTick;
	}

	/**
	 * Gets the endpoint Cycles per Tick from the user input in the combo box.
	 */
	// ---------------------------------------------------------------------------
	public long getEndpointCycPerTickFromComboBox() {
		String value = cmboBoxEndpointCycPerTick.getText();

		if (cmboBoxEndpointCycPerTick != null && !cmboBoxEndpointCycPerTick.isDisposed()) {
			try {
				int selectedIndex = cmboBoxEndpointCycPerTick.getSelectionIndex();
				if (selectedIndex >= 0) {
					value = cmboBoxEndpointCycPerTick.getItem(selectedIndex);
				} else {
					value = cmboBoxEndpointCycPerTick.getText();
				}
			} catch (Exception e) {
				// Ignore.  Just get the value if the index stuff fails.
			}
		}

		try {
			// Long.parseLong accepts only a plain decimal integer, so "1.0" or " 1" gives 0, which
			// validation refuses.
			endpointCycPerTick = Long.parseLong(value);
		} catch (Exception e) {
			endpointCycPerTick = 0;
		}

		return endpointCycPerTick;
	}

	// ---------------------------------------------------------------------------
	private Button btnEndpointJtagMonitor;

	/**
	 * Indicates whether to monitor stopmode or continuous RTA log buffer.
	 */
	// ---------------------------------------------------------------------------
	public boolean isEndpointJtagMonitor() {
		return endpointJtagMonitor;
	}

	/**
	 * Sets whether to monitor continuous RTA log buffer or stopmode processor.
	 */
	// ---------------------------------------------------------------------------
	public void setEndpointJtagMonitor(boolean endpointJtagMonitor) {
		this.endpointJtagMonitor = endpointJtagMonitor;
	}

	/**
	 * True if Endpoint is to be a JTAG stopmode RTA endpoint.
	 */
	// ---------------------------------------------------------------------------
	private boolean endpointJtagMonitor = false;

	/**
	 * True if the JTAG stopmode monitor checkbox is editable.
	 */
	// ---------------------------------------------------------------------------
	private boolean enableJtagMonitor = true;

	// ---------------------------------------------------------------------------
	public void setEnableJtagMonitor(boolean enableJtagMonitor) {
		this.enableJtagMonitor = enableJtagMonitor;
	}

	// ---------------------------------------------------------------------------
	private Button btnEndpointProcess;

	/**
	 * Indicates whether the endpoint is an OS Process.
	 */
	// ---------------------------------------------------------------------------
	public boolean isEndpointProcess() {
		return endpointProcess;
	}


	/**
	 * Sets whether the endpoint is an OS Process.
	 */
	// ---------------------------------------------------------------------------
	public void setEndpointProcess(boolean endpointProcess) {
		this.endpointProcess = endpointProcess;
	}

	/**
	 * True if Endpoint is an OS Process or Thread.
	 */
	// ---------------------------------------------------------------------------
	private boolean endpointProcess = false;
	/**
	 * True if the OS Process checkbox is editable.
	 */
	// ---------------------------------------------------------------------------
	private boolean enableProcess = true;

	// ---------------------------------------------------------------------------
	public void setEnableProcess(boolean enableProcess) {
		this.enableProcess = enableProcess;
	}

	/**
	 * Gets the dialog title.
	 * @return Returns the title.
	 */
	// ---------------------------------------------------------------------------
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the dialog title.
	 * @param value The dialog title.
	 */
	// ---------------------------------------------------------------------------
	public void setTitle(String value) {
		this.title = value;
	}

	/**
	 * Contains the dialog title.
	 */
	// ---------------------------------------------------------------------------
	private String title = "Add Instrumentation Endpoint";

	/**
	 * Returns the endpoint name from the user entered value in the dialog box.
	 */
	// ---------------------------------------------------------------------------
	public String getStrNameField() {
		// After the dialog closes, the widget is disposed, so the last cached value is returned.
		if (txtBoxName != null && !txtBoxName.isDisposed()) {
			strNameField = txtBoxName.getText();
		}

		return strNameField;
	}

	/**
	 * Sets the endpoint name.
	 * @param value The endpoint name to be assigned.
	 */
	// ---------------------------------------------------------------------------
	public void setName(String value) {
		// Before createDialogArea runs, only the field is set. createDialogArea later copies it
		// into the text box.
		if (txtBoxName != null) {
			txtBoxName.setText(value);
		}
		strNameField = value ;
	}

	/**
	 * Returns the endpoint name.
	 */
	// ---------------------------------------------------------------------------
	public String getName() {
		return strNameField;
	}

	/**
	 * Contains the endpoint name enter by the user in the dialog.
	 */
	// ---------------------------------------------------------------------------
	private String strNameField = "";

	/**
	 * Sets the endpoint address.
	 * @param value An integer containing the address of the endpoint the user
	 * wishes to associate with this endpoint dialog.
	 */
	// ---------------------------------------------------------------------------
	public void setEndpointAdrs(int value) {
		endpointAdrs = value;
		if (cmboBoxEndpointAdrs != null) {
			if (cmboBoxEndpointAdrs.indexOf(String.valueOf(value)) == -1) {
				cmboBoxEndpointAdrs.add(String.valueOf(value));
			}
			cmboBoxEndpointAdrs.setText(String.valueOf(value));
		}
	}

	/**
	 * Gets the endpoint address.
	 * @return An integer that contains the address of the endpoint the user wishes to
	 * associate with this endpoint entered in the dialog box.
	 */
	// ---------------------------------------------------------------------------
	public int getEndpointAdrs() {
		return endpointAdrs;
	}

	/**
	 * Gets the endpoint address from the value entered into the comboBox.
	 * @return An integer that contains the address of the endpoint the user wishes to
	 * associate with this endpoint entered in the dialog box.
	 */
	// ---------------------------------------------------------------------------
	public int getEndpointAdrsFromComboBox() {
		String value = cmboBoxEndpointAdrs.getText();

		if (cmboBoxEndpointAdrs != null && !cmboBoxEndpointAdrs.isDisposed()) {
			try {
				int selectedIndex = cmboBoxEndpointAdrs.getSelectionIndex();
				if (selectedIndex >= 0) {
					value = cmboBoxEndpointAdrs.getItem(selectedIndex);
				} else {
					value = cmboBoxEndpointAdrs.getText();
				}
			} catch (Exception e) {
				// Ignore.  Just get the value if the index stuff fails.
			}
		}

		try {
			// Integer.parseInt accepts only decimal, so text such as "0x10" gives -1, which
			// validation refuses.
			endpointAdrs = Integer.parseInt(value);
		} catch (Exception e) {
			endpointAdrs = -1;
		}

		return endpointAdrs;
	}

	/**
	 * Custom label used to display status messages with a status image.
	 */
	// ---------------------------------------------------------------------------
	private class MessageLine extends CLabel {

		private Color fNormalMsgAreaBackground;

		public MessageLine(Composite parent) {
			this(parent, SWT.LEFT);
		}

		public MessageLine(Composite parent, int style) {
			super(parent, style);
			fNormalMsgAreaBackground = getBackground();
		}

		/**
		 * Returns null for OK and for any severity other than error, warning or info, such as
		 * cancel. In that case no image is shown.
		 */
		public Image findImage(IStatus status) {
			if (status.isOK()) {
				return null;
			}
			if (status.matches(IStatus.ERROR)) {
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
			} else if (status.matches(IStatus.WARNING)) {
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
			} else if (status.matches(IStatus.INFO)) {
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
			}
			return null;
		}


		// set status to show user an error status
		public void setErrorStatus(IStatus status) {

			// A null status, an OK status and an empty message all clear the line back to its
			// original background.
			if (status == null || status.isOK()) {
				setText("");
				setImage(null);
				setBackground(fNormalMsgAreaBackground);
				setForeground(JFaceColors.getErrorText(getDisplay()));
			} else {
				String message = status.getMessage();
				if (message != null && message.length() > 0) {
					setText(message);
					setImage(findImage(status));
					setBackground(JFaceColors.getErrorBackground(getDisplay()));
				} else {
					setText("");
					setImage(null);
					setBackground(fNormalMsgAreaBackground);
					setForeground(JFaceColors.getErrorText(getDisplay()));
				}
			}
		}
	}

	/**
	 * Overrides parent method to set the dialog shell title.
	 * @param newShell
	 */
	// ---------------------------------------------------------------------------
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		Rectangle bounds = newShell.getBounds();
		bounds.width = 360;
		bounds.height = 500;
	}

	// ---------------------------------------------------------------------------
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		// Every row fills three cells: label, field, then button. Invisible buttons and labels pad
		// the empty cells so that the next label starts a new row. A row with too few cells shifts
		// every row after it.
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);

		this.setStatusLineAboveButtons(false);

		int comboFieldWidth = 250;

		Label lblName = new Label(container, SWT.NONE);
		GridData gridData_lblName = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_lblName.verticalIndent = 10;
		lblName.setLayoutData(gridData_lblName);
		lblName.setText("Name:");

		GridData gridData_TxtBoxName = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData_TxtBoxName.verticalIndent = 10;

		txtBoxName = new CCombo(container, SWT.BORDER);
		txtBoxName.setText(strNameField);
		txtBoxName.setToolTipText("Symbol name, address or CExpression to assign to slider.");
		txtBoxName.setLayoutData(gridData_TxtBoxName);
// Start callback block to supply file name auto-completion.
		IDE ide = IDEAdapterManager.getCurrentIDE();
		// cpus stays null when there is no current IDE, so the loop that fills the .out list is also
		// guarded by ide != null.
		IDECPU[] cpus = null;
		if (ide != null) {
			cpus = ide.getCPUList();

			for (IDECPU cpu : cpus) {
				txtBoxName.add(cpu.getCPU());
			}
		}

		// Choosing a CPU name replaces the .out list with that CPU's symbol files and selects the
		// first one. It then tries to discover the .rta.xml file and, from that, the .uia.xml
		// file. Only the first CPU whose name matches is used.
		txtBoxName.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				IDE ide = IDEAdapterManager.getCurrentIDE();

				if (ide != null) {
					IDECPU[] cpus = ide.getCPUList();

					for (IDECPU cpu : cpus) {
						if (txtBoxName.getText().equals(cpu.getCPU())) {
							IDESymbolFile symbolFiles[] = cpu.getSymbolFileList();
							String symFiles[] = new String[symbolFiles.length];
							int nameIndex = 0;
							for (IDESymbolFile file : symbolFiles) {
								symFiles[nameIndex++] = file.getFileName();
							}
							cmboBoxOutFileName.setItems(symFiles);
							// Go ahead and set the .out file name to the first one.  B/c that's most likely what the user wants anyway.
							cmboBoxOutFileName.select(0);
							isOutFileNameInitialized = true;
							// This must come after select(0) so the stored name is the selected
							// symbol file.
							strOutFileName = cmboBoxOutFileName.getText();
							try {
								String tempFileName = SmvMetadataDiscovery.getMetaFile(null, cmboBoxOutFileName.getText());
								File f = new File(tempFileName);
								// A discovered name that does not exist leaves the .rta.xml and
								// .uia.xml fields unchanged.
								if (f.exists()) {
									cmboBoxRtaFileName.setText(tempFileName);
									isRtaFileNameInitialized = true;
									strRtaFileName = tempFileName;

									// Look up the uia file that belongs to the rta.xml file
									String uiaFileName = SmvMetadataDiscovery.getUiaFile(tempFileName);
									if (uiaFileName != null) {
										cmboBoxUiaFileName.setText(uiaFileName);
										isUiaFileNameInitialized = true;
										strUiaFileName = uiaFileName;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			}
		});
// End callback block to supply file name auto-completion.


		Button btnInvisibleBtn1 = new Button(container, SWT.PUSH);
		GridData gridData_BtnInvisible1 = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_BtnInvisible1.verticalIndent = 10;
		btnInvisibleBtn1.setLayoutData(gridData_BtnInvisible1);
		btnInvisibleBtn1.setVisible(false);

		Label lblEndpointAdrs = new Label(container, SWT.NONE);
		GridData gridData_lblEndpointAdrs = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_lblEndpointAdrs.verticalIndent = 10;
		lblEndpointAdrs.setLayoutData(gridData_lblEndpointAdrs);
		lblEndpointAdrs.setText("Endpoint Address:");

		GridData gridData_CmboBoxEndpointAdrs = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData_CmboBoxEndpointAdrs.verticalIndent = 10;

		cmboBoxEndpointAdrs = new Combo(container, SWT.DROP_DOWN);
		// Populate combo box history list with endpointAdrs which is already set.
		cmboBoxEndpointAdrs.add(String.valueOf(endpointAdrs));
		cmboBoxEndpointAdrs.setToolTipText("Typically the CPU number within the device, or the IPC address of the CPU.");
		cmboBoxEndpointAdrs.setLayoutData(gridData_CmboBoxEndpointAdrs);
		cmboBoxEndpointAdrs.addSelectionListener(this);
		cmboBoxEndpointAdrs.setText(String.valueOf(endpointAdrs));

		Button btnInvisibleBtn2 = new Button(container, SWT.PUSH);
		GridData gridData_BtnInvisible2 = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_BtnInvisible2.verticalIndent = 10;
		btnInvisibleBtn2.setLayoutData(gridData_BtnInvisible2);
		btnInvisibleBtn2.setVisible(false);

		Label lblOutFileName = new Label(container, SWT.NONE);
		GridData gridData_lblOutFileName = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_lblOutFileName.verticalIndent = 10;
		lblOutFileName.setLayoutData(gridData_lblOutFileName);
		lblOutFileName.setText(".out file:");

		GridData gridData_CmboBoxOutFileName = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData_CmboBoxOutFileName.widthHint = comboFieldWidth;
		gridData_CmboBoxOutFileName.verticalIndent = 10;

		cmboBoxOutFileName = new Combo(container, SWT.DROP_DOWN);
		// The value is added to the list and then set as the text, so the initial value is both
		// shown and selectable. The same applies to the other setters: values set before the
		// dialog opens appear, and the enable flags take effect only at creation.
		cmboBoxOutFileName.add(strOutFileName);
		cmboBoxOutFileName.setToolTipText(strOutFileName + "\nThe file path and file name of the .out file used by the endpoint.");
		cmboBoxOutFileName.setLayoutData(gridData_CmboBoxOutFileName);
		cmboBoxOutFileName.addSelectionListener(this);
		cmboBoxOutFileName.setText(strOutFileName);
// Start callback block to supply file name auto-completion.
		if (ide != null) {
			for (IDECPU cpu : cpus) {
				if (txtBoxName.getText().equals(cpu.getCPU())) {
					for (IDESymbolFile file : cpu.getSymbolFileList()) {
						cmboBoxOutFileName.add(file.getFileName());
					}
				}
			}
		}

		cmboBoxOutFileName.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				try {
					// Autodiscover the rta.xml file from the selected .out file.
					String tempFileName = SmvMetadataDiscovery.getMetaFile(null, cmboBoxOutFileName.getText());
					File f = new File(tempFileName);
					if (f.exists()) {
						cmboBoxRtaFileName.setText(tempFileName);
						isRtaFileNameInitialized = true;
						strRtaFileName = tempFileName;

						// Look up the uia file that belongs to the rta.xml file
						String uiaFileName = SmvMetadataDiscovery.getUiaFile(tempFileName);
						if (uiaFileName != null) {
							cmboBoxUiaFileName.setText(uiaFileName);
							isUiaFileNameInitialized = true;
							strUiaFileName = uiaFileName;
						}
					}
				} catch (Exception e) {
					// Ignore; the metadata fields stay unchanged.
				}
			}
		});
// End callback block to supply file name auto-completion.
		btnBrowseOutFile = new Button(container, SWT.PUSH);
		GridData gridData_BtnBrowseOutFile = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_BtnBrowseOutFile.verticalIndent = 10;
		btnBrowseOutFile.setText("...");
		btnBrowseOutFile.setLayoutData(gridData_BtnBrowseOutFile);
		btnBrowseOutFile.addMouseListener(this);


		Label lblUiaFileName = new Label(container, SWT.NONE);
		GridData gridData_lblUiaFileName = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_lblUiaFileName.verticalIndent = 10;
		lblUiaFileName.setLayoutData(gridData_lblUiaFileName);
		lblUiaFileName.setText(".uia.xml file:");

		GridData gridData_CmboBoxUiaFileName = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData_CmboBoxUiaFileName.widthHint = comboFieldWidth;
		gridData_CmboBoxUiaFileName.verticalIndent = 10;

		cmboBoxUiaFileName = new Combo(container, SWT.DROP_DOWN);
		cmboBoxUiaFileName.add(strUiaFileName);
		cmboBoxUiaFileName.setToolTipText(strUiaFileName + "\nThe file path and file name of the UIA event metadata file used by the endpoint.\n(Typically found in a subdirectory of the configuration project's folder.)");
		cmboBoxUiaFileName.setLayoutData(gridData_CmboBoxUiaFileName);
		cmboBoxUiaFileName.addSelectionListener(this);
		cmboBoxUiaFileName.setText(strUiaFileName);

		btnBrowseUiaFile = new Button(container, SWT.PUSH);
		GridData gridData_BtnBrowseUiaFile = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_BtnBrowseUiaFile.verticalIndent = 10;
		btnBrowseUiaFile.setText("...");
		btnBrowseUiaFile.setLayoutData(gridData_BtnBrowseUiaFile);
		btnBrowseUiaFile.addMouseListener(this);


		lblRtaFileName = new Label(container, SWT.NONE);
		// The .rta.xml row starts disabled and its browse button hidden. It becomes editable only
		// after autodiscovery fails, either during validation or after browsing for a .out file.
		lblRtaFileName.setEnabled(false);
		GridData gridData_lblRtaFileName = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_lblRtaFileName.verticalIndent = 10;
		lblRtaFileName.setLayoutData(gridData_lblRtaFileName);
		lblRtaFileName.setText(".rta.xml file:");

		GridData gridData_CmboBoxRtaFileName = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData_CmboBoxRtaFileName.widthHint = comboFieldWidth;
		gridData_CmboBoxRtaFileName.verticalIndent = 10;

		cmboBoxRtaFileName = new Combo(container, SWT.DROP_DOWN);
		cmboBoxRtaFileName.add(strRtaFileName);
		cmboBoxRtaFileName.setToolTipText(strRtaFileName + "\nThe file path and file name of the .rta.xml file used by the endpoint.\n(Typically found in a subdirectory of the configuration project's package/cfg folder.)");
		cmboBoxRtaFileName.setLayoutData(gridData_CmboBoxRtaFileName);
		cmboBoxRtaFileName.addSelectionListener(this);
		cmboBoxRtaFileName.setText(strRtaFileName);
		cmboBoxRtaFileName.setEnabled(false);

		btnBrowseRtaFile = new Button(container, SWT.PUSH);
		GridData gridData_BtnBrowseRtaFile = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_BtnBrowseRtaFile.verticalIndent = 10;
		btnBrowseRtaFile.setText("...");
		btnBrowseRtaFile.setLayoutData(gridData_BtnBrowseRtaFile);
		btnBrowseRtaFile.addMouseListener(this);
		btnBrowseRtaFile.setVisible(false);

		Label lblEndpointFreq = new Label(container, SWT.NONE);
		GridData gridData_lblEndpointFreq = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_lblEndpointFreq.verticalIndent = 10;
		lblEndpointFreq.setLayoutData(gridData_lblEndpointFreq);
		lblEndpointFreq.setText("Clock Freq.(MHz):");

		GridData gridData_CmboBoxEndpointFreq = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData_CmboBoxEndpointFreq.verticalIndent = 10;

		cmboBoxEndpointFreq = new Combo(container, SWT.DROP_DOWN);
		cmboBoxEndpointFreq.add(String.valueOf(getEndpointFreqMHz()));
		cmboBoxEndpointFreq.setToolTipText("Enter the CPU clock frequency.");
		cmboBoxEndpointFreq.setLayoutData(gridData_CmboBoxEndpointFreq);
		cmboBoxEndpointFreq.addSelectionListener(this);
		cmboBoxEndpointFreq.setText(String.valueOf(getEndpointFreqMHz()));

		Button btnInvisibleBtn3 = new Button(container, SWT.PUSH);
		GridData gridData_BtnInvisible3 = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_BtnInvisible3.verticalIndent = 10;
		btnInvisibleBtn3.setLayoutData(gridData_BtnInvisible3);
		btnInvisibleBtn3.setVisible(false);

		Label lblEndpointCycPerTick = new Label(container, SWT.NONE);
		GridData gridData_lblEndpointCycPerTick = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_lblEndpointCycPerTick.verticalIndent = 10;
		lblEndpointCycPerTick.setLayoutData(gridData_lblEndpointCycPerTick);
		lblEndpointCycPerTick.setText("Cycles per tick:");

		GridData gridData_CmboBoxEndpointCycPerTick = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData_CmboBoxEndpointCycPerTick.verticalIndent = 10;

		cmboBoxEndpointCycPerTick = new Combo(container, SWT.DROP_DOWN);
		cmboBoxEndpointCycPerTick.add(String.valueOf(endpointCycPerTick));
		cmboBoxEndpointCycPerTick.setToolTipText("Number of CPU cycles per timestamp tick, default = 1.");
		cmboBoxEndpointCycPerTick.setLayoutData(gridData_CmboBoxEndpointCycPerTick);
		cmboBoxEndpointCycPerTick.addSelectionListener(this);
		cmboBoxEndpointCycPerTick.setText(String.valueOf(endpointCycPerTick));

		Button btnInvisibleBtn4 = new Button(container, SWT.PUSH);
		GridData gridData_BtnInvisible4 = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_BtnInvisible4.verticalIndent = 10;
		btnInvisibleBtn4.setLayoutData(gridData_BtnInvisible4);
		btnInvisibleBtn4.setVisible(false);

		Label lblInvisibleLabel = new Label(container, SWT.NONE);
		GridData gridData_lblInvisibleLabel= new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_lblInvisibleLabel.verticalIndent = 10;
		lblInvisibleLabel.setLayoutData(gridData_lblInvisibleLabel);
		lblInvisibleLabel.setVisible(false);

		GridData gridData_BtnEndpointJtagMonitor = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData_BtnEndpointJtagMonitor.verticalIndent = 10;

		btnEndpointJtagMonitor = new Button(container, SWT.CHECK);
		btnEndpointJtagMonitor.setText("Stopmode JTAG monitor");
		btnEndpointJtagMonitor.setToolTipText("Enable/disable stopmode log buffer monitor.");
		btnEndpointJtagMonitor.setLayoutData(gridData_BtnEndpointJtagMonitor);
		btnEndpointJtagMonitor.addSelectionListener(this);
		btnEndpointJtagMonitor.setSelection(endpointJtagMonitor);
		btnEndpointJtagMonitor.setEnabled(enableJtagMonitor);

		Button btnInvisibleBtn5 = new Button(container, SWT.PUSH);
		GridData gridData_BtnInvisible5 = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_BtnInvisible5.verticalIndent = 10;
		btnInvisibleBtn5.setLayoutData(gridData_BtnInvisible5);
		btnInvisibleBtn5.setVisible(false);

		Label lblInvisibleLabel2 = new Label(container, SWT.NONE);
		GridData gridData_lblInvisibleLabel2= new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_lblInvisibleLabel2.verticalIndent = 10;
		lblInvisibleLabel2.setLayoutData(gridData_lblInvisibleLabel2);
		lblInvisibleLabel2.setVisible(false);

		GridData gridData_BtnEndpointProcess = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData_BtnEndpointProcess.verticalIndent = 10;

		btnEndpointProcess = new Button(container, SWT.CHECK);
		btnEndpointProcess.setText("Is an OS Process");
		btnEndpointProcess.setToolTipText("Set/reset OS Process indicator.");
		btnEndpointProcess.setLayoutData(gridData_BtnEndpointProcess);
		btnEndpointProcess.addSelectionListener(this);
		btnEndpointProcess.setSelection(endpointProcess);
		btnEndpointProcess.setEnabled(enableProcess);

		Button btnInvisibleBtn6 = new Button(container, SWT.PUSH);
		GridData gridData_BtnInvisible6 = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_BtnInvisible6.verticalIndent = 10;
		btnInvisibleBtn6.setLayoutData(gridData_BtnInvisible6);
		btnInvisibleBtn6.setVisible(false);

		// Status lines shown below the dialog area.
		statusLine = new MessageLine(parent);
		GridData gridData_msgLine = new GridData(GridData.FILL_HORIZONTAL);
		gridData_msgLine.verticalIndent = 10;
		statusLine.setLayoutData(gridData_msgLine);
		// Clearing the status also sets the foreground to the error text color. The message branch
		// of setErrorStatus never sets the foreground, so later messages depend on this call.
		statusLine.setErrorStatus(null);

		statusLine2 = new MessageLine(parent);
		GridData gridData_msgLine2 = new GridData(GridData.FILL_HORIZONTAL);
		gridData_msgLine2.verticalIndent = 2;
		statusLine2.setLayoutData(gridData_msgLine2);
		statusLine2.setErrorStatus(null);

		return container;
	}

	// ---------------------------------------------------------------------------
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * The handler for the OK button.
	 *
	 * Schedules validation of the various dialog fields.  Upon suceessful
	 * validation, closes the dialog, otherwise the dialog remains open for
	 * the user to correct the error.
	 */
	// ---------------------------------------------------------------------------
	@Override
	protected void okPressed() {
		// While isClosing is false, OK only starts validation. A successful validation closes the
		// dialog through async_Close.
		if (!isClosing) {
			startJobToValidateResults();
		} else {
			// Close out the dialog
			setReturnCode(Window.OK);
			close();
		}
	}

	// ---------------------------------------------------------------------------
	private void startJobToValidateResults() {
		// Validation is posted to the UI thread and okPressed returns at once, so the dialog stays
		// open. It closes only when every check below passes and async_Close runs. A failed check
		// leaves it open with a message for the user to act on.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				IStatus result = Status.OK_STATUS;
				String errorMsg = "";

				// Any exception thrown inside this block is swallowed by the outer catch. The
				// dialog then stays open showing whatever status was last set.
				try {
					// Widget values are copied into the fields first, so the checks and the public
					// getters see what is on screen. This must happen before close disposes the
					// widgets. Reading widgets here is allowed because the runnable runs on the UI
					// thread.
					SmvAddEndpointDialog dlg = SmvAddEndpointDialog.this;
					dlg.getEndpointAdrsFromComboBox();
					dlg.getStrNameField();
					// File names come from the combo text, so text typed into a combo replaces any
					// value set by browsing or autodiscovery.
					dlg.strOutFileName = dlg.cmboBoxOutFileName.getText();
					dlg.strRtaFileName = dlg.cmboBoxRtaFileName.getText();
					dlg.strUiaFileName = dlg.cmboBoxUiaFileName.getText();
					dlg.getEndpointFreqFromComboBox();
					dlg.getEndpointCycPerTickFromComboBox();
					dlg.endpointJtagMonitor = btnEndpointJtagMonitor.getSelection();
					dlg.endpointProcess = btnEndpointProcess.getSelection();

					if (dlg.strNameField.length() == 0) {
						errorMsg = "Please enter an endpoint name (e.g. CPU0 or ARM9_0))";
						result = Status.CANCEL_STATUS;
						async_UpdateStatus(errorMsg, "", IStatus.ERROR);
					}

					if (result == Status.OK_STATUS) {
						if (dlg.endpointAdrs < 0) {
							errorMsg = "Please enter a valid endpoint address (e.g. 0)";
							result = Status.CANCEL_STATUS;
							async_UpdateStatus(errorMsg, "", IStatus.ERROR);
						}
					}

					if (result == Status.OK_STATUS) {
						// The flag is set only by setOutFileName, by choosing a CPU name, or by
						// browsing. A path that is only typed, or the default "helloworld.out", is
						// refused with this message. The same rule applies to the .uia.xml flag
						// below.
						if(!dlg.isOutFileNameInitialized) {
							errorMsg = "Please select a valid .out file";
							result = Status.CANCEL_STATUS;
							async_UpdateStatus(errorMsg, "(note: may be named *.x64P, etc.)", IStatus.ERROR);
						} else {
							try {
								// check if this is valid filename
								File f = new File(dlg.strOutFileName);
								if (!f.exists()) {
									errorMsg = "Entered .out filename does not exist.";
									result = Status.CANCEL_STATUS;
									async_UpdateStatus(errorMsg, "", IStatus.ERROR);
								} else {
									// Check rta.xml file.  Autodiscover.
									try {
										// Only autoset isRtaFileNameInitialized if the user didn't actually set the file.
										if (!dlg.cmboBoxRtaFileName.isEnabled()) {
											String tempFileName = SmvMetadataDiscovery.getMetaFile(null, dlg.strOutFileName); // .out map file...
											// Only a discovered name ending in ".rta.xml" counts.
											// Any other result clears the flag, which routes to
											// the manual-selection branch after this block.
											if (tempFileName.endsWith(".rta.xml") ) {
												f = new File(tempFileName);
												dlg.isRtaFileNameInitialized = f.exists();
												if (dlg.isRtaFileNameInitialized) {
													dlg.strRtaFileName = tempFileName;
												}
											} else {
												dlg.isRtaFileNameInitialized = false;
											}
										}
									} catch (Exception e) {
										// If discovery throws, the current .rta.xml name is
										// accepted when that file exists. Otherwise the hidden
										// .rta.xml row is revealed so the user can pick a file.
										f = new File(dlg.strRtaFileName);
										if (!f.exists()) {
											result = Status.CANCEL_STATUS;
											errorMsg = "Could not autodiscover rta.xml file from selected .out file.";
											dlg.lblRtaFileName.setEnabled(true);
											dlg.btnBrowseRtaFile.setVisible(true);
											dlg.cmboBoxRtaFileName.setEnabled(true);
											dlg.cmboBoxRtaFileName.setText(dlg.strRtaFileName);
											async_UpdateStatus(errorMsg, "Please select a valid .rta.xml file or a different .out file.", IStatus.ERROR);
										} else {
											dlg.isRtaFileNameInitialized = true;
										}
									}
								}
							} catch (Exception e) {
								// A failure while checking the file cancels the OK without showing
								// a new message.
								result = Status.CANCEL_STATUS;
							}
						}
					}

					if (result == Status.OK_STATUS) {
						if(!dlg.isRtaFileNameInitialized) {
							errorMsg = "Could not autodiscover rta.xml file from selected .out file.";
							dlg.lblRtaFileName.setEnabled(true);
							dlg.btnBrowseRtaFile.setVisible(true);
							dlg.cmboBoxRtaFileName.setEnabled(true);
							dlg.cmboBoxRtaFileName.setText(dlg.strRtaFileName);
							result = Status.CANCEL_STATUS;
							async_UpdateStatus(errorMsg, "Please select a valid .rta.xml file or a different .out file.", IStatus.ERROR);
						} else {
							try {
								// check if this is valid filename
								File f = new File(dlg.strRtaFileName);
								if (!f.exists()) {
									errorMsg = "Entered *.rta.xml filename does not exist.";
									result = Status.CANCEL_STATUS;
									async_UpdateStatus(errorMsg, "", IStatus.ERROR);
								}
							} catch (Exception e) {
								result = Status.CANCEL_STATUS;
							}
						}
					}

					if (result == Status.OK_STATUS) {
						if (!dlg.isUiaFileNameInitialized) {
							errorMsg = "Please select a valid UIA metadata file.";
							result = Status.CANCEL_STATUS;
							async_UpdateStatus(errorMsg, "", IStatus.ERROR);
						} else {
							try {
								// check if this is valid filename
								File f = new File(dlg.strUiaFileName);
								if (!f.exists()) {
									errorMsg = "Entered UIA metadata filename does not exist.";
									result = Status.CANCEL_STATUS;
									async_UpdateStatus(errorMsg, "", IStatus.ERROR);
								}
							} catch (Exception e) {
								result = Status.CANCEL_STATUS;
							}
						}
					}

					// Both numeric checks run. If both fail, the Cycles per Tick message replaces
					// the Clock Freq. one, because async_UpdateStatus runs immediately on the UI
					// thread.
					if (result == Status.OK_STATUS) {
						// This catches the default 0, negative input, and inputs below 0.0000005
						// MHz that round to 0 Hz.
						if (dlg.endpointFreq <= 0) {
							errorMsg = "Please enter a positive value for Clock Freq.)";
							result = Status.CANCEL_STATUS;
							async_UpdateStatus(errorMsg, "", IStatus.ERROR);
						}

						if (dlg.endpointCycPerTick <= 0) {
							errorMsg = "Please enter a positive value for Cycles per Tick.)";
							result = Status.CANCEL_STATUS;
							async_UpdateStatus(errorMsg, "", IStatus.ERROR);
						}

					}

					if (result == Status.OK_STATUS) {
						// Close out the dialog
						async_Close();
					}

				} catch (Exception e) {
					// Ignore.
				}
			}
		});
	}

	/**
	 * Handler for a property validation error event.
	 * @param sender The object that sent the event.
	 * @param errorMsg The property change error msg.
	 */
	// ---------------------------------------------------------------------------
	public void handlePropertyValidationErrorEvent(EventObject sender, String errorMsg) {
		async_UpdateStatus(errorMsg, "", IStatus.ERROR);
	}

	private String statusMsg = "";
	private String statusMsg2 = "";

	// ---------------------------------------------------------------------------
	protected void async_UpdateStatus(String statusMsg, String statusMsg2, int statusType) {
		this.statusMsg = statusMsg;
		this.statusMsg2 = statusMsg2;

		Runnable r = new Runnable() {
			@Override
			public void run() {
				SmvAddEndpointDialog dlg = SmvAddEndpointDialog.this;
				// The image follows the given severity: an error shows the error icon.
				SmvDialogStatus dlgStatus = new SmvDialogStatus(dlg.statusMsg, statusType);

				dlg.statusLine.setImage(dlg.statusLine.findImage(dlgStatus));
				dlg.statusLine.setText(dlgStatus.getMessage());

				// An empty second message hides the second line instead of leaving it blank.
				if (dlg.statusMsg2.length() > 0) {
					// The two leading spaces indent the second line under the first.
					dlg.statusLine2.setText("  " + dlg.statusMsg2);
					dlg.statusLine2.setVisible(true);
				} else {
					dlg.statusLine2.setVisible(false);
				}
			}
		};

		// On the UI thread the update runs at once. From any other thread, syncExec blocks until
		// it is done. The messages are kept in fields for the runnable to read, so a later call
		// overwrites an earlier one.
		if (Display.getCurrent() != null) {
			r.run();
		} else {
			Display.getDefault().syncExec(r);
		}
	}


	// ---------------------------------------------------------------------------
	protected void async_Close() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				SmvAddEndpointDialog dlg = SmvAddEndpointDialog.this;
				// The name is refreshed from the text box before close disposes it. After that,
				// getName returns the cached value.
				dlg.getStrNameField();
				dlg.getEndpointAdrs();
				setReturnCode(Window.OK);
				close();
			}
		};

		// On the UI thread the dialog closes immediately. From another thread the close is queued
		// and this method returns before it happens.
		if (Display.getCurrent() != null) {
			r.run();
		} else {
			Display.getDefault().asyncExec(r);
		}
	}

	// ---------------------------------------------------------------------------
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Default selection, such as Enter in a combo, goes through the same handler, which
		// currently does nothing.
		widgetSelected(e);
	}

	// ---------------------------------------------------------------------------
	@Override
	public void widgetSelected(SelectionEvent e) {
	}

	// ---------------------------------------------------------------------------
	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	// ---------------------------------------------------------------------------
	@Override
	public void mouseDown(MouseEvent e) {
	}

	// ---------------------------------------------------------------------------
	@Override
	public void mouseUp(MouseEvent e) {
		// The browse buttons act on mouse release through this listener, not through a selection
		// listener.
		SmvAddEndpointDialog dlg = this;
		String userFileName = "";

		if (e.widget == dlg.btnBrowseOutFile) {
			statusLine.setErrorStatus(null);
			statusLine2.setErrorStatus(null);

			FileDialog fileDialog = new FileDialog(dlg.getParentShell(), SWT.OPEN);
			String outFilterExtensions[] = {"*.*", "*.out", "*.x*"};
			fileDialog.setFilterExtensions(outFilterExtensions);

			String outFilterNames[] = {"All Files (*.*)", ".out Files (*.out)", ".x* Files (*.x*)"};
			fileDialog.setFilterNames(outFilterNames);

			String defaultFileName = dlg.strOutFileName;
			// An empty name falls back to the placeholder so the file dialog still has a file
			// name.
			if (defaultFileName.length() == 0) {
				defaultFileName = "helloworld.out";
			}
			fileDialog.setFileName(defaultFileName);

			if (dlg.isOutFileNameInitialized) {
				// The start directory is used only for a confirmed name, so the placeholder
				// default does not steer the file dialog.
				String dirName = getDirName(dlg.strOutFileName);
				if (dirName.length() > 0) {
					fileDialog.setFilterPath(dirName);
				}
			}

			userFileName = fileDialog.open();
			if (userFileName != null) {
				strOutFileName = userFileName;
				// The previous text is kept in the drop-down list before it is replaced, skipping
				// duplicates, so the earlier entry stays selectable.
				if (cmboBoxOutFileName.indexOf(cmboBoxOutFileName.getText()) < 0) {
					cmboBoxOutFileName.add(cmboBoxOutFileName.getText());
				}
				cmboBoxOutFileName.setText(userFileName);
				cmboBoxOutFileName.setToolTipText(userFileName);
				isOutFileNameInitialized = true;
				String tempFileName = "";
				try {
					// A non-.rta.xml result clears the flag. An exception reveals the .rta.xml row
					// and shows its message as a warning.
					tempFileName = SmvMetadataDiscovery.getMetaFile(null, dlg.strOutFileName); // .out map file...
					if (tempFileName.endsWith(".rta.xml") ) {
						File f = new File(tempFileName);
						dlg.isRtaFileNameInitialized = f.exists();
						if (isRtaFileNameInitialized) {
							dlg.strRtaFileName = tempFileName;
							dlg.cmboBoxRtaFileName.setText(dlg.strRtaFileName);
							dlg.cmboBoxRtaFileName.setToolTipText(dlg.strRtaFileName);
						}

						// Look up the uia file that belongs to the rta.xml file
						String uiaFileName = SmvMetadataDiscovery.getUiaFile(tempFileName);
						if (uiaFileName != null) {
							cmboBoxUiaFileName.setText(uiaFileName);
							cmboBoxUiaFileName.setToolTipText(uiaFileName);
							isUiaFileNameInitialized = true;
							strUiaFileName = uiaFileName;
						}
					} else {
						isRtaFileNameInitialized = false;
					}
				} catch (Exception e1) {
					String errorMsg = e1.getMessage();
					dlg.cmboBoxRtaFileName.setEnabled(true);
					dlg.lblRtaFileName.setEnabled(true);
					dlg.btnBrowseRtaFile.setVisible(true);
					async_UpdateStatus(errorMsg, "Please select a valid .rta.xml file or a different .out file.", IStatus.WARNING);
				}

				// Default the uia file name to uiaEventData.xml in the .out file's directory.
				if (!isUiaFileNameInitialized) {
					// Only the field changes here, not the combo or its flag. It becomes the
					// default name in the .uia.xml browse dialog, and validation still reads the
					// combo.
					strUiaFileName = getDirName(userFileName) + "uiaEventData.xml";
				}
			}

		} else if (e.widget == dlg.btnBrowseRtaFile) {
			statusLine.setErrorStatus(null);
			statusLine2.setErrorStatus(null);

			FileDialog fileDialog = new FileDialog(dlg.getParentShell(), SWT.OPEN);
			String rtaFilterExtensions[] = {"*.rta.xml", "*.xml", "*.*"};
			fileDialog.setFilterExtensions(rtaFilterExtensions);

			String rtaFilterNames[] = {"RTA xml Files (*.rta.xml)", ".xml Files (*.xml)", "All Files (*.*)"};
			fileDialog.setFilterNames(rtaFilterNames);

			String defaultFileName = dlg.strRtaFileName;
			if (defaultFileName.length() == 0) {
				defaultFileName = "*.rta.xml";
			}
			fileDialog.setFileName(defaultFileName);

			if (dlg.isRtaFileNameInitialized) {
				String dirName = getDirName(dlg.strRtaFileName);
				if (dirName.length() > 0) {
					fileDialog.setFilterPath(dirName);
				}
			}

			userFileName = fileDialog.open();
			if (userFileName != null) {
				dlg.strRtaFileName = userFileName;
				if (cmboBoxRtaFileName.indexOf(cmboBoxRtaFileName.getText()) < 0) {
					cmboBoxRtaFileName.add(cmboBoxRtaFileName.getText());
				}
				cmboBoxRtaFileName.setText(userFileName);
				cmboBoxRtaFileName.setToolTipText(userFileName);
				dlg.isRtaFileNameInitialized = true;
			}

		} else if (e.widget == dlg.btnBrowseUiaFile) {
			statusLine.setErrorStatus(null);
			statusLine2.setErrorStatus(null);

			FileDialog fileDialog = new FileDialog(dlg.getParentShell(), SWT.OPEN);
			String uiaFilterExtensions[] = {"*.uia.xml", "*.xml", "*.*"};
			fileDialog.setFilterExtensions(uiaFilterExtensions);

			String uiaFilterNames[] = {"UIA Event Data File (*.uia.xml)", ".xml Files (*.xml)", "All Files (*.*)"};
			fileDialog.setFilterNames(uiaFilterNames);

			String defaultFileName = strUiaFileName;
			if (defaultFileName.length() == 0) {
				defaultFileName = "uiaEventData.xml";
			}
			if (isUiaFileNameInitialized) {
				String dirName = getDirName(dlg.strUiaFileName);
				if (dirName.length() > 0) {
					fileDialog.setFilterPath(dirName);
				}
			}
			fileDialog.setFileName(defaultFileName);

			userFileName = fileDialog.open();
			if (userFileName != null) {
				dlg.strUiaFileName = userFileName;
				if (cmboBoxUiaFileName.indexOf(cmboBoxUiaFileName.getText()) < 0) {
					cmboBoxUiaFileName.add(cmboBoxUiaFileName.getText());
				}
				cmboBoxUiaFileName.setText(userFileName);
				cmboBoxUiaFileName.setToolTipText(userFileName);
				dlg.isUiaFileNameInitialized = true;
			}

		}
	}

	/* Get the directory name from the full path name...
	 *
	 * Params:strFileName: The file path and file name.
	 *
	 * Returns: A string that contains the directory path without the file name.
	 * It is appended with the separator character (if present in the original <br>strFileName).
	 *  */
	// ---------------------------------------------------------------------------
	private String getDirName(String strFileName) {
		// The path is cut after the last '/'; only if there is none is it cut after the last '\\'.
		// For example, "C:/proj/Debug/app.out" gives "C:/proj/Debug/", "C:\\proj\\app.out" gives
		// "C:\\proj\\", and "C:\\p/a.out" gives "C:\\p/". A name with no separator, such as
		// "app.out", is returned unchanged.
		String dirName;

		dirName = strFileName;
		if (dirName.length() > 0) {
			if (dirName.contains("/")) {
				dirName = dirName.substring(0, dirName.lastIndexOf('/') + 1);
				if (dirName.length() > 0 && !dirName.endsWith("/")) {
					dirName = dirName + "/";
				}
			} else if (dirName.contains("\\")) {
				dirName = dirName.substring(0, dirName.lastIndexOf('\\') + 1);
				if (dirName.length() > 0 && !dirName.endsWith("\\")) {
					dirName = dirName + "\\";
				}
			}
		}

		return dirName;
	}
}
