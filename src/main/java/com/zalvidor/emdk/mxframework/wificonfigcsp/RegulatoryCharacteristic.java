/*
 * Sets and reports the Fusion radio's two-letter country code. handleParameter adds a fourth gate
 * after the usual three: WiFiConfigCharacteristic.useRegulatory must equal "1", compared
 * case-insensitively, or the call returns EXCEPTION. COUNTRY then requires, in order, a
 * FusionManager, a two-letter value and a true result from setCountryCode. getCharacteristic wraps
 * the single Country query in a REGULATORY block.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

/**
 * Handles the Regulatory characteristic: the country code of the Fusion radio, set only while
 * WiFiConfigCharacteristic.useRegulatory is "1".
 */
public class RegulatoryCharacteristic extends Characteristic {

	private int returnVal = SUCCESS;
	private Context context;
	FusionManager fmanager;
	private String[] validParms = { "COUNTRY", "VERSION" };
	private String[] validQueries = { "Country" };

	public RegulatoryCharacteristic(FusionManager fusionmanager, Context pcontext) {
		initializeParameterNames(validParms);
		initializeQueryNames(validQueries);
		fmanager = fusionmanager;
		context = pcontext;
	}

	public int handleParameter(String pn, String pv, XmlDoc doc) throws Exception {
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (!wm.isWifiEnabled()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, REGULATORY, XmlDoc.ERR_UNSUPPORTED), REGULATORY, pn, pv, "Wifi is not enabled");
			returnVal = ERROR;
		} else if (!validParmNamesList.contains(pn.toUpperCase())) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, REGULATORY, XmlDoc.ERR_UNKNOWN), REGULATORY, pn, pv, "Param type is not supported");
			returnVal = ERROR;
		} else if (pv == null || pv.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, REGULATORY, XmlDoc.ERR_INVALID), REGULATORY, pn, pv, "Param value is null");
			returnVal = ERROR;
		} else if (WiFiConfigCharacteristic.useRegulatory == null || !WiFiConfigCharacteristic.useRegulatory.equalsIgnoreCase("1")) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, REGULATORY, XmlDoc.ERR_UNKNOWN), REGULATORY, pn, pv, "UseRegulatory is not set 1");
			returnVal = EXCEPTION;
		} else {
			// With useRegulatory set, VERSION (1) matches no case and returns SUCCESS.
			switch (validParmNamesList.indexOf(pn.toUpperCase())) {
			case 0:
				// COUNTRY
				if (fmanager == null) {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, REGULATORY, XmlDoc.ERR_UNSUPPORTED), REGULATORY, pn, pv, "not supported Country");
					returnVal = EXCEPTION;
				} else if (!pv.matches("[A-Za-z]{2}")) {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, REGULATORY, XmlDoc.ERR_INVALID), REGULATORY, pn, pv, "Country must be a two-letter code");
					returnVal = EXCEPTION;
				} else if (!fmanager.setCountryCode(pv.toUpperCase())) {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, REGULATORY, XmlDoc.ERR_EXCEPTION), REGULATORY, pn, pv, "Error in setting Country");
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
		return XmlDoc.formCharOpen(REGULATORY) + getParmValue(validQueries[0]) + XmlDoc.formCharClose();
	}

	public String handleQuery(String pn) {
		// Stays ERR_FAILED when fmanager is null.
		String retQuery = ERR_FAILED;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (!wm.isWifiEnabled()) {
			// When Wi-Fi is off, this text becomes the Country value in the returned block.
			retQuery = "Wifi is not enabled";
		} else if (!validQueryNamesList.contains(pn)) {
			lastError = XmlDoc.ERR_UNKNOWN;
		} else if (fmanager != null) {
			// Returned exactly as the FusionManager supplies it, with no reformatting.
			retQuery = fmanager.getCountryCode();
		}
		return retQuery;
	}
}
