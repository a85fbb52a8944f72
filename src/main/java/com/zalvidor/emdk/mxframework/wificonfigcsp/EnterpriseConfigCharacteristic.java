/*
 * Sets the EAP method and the phase 2 method on the enterpriseConfig of the shared
 * NetworkProfileCharacteristic.wifiConfig. Values are matched case-insensitively by their position
 * in validEapTypes or validPhase2. That position then picks the platform constant from the
 * parallel static array. Gate failures return ERROR, and an unlisted value returns EXCEPTION.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

import java.util.Arrays;

/**
 * Handles enterprise-config: the EAP method and phase 2 method of the static
 * NetworkProfileCharacteristic.wifiConfig's enterpriseConfig.
 */
public class EnterpriseConfigCharacteristic extends Characteristic {

	private int returnVal = SUCCESS;
	private Context context;
	FusionManager fmanager;
	private String[] validParms = { "EAPTYPE", "PHASE2", "VERSION" };
	/**
	 * Index-aligned with EAP_METHODS and PHASE2_METHODS.
	 */
	private String[] validEapTypes = { "PEAP", "TTLS", "TLS" };
	/**
	 * Index-aligned with PHASE2_METHODS. "NONE" is a real choice that maps to Phase2.NONE, not a
	 * missing value.
	 */
	private String[] validPhase2 = { "NONE", "PAP", "MSCHAPV2", "GTC" };
	private static final int[] EAP_METHODS = { WifiEnterpriseConfig.Eap.PEAP, WifiEnterpriseConfig.Eap.TTLS, WifiEnterpriseConfig.Eap.TLS };
	private static final int[] PHASE2_METHODS = { WifiEnterpriseConfig.Phase2.NONE, WifiEnterpriseConfig.Phase2.PAP,
			WifiEnterpriseConfig.Phase2.MSCHAPV2, WifiEnterpriseConfig.Phase2.GTC };

	public EnterpriseConfigCharacteristic(FusionManager fusionmanager, Context pcontext) {
		initializeParameterNames(validParms);
		fmanager = fusionmanager;
		context = pcontext;
	}

	public int handleParameter(String pn, String pv, XmlDoc doc) throws Exception {
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The shared configuration is dereferenced before the checks below, so a null wifiConfig
		// throws here even when Wi-Fi is off.
		WifiEnterpriseConfig enterpriseConfig = NetworkProfileCharacteristic.wifiConfig.enterpriseConfig;

		if (!wm.isWifiEnabled()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, ENTERPRISE_CONFIG, XmlDoc.ERR_UNSUPPORTED), ENTERPRISE_CONFIG, pn, pv, "Wifi is not enabled");
			returnVal = ERROR;
		} else if (!validParmNamesList.contains(pn.toUpperCase())) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, ENTERPRISE_CONFIG, XmlDoc.ERR_UNKNOWN), ENTERPRISE_CONFIG, pn, pv, "Param type is not supported");
			returnVal = ERROR;
		} else if (pv == null || pv.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, ENTERPRISE_CONFIG, XmlDoc.ERR_INVALID), ENTERPRISE_CONFIG, pn, pv, "Param value is null");
			returnVal = ERROR;
		} else {
			// Both lookups run whatever the parameter is, and each case uses only its own result.
			// Example: "mschapv2" gives eapType -1 and phase2 2, so it is valid for PHASE2 and
			// refused for EAPTYPE.
			int eapType = Arrays.asList(validEapTypes).indexOf(pv.toUpperCase());
			int phase2 = Arrays.asList(validPhase2).indexOf(pv.toUpperCase());
			// VERSION (2) matches no case and returns SUCCESS unchanged.
			switch (validParmNamesList.indexOf(pn.toUpperCase())) {
			case 0:
				// EAPTYPE: PEAP, TTLS or TLS
				if (eapType >= 0) {
					// Example: "ttls" upper-cases to "TTLS", which is index 1, so EAP_METHODS[1]
					// selects Eap.TTLS.
					enterpriseConfig.setEapMethod(EAP_METHODS[eapType]);
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, ENTERPRISE_CONFIG, XmlDoc.ERR_INVALID), ENTERPRISE_CONFIG, pn, pv, "Wrong value of EAPType");
					returnVal = EXCEPTION;
				}
				break;
			case 1:
				// PHASE2: None, PAP, MSCHAPV2 or GTC
				if (phase2 >= 0) {
					enterpriseConfig.setPhase2Method(PHASE2_METHODS[phase2]);
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, ENTERPRISE_CONFIG, XmlDoc.ERR_INVALID), ENTERPRISE_CONFIG, pn, pv, "Wrong value of Phase2");
					returnVal = EXCEPTION;
				}
				break;
			}
		}
		return returnVal;
	}
}
