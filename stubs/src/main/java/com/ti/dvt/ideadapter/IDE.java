// Stand-in for the host library, which is not to be had: only what the plug-in calls.
package com.ti.dvt.ideadapter;

/** The debugger of a debug session. */
public class IDE {

	private final IDECPU[] cpus;

	IDE(IDECPU[] cpus) {
		this.cpus = cpus;
	}

	public IDECPU[] getCPUList() {
		return cpus;
	}
}
