/*
 * Bridges an XML advanced-options characteristic to Wi-Fi advanced settings: incoming parameter
 * names and values are checked, translated to option names and values, and applied through a
 * FusionManager. handleParameter is the entry point for writes; it checks Wi-Fi state, the
 * parameter name and value, and a shared UseAdvancedOptions flag before picking one of two
 * handleWifiParameter overloads. When fmanager is present, the first overload sets options. When
 * fmanager is null, the second overload only builds errors. Reads go the other way, from
 * getCharacteristic through getParmValue to handleQuery, which turns "true"/"false" back into
 * "1"/"0". Failures are reported through the inherited lastError string as XML error text.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

/**
 * Depends on the inherited validParmNamesList, validQueryNamesList and lastError, which the
 * constructor and handlers fill or overwrite.
 */
public class AdvancedCharacteristic extends Characteristic {

	public static final String TAG = "AdvancedOptions(WifiConfigAPK)";

	/**
	 * Set once in the constructor; handleParameter and handleQuery fetch their own local
	 * WifiManager instead of reading this field.
	 */
	public WifiManager wm = null;

	/**
	 * Position in this array is the case number in both handleWifiParameter switches, e.g.
	 * "PREAUTH" is 8; entries are upper case because lookups upper-case the incoming name.
	 */
	private String[] validParms = { "USEHOTSPOT", "AUTOTIMECONFIG", "HFSR", "CCKM", "FT", "FTRIC", "OKC", "PMKID", "PREAUTH", "POWERSAVE",
			"ADVANCEDLOGGING", "FIPS", "ENABLERESTRICTEDSETTINGSUI", "VERSION" };
	/**
	 * Mixed-case names looked up exactly as passed to handleQuery; there is no Version entry, so
	 * the 13 names map to indices 0 to 12.
	 */
	private String[] validQueries = { "UseHotSpot", "AutoTimeConfig", "HFSR", "CCKM", "FT", "FTRIC", "OKC", "PMKID", "PreAuth", "PowerSave",
			"AdvancedLogging", "FIPS", "EnableRestrictedSettingsUI" };
	/**
	 * Reset to SUCCESS at the start of every handleParameter call, so a failure does not carry
	 * over to the next parameter.
	 */
	private int returnVal = SUCCESS;
	/**
	 * A null value sends writes to the overload that cannot set anything and makes handleQuery
	 * return ERR_FAILED.
	 */
	FusionManager fmanager;
	private Context context;

