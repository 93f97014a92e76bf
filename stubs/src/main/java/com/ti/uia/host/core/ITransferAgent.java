// Stand-in for the host library, which is not to be had: only what the plug-in calls.
package com.ti.uia.host.core;

/** An agent that moves data over a transport; the plug-in only uses its exception. */
public interface ITransferAgent {

	/** A transport that is configured in a way that cannot be used. */
	class InvalidTransportException extends Exception {
		private static final long serialVersionUID = 1L;

		public InvalidTransportException(String message) {
			super(message);
		}
	}
}
