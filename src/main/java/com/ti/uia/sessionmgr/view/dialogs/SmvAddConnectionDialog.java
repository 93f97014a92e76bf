/*
 * Runs a JFace status dialog that collects a connection's transport type, address, port and, for
 * event connections, a capture file. Callers may set the values in fields before the dialog opens.
 * createDialogArea builds the combos from those fields, and the *FromComboBox methods copy the
 * user's choices back into the same fields. Choosing a transport type calls updateItems, which
 * shows, relabels and pre-fills the address and port rows. Pressing OK posts a validation runnable
 * to the UI thread, which reports problems on the message line through async_UpdateStatus and
 * calls async_Close only when every check passes.
 */
package com.ti.uia.sessionmgr.view.dialogs;

import com.ti.uia.sessionmgr.view.enums.EnumControlTransportTypes;
import com.ti.uia.sessionmgr.view.enums.EnumEventTransportTypes;
import com.ti.uia.sessionmgr.view.enums.EnumItemTypes;
import com.ti.uia.sessionmgr.view.util.SmvUtils;

import java.util.EventObject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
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
import org.eclipse.swt.widgets.Text;

/**
 * The dialog is its own SelectionListener, registered only on the transport type combo so that a
 * change there re-runs updateItems.
 */
public class SmvAddConnectionDialog extends StatusDialog implements SelectionListener {
	
	/**
	 * Read once when the class loads, and true whenever the system property is present, whatever
	 * its value. It adds FILE to the event transport list and shows the capture file row.
	 */
	public static boolean isEngineering = System.getProperty("uia.host.Engineering") != null;

 		/**
 		 * itemType chooses between the event and control transport lists and decides which values
 		 * validation reads back.
 		 */
 		public SmvAddConnectionDialog(Shell parent, EnumItemTypes itemType, String title) {
		super(parent);
		this.itemType = itemType;
		this.title = title;
		}

		private String sessionName = "";
		private Text txtBoxName;
		private MessageLine statusLine;
		private EnumItemTypes itemType;
		private boolean isClosing = false;
		private Combo cmboBoxTransportAdrs;
		private Combo cmboBoxTransportType;
		private Combo cmboBoxPortNumber;
		/**
		 * Seeds the address combo when it is built, and holds the last address read back from it.
		 */
		private String transportAdrs = "127.0.0.0";
		private EnumEventTransportTypes eventConnectionType = EnumEventTransportTypes.UDP;
		private EnumControlTransportTypes controlConnectionType = EnumControlTransportTypes.TCP;

		/**
		 * @return the capture File name (Selected by user)
		 */
		public String getCapFile(){
			return capFile;
		}

		/**
		 * @param capFile the capture file name to set
		 */
		public void setCapFile(String capFile){
			this.capFile = capFile;
		}

		/**
		 * When this is null at build time, the capture file combo starts empty with no list entry.
		 */
		private String capFile = null;

		/**
		 * A selected list item is preferred over typed text. The result is cached in capFile so
		 * getCapFile returns it after the widgets are gone. Any exception inside the try keeps the
		 * text read first.
		 */
		public String getCapFileFromComboBox() {
			String value = cmboBoxCapFile.getText();
			if((cmboBoxCapFile != null) && (!cmboBoxCapFile.isDisposed())) {
				try {
					int selectedIndex = cmboBoxCapFile.getSelectionIndex();
					if(selectedIndex >= 0) {
						value = cmboBoxCapFile.getItem(selectedIndex);
					} else {
						value = cmboBoxCapFile.getText();
					}
				} catch (Exception e) { }
			}
			capFile = value;
			return value;
		}
		
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		private String title = "Add item";

		private Combo cmboBoxCapFile;

		/**
		 * @return the lblTransportAdrs
		 */
		protected Label getLblTransportAdrs() {
			return labelTransportAdrs;
		}

		private Label labelTransportAdrs;

		/**
		 * @return the lblPortNumber
		 */
		protected Label getLblPortNumber() {
			return labelPortNumber;
		}

		private Label labelPortNumber;

		/**
		 * @return the lblCapFile
		 */
		protected Label getLblCapFile() {
			return labelCapFile;
		}

		private Label labelCapFile;

