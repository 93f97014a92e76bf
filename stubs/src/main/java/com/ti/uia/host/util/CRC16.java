// Stand-in for the host library, which is not to be had: only what the plug-in calls.
package com.ti.uia.host.util;

import java.nio.charset.StandardCharsets;

/** 16-bit cyclic redundancy checks. */
public class CRC16 {

	/** CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF) of the string's bytes. */
	public static int getCCITT(String text) {
		int crc = 0xFFFF;
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			crc ^= (b & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}
}
