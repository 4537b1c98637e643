/*
 * Checks Utils.isPackageInstalled against Robolectric's shadow package manager: a package
 * registered there reports true and an unregistered name reports false.
 */
package com.tallalia.theme.xmax.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void isPackageInstalledAsksThePackageManager() {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.installed";
		// Only the package name is set, which is enough for the shadow manager to list the
		// package.
		shadowOf(context.getPackageManager()).installPackage(info);
		assertTrue(Utils.isPackageInstalled("com.example.installed", context));
		assertFalse(Utils.isPackageInstalled("com.example.missing", context));
	}
}
