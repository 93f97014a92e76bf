// Stand-in for the host library, which is not to be had: only what the plug-in calls.
package com.ti.dvt.ideadapter;

/** One CPU of a debug session and the symbol files loaded on it. */
public class IDECPU {

	private final String name;
	private final IDESymbolFile[] symbolFiles;

	IDECPU(String name, IDESymbolFile[] symbolFiles) {
		this.name = name;
		this.symbolFiles = symbolFiles;
	}

	public String getCPU() {
		return name;
	}

	public IDESymbolFile[] getSymbolFileList() {
		return symbolFiles;
	}
}
