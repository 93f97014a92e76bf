// Stand-in for the host library, which is not to be had: only what the plug-in calls.
// The debugger is a device host and is not rebuilt: its debug session is read from the file
// that the system property uia.host.debugSession names, one "CPU=symbol file" line each.
package com.ti.dvt.ideadapter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Gives the debugger of the current debug session. */
public class IDEAdapterManager {

	public static final String DEBUG_SESSION_PROPERTY = "uia.host.debugSession";

	/** The debugger with the CPUs of the debug session, or null when there is none. */
	public static IDE getCurrentIDE() {
		String file = System.getProperty(DEBUG_SESSION_PROPERTY);
		if (file == null) {
			return null;
		}
		Map<String, List<IDESymbolFile>> cpus = new LinkedHashMap<String, List<IDESymbolFile>>();
		try {
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					cpus.computeIfAbsent(line.substring(0, eq).trim(), k -> new ArrayList<IDESymbolFile>())
							.add(new IDESymbolFile(line.substring(eq + 1).trim()));
				}
			}
		} catch (IOException e) {
			return null;
		}
		List<IDECPU> list = new ArrayList<IDECPU>();
		for (Map.Entry<String, List<IDESymbolFile>> cpu : cpus.entrySet()) {
			list.add(new IDECPU(cpu.getKey(), cpu.getValue().toArray(new IDESymbolFile[0])));
		}
		return new IDE(list.toArray(new IDECPU[0]));
	}
}
