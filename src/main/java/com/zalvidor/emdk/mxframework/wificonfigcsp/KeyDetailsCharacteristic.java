/*
 * Stores the pre-shared key or the WEP key on the shared NetworkProfileCharacteristic.wifiConfig
 * after length and format checks. Gate failures return ERROR, and values outside the accepted
 * shapes return EXCEPTION. The chosen AUTHTYPE is not consulted, so either key can be set on any
 * profile.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

/**
 * Handles key-details: the pre-shared key or the WEP key of the static
 * NetworkProfileCharacteristic.wifiConfig.
 */
public class KeyDetailsCharacteristic extends Characteristic {

	private int returnVal = SUCCESS;
	private Context context;
	FusionManager fmanager;
	private String[] validParms = { "PASSPHRASE", "WEPKEY", "VERSION" };

	public KeyDetailsCharacteristic(FusionManager fusionmanager, Context pcontext) {
		initializeParameterNames(validParms);
		fmanager = fusionmanager;
		context = pcontext;
	}

	public int handleParameter(String pn, String pv, XmlDoc doc) throws Exception {
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wifiConfig = NetworkProfileCharacteristic.wifiConfig;

		if (!wm.isWifiEnabled()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, KEY_DETAILS, XmlDoc.ERR_UNSUPPORTED), KEY_DETAILS, pn, pv, "Wifi is not enabled");
			returnVal = ERROR;
		} else if (!validParmNamesList.contains(pn.toUpperCase())) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, KEY_DETAILS, XmlDoc.ERR_UNKNOWN), KEY_DETAILS, pn, pv, "Param type is not supported");
			returnVal = ERROR;
		} else if (pv == null || pv.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, KEY_DETAILS, XmlDoc.ERR_INVALID), KEY_DETAILS, pn, pv, "Param value is null");
			returnVal = ERROR;
		} else {
			// VERSION (2) matches no case and returns SUCCESS.
			switch (validParmNamesList.indexOf(pn.toUpperCase())) {
			case 0:
				// PASSPHRASE: 8 to 63 characters
				if (pv.length() >= 8 && pv.length() <= 63) {
					wifiConfig.preSharedKey = "\"" + pv + "\"";
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, KEY_DETAILS, XmlDoc.ERR_INVALID), KEY_DETAILS, pn, pv, "PassPhrase must be 8 to 63 characters");
					returnVal = EXCEPTION;
				}
				break;
			case 1:
				// WEPKEY: 10 or 26 hex digits as they are, or 5 or 13 characters quoted
				if (pv.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}")) {
					wifiConfig.wepKeys[0] = pv;
					// Only key slot 0 is written, and it is made the transmit key.
					wifiConfig.wepTxKeyIndex = 0;
				} else if (pv.length() == 5 || pv.length() == 13) {
					wifiConfig.wepKeys[0] = "\"" + pv + "\"";
					wifiConfig.wepTxKeyIndex = 0;
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, KEY_DETAILS, XmlDoc.ERR_INVALID), KEY_DETAILS, pn, pv, "WEPKey must be 10 or 26 hex digits, or 5 or 13 characters");
					returnVal = EXCEPTION;
				}
				break;
			}
		}
		return returnVal;
	}
}
