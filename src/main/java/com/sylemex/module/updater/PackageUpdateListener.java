/*
 * Callback contract: two no-argument hooks and one taking an int request code.
 */
package com.sylemex.module.updater;

public interface PackageUpdateListener {
	public void onPreUpdate();
	public void onPostUpdate(int requestCode);
	public void onStartMain();

}
