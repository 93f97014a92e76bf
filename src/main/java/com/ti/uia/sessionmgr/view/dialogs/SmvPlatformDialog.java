/*
 * Edits the device name and device key held in a session configuration's custom properties. Both
 * are read when the dialog area is built, shown in editable combos, and written back only when OK
 * is pressed. With a null configuration the dialog still opens, showing "Unknown" in both fields,
 * but saves nothing.
 */
package com.ti.uia.sessionmgr.view.dialogs;

import com.ti.uia.host.core.Session;
import com.ti.uia.sessionmgr.view.model.SmvSession;

import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SmvPlatformDialog extends StatusDialog {

  /**
   * May be null; createDialogArea and okPressed both check it before using customProperties.
   */
  Session.Config cfg = null;
  String title = "Platform";

  CCombo cbDevName;
  CCombo cbDevKey;

  public SmvPlatformDialog(Shell parentShell, Session.Config _cfg) {
    super(parentShell);
    cfg = _cfg;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(title);
    // Keeps the shell's position and replaces only its size.
    Rectangle _bounds = newShell.getBounds();
    _bounds.width = 360;
    _bounds.height = 360;
    newShell.setBounds(_bounds);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    GridLayout gridLayout = new GridLayout();
    // Each row is a label, a combo and a hidden button, so three columns make two rows.
    gridLayout.numColumns = 3;
    container.setLayout(gridLayout);

    setStatusLineAboveButtons(false);
    
    String devName = null;
    String devKey = null;
    if (cfg != null) {
      devName = cfg.customProperties.getProperty(SmvSession.propDeviceName);
      devKey = cfg.customProperties.getProperty(SmvSession.propDeviceKey);
    }
    // A missing property shows "Unknown", and pressing OK without editing then stores that text.
    if (devName ==  null) {
      devName = "Unknown";
    }
    if (devKey ==  null) {
      devKey = "Unknown";
    }
    
    Label lblDevName = new Label(container, SWT.NONE);
    lblDevName.setText("Device Name:");
    createCell(lblDevName, GridData.END, false, true);
    
    cbDevName = new CCombo(container, SWT.DROP_DOWN);
    cbDevName.setText(devName);
    createCell(cbDevName, GridData.FILL, true, true);
    
    // Hidden placeholder filling the third column
    Button btnInvisible = new Button(container, SWT.PUSH);
    // GridLayout still gives an invisible control its cell, so this button fills the third column
    // and ends the row.
    createCell(btnInvisible, GridData.FILL, false, false);

    Label lblDevKey = new Label(container, SWT.NONE);
    lblDevKey.setText("Device Key");
    createCell(lblDevKey, GridData.END, false, true);
    
    cbDevKey = new CCombo(container, SWT.DROP_DOWN);
    cbDevKey.setText(devKey);
    createCell(cbDevKey, GridData.FILL, true, true);

    btnInvisible = new Button(container, SWT.PUSH);
    createCell(btnInvisible, GridData.FILL, false, false);
    
    return container;
  }

  /**
   * Centres vertically with a 10 pixel top indent; visible false hides the control but keeps its
   * grid cell.
   */
  private void createCell(Control ctrl, int alignH, boolean grabHSpace, boolean visible)
  {
    GridData gridData = new GridData(alignH, GridData.CENTER, grabHSpace, false);
    gridData.verticalIndent = 10;
    ctrl.setLayoutData(gridData);
    ctrl.setVisible(visible);
  }

  /**
   * Overrides the okPressed event of the dialog and persists the control states.
   */
  @Override
  protected void okPressed() {
    if (cfg != null) {
      // Saves each combo's current text before super.okPressed closes the dialog.
      cfg.customProperties.setProperty(SmvSession.propDeviceName, cbDevName.getText());
      cfg.customProperties.setProperty(SmvSession.propDeviceKey, cbDevKey.getText());
    }
    super.okPressed();
  }

  @Override
  protected void cancelPressed() {
    super.cancelPressed();
  }
}
