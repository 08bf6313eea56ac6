package com.calbevex.assistivetouch.holo;

public final class Manifest {
	public static final class permission {
		/**
		 * Uses the com.calbevex.easytouch prefix, not this class's package.
		 */
		public static final String JPUSH_MESSAGE = "com.calbevex.easytouch.permission.JPUSH_MESSAGE";
	}
}
