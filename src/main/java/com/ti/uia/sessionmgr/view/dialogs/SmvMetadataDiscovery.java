/*
 * Static helpers that pass metadata file lookups to SimpleMetaDataParser. getMetaFile passes on
 * only the executable.
 */
package com.ti.uia.sessionmgr.view.dialogs;

import com.ti.uia.host.util.SimpleMetaDataParser;

public class SmvMetadataDiscovery {
	public SmvMetadataDiscovery() {
	}

	public static String getMetaFile(String XDCPath, String executable) throws Exception {
		return SimpleMetaDataParser.getRtaMetaFile(executable);		
	}

	public static String getUiaFile(String rtaFileName) {
  	return SimpleMetaDataParser.getUiaMetaFile(rtaFileName);	
	}
}
