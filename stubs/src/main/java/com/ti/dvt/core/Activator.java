// Stand-in for the host library, which is not to be had: only what the plug-in calls.
package com.ti.dvt.core;

/** The host library's core plug-in; the view only asks for it, so that it is there first. */
public class Activator {

	private static final Activator instance = new Activator();

	public static Activator getDefault() {
		return instance;
	}
}
