/*
 * Applies and reports the Wi-Fi channel lists for the 2.4 GHz and 5 GHz bands as the
 * ChannelSelection characteristic. handleParameter checks Wi-Fi state, the name and the value. It
 * then routes to a FusionManager-backed handler when one was supplied, and otherwise to a
 * TC55-only handler that reports the channel parameters as unsupported. handleQuery reads enabled
 * channels from the FusionManager and folds them into range text, and getCharacteristic wraps one
 * such answer per query name. Results travel as int codes, and the error text is left in the
 * inherited lastError.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

public class ChannelCharacteristic extends Characteristic {

	boolean append = false;

	/**
	 * Reset to SUCCESS at the start of every handler; it holds the code of the latest dispatch.
	 */
	private int returnVal = SUCCESS;
	public WifiManager wm = null;
	private Context context;
	FusionManager fmanager;
	/**
	 * Upper-case because handlers upper-case the incoming name before lookup; the position is the
	 * switch case: 0 is 2.4 GHz, 1 is 5 GHz, 2 is VERSION.
	 */
	private String[] validParms = { "2.4GHZCHANNELS", "5.0GHZCHANNELS",
			"VERSION" };
	/**
	 * Matched exactly and case-sensitively by handleQuery; the order fixes both the switch cases
	 * and the order of parms in getCharacteristic.
	 */
	private String[] validQueries = { "2.4GHzChannels", "5.0GHzChannels" };

	public ChannelCharacteristic(FusionManager fusionmanager, Context pcontext) {
		initializeParameterNames(validParms);
		initializeQueryNames(validQueries);
		fmanager = fusionmanager;
		context = pcontext;

		wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, the constructor blocks its thread for about 6000 ms by polling the
		// clock; it does not turn Wi-Fi on, so the handlers still check isWifiEnabled themselves.
		if (!wm.isWifiEnabled()) {
			long startTime = System.currentTimeMillis();

			while ((System.currentTimeMillis() - startTime) < 6000) {

			}
		}
	}

	/**
	 * Fusion path: the upper-cased name picks the band, a false result from setBand gives
	 * EXCEPTION (1) with an error document, an unknown name gives ERROR (-1), and VERSION succeeds
	 * without action.
	 */
	public int handleWifiParameter(FusionManager fm, String pn, String pv,
			XmlDoc doc) {
		returnVal = SUCCESS;

		switch (validParmNamesList.indexOf(pn.toUpperCase())) {
		// The band's enabled flag is read from fm and passed straight back into setBand together
		// with pv, the channel list text.
		case 0:
			// 2.4GHZCHANNELS
			if(!fm.setBand(FusionManager.BAND.BAND_2_4_GHz, fm.isBandEnabled(FusionManager.BAND.BAND_2_4_GHz), pv)){
				lastError = XmlHelper
						.createParmErrorString(XmlHelper.createCharErrorDoc(doc,CHANNEL_SELECTION, XmlDoc.ERR_EXCEPTION), CHANNEL_SELECTION, pn,
								pv, "Error in setting 2.4GHZCHANNELS ");
				returnVal = EXCEPTION;
			}
			break;
		case 1:
			// 5.0GHZCHANNELS
			if(!fm.setBand(FusionManager.BAND.BAND_5_0_GHz, fm.isBandEnabled(FusionManager.BAND.BAND_5_0_GHz), pv)){
				lastError = XmlHelper
						.createParmErrorString(XmlHelper.createCharErrorDoc(doc,CHANNEL_SELECTION, XmlDoc.ERR_EXCEPTION), CHANNEL_SELECTION, pn,
								pv, "Error in setting 5.0GHZCHANNELS ");
				returnVal = EXCEPTION;
			}
			break;
		case 2:
			// Do nothing
			break;
		// handleParameter screens out unknown names before calling here, so this case is reached
		// by direct callers, for example with "FOO" at index -1.
		default:
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc,CHANNEL_SELECTION, XmlDoc.ERR_UNKNOWN), CHANNEL_SELECTION, pn,
					pv, XmlDoc.ERR_UNKNOWN);
			returnVal = ERROR;
			break;
		}
		return returnVal;
	}

	/*
	 * This is used for TC55 supported/Unsupported
	 */
	public int handleWifiParameter(String pn, String pv, XmlDoc doc)
			throws Exception {
		// A device other than TC55 fails before the name is looked at; on TC55 both channel
		// parameters report unsupported with EXCEPTION, and only VERSION returns SUCCESS.
		returnVal = SUCCESS;

		if(!Build.DEVICE.equalsIgnoreCase("TC55")){
			lastError=XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc,CHANNEL_SELECTION, XmlDoc.ERR_UNSUPPORTED), CHANNEL_SELECTION, pn, pv, "Wrong device, not a TC55");
			return ERROR;
		}
		switch (validParmNamesList.indexOf(pn.toUpperCase())) {
		case 0:
			// 2.4GHZCHANNELS
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc,CHANNEL_SELECTION, XmlDoc.ERR_UNSUPPORTED), CHANNEL_SELECTION, pn,
					pv, "not supported 2.4GHZCHANNELS ");
			returnVal = EXCEPTION;
			break;
		case 1:
			// 5GHZCHANNELS
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc,CHANNEL_SELECTION, XmlDoc.ERR_UNSUPPORTED), CHANNEL_SELECTION, pn,
					pv, "not supported 5GHZCHANNELS ");
			returnVal = EXCEPTION;

			break;
		case 2:
			// Do nothing
			break;
		default:
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc,CHANNEL_SELECTION, XmlDoc.ERR_INVALID), CHANNEL_SELECTION, pn,
					pn, "Wrong value of param - query");
			returnVal = ERROR;
			break;
		}
		return returnVal;
	}

	/**
	 * The checks run in order: Wi-Fi enabled, name known, value non-empty; the first one that
	 * fails sets lastError and returns ERROR without reaching the band handlers.
	 */
	public int handleParameter(String pn, String pv, XmlDoc doc)
			throws Exception {
		returnVal = SUCCESS;
		// Cleared on each call so that a success does not leave an error from an earlier call
		// visible through getLastError.
		lastError = "ERR_SUCCESS";
		int result;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if(!wm.isWifiEnabled()){
			lastError=XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc,CHANNEL_SELECTION, XmlDoc.ERR_UNSUPPORTED), CHANNEL_SELECTION, pn, pv, "Wifi is not enabled");
			result=ERROR;
		}
		else if(!validParmNamesList.contains(pn.toUpperCase())){
			// this is a Unknown Param/Char type
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc,CHANNEL_SELECTION, XmlDoc.ERR_UNKNOWN), CHANNEL_SELECTION, pn, pv, "Param type is not supported");
			result = ERROR;
		}
		else{
			// VERSION also needs a non-empty value here, even though its handler does nothing with
			// it.
			if (pv == null || pv.isEmpty()){
				lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc,CHANNEL_SELECTION, XmlDoc.ERR_INVALID), CHANNEL_SELECTION, pn, pv, "Param value is null");
				result = ERROR;
			}
			else{
				// Whether a FusionManager was passed to the constructor decides the path: with
				// one, the bands are really set; without one, the TC55 handler answers.
				if(fmanager!=null)
					returnVal = handleWifiParameter(fmanager, pn, pv, doc);
				else 
					returnVal=handleWifiParameter(pn,pv,doc);
				result = returnVal;
			}
		}
		return result;
	}

	/**
	 * Wraps whatever handleQuery returns, so texts such as "Wifi is not enabled" or ERR_FAILED
	 * appear as the parm value.
	 */
	public String getParmValue(String parmName) {
		return XmlDoc.formParm(parmName, handleQuery(parmName));

	}

	public String getCharacteristic() {

		String retCharQuery = XmlDoc.formCharOpen(CHANNEL_SELECTION);

		for (int i = 0; i < validQueries.length; ++i) {
			retCharQuery += getParmValue(validQueries[i]);
		}

		return retCharQuery + XmlDoc.formCharClose();
	}

	public String handleQuery(String pn) {
		// Stays ERR_FAILED for an unknown name or when no FusionManager is present.
		String retQuery = ERR_FAILED;

		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// With Wi-Fi off, the message itself becomes the answer and lastError is left as it was.
		if(!wm.isWifiEnabled()){
			retQuery = "Wifi is not enabled";
		}
		else if(!validQueryNamesList.contains(pn)){
			// this is a Unknown Param/Char type
			lastError = XmlDoc.ERR_UNKNOWN;
		}
		else{
			// Query names are case-sensitive, so "2.4GHZCHANNELS" is rejected here even though it
			// is a valid parameter name.
			switch (validQueryNamesList.indexOf(pn)) {
			case 0:
				// 2.4GHzEnabledChannels
				if(fmanager != null){
					retQuery = _2_4GHzEnabledGetChannels(fmanager.getEnabledChannels(FusionManager.BAND.BAND_2_4_GHz));
				}
				break;
			case 1:
				// 5.0GHzEnabledChannels
				if(fmanager != null){
					retQuery = _5_0GHzEnabledGetChannels(fmanager.getEnabledChannels(FusionManager.BAND.BAND_5_0_GHz));
				}
				break;
			default:
				retQuery = XmlDoc.ERR_INVALID;
				break;
			}
		}

		return retQuery;
	}

	/**
	 * Folds ascending 2.4 GHz channels into ranges, where neighbours differ by 1 and repeats join
	 * the run. Example: {1,2,3,6,11} gives "1-3,6,11". An empty array throws at channels[0].
	 */
	private String _2_4GHzEnabledGetChannels(int[] channels) {

		String enabledChannels = "";
		// The loop starts at index 0, so the first item always equals prev; the i > 0 guard keeps
		// that self-match from marking a run.
		int prev = channels[0];
		boolean isContinuous = false;
		String strTemp = Integer.toString(prev);
		for (int i = 0; i < channels.length; ++i) {

			int item = channels[i];

			// Because repeats count as neighbours, {1,1} is reported as "1-1".
			if (item == prev || item == (prev + 1)) {

				if (i > 0)
					isContinuous = true;

				prev = item;
			} else {
				// A gap closes the pending run in strTemp and emits it as either a single number
				// or "start-prev".
				if (enabledChannels.length() > 0)
					enabledChannels += ",";

				if (isContinuous) {
					strTemp += "-" + prev;
					enabledChannels += strTemp;
				} else {

					enabledChannels += strTemp;
				}

				isContinuous = false;
				strTemp = Integer.toString(item);
				prev = item;

			}
		}
		// The last run is still pending after the loop and is appended here: {6} gives "6" and
		// {1,2,3} gives "1-3".
		if (!enabledChannels.endsWith(Integer.toString(prev))) {
			if (enabledChannels.length() > 0)
				enabledChannels += ",";
			if (isContinuous) {
				enabledChannels += strTemp + "-" + prev;
			} else
				enabledChannels += strTemp;
		}

		return enabledChannels;
	}

	/**
	 * Same folding for 5 GHz, where neighbours differ by 4. Example: {36,40,44,48,149,153} gives
	 * "36-48,149-153". An empty array throws at channels[0].
	 */
	private String _5_0GHzEnabledGetChannels(int[] channels) {

		String enabledChannels = "";
		int prev = channels[0];
		boolean isContinuous = false;
		String strTemp = Integer.toString(prev);
		for (int i = 0; i < channels.length; ++i) {

			int item = channels[i];

			// With a step of 4, {36,40} gives "36-40", while {36,44} has a gap of 8 and gives
			// "36,44".
			if (item == prev || item == (prev + 4)) {

				if (i > 0)
					isContinuous = true;

				prev = item;
			} else {
				if (enabledChannels.length() > 0)
					enabledChannels += ",";

				if (isContinuous) {
					strTemp += "-" + prev;
					enabledChannels += strTemp;
				} else
					enabledChannels += strTemp;

				isContinuous = false;
				strTemp = Integer.toString(item);
				prev = item;

			}
		}
		// Appends the final pending run, as in the 2.4 GHz version.
		if (!enabledChannels.endsWith(Integer.toString(prev))) {
			if (enabledChannels.length() > 0)
				enabledChannels += ",";
			if (isContinuous) {
				enabledChannels += strTemp + "-" + prev;
			} else
				enabledChannels += strTemp;
		}

		return enabledChannels;
	}

}
