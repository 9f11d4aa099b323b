/*
 * Another NameNotFoundException subtype, adding only its serial version.
 */
package com.nordetix.ad.exception;

import android.content.pm.PackageManager;

public class RCAdIdNotFoundException extends PackageManager.NameNotFoundException {
	private static final long serialVersionUID = 1L;
}