		public String getStrNameField() {
			// Refreshes the cached name from the text box while it is alive, and otherwise returns
			// the last cached value.
			if((txtBoxName != null) && (! txtBoxName.isDisposed())) {
				strNameField = txtBoxName.getText();
			}
			return strNameField;
		}

		/**
		 * The name is cached even when no text box exists, so getStrNameField can return it later.
		 */
		public void setName(String name) {
			if(txtBoxName != null){
				txtBoxName.setText(name);
			}
			strNameField = name;

		}

		private String strNameField = "";

		/**
		 * setItem replaces the list entry at the enum's int position with the enum's string. It
		 * does not call select, so the current selection is left as it is.
		 */
		public void setEventConnectionType(EnumEventTransportTypes type) {
			eventConnectionType = type;
			if (cmboBoxTransportType != null) {
				cmboBoxTransportType.setItem(eventConnectionType.getInt(), eventConnectionType.getString());		
			}
		}

		public EnumEventTransportTypes getEventTransportType() {
			return eventConnectionType;
		}

		/**
		 * A selected index is mapped back with fromInt, and typed text with fromString. If the
		 * combo is missing or disposed, or the lookup throws, the result is UDP. Either way the
		 * result overwrites eventConnectionType.
		 */
		public EnumEventTransportTypes getEventConnectionTypeFromComboBox() {
			EnumEventTransportTypes value = EnumEventTransportTypes.UDP;
			if((cmboBoxTransportType != null) && (!cmboBoxTransportType.isDisposed())) {
				try {
					int selectedIndex = cmboBoxTransportType.getSelectionIndex();
					if(selectedIndex < 0) {
						value = EnumEventTransportTypes.fromString(cmboBoxTransportType.getText());
					} else {
						value = EnumEventTransportTypes.fromInt(selectedIndex);
					}
				} catch (Exception e) { }
			}

			eventConnectionType = value;
			return value;
		}

		public void setControlConnectionType(EnumControlTransportTypes type) {
			controlConnectionType = type;
			if (cmboBoxTransportType != null) {
				cmboBoxTransportType.setItem(controlConnectionType.getInt(), controlConnectionType.getString());		
			}
		}

		public EnumControlTransportTypes getControlConnectionType() {
			return controlConnectionType;
		}

		/**
		 * Works like the event version, with UDP again as the result when nothing can be read. The
		 * result overwrites controlConnectionType.
		 */
		public EnumControlTransportTypes getControlConnectionTypeFromComboBox() {
			EnumControlTransportTypes value = EnumControlTransportTypes.UDP;
			if((cmboBoxTransportType != null) && (!cmboBoxTransportType.isDisposed())) {
				try {
					int selectedIndex = cmboBoxTransportType.getSelectionIndex();
					if(selectedIndex < 0) {
						value = EnumControlTransportTypes.fromString(cmboBoxTransportType.getText());
					} else {
						value = EnumControlTransportTypes.fromInt(selectedIndex);
					}
				} catch (Exception e) { }
			}

			controlConnectionType = value;
			return value;
		}

		/**
		 * Once the combo exists, the name is added to its list if absent and shown.
		 */
		public void setConnectionAdrs(String name) {
			transportAdrs = name;
			if (cmboBoxTransportAdrs != null) {
				if (cmboBoxTransportAdrs.indexOf(name) == -1) {
					cmboBoxTransportAdrs.add(name);
				}
				cmboBoxTransportAdrs.setText(name);
			}
		}

		public String getTransportAdrs() {
			return transportAdrs;
		}

		/**
		 * The selected list item wins over typed text. The result is cached in transportAdrs,
		 * which the validation runnable then reads through getTransportAdrs.
		 */
		public String getTransportAdrsFromComboBox() {
			String value = cmboBoxTransportAdrs.getText();
			if((cmboBoxTransportAdrs != null) && (!cmboBoxTransportAdrs.isDisposed())) {
				try {
					int selectedIndex = cmboBoxTransportAdrs.getSelectionIndex();
					if(selectedIndex >= 0) {
						value = cmboBoxTransportAdrs.getItem(selectedIndex);
					} else {
						value = cmboBoxTransportAdrs.getText();
					}
				} catch (Exception e) { }
			}
			transportAdrs = value;
			return value;
		}

