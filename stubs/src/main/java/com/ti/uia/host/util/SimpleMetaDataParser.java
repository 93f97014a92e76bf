// Stand-in for the host library, which is not to be had: only what the plug-in calls.
package com.ti.uia.host.util;

import java.io.File;

/** Finds the metadata files that belong to an executable, beside it and by its base name. */
public class SimpleMetaDataParser {

	/** The .rta.xml file of an executable: app.out gives app.rta.xml in the same folder. */
	public static String getRtaMetaFile(String executable) throws Exception {
		File exe = new File(executable);
		String base = exe.getName();
		int dot = base.lastIndexOf('.');
		if (dot > 0) {
			base = base.substring(0, dot);
		}
		File rta = new File(exe.getAbsoluteFile().getParentFile(), base + ".rta.xml");
		if (!rta.isFile()) {
			throw new Exception("No RTA metadata file " + rta.getPath() + " for " + executable);
		}
		return rta.getPath();
	}

	/** The .uia.xml file beside an .rta.xml file (app.rta.xml gives app.uia.xml), or null. */
	public static String getUiaMetaFile(String rtaFile) {
		if (rtaFile == null || !rtaFile.endsWith(".rta.xml")) {
			return null;
		}
		File uia = new File(rtaFile.substring(0, rtaFile.length() - ".rta.xml".length()) + ".uia.xml");
		return uia.isFile() ? uia.getPath() : null;
	}
}
