/*
 * Holds one package's update details (version number, direct APK URL, market URL, current package
 * name and a growing list of earlier package names) as public fields with matching accessors;
 * PackageDownloader fills it from its launching Intent's extras.
 */
package com.sylemex.module.updater;

import java.util.ArrayList;
import java.util.ListIterator;

public class PackageDATA {
	//피키지 정보
	public int VERSION = 0;
	public String APKFILEURL = ""; 
	public String getAPKFILEURL() {
		return APKFILEURL;
	}

	public void setAPKFILEURL(String aPKFILEURL) {
		APKFILEURL = aPKFILEURL;
	}

	public String APKMARKETURL = "";
	public String PACKAGENAME = "";
	public ArrayList<String> OLDPACKAGENAME = new ArrayList<String>();
			
	
	public ListIterator<String> getOLDPACKAGENAME() {
		return OLDPACKAGENAME.listIterator();
	}

	/**
	 * Appends rather than replaces, so each call adds one more earlier name, and duplicates are
	 * kept.
	 */
	public void setOLDPACKAGENAME(String pACKAGENAME) {
		OLDPACKAGENAME.add(pACKAGENAME);
	}
	
	public int getOLDPACKAGESIZE() {
		return OLDPACKAGENAME.size();
	}

	public String getPACKAGENAME() {
		return PACKAGENAME;
	}

	public void setPACKAGENAME(String pACKAGENAME) {
		PACKAGENAME = pACKAGENAME;
	}

	public int getVERSION() {
		return VERSION;
	}

	public void setVERSION(int vERSION) {
		VERSION = vERSION;
	}


	public String getAPKMARKETURL() {
		return APKMARKETURL;
	}

	public void setAPKMARKETURL(String aPKMARKETURL) {
		APKMARKETURL = aPKMARKETURL;
	}
	
	
}