		/**
		 * A value already in the list is rewritten in place, so the list never gets a duplicate
		 * entry. The field is updated even before the combo exists.
		 */
		public void setPortNumber(int value) {
			String strValue = String.valueOf(value);
			int index = -1;
			if(cmboBoxPortNumber != null) {
				index = cmboBoxPortNumber.indexOf(strValue);
				if (index == -1) {
					cmboBoxPortNumber.add(strValue);
				} else {
					cmboBoxPortNumber.setItem(index, strValue);
				}
			}
			portNumber = value;
		}

		public int getPortNumber() {
			return portNumber;
		}

		private int portNumber = 1234;

		/**
		 * Starts from the cached port as text, so a missing or disposed combo gives back the
		 * current value.
		 */
		public int getPortNumberFromComboBox() {
			String strValue = String.valueOf(portNumber);
			if((cmboBoxPortNumber != null) && (!cmboBoxPortNumber.isDisposed())) {
				try {
					int selectedIndex = cmboBoxPortNumber.getSelectionIndex();
					if(selectedIndex >= 0) {
						strValue = cmboBoxPortNumber.getItem(selectedIndex);
					} else {
						strValue = cmboBoxPortNumber.getText();
					}
				} catch (Exception e) { }
			}
			// Non-numeric text such as "12a" makes parseInt throw NumberFormatException. The
			// validation runnable catches it and reports an invalid port.
			portNumber = Integer.parseInt(strValue);
			return portNumber;
		}

		/**
		 * A CLabel shown under the dialog area for error and status text, with an icon chosen by
		 * severity.
		 */
		private class MessageLine extends CLabel {

			private Color fNormalMsgAreaBackground;

			public MessageLine(Composite parent) {
				this(parent, SWT.LEFT);
			}

			public MessageLine(Composite parent, int style) {
				super(parent, style);
				// Captured at construction so that an empty error message can restore the original
				// background.
				fNormalMsgAreaBackground= getBackground();
			}

			/**
			 * Picks the JFace dialog image for error, warning or info. OK and any other severity
			 * give no image. SmvDialogStatus matches only the exact severity.
			 */
			public Image findImage(IStatus status) {
				if (status.isOK())
					return null;

				if (status.matches(IStatus.ERROR))
					return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);

				else if (status.matches(IStatus.WARNING))
					return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);

