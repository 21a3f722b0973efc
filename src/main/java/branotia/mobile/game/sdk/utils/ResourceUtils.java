/*
 * Looks up a resource id by type and name in the app's own package. The result is 0 when the
 * package info lookup fails or getIdentifier finds no match.
 */
package branotia.mobile.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ResourceUtils {

	/**
	 * @param type
	 * 按照"string" "drawable"等
	 */
	public static int getResourceId(Context context, String type, String name) {
		int id = 0;
		try {
			// Resolves the package name through PackageManager, so a NameNotFoundException is
			// printed and leaves the id at 0.
			String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
			id = context.getResources().getIdentifier(name, type, packageName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return id;
	}
}
