/*
 * Switches the Fusion radio's 2.4 and 5.0 GHz bands and reports their state. handleParameter maps
 * ENABLE2.4GHZ or ENABLE5.0GHZ to a band by position and calls setBand, with "1" meaning on and
 * "0" meaning off. getCharacteristic wraps each band's handleQuery answer via getParmValue. It
 * then appends the channel characteristic, all inside one RADIO block.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

/**
 * Handles the Radio characteristic: turns the Fusion radio's 2.4 and 5.0 GHz bands on or off,
 * keeping their channels. Its ChannelSelection is handled by ChannelCharacteristic.
 */
public class RadioCharacteristic extends Characteristic {

	private int returnVal = SUCCESS;
	private Context context;
	FusionManager fmanager;
	/**
	 * Index-aligned with BANDS for 0 and 1; 2 (VERSION) is accepted with no effect.
	 */
	private String[] validParms = { "ENABLE2.4GHZ", "ENABLE5.0GHZ", "VERSION" };
	/**
	 * Query names are matched exactly, without upper-casing, unlike the parameter names.
	 */
	private String[] validQueries = { "Enable2.4GHz", "Enable5.0GHz" };
	private static final FusionManager.BAND[] BANDS = { FusionManager.BAND.BAND_2_4_GHz, FusionManager.BAND.BAND_5_0_GHz };

	public RadioCharacteristic(FusionManager fusionmanager, Context pcontext) {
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
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, RADIO, XmlDoc.ERR_UNSUPPORTED), RADIO, pn, pv, "Wifi is not enabled");
			returnVal = ERROR;
		} else if (!validParmNamesList.contains(pn.toUpperCase())) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, RADIO, XmlDoc.ERR_UNKNOWN), RADIO, pn, pv, "Param type is not supported");
			returnVal = ERROR;
		} else if (pv == null || pv.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, RADIO, XmlDoc.ERR_INVALID), RADIO, pn, pv, "Param value is null");
			returnVal = ERROR;
		} else {
			// The index also selects the BANDS entry and the name used in error text. validParms
			// and BANDS must therefore stay in the same order.
			int index = validParmNamesList.indexOf(pn.toUpperCase());
			switch (index) {
			case 0:
			case 1:
				// ENABLE2.4GHZ, ENABLE5.0GHZ
				if (fmanager == null) {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, RADIO, XmlDoc.ERR_UNSUPPORTED), RADIO, pn, pv, "not supported " + validParms[index]);
					returnVal = EXCEPTION;
				} else if (!pv.equals("0") && !pv.equals("1")) {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, RADIO, XmlDoc.ERR_INVALID), RADIO, pn, pv, "Param value must be 0 or 1");
					returnVal = EXCEPTION;
				} else if (!fmanager.setBand(BANDS[index], pv.equals("1"), null)) {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, RADIO, XmlDoc.ERR_EXCEPTION), RADIO, pn, pv, "Error in setting " + validParms[index]);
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

	/**
	 * Both bands' parms, then the ChannelSelection characteristic inside.
	 */
	public String getCharacteristic() {
		String retCharQuery = XmlDoc.formCharOpen(RADIO);
		for (int i = 0; i < validQueries.length; ++i) {
			retCharQuery += getParmValue(validQueries[i]);
		}
		retCharQuery += new ChannelCharacteristic(fmanager, context).getCharacteristic();
		return retCharQuery + XmlDoc.formCharClose();
	}

	public String handleQuery(String pn) {
		// Stays ERR_FAILED when fmanager is null.
		String retQuery = ERR_FAILED;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// When Wi-Fi is off, this text itself becomes the parm value built by getParmValue.
		if (!wm.isWifiEnabled()) {
			retQuery = "Wifi is not enabled";
		} else if (!validQueryNamesList.contains(pn)) {
			lastError = XmlDoc.ERR_UNKNOWN;
		} else if (fmanager != null) {
			// Example: "Enable2.4GHz" is index 0, so BAND_2_4_GHz is checked and reported as "1"
			// or "0".
			retQuery = fmanager.isBandEnabled(BANDS[validQueryNamesList.indexOf(pn)]) ? "1" : "0";
		}
		return retQuery;
	}
}
