/*
 * Translates an AUTHTYPE value into bits of the shared WifiConfiguration held in
 * NetworkProfileCharacteristic.wifiConfig, which must already have been created by that class.
 * handleParameter runs three gate checks in a fixed order: Wi-Fi on, a known name, then a
 * non-empty value. Each gate failure returns ERROR. Otherwise it maps the value, and an
 * unrecognised AUTHTYPE returns EXCEPTION. The edit lands directly on the shared object, so
 * nothing is returned or saved afterwards.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiManager;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

/**
 * Handles auth-details: the key management, protocol and authentication algorithms of the
 * static NetworkProfileCharacteristic.wifiConfig.
 */
public class AuthDetailsCharacteristic extends Characteristic {

	private int returnVal = SUCCESS;
	private Context context;
	FusionManager fmanager;
	private String[] validParms = { "AUTHTYPE", "VERSION" };

	public AuthDetailsCharacteristic(FusionManager fusionmanager, Context pcontext) {
		initializeParameterNames(validParms);
		fmanager = fusionmanager;
		context = pcontext;
	}

	public int handleParameter(String pn, String pv, XmlDoc doc) throws Exception {
		// Both results are reset on every call so that an earlier failure does not carry into this
		// parameter's outcome.
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wifiConfig = NetworkProfileCharacteristic.wifiConfig;

		if (!wm.isWifiEnabled()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, AUTH_DETAILS, XmlDoc.ERR_UNSUPPORTED), AUTH_DETAILS, pn, pv, "Wifi is not enabled");
			returnVal = ERROR;
		} else if (!validParmNamesList.contains(pn.toUpperCase())) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, AUTH_DETAILS, XmlDoc.ERR_UNKNOWN), AUTH_DETAILS, pn, pv, "Param type is not supported");
			returnVal = ERROR;
		} else if (pv == null || pv.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, AUTH_DETAILS, XmlDoc.ERR_INVALID), AUTH_DETAILS, pn, pv, "Param value is null");
			returnVal = ERROR;
		} else {
			// Case numbers are positions in validParms. VERSION (2) matches no case and returns
			// SUCCESS without touching the configuration.
			switch (validParmNamesList.indexOf(pn.toUpperCase())) {
			case 0:
				// AUTHTYPE
				if (pv.equalsIgnoreCase("Open")) {
					// The allowed* BitSets are only set here, never cleared. The result therefore
					// depends on wifiConfig being fresh from the NetworkProfileCharacteristic
					// constructor.
					wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);
				} else if (pv.equalsIgnoreCase("WEP")) {
					// WEP uses no key management and allows both open and shared-key
					// authentication. The key itself is stored by KeyDetailsCharacteristic.
					wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);
					wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
					wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
				} else if (pv.equalsIgnoreCase("WPA-PSK") || pv.equalsIgnoreCase("WPA2-PSK")) {
					wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
					// Example: "wpa2-psk" matches case-insensitively and sets KeyMgmt.WPA_PSK.
					// Because it is not "WPA-PSK", it also sets Protocol.RSN.
					wifiConfig.allowedProtocols.set(pv.equalsIgnoreCase("WPA-PSK") ? Protocol.WPA : Protocol.RSN);
				} else if (pv.equalsIgnoreCase("WPA-EAP") || pv.equalsIgnoreCase("WPA2-EAP")) {
					// EAP sets both WPA_EAP and IEEE8021X. The EAP method and the credentials come
					// from EnterpriseConfigCharacteristic and UserCredentialCharacteristic.
					wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
					wifiConfig.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
					wifiConfig.allowedProtocols.set(pv.equalsIgnoreCase("WPA-EAP") ? Protocol.WPA : Protocol.RSN);
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, AUTH_DETAILS, XmlDoc.ERR_INVALID), AUTH_DETAILS, pn, pv, "Wrong value of AuthType");
					returnVal = EXCEPTION;
				}
				break;
			}
		}
		return returnVal;
	}
}
