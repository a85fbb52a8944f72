/*
 * Copies IDENTITY and PASSWORD into the enterpriseConfig of the shared
 * NetworkProfileCharacteristic.wifiConfig. After the usual three gate checks, each value is stored
 * exactly as given and replaces any earlier value. Only the gates can fail, and they return ERROR.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

/**
 * Handles user-credentials: the identity and password of the static
 * NetworkProfileCharacteristic.wifiConfig's enterpriseConfig.
 */
public class UserCredentialCharacteristic extends Characteristic {

	private int returnVal = SUCCESS;
	private Context context;
	FusionManager fmanager;
	private String[] validParms = { "IDENTITY", "PASSWORD", "VERSION" };

	public UserCredentialCharacteristic(FusionManager fusionmanager, Context pcontext) {
		initializeParameterNames(validParms);
		fmanager = fusionmanager;
		context = pcontext;
	}

	public int handleParameter(String pn, String pv, XmlDoc doc) throws Exception {
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Dereferenced before the gate checks, so a NetworkProfileCharacteristic must already have
		// been constructed, even when Wi-Fi is off.
		WifiEnterpriseConfig enterpriseConfig = NetworkProfileCharacteristic.wifiConfig.enterpriseConfig;

		if (!wm.isWifiEnabled()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, USER_CREDENTIALS, XmlDoc.ERR_UNSUPPORTED), USER_CREDENTIALS, pn, pv, "Wifi is not enabled");
			returnVal = ERROR;
		} else if (!validParmNamesList.contains(pn.toUpperCase())) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, USER_CREDENTIALS, XmlDoc.ERR_UNKNOWN), USER_CREDENTIALS, pn, pv, "Param type is not supported");
			returnVal = ERROR;
		} else if (pv == null || pv.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, USER_CREDENTIALS, XmlDoc.ERR_INVALID), USER_CREDENTIALS, pn, pv, "Param value is null");
			returnVal = ERROR;
		} else {
			// VERSION (2) matches no case and returns SUCCESS.
			switch (validParmNamesList.indexOf(pn.toUpperCase())) {
			case 0:
				// IDENTITY
				enterpriseConfig.setIdentity(pv);
				break;
			case 1:
				// PASSWORD
				enterpriseConfig.setPassword(pv);
				break;
			}
		}
		return returnVal;
	}
}
