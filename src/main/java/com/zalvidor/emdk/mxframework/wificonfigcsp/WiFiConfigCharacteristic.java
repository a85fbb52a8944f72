/*
 * Checks and stores the Wi-Fi characteristic's two 0/1 switches, answers parm-queries for them,
 * and assembles the XML answer to a Wi-Fi characteristic-query. handleParameter validates each
 * parm and writes accepted values into the static useRegulatory and useAdvancedOptions, which
 * outlive the instance and the request. handleQuery reads those values back and passes them out
 * through lastError. getOptionCharacteristic strings the switches together with the System
 * characteristic and, when a FusionManager was obtained at construction, the Regulatory, Radio and
 * AdvancedOptions ones. getProfileCharacteristic wraps one configured network.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

/**
 * Handles the Wi-Fi characteristic's own parms, and builds the answers to a characteristic-query
 * of Wi-Fi from the other characteristics.
 */
public class WiFiConfigCharacteristic extends Characteristic {

	/**
	 * "0" or "1" once a request has set them, null before. Regulatory and AdvancedOptions read
	 * them, so they must be set first in the same request or in an earlier one.
	 */
	public static String useRegulatory = null;
	public static String useAdvancedOptions = null;

	/**
	 * Reset to SUCCESS at the start of every handleParameter call, so a failure never carries over
	 * to the next parm.
	 */
	private int returnVal = SUCCESS;
	private Context context;
	/**
	 * Decided once, from Build.DEVICE at construction, and left null on the excluded device; that
	 * null makes getOptionCharacteristic skip the Fusion characteristics and is handed as is to
	 * EncryptionDetailsCharacteristic.
	 */
	FusionManager fmanager;
	/**
	 * Upper case because handleParameter upper-cases the incoming name, so parm names match in any
	 * case; validQueries keeps mixed case because handleQuery compares names as given.
	 */
	private String[] validParms = { "USEREGULATORY", "USEADVANCEDOPTIONS", "VERSION" };
	private String[] validQueries = { "UseRegulatory", "UseAdvancedOptions" };

	public WiFiConfigCharacteristic(Context pcontext) {
		initializeParameterNames(validParms);
		initializeQueryNames(validQueries);
		context = pcontext;
		// As in the service, a TC55 has no Fusion radio.
		if (!Build.DEVICE.equalsIgnoreCase("TC55"))
			fmanager = FusionManager.getInstance(context);
	}

	/**
	 * The checks run in a fixed order, and the first that fails sets lastError: Wi-Fi off (which
	 * refuses even VERSION), unknown name, null or empty value, then a value other than 0 or 1,
	 * which VERSION is exempt from. For example, UseRegulatory=2 passes the first three checks and
	 * fails the fourth, answering EXCEPTION with "Param value must be 0 or 1".
	 */
	public int handleParameter(String pn, String pv, XmlDoc doc) throws Exception {
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (!wm.isWifiEnabled()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, WIFI, XmlDoc.ERR_UNSUPPORTED), WIFI, pn, pv, "Wifi is not enabled");
			returnVal = ERROR;
		} else if (!validParmNamesList.contains(pn.toUpperCase())) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, WIFI, XmlDoc.ERR_UNKNOWN), WIFI, pn, pv, "Param type is not supported");
			returnVal = ERROR;
		} else if (pv == null || pv.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, WIFI, XmlDoc.ERR_INVALID), WIFI, pn, pv, "Param value is null");
			returnVal = ERROR;
		} else if (!pv.equals("0") && !pv.equals("1") && !pn.equalsIgnoreCase("VERSION")) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, WIFI, XmlDoc.ERR_INVALID), WIFI, pn, pv, "Param value must be 0 or 1");
			returnVal = EXCEPTION;
		} else {
			// VERSION reaches this switch with any non-empty value but matches neither case, so it
			// is accepted and nothing is stored.
			switch (validParmNamesList.indexOf(pn.toUpperCase())) {
			case 0:
				// USEREGULATORY
				useRegulatory = pv;
				break;
			case 1:
				// USEADVANCEDOPTIONS
				useAdvancedOptions = pv;
				break;
			}
		}
		return returnVal;
	}

	/**
	 * Puts the parm's value in lastError, where the service's processParamQueries takes it.
	 */
	@Override
	public int handleQuery(String pn, XmlDoc doc) {
		// The name is not upper-cased here, so "useregulatory" is unknown to a query although
		// handleParameter accepts it. The error's value attribute repeats the name because a query
		// carries no value.
		if (!validQueryNamesList.contains(pn)) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, WIFI, XmlDoc.ERR_UNKNOWN), WIFI, pn, pn, "Param type is not supported");
			return ERROR;
		}
		// An option that no request has set leaves null in lastError.
		lastError = handleQuery(pn);
		return SUCCESS;
	}

	public String handleQuery(String pn) {
		// The index follows validQueries, so case 0 is UseRegulatory. Any other name gives the
		// literal string ERR_FAILED as the value, not an error code.
		switch (validQueryNamesList.indexOf(pn)) {
		case 0:
			return useRegulatory;
		case 1:
			return useAdvancedOptions;
		default:
			return ERR_FAILED;
		}
	}

	public String getParmValue(String parmName) {
		// Forms one parm holding the current value, e.g. <parm name="UseRegulatory" value="1"/>
		// after UseRegulatory=1 was accepted; an unset option shows an empty value in the tests'
		// answers.
		return XmlDoc.formParm(parmName, handleQuery(parmName));
	}

	/**
	 * The Wi-Fi options: this characteristic's parms with System and, on a device with Fusion,
	 * Regulatory, Radio and AdvancedOptions.
	 */
	public String getOptionCharacteristic() {
		// The parts are appended in a fixed order, which the recursive query answer keeps: the
		// switches in validQueries order, then System, then the Fusion characteristics. Each part
		// is built from a new characteristic object on every call.
		String retCharQuery = XmlDoc.formCharOpen(WIFI);
		for (int i = 0; i < validQueries.length; ++i) {
			retCharQuery += getParmValue(validQueries[i]);
		}
		retCharQuery += new SystemCharacteristic(context).getCharacteristic();
		// Without a FusionManager the answer holds only the switches and System.
		if (fmanager != null) {
			retCharQuery += new RegulatoryCharacteristic(fmanager, context).getCharacteristic();
			retCharQuery += new RadioCharacteristic(fmanager, context).getCharacteristic();
			retCharQuery += new AdvancedCharacteristic(fmanager, context).getCharacteristic();
		}
		return retCharQuery + XmlDoc.formCharClose();
	}

	/**
	 * One Wi-Fi characteristic holding the network-profile of a configured network.
	 */
	public String getProfileCharacteristic(WifiConfiguration config) {
		// The network reaches the encryption characteristic through its static wifiConfig,
		// assigned here before encryption.getCharacteristic() runs in the return expression.
		// Because the field is static, every instance shares it and it keeps the last config
		// given.
		EncryptionDetailsCharacteristic encryption = new EncryptionDetailsCharacteristic(fmanager, context);
		EncryptionDetailsCharacteristic.wifiConfig = config;
		// Android keeps a text SSID in double quotes, which substring(1, length - 1) strips, so
		// "\"Office\"" becomes Office. A null SSID or one shorter than two characters throws here.
		return XmlDoc.formCharOpen(WIFI) + XmlDoc.formCharOpen(NETWORK_PROFILE)
				+ XmlDoc.formParm("SSID", config.SSID.substring(1, config.SSID.length() - 1))
				+ encryption.getCharacteristic() + XmlDoc.formCharClose() + XmlDoc.formCharClose();
	}
}
