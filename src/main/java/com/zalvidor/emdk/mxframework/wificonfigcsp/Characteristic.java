/*
 * Base for the Wi-Fi characteristic handlers: it holds the shared result codes, the characteristic
 * names, the accepted parameter and query names and the lastError text, with no-op defaults that
 * subclasses override.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.pm.PackageManager;

import com.zalvidor.emdk.xmlparser.XmlDoc;

import java.util.ArrayList;

public class Characteristic {

	public static int SUCCESS = 0;
	public static int ERROR = -1;
	public static int EXCEPTION = 1;
	public static final String ERR_FAILED = "ERR_FAILED";

	public static String WIFI = "Wi-Fi";
	public static String REGULATORY = "Regulatory";
	public static String RADIO = "Radio";
	public static String CHANNEL_SELECTION = "ChannelSelection";
	public static String NETWORK_PROFILE = "network-profile";
	public static String SYSTEM = "System";
	public static String AUTH_DETAILS = "auth-details";
	public static String IP_CONFIG = "ip-details";
	public static String PROXY_CONFIG = "proxy-details";
	public static String KEY_DETAILS = "key-details";
	public static String ADVANCED_OPTIONS = "AdvancedOptions";
	public static String ENCRYPTION_DETAILS = "encryption-details";
	public static String ENTERPRISE_CONFIG = "enterprise-config";
	public static String HOTSPOT = "Hotspot";
	public static String USER_CREDENTIALS = "user-credentials";
	/**
	 * Filled in array order by the initialize methods; subclasses switch on indexOf, so the order
	 * defines their cases, and calling an initializer twice appends duplicates that indexOf never
	 * reaches.
	 */
	public ArrayList<String> validParmNamesList = new ArrayList<String>();
	public ArrayList<String> validQueryNamesList = new ArrayList<String>();
	/**
	 * Overwritten by subclass handlers with either an error document string or an error code text.
	 */
	public String lastError = "ERR_SUCCESS";

	public void initializeParameterNames(String[] list) {


		for (int i = 0; i < list.length; ++i) {

			validParmNamesList.add(list[i]);

		}
	}

	public void initializeQueryNames(String[] list) {


		for (int i = 0; i < list.length; ++i) {

			validQueryNamesList.add(list[i]);

		}
	}

	public String getLastError() {
		return lastError;
	}

	/**
	 * The defaults accept everything: SUCCESS with no action, and createSubCharacteristic returns
	 * null.
	 */
	public int handleParameter(String parmName, String parmValue, XmlDoc doc)
			throws Exception {
		return SUCCESS;
	}

	public int handleQuery(String parmName, XmlDoc doc) throws PackageManager.NameNotFoundException {
		return SUCCESS;
	}

	public Characteristic createSubCharacteristic(String identifier) {
		return null;
	}

	public void commit() {

	}

}