	public AdvancedCharacteristic(FusionManager fusionManager, Context mcontext) {

		// The name lists must be filled before any handler runs, since every lookup goes through
		// them.
		this.initializeParameterNames(validParms);
		this.initializeQueryNames(validQueries);
		this.fmanager = fusionManager;
		this.context = mcontext;
		this.wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm.isWifiEnabled() == false) {
			// Busy-wait up to 6 seconds when Wi-Fi is off
			long start = System.currentTimeMillis();
			// The loop only watches the clock, not isWifiEnabled, so a device that starts with
			// Wi-Fi off always spends the full 6000 ms here; later calls re-check Wi-Fi
			// themselves.
			while (System.currentTimeMillis() - start < 6000) {
			}
		}

	}

	/**
	 * Applies one parameter through fusionManager and returns true on success or on a deliberate
	 * no-op; on a bad value it sets lastError to an ERR_UNSUPPORTED parameter error and returns
	 * false.
	 */
	public boolean handleWifiParameter(FusionManager fusionManager, String parmName, String parmValue, XmlDoc doc) {
		boolean result = true;
		// Gives the index into validParms, e.g. "okc" becomes "OKC", index 6, which sets option
		// "OKC"; an unknown name gives -1 and reaches default.
		int parmType = validParmNamesList.indexOf(parmName.toUpperCase());
		switch (parmType) {
		// UseHotSpot (0) and Version (13) accept any value and change nothing, so they report
		// success.
		case 0:
			break;
		case 1:
			// Without braces, the else-if chain binds to the inner if; on a device reporting TC70
			// the whole case is skipped, even value checks, and result stays true.
			if (!(Build.DEVICE.equalsIgnoreCase("TC70")))
				if (parmValue.equalsIgnoreCase("true") || parmValue.equalsIgnoreCase("1")) {
					// Values are matched ignoring case and normalised, so "TRUE" and "1" both send
					// the string "true".
					result = fusionManager.setAdvancedOption("AutoTimeConfig", "true");
					if (!result)
						Log.e(TAG, "Unable to set AutoTimeConfig");
				} else if (parmValue.equalsIgnoreCase("false") || parmValue.equalsIgnoreCase("0")) {
					result = fusionManager.setAdvancedOption("AutoTimeConfig", "false");
					if (!result)
						Log.e(TAG, "Unable to set AutoTimeConfig");
				} else {
					// Only values outside true/false/1/0 reach this branch; the parameter error is
					// built on a characteristic error document made from doc.
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
							XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
					result = false;
				}
			break;
		case 2:
			if (!(Build.DEVICE.equalsIgnoreCase("TC70")))
				if (parmValue.equalsIgnoreCase("true") || parmValue.equalsIgnoreCase("1")) {
					result = fusionManager.setAdvancedOption("HFSR", "true");
					if (!result)
						Log.e(TAG, "Unable to set HFSR");
				} else if (parmValue.equalsIgnoreCase("false") || parmValue.equalsIgnoreCase("0")) {
					result = fusionManager.setAdvancedOption("HFSR", "false");
					if (!result)
						Log.e(TAG, "Unable to set HFSR");
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
							XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
					result = false;
				}
			break;
		case 3:
			if (!(Build.DEVICE.equalsIgnoreCase("TC70")))
				if (parmValue.equalsIgnoreCase("true") || parmValue.equalsIgnoreCase("1")) {
					result = fusionManager.setAdvancedOption("CCKM", "true");
					if (!result)
						Log.e(TAG, "Unable to set CCKM");
				} else if (parmValue.equalsIgnoreCase("false") || parmValue.equalsIgnoreCase("0")) {
					result = fusionManager.setAdvancedOption("CCKM", "false");
					if (!result)
						Log.e(TAG, "Unable to set CCKM");
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
							XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
					result = false;
				}
			break;
		case 4:
			if (!(Build.DEVICE.equalsIgnoreCase("TC70")))
				if (parmValue.equalsIgnoreCase("true") || parmValue.equalsIgnoreCase("1")) {
					result = fusionManager.setAdvancedOption("FT", "true");
					if (!result)
						Log.e(TAG, "Unable to set FT");
				} else if (parmValue.equalsIgnoreCase("false") || parmValue.equalsIgnoreCase("0")) {
					result = fusionManager.setAdvancedOption("FT", "false");
					if (!result)
						Log.e(TAG, "Unable to set FT");
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
							XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
					result = false;
				}

			break;

		case 5:
			if (!(Build.DEVICE.equalsIgnoreCase("TC70")))
				if (parmValue.equalsIgnoreCase("true") || parmValue.equalsIgnoreCase("1")) {
					result = fusionManager.setAdvancedOption("FTRIC", "true");
					if (!result)
						Log.e(TAG, "Unable to set FTRIC");
				} else if (parmValue.equalsIgnoreCase("false") || parmValue.equalsIgnoreCase("0")) {
					result = fusionManager.setAdvancedOption("FTRIC", "false");
					if (!result)
						Log.e(TAG, "Unable to set FTRIC");
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
							XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
					result = false;
				}
			break;

		case 6:
			if (!(Build.DEVICE.equalsIgnoreCase("TC70")))
				if (parmValue.equalsIgnoreCase("true") || parmValue.equalsIgnoreCase("1")) {
					result = fusionManager.setAdvancedOption("OKC", "true");
					if (!result)
						Log.e(TAG, "Unable to set OKC");
				} else if (parmValue.equalsIgnoreCase("false") || parmValue.equalsIgnoreCase("0")) {
					result = fusionManager.setAdvancedOption("OKC", "false");
					if (!result)
						Log.e(TAG, "Unable to set OKC");
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
							XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
					result = false;
				}
			break;
		case 7:
			if (!(Build.DEVICE.equalsIgnoreCase("TC70")))
				if (parmValue.equalsIgnoreCase("true") || parmValue.equalsIgnoreCase("1")) {
					result = fusionManager.setAdvancedOption("PMKID", "true");
					if (!result)
						Log.e(TAG, "Unable to set PMKID");
				} else if (parmValue.equalsIgnoreCase("false") || parmValue.equalsIgnoreCase("0")) {
					result = fusionManager.setAdvancedOption("PMKID", "false");
					if (!result)
						Log.e(TAG, "Unable to set PMKID");
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
							XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
					result = false;
				}
			break;
		case 8:
			if (!(Build.DEVICE.equalsIgnoreCase("TC70")))
				if (parmValue.equalsIgnoreCase("true") || parmValue.equalsIgnoreCase("1")) {
					// The XML name PREAUTH is stored under the option name "Preauthentication";
					// handleQuery reads the same name back.
					result = fusionManager.setAdvancedOption("Preauthentication", "true");
					if (!result)
						Log.e(TAG, "Unable to set Preauthentication");
				} else if (parmValue.equalsIgnoreCase("false") || parmValue.equalsIgnoreCase("0")) {
					result = fusionManager.setAdvancedOption("Preauthentication", "false");
					if (!result)
						Log.e(TAG, "Unable to set Preauthentication");
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
							XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
					result = false;
				}
			break;

		// PowerSave takes only "1", "2" or "3", passed through unchanged; "0", "true" and "false"
		// fall to the unsupported error.
		case 9:
			if (!(Build.DEVICE.equalsIgnoreCase("TC70")))
				if (parmValue.equalsIgnoreCase("1")) {
					result = fusionManager.setAdvancedOption("PowerSave", "1");
					if (!result)
						Log.e(TAG, "Unable to set PowerSave");
				} else if (parmValue.equalsIgnoreCase("2")) {
					result = fusionManager.setAdvancedOption("PowerSave", "2");
					if (!result)
						Log.e(TAG, "Unable to set PowerSave");
				} else if (parmValue.equalsIgnoreCase("3")) {
					result = fusionManager.setAdvancedOption("PowerSave", "3");
					if (!result)
						Log.e(TAG, "Unable to set PowerSave");
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
							XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
					result = false;
				}
			break;

		case 10:
			if (!(Build.DEVICE.equalsIgnoreCase("TC70")))
				if (parmValue.equalsIgnoreCase("true") || parmValue.equalsIgnoreCase("1")) {
					result = fusionManager.setAdvancedOption("AdvancedLogging", "true");
					if (!result)
						Log.e(TAG, "Unable to set AdvancedLogging");
				} else if (parmValue.equalsIgnoreCase("false") || parmValue.equalsIgnoreCase("0")) {
					result = fusionManager.setAdvancedOption("AdvancedLogging", "false");
					if (!result)
						Log.e(TAG, "Unable to set AdvancedLogging");
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
							XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
					result = false;
				}
			break;
		case 11:
			if (!(Build.DEVICE.equalsIgnoreCase("TC70")))
				if (parmValue.equalsIgnoreCase("true") || parmValue.equalsIgnoreCase("1")) {
					result = fusionManager.setAdvancedOption("FIPS", "true");
					if (!result)
						Log.e(TAG, "Unable to set FIPS");
				} else if (parmValue.equalsIgnoreCase("false") || parmValue.equalsIgnoreCase("0")) {
					result = fusionManager.setAdvancedOption("FIPS", "false");
					if (!result)
						Log.e(TAG, "Unable to set FIPS");
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
							XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
					result = false;
				}
			break;
		case 12:
			if (!(Build.DEVICE.equalsIgnoreCase("TC70")))
				if (parmValue.equalsIgnoreCase("0") || parmValue.equalsIgnoreCase("Admin")) {
					result = fusionManager.setAdvancedOption("UserType", "0");
					if (!result)
						Log.e(TAG, "Unable to set EnableRestrictedSettingsUI");
				} else if (parmValue.equalsIgnoreCase("1") || parmValue.equalsIgnoreCase("User") || parmValue.equalsIgnoreCase("User ")) {
					result = fusionManager.setAdvancedOption("UserType", "1");
					if (!result)
						Log.e(TAG, "Unable to set EnableRestrictedSettingsUI");
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
							XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
					result = false;
				}
			break;
		case 13:
			break;
		default:
			// Reached for index -1; reports ERR_UNKNOWN rather than ERR_UNSUPPORTED.
			lastError = XmlHelper.createParmErrorString(
					XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS, XmlDoc.ERR_UNKNOWN), Characteristic.ADVANCED_OPTIONS,
					parmName, parmValue, XmlDoc.ERR_UNKNOWN);
			result = false;
			break;
		}

		return result;

	}

	/**
	 * Used when no FusionManager exists, and sets nothing. On a device reporting TC55, only
	 * Version succeeds; indices 0 to 12 are reported as unsupported and unknown names as
	 * ERR_UNKNOWN. On any other device every parameter fails as unsupported.
	 */
	public boolean handleWifiParameter(String parmName, String parmValue, XmlDoc doc) throws Exception {
		boolean result = true;
		int parmType = validParmNamesList.indexOf(parmName.toUpperCase());
		if (Build.DEVICE.equalsIgnoreCase("TC55"))

			switch (parmType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS,
						XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS, parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
				result = false;
				break;

			case 13:
				break;

			default:
				lastError = XmlHelper.createParmErrorString(
						XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS, XmlDoc.ERR_UNKNOWN), Characteristic.ADVANCED_OPTIONS,
						parmName, parmValue, XmlDoc.ERR_UNKNOWN);
				result = false;
				break;

			}
		else {
			lastError = XmlHelper.createParmErrorString(
					XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS, XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS,
					parmName, parmValue, XmlDoc.ERR_UNSUPPORTED);
			result = false;
		}

		return result;

	}

	/**
	 * Writes one parameter and returns SUCCESS; ERROR when Wi-Fi is off or the name or value is
	 * rejected; EXCEPTION when the option is not applied. The checks run in this order, and the
	 * first failure sets lastError and returns.
	 */
	@Override
	public int handleParameter(String parmName, String parmValue, XmlDoc doc) throws Exception {
		boolean result = true;
		returnVal = SUCCESS;
		// Wi-Fi state is read again on every call, so a radio switched on after construction is
		// seen here.
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm.isWifiEnabled() == false) {
			lastError = XmlHelper.createParmErrorString(
					XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS, XmlDoc.ERR_UNSUPPORTED), Characteristic.ADVANCED_OPTIONS,
					parmName, parmValue, "Wifi is not enabled");
			return ERROR;
		}
		// A null parmName throws NullPointerException from toUpperCase before any error text is
		// built.
		if (!(validParmNamesList.contains(parmName.toUpperCase()))) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS, XmlDoc.ERR_UNKNOWN),
					Characteristic.ADVANCED_OPTIONS, parmName, parmValue, "Param type is not supported");
			return ERROR;
		}

		// An empty value is rejected here, so the handlers never compare against "".
		if (parmValue == null || parmValue.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(
					XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS, XmlDoc.ERR_INVALID), Characteristic.ADVANCED_OPTIONS,
					parmName, parmValue, "Param value is null");
			return ERROR;
		}
		// The flag is a static field of WiFiConfigCharacteristic, so a UseAdvancedOptions value of
		// "1" must already have been set there; a null or other value blocks every advanced
		// parameter.
		if ((WiFiConfigCharacteristic.useAdvancedOptions != null) && (WiFiConfigCharacteristic.useAdvancedOptions.equalsIgnoreCase("1"))) {
			// Chooses the overload by whether a FusionManager was supplied at construction.
			if (fmanager != null) {
				result = this.handleWifiParameter(fmanager, parmName, parmValue, doc);
			} else {
				result = this.handleWifiParameter(parmName, parmValue, doc);
			}
			if (result)
				returnVal = SUCCESS;
			else {
				// Replaces any more specific lastError built by handleWifiParameter with a generic
				// "Unable to set AdvancedOptions" message.
				lastError = XmlHelper.createParmErrorString(
						XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS, XmlDoc.ERR_UNKNOWN), Characteristic.ADVANCED_OPTIONS,
						parmName, parmValue, "Unable to set AdvancedOptions");
				returnVal = EXCEPTION;
			}
		} else {
			lastError = XmlHelper.createParmErrorString(
					XmlHelper.createCharErrorDoc(doc, Characteristic.ADVANCED_OPTIONS, XmlDoc.ERR_UNKNOWN), Characteristic.ADVANCED_OPTIONS,
					parmName, parmValue, "UseAdvancedOptions is not set 1");
			returnVal = EXCEPTION;
		}
		return returnVal;
	}

	/**
	 * Reads one option by its validQueries name and returns its value as text, with booleans
	 * turned into "1" or "0"; on failure it returns ERR_FAILED or a message and sets lastError.
	 */
	public String handleQuery(String pn) {

		String retQuery = ERR_FAILED;
		// Starts as success for each query; only an unknown name or a default case changes it, so
		// the Wi-Fi-off message leaves it at "ERR_SUCCESS".
		lastError = "ERR_SUCCESS";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// When Wi-Fi is off the message itself becomes the returned value, and no option is read.
		if (wm.isWifiEnabled() == false)
			retQuery = "Wifi is not enabled";
		else if (!(validQueryNamesList.contains(pn))) {
			lastError = XmlDoc.ERR_UNKNOWN;
			return retQuery;
		}
		// Without Fusion (TC55) no option can be read: it stays "ERR_FAILED", as in ChannelCharacteristic
		else if (fmanager == null)
			return retQuery;

		else

			switch (validQueryNamesList.indexOf(pn)) {
			// UseHotSpot has nothing to read, so it keeps ERR_FAILED.
			case 0:
			case 13:
				break;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// The query name doubles as the option name, e.g. "HFSR" reads "HFSR" and "true"
				// comes back as "1"; a null or empty result is returned as is.
				retQuery = fmanager.getAdvancedOption(pn);
				if ((retQuery != null) && (!retQuery.isEmpty())) {
					if (retQuery.equalsIgnoreCase("false"))
						retQuery = "0";
					else if (retQuery.equalsIgnoreCase("true"))
						retQuery = "1";
				}
				break;

			case 8:
				// PreAuth is read under "Preauthentication", the same name handleWifiParameter
				// writes.
				retQuery = fmanager.getAdvancedOption("Preauthentication");
				if ((retQuery != null) && (!retQuery.isEmpty())) {
					if (retQuery.equalsIgnoreCase("false"))
						retQuery = "0";
					else if (retQuery.equalsIgnoreCase("true"))
						retQuery = "1";
				}
				break;

			case 9:
			case 10:
			case 11:
				// PowerSave returns its stored "1", "2" or "3" unchanged; the boolean mapping only
				// affects AdvancedLogging and FIPS.
				retQuery = fmanager.getAdvancedOption(pn);
				if ((retQuery != null) && (!retQuery.isEmpty())) {
					if (retQuery.equalsIgnoreCase("false"))
						retQuery = "0";
					else if (retQuery.equalsIgnoreCase("true"))
						retQuery = "1";
				}
				break;
			case 12:
				// Returned unconverted, so it comes back as stored under "UserType", not as
				// "Admin" or "User".
				retQuery = fmanager.getAdvancedOption("UserType");
				break;

			default:
				lastError = XmlDoc.ERR_INVALID;
				break;

			}
		return retQuery;
	}

	/**
	 * Wraps handleQuery's result as an XML parm element, so lastError afterwards belongs to this
	 * one query.
	 */
	public String getParmValue(String parmName) {
		return XmlDoc.formParm(parmName, handleQuery(parmName));
	}

	public String getCharacteristic() {

		String retCharQuery = XmlDoc.formCharOpen(Characteristic.ADVANCED_OPTIONS);

		// Starting at 1 leaves UseHotSpot out, so the characteristic lists the 12 names from
		// AutoTimeConfig to EnableRestrictedSettingsUI, each read by a separate handleQuery call.
		for (int i = 1; i < validQueries.length; i++) {
			retCharQuery = retCharQuery + getParmValue(validQueries[i]);
		}
		retCharQuery = retCharQuery + XmlDoc.formCharClose();
		return retCharQuery;
	}
}
