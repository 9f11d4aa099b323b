/*
 * Two modes of an update check, passed to CheckUpdateTask.
 */
package com.nordetix.apps.update;

public enum UpdateCheckMode {
	AUTO, MANUAL
}
