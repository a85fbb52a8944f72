/*
 * Starts one network profile and queues it with an action to be applied later. The constructor
 * replaces the static wifiConfig, and the other characteristics in the profile edit that object.
 * NETWORKACTION appends a reference to it, together with the upper-cased action, to the two
 * parallel static lists. Because the lists hold references, edits made after NETWORKACTION still
 * reach the queued entry until the next constructor swaps wifiConfig.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Handles a network-profile characteristic. Each instance starts a new wifiConfig, which the
 * profile's inner characteristics then edit; NetworkAction queues it with its action, and the
 * service's manageProfiles applies the queue and resets it to null.
 */
public class NetworkProfileCharacteristic extends Characteristic {

	/**
	 * Replaced by each constructor. Every other characteristic reads it at call time, so they
	 * always edit the most recent profile.
	 */
	public static WifiConfiguration wifiConfig = null;
	/**
	 * Index-aligned: networkAction.get(i) is the upper-case action for wifiConfigurations.get(i).
	 */
	public static ArrayList<WifiConfiguration> wifiConfigurations = null;
	public static ArrayList<String> networkAction = null;

	private int returnVal = SUCCESS;
	private Context context;
	FusionManager fmanager;
	private String[] validParms = { "SSID", "NETWORKACTION", "VERSION" };
	private String[] validActions = { "ADD", "REMOVE", "CONNECT", "DISCONNECT", "ENABLE", "DISABLE" };

	public NetworkProfileCharacteristic(FusionManager fusionmanager, Context pcontext) {
		initializeParameterNames(validParms);
		fmanager = fusionmanager;
		context = pcontext;
		wifiConfig = new WifiConfiguration();
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		// The lists are created only while null. Profiles built before the queue is applied
		// therefore accumulate in the existing lists instead of restarting them.
		if (wifiConfigurations == null) {
			wifiConfigurations = new ArrayList<WifiConfiguration>();
			networkAction = new ArrayList<String>();
		}
	}

	public int handleParameter(String pn, String pv, XmlDoc doc) throws Exception {
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (!wm.isWifiEnabled()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, NETWORK_PROFILE, XmlDoc.ERR_UNSUPPORTED), NETWORK_PROFILE, pn, pv, "Wifi is not enabled");
			returnVal = ERROR;
		} else if (!validParmNamesList.contains(pn.toUpperCase())) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, NETWORK_PROFILE, XmlDoc.ERR_UNKNOWN), NETWORK_PROFILE, pn, pv, "Param type is not supported");
			returnVal = ERROR;
		} else if (pv == null || pv.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, NETWORK_PROFILE, XmlDoc.ERR_INVALID), NETWORK_PROFILE, pn, pv, "Param value is null");
			returnVal = ERROR;
		} else {
			// VERSION (2) matches no case and returns SUCCESS.
			switch (validParmNamesList.indexOf(pn.toUpperCase())) {
			case 0:
				// SSID, stored quoted as WifiManager keeps it
				wifiConfig.SSID = "\"" + pv + "\"";
				break;
			case 1:
				// NETWORKACTION
				if (Arrays.asList(validActions).contains(pv.toUpperCase())) {
					wifiConfigurations.add(wifiConfig);
					networkAction.add(pv.toUpperCase());
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, NETWORK_PROFILE, XmlDoc.ERR_INVALID), NETWORK_PROFILE, pn, pv, "Wrong value of NetworkAction");
					returnVal = EXCEPTION;
				}
				break;
			}
		}
		return returnVal;
	}
}
