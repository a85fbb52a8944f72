/*
 * Turns Wi-Fi on or off through WifiManager and reports its state. handleParameter skips the
 * Wi-Fi-on gate that the other characteristics apply, so Wi-Fi can be enabled from the off state.
 * handleQuery answers "Enable" or "Disable", the same words WIFIACTION accepts, so a queried block
 * can be sent back as a parameter.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;

/**
 * Handles the System characteristic: WiFiAction turns Wi-Fi on or off, so unlike the others it
 * does not need Wi-Fi on.
 */
public class SystemCharacteristic extends Characteristic {

	private int returnVal = SUCCESS;
	private Context context;
	private String[] validParms = { "WIFIACTION", "VERSION" };
	private String[] validQueries = { "WiFiAction" };

	public SystemCharacteristic(Context pcontext) {
		initializeParameterNames(validParms);
		initializeQueryNames(validQueries);
		context = pcontext;
	}

	public int handleParameter(String pn, String pv, XmlDoc doc) throws Exception {
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (!validParmNamesList.contains(pn.toUpperCase())) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, SYSTEM, XmlDoc.ERR_UNKNOWN), SYSTEM, pn, pv, "Param type is not supported");
			returnVal = ERROR;
		} else if (pv == null || pv.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, SYSTEM, XmlDoc.ERR_INVALID), SYSTEM, pn, pv, "Param value is null");
			returnVal = ERROR;
		} else {
			// VERSION (1) matches no case and returns SUCCESS.
			switch (validParmNamesList.indexOf(pn.toUpperCase())) {
			case 0:
				// WIFIACTION
				if (!pv.equalsIgnoreCase("Enable") && !pv.equalsIgnoreCase("Disable")) {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, SYSTEM, XmlDoc.ERR_INVALID), SYSTEM, pn, pv, "Param value must be Enable or Disable");
					returnVal = EXCEPTION;
				} else if (!wm.setWifiEnabled(pv.equalsIgnoreCase("Enable"))) {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, SYSTEM, XmlDoc.ERR_EXCEPTION), SYSTEM, pn, pv, "Error in setting WiFiAction");
					returnVal = EXCEPTION;
				}
				break;
			}
		}
		return returnVal;
	}

	public String getParmValue(String parmName) {
		return XmlDoc.formParm(parmName, handleQuery(parmName));
	}

	public String getCharacteristic() {
		return XmlDoc.formCharOpen(SYSTEM) + getParmValue(validQueries[0]) + XmlDoc.formCharClose();
	}

	public String handleQuery(String pn) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// Query names are matched exactly. An unknown name sets lastError and returns ERR_FAILED
		// without reading the Wi-Fi state.
		if (!validQueryNamesList.contains(pn)) {
			lastError = XmlDoc.ERR_UNKNOWN;
			return ERR_FAILED;
		}
		return wm.isWifiEnabled() ? "Enable" : "Disable";
	}
}
