/*
 * Declares permission name constants, each a full permission string under this package's own
 * namespace, grouped in a nested class so code can refer to them by name.
 */
package com.galmevo.oem.shqb;

public final class Manifest {

	public static final class permission {

		public static final String JPUSH_MESSAGE =
				"com.galmevo.oem.shqb.permission.JPUSH_MESSAGE";

		public static final String MIPUSH_RECEIVE =
				"com.galmevo.oem.shqb.permission.MIPUSH_RECEIVE";

		public static final String PUSH_PROVIDER =
				"com.galmevo.oem.shqb.permission.PUSH_PROVIDER";

		public static final String PUSH_WRITE_PROVIDER =
				"com.galmevo.oem.shqb.permission.PUSH_WRITE_PROVIDER";

		public static final String PROCESS_PUSH_MSG =
				"com.galmevo.oem.shqb.permission.PROCESS_PUSH_MSG";
	}
}
