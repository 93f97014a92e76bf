// Stand-in for the host library, which is not to be had: only what the plug-in calls.
package com.ti.dvt.ideadapter;

/** A symbol file (an executable) loaded on a CPU. */
public class IDESymbolFile {

	private final String fileName;

	IDESymbolFile(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
