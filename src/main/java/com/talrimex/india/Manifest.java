/*
 * Holds the app's custom permission names as string constants, nested under Manifest.permission.
 */
package com.talrimex.india;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.talrimex.india.permission.C2D_MESSAGE";

		public static final String MAPS_RECEIVE = "com.talrimex.india.permission.MAPS_RECEIVE";
	}
}
