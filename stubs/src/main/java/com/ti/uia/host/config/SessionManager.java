// Stand-in for the host library, which is not to be had: only what the plug-in calls.
package com.ti.uia.host.config;

import com.ti.uia.host.core.Session;

import java.util.HashMap;
import java.util.Map;

/** Keeps the sessions of this workbench by name, for every plug-in that shares them. */
public class SessionManager {

	private static final SessionManager instance = new SessionManager();

	private final Map<String, Session> sessions = new HashMap<String, Session>();

	public static SessionManager getDefault() {
		return instance;
	}

	/** Makes a session and registers it under its name, in place of any earlier one. */
	public synchronized Session createSession(String name) {
		Session session = new Session(name);
		sessions.put(name, session);
		return session;
	}

	/** The session registered under the name, or null. */
	public synchronized Session getSession(String name) {
		return sessions.get(name);
	}
}