				else if (status.matches(IStatus.INFO))
					return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);

				else
					return null;
			}

			/**
			 * Null and OK statuses leave the line unchanged. A non-empty message sets the text,
			 * the icon and the error background. An empty message clears the line and restores the
			 * saved background.
			 */
			public void setErrorStatus(IStatus status) {
				if (status == null)
					return;
				if (!status.isOK()) {
					String message = status.getMessage();
					if (message != null && message.length() > 0) {
						setText(message); // $NON-NLS-1$
						setImage(findImage(status));
						setBackground(JFaceColors.getErrorBackground(getDisplay()));
					} else {
						setText(""); // $NON-NLS-1$
						setImage(null);
						setBackground(fNormalMsgAreaBackground);
						setForeground(JFaceColors.getErrorText(getDisplay()));
					}
				}
			}
		};

		/**
		 * Keeps the shell's position but forces the size to 360 by 360 pixels.
		 */
		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(title);

			Rectangle bounds = newShell.getBounds();
			bounds.width = 360;
			bounds.height = 360;
			newShell.setBounds(bounds);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite container = (Composite) super.createDialogArea(parent);
			GridLayout gridLayout = new GridLayout();

			// Each row is label, field, third cell. The third cell is an invisible button, except
			// on the capture file row, which has the browse button.
			gridLayout.numColumns = 3;
			container.setLayout(gridLayout);

			setStatusLineAboveButtons(false);

			// Dialog message field
			Label lblUsage = new Label(container, SWT.NONE);
			lblUsage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL, GridData.CENTER, false, false, 3, 1));
			lblUsage.setText("Session Name: " + sessionName);
			lblUsage.setVisible(true);

			// Transport type selector
			Label lblConnectionType = new Label(container, SWT.NONE);
			GridData gridData_connectionType = new GridData(GridData.END, GridData.CENTER, false, false);
			gridData_connectionType.verticalIndent = 10;
			lblConnectionType.setLayoutData(gridData_connectionType);
			lblConnectionType.setText("Transport Type:");

			GridData gridData_CmboBoxConnType = new GridData(SWT.FILL, GridData.CENTER, true, false);
			gridData_CmboBoxConnType.verticalIndent = 10;
			cmboBoxTransportType = new Combo(container, SWT.DROP_DOWN);

			// FILE is listed only in engineering mode.
			if(itemType == EnumItemTypes.EVENT_CONNECTION) {
				for(EnumEventTransportTypes value : EnumEventTransportTypes.values()) {
					if(isEngineering || (value != EnumEventTransportTypes.FILE)) {
						cmboBoxTransportType.add(value.getString());
					}
				}
				// The enum ordinal is used as the list index, and fromInt maps that index back in
				// getEventConnectionTypeFromComboBox.
				cmboBoxTransportType.select(getEventTransportType().ordinal());
			} else {
				for(EnumControlTransportTypes value : EnumControlTransportTypes.values()) {
					cmboBoxTransportType.add(value.getString());
				}
				cmboBoxTransportType.select(getControlConnectionType().ordinal());
			}
			
			cmboBoxTransportType.setToolTipText("Transport Type.");
			cmboBoxTransportType.setLayoutData(gridData_CmboBoxConnType);
			cmboBoxTransportType.addSelectionListener(this);

			//Invisible button to provide spacing...
			Button btnInvisible1 = new Button(container, SWT.PUSH);
			GridData gridData_BtnInvisible1 = new GridData(GridData.END, GridData.CENTER, false, false);
			gridData_BtnInvisible1.verticalIndent = 10;
			btnInvisible1.setVisible(false);
			btnInvisible1.setLayoutData(gridData_BtnInvisible1);

			Label lblTransportAdrs = new Label(container, SWT.NONE);
			labelTransportAdrs = lblTransportAdrs;
			GridData gridData_lblTransportAdrs = new GridData(GridData.END, GridData.CENTER, false, false);
			gridData_lblTransportAdrs.verticalIndent = 10;
			lblTransportAdrs.setLayoutData(gridData_lblTransportAdrs);
			lblTransportAdrs.setText("Address (e.g. 127.0.0.0):");

			GridData gridData_CmboBoxTransportAdrs = new GridData(SWT.FILL, GridData.CENTER, true, false);
			gridData_CmboBoxTransportAdrs.verticalIndent = 10;
			cmboBoxTransportAdrs = new Combo(container, SWT.DROP_DOWN);
			// The default or preset address is both a list entry and the visible text.
			cmboBoxTransportAdrs.add(transportAdrs);
			cmboBoxTransportAdrs.setToolTipText("Transport Address");
			cmboBoxTransportAdrs.setLayoutData(gridData_CmboBoxTransportAdrs);
			cmboBoxTransportAdrs.setText(transportAdrs);

			//Invisible button to provide spacing...
			Button btnInvisible2 = new Button(container, SWT.PUSH);
			GridData gridData_BtnInvisible2 = new GridData(GridData.END, GridData.CENTER, false, false);
			gridData_BtnInvisible2.verticalIndent = 10;
			btnInvisible2.setVisible(false);
			btnInvisible2.setLayoutData(gridData_BtnInvisible2);

			Label lblPortNumber = new Label(container, SWT.NONE);
			labelPortNumber = lblPortNumber;
			GridData gridData_lblPortNumber = new GridData(GridData.END, GridData.CENTER, false, false);
			gridData_lblPortNumber.verticalIndent = 10;
			lblPortNumber.setLayoutData(gridData_lblPortNumber);
			lblPortNumber.setText("Port Number (e.g. 1234):");

			GridData gridData_CmboBoxPortNumber =
					new GridData(SWT.FILL, GridData.CENTER, true, false);
			gridData_CmboBoxPortNumber.verticalIndent = 10;
			cmboBoxPortNumber = new Combo(container, SWT.DROP_DOWN);
			cmboBoxPortNumber.add(String.valueOf(portNumber));
			cmboBoxPortNumber.setToolTipText("Port number");
			cmboBoxPortNumber.setLayoutData(gridData_CmboBoxPortNumber);
			cmboBoxPortNumber.setText(String.valueOf(portNumber));

			//Invisible button to provide spacing...
			Button btnInvisible3 = new Button(container, SWT.PUSH);
			GridData gridData_BtnInvisible3 = new GridData(GridData.END, GridData.CENTER, false, false);
			gridData_BtnInvisible3.verticalIndent = 10;
			btnInvisible3.setVisible(false);
			btnInvisible3.setLayoutData(gridData_BtnInvisible3);

			Label lblCapFile = new Label(container, SWT.NONE);
			labelCapFile = lblCapFile;
			GridData gridData_lblCapFile = new GridData(GridData.END, GridData.CENTER, false, false);
			gridData_lblCapFile.verticalIndent = 10;
			lblCapFile.setLayoutData(gridData_lblCapFile);
			lblCapFile.setText("Capture file:");

			GridData gridData_CmboBoxCapFile =
					new GridData(SWT.FILL, GridData.CENTER, true, false);
			gridData_CmboBoxCapFile.verticalIndent = 10;
			cmboBoxCapFile = new Combo(container, SWT.DROP_DOWN);
			if(null != capFile){
				cmboBoxCapFile.add(capFile);
				cmboBoxCapFile.setText(capFile);
			}
			cmboBoxCapFile.setToolTipText("Full capture file name");
			cmboBoxCapFile.setLayoutData(gridData_CmboBoxCapFile);
			// Only event connections can edit the capture file.
			if(! (itemType == EnumItemTypes.EVENT_CONNECTION)){
				cmboBoxCapFile.setEnabled(false);
			}


			// Opens a save-style file chooser on mouse release. The chosen path becomes the combo
			// text and is appended to its list.
			btnBrowseCapFile = new Button(container, SWT.PUSH); //SWT.PUSH makes this a PushButton
			GridData gridData_btnBrowseCapFile =
					new GridData(GridData.END, GridData.CENTER, false, false);
			gridData_btnBrowseCapFile.verticalIndent = 10;
			btnBrowseCapFile.setText("...");
			btnBrowseCapFile.setLayoutData(gridData_btnBrowseCapFile);
			btnBrowseCapFile.addMouseListener(new MouseListener() {
				@Override
				public void mouseDoubleClick(MouseEvent arg0) {
				}

				@Override
				public void mouseDown(MouseEvent arg0) {

				}

				@Override
				public void mouseUp(MouseEvent arg0) {
					FileDialog fileDialog =
							new FileDialog(getParentShell(), SWT.SAVE);
					String file = fileDialog.open();
					// null when the file dialog is cancelled
					if(file != null) {
						cmboBoxCapFile.setText(file);
						cmboBoxCapFile.add(file);
					}
				}
			});
			

			// Outside engineering mode, the whole capture file row is hidden, though it still
			// takes up its grid row.
			if(!isEngineering){
				lblCapFile.setVisible(false);
				cmboBoxCapFile.setVisible(false);
				btnBrowseCapFile.setVisible(false);
			}
			// a message line for error and status reporting
			statusLine = new MessageLine(parent);
			// The message line is a child of parent rather than the three-column container, so it
			// sits beneath the grid.
			GridData gridData_msgLine = new GridData(GridData.FILL_HORIZONTAL);
			gridData_msgLine.verticalIndent = 10;

			statusLine.setLayoutData(gridData_msgLine);
			// A null status returns at once, so this leaves the line blank.
			statusLine.setErrorStatus(null);


			// Shows or hides the address and port rows to match the initially selected transport,
			// then shows the address that was set again, which updateItems replaced by the default.
			updateItems();
			cmboBoxTransportAdrs.setText(transportAdrs);

			return container;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
		}

		/**
		 * While isClosing is false, OK does not close the dialog directly. The validation runnable
		 * closes it through async_Close only on success.
		 */
		@Override
		protected void okPressed() {
			if(!isClosing) {
				//Validate settings...
				//Close dialog in the event of success...
				startJobToValidateResults();
			} else {
				setReturnCode(Window.OK);
				close();
			}
		}

		/**
		 * The checks run later on the UI thread because asyncExec is used. This is why
		 * async_UpdateStatus and async_Close find a current Display and run inline.
		 */
		private void startJobToValidateResults() {
			Runnable r = new Runnable() {
				@Override
				public void run(){
					IStatus result = Status.OK_STATUS;
					boolean isAdrsValidationEnabled = true;
					String strAdrs = "";
					String errorMsg = "";
					int portNumber = 0;

					try {
						SmvAddConnectionDialog dlg = SmvAddConnectionDialog.this;
						//pull results from combo boxes
						//(this also sets them within internal member variables)
						dlg.getTransportAdrsFromComboBox();
						// Only event connections read the capture file and event type back.
						// Control connections read only the control type.
						if(dlg.itemType == EnumItemTypes.EVENT_CONNECTION) {
							dlg.getCapFileFromComboBox();
							dlg.getEventConnectionTypeFromComboBox();
							// These transports have no network address to check, so the address
							// and port checks are skipped. The port is still parsed below.
							if((dlg.getEventTransportType() == EnumEventTransportTypes.STM) ||
									(dlg.getEventTransportType() == EnumEventTransportTypes.NONE) ||
									(dlg.getEventTransportType() == EnumEventTransportTypes.JTAG) ||
									(dlg.getEventTransportType() == EnumEventTransportTypes.FILE)) {
								isAdrsValidationEnabled = false;		
							}
						} else {
							dlg.getControlConnectionTypeFromComboBox();
						}
						dlg.getPortNumberFromComboBox();

						// UART and USB addresses are COM port names checked by
						// SmvUtils.validateCOMPort, where a non-null return is the error text.
						// Every other transport needs a dotted address and a port in range. The
						// choice is made on the event transport type field.
						if(isAdrsValidationEnabled) {
							//Validate connection address...
							//(must be in form xx.yy.zz.zz port p)
							if((dlg.getEventTransportType() == EnumEventTransportTypes.UART) || (dlg.getEventTransportType() == EnumEventTransportTypes.USB)) {
								strAdrs = dlg.getTransportAdrs();
								errorMsg = SmvUtils.validateCOMPort(strAdrs);
								if(null != errorMsg) {
									//Incorrect/malformed COM Port...
									result = Status.CANCEL_STATUS;
									async_UpdateStatus(errorMsg, IStatus.ERROR);
								}
							} else {
								boolean isPortInvalid = false;
								int numDots = 0;
								int index = -1;

								portNumber = dlg.getPortNumber();
								strAdrs = dlg.getTransportAdrs();
								if(null != strAdrs) {
									index = strAdrs.indexOf('.');
									while((strAdrs.length() > 0) && (index >= 0)) {
										strAdrs = strAdrs.substring(index + 1, strAdrs.length());
										index = strAdrs.indexOf('.');
										numDots++;
									}
								}

								if(numDots != 3) {
									errorMsg = "Improperly formatted address (should be of the form 127.0.0.0)";
									result = Status.CANCEL_STATUS;
									async_UpdateStatus(errorMsg, IStatus.ERROR);
								} else {
									// The port must lie in 0 to 65535. For example, 70000 fails
									// here.
									isPortInvalid = (portNumber < 0) | (portNumber > 65535);
									if(isPortInvalid) {
										errorMsg = "Invalid port number (must be >= 0 and <= 65535)";
										result = Status.CANCEL_STATUS;
										async_UpdateStatus(errorMsg, IStatus.ERROR);
									}
								}
							}
						}

						//Close, as necessary...
						if(result == Status.OK_STATUS) {
							// Any failed check sets CANCEL_STATUS, which keeps the dialog open
							// with the error shown.
							async_Close();
						}
					} catch (NumberFormatException e) {
						// Raised by getPortNumberFromComboBox when the port text is not an
						// integer. Other exceptions are swallowed, and the dialog stays open.
						async_UpdateStatus("Invalid port number (must be >= 0 and <= 65535)", IStatus.ERROR);
					} catch (Exception e) {
					}
				}
			};

			Display.getDefault().asyncExec(r);
		}

		/**
		 * Shows errorMsg as an error on the message line.
		 */
		public void handlePropertyValidationErrorEvent(EventObject sender, String errorMsg) {
			async_UpdateStatus(errorMsg, IStatus.ERROR);
		}

		/**
		 * Holds the latest message passed to async_UpdateStatus. The runnable reads this field
		 * when it runs, not the value captured at call time.
		 */
		private String statusMsg = "";

		/**
		 * The message is stored in a field and read when the runnable runs. The icon follows
		 * statusType.
		 */
		protected void async_UpdateStatus(String statusMsg, int statusType) {
			this.statusMsg = statusMsg;
			Runnable r = new Runnable() {
				@Override
				public void run(){
					SmvAddConnectionDialog dlg = SmvAddConnectionDialog.this;
					// statusType becomes the severity, which findImage uses to choose the icon.
					SmvDialogStatus dlgStatus = new SmvDialogStatus(SmvAddConnectionDialog.this.statusMsg, statusType);
					dlg.statusLine.setImage(dlg.statusLine.findImage(dlgStatus));
					dlg.statusLine.setText(dlgStatus.getMessage());
				}
			};

			if(Display.getCurrent() != null) {
				//We're already in the correct thread, so we can run instead of a blocking or asynchronous call...
				r.run();
			} else {
				//Blocking call..  Possibility of deadlock if blocking call runs within code that should have been asynchronous...
				Display.getDefault().syncExec(r);
			}
		}

		/**
		 * Closes with return code OK. It runs inline on the UI thread and is otherwise posted
		 * asynchronously, so a non-UI caller does not block.
		 */
		protected void async_Close() {
			Runnable r = new Runnable() {
				@Override
				public void run(){
					SmvAddConnectionDialog dlg = SmvAddConnectionDialog.this;
					// Refreshes the cached name from the text box before the widgets are disposed
					// by close.
					dlg.getStrNameField();
					dlg.getTransportAdrs();
					//Set the return code and close (return OK)...
					dlg.setReturnCode(OK);
					close();
				}
			};
			if(Display.getCurrent() != null) {
				//We're already in the correct thread, so we can run instead of an asynchronous call...
				r.run();
			} else {
				Display.getDefault().asyncExec(r);
			}
		}
		Button btnBrowseCapFile;

		/**
		 * Default selection, such as pressing Enter in a combo, is handled the same way as a
		 * normal selection.
		 */
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		/**
		 * Only the transport type combo triggers a refresh of the address and port rows.
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			if(e.getSource() instanceof Combo) {
				Combo comboSrc = (Combo) e.getSource();
				if(comboSrc == cmboBoxTransportType) {
					updateItems();
				}
			}
		}

		/**
		 * Compares text case-insensitively with the transport type's display string.
		 */
		boolean isEventTransportType(String text, EnumEventTransportTypes type){
			return text.equalsIgnoreCase(type.getString());
		}

		/**
		 * Event transport strings are used for both item kinds. UART or USB shows only the address
		 * row, relabelled for a COM port and pre-filled with COM10. UDP or TCP shows address and
		 * port, with the address reset to 127.0.0.0. Any other type hides both rows. Each call
		 * overwrites the address text.
		 */
		void updateItems() {
			boolean isAdrsEnabled = false;
			boolean isPortEnabled = false;
			String type = "";

			// Returns early when called before the dialog area has been built.
			if(cmboBoxTransportType == null) return;

			type = cmboBoxTransportType.getText();

			if(isEventTransportType(type, EnumEventTransportTypes.UART) || isEventTransportType(type, EnumEventTransportTypes.USB)) {
				isAdrsEnabled = true;
				labelTransportAdrs.setText("Port (e.g. COM10):");
				labelTransportAdrs.setToolTipText("COM Port Number");
				cmboBoxTransportAdrs.setText("COM10");
			} else if(isEventTransportType(type, EnumEventTransportTypes.UDP) || isEventTransportType(type, EnumEventTransportTypes.TCP)) {
				isAdrsEnabled = true;
				isPortEnabled = true;
				labelTransportAdrs.setText("Address (e.g. 127.0.0.0):");
				labelTransportAdrs.setToolTipText("Transport Address");
				cmboBoxTransportAdrs.setText("127.0.0.0");
			}

			labelTransportAdrs.setVisible(isAdrsEnabled);
			cmboBoxTransportAdrs.setVisible(isAdrsEnabled);
			labelPortNumber.setVisible(isPortEnabled);
			cmboBoxPortNumber.setVisible(isPortEnabled);
		}
}
