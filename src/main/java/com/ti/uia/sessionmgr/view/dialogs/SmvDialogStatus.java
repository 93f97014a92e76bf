/*
 * An IStatus that carries only a message and a severity. It is built by the dialog to choose the
 * icon and text shown on its message line.
 */
package com.ti.uia.sessionmgr.view.dialogs;

import com.ti.uia.sessionmgr.view.SmvPlugin;

import org.eclipse.core.runtime.IStatus;

public class SmvDialogStatus implements IStatus {

	public SmvDialogStatus(String message, int severity) {
		this.message = message;
		this.severity = severity;
	}

	@Override
	public IStatus[] getChildren() {
		return null;
	}

	/**
	 * Returns the severity as the code as well.
	 */
	@Override
	public int getCode() {
		return severity;
	}

	@Override
	public Throwable getException() {
		return null;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getPlugin() {
		return SmvPlugin.PLUGIN_ID;
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	@Override
	public boolean isMultiStatus() {
		return false;
	}

	@Override
	public boolean isOK() {
		return severity == IStatus.OK;
	}

	/**
	 * Compares with equality rather than as a bit mask, so the value must equal the severity
	 * exactly, for example IStatus.ERROR.
	 */
	@Override
	public boolean matches(int severityMask) {
		return severityMask == severity;
	}

	private String message = null;
	private int severity = -1;

}
