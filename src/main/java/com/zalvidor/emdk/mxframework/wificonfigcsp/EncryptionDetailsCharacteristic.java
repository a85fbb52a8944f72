/*
 * Sets and reads the encryption ciphers of a WifiConfiguration taken from
 * NetworkProfileCharacteristic, as the encryption-details characteristic. handleParameter checks
 * Wi-Fi state, the name and the value, then edits the pairwise and group cipher bitsets through
 * handleWifiParameter. handleQuery turns the protocol and cipher bits back into the same numeric
 * codes, and for WEP it inspects the stored key through the FusionManager. getCharacteristic picks
 * one of the three queries from the key management, auth and protocol bits.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiManager;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

public class EncryptionDetailsCharacteristic extends Characteristic {

	/*
	 * wpa_tkip = "1" = wpa_tkip; wpa2_tkip = 2, wpa2_aes_ccmp = "1",
	 * wpa2_aes_ccmp_tkip = "3"
	 */
	public static final String ERR_FAILED = "ERR_FAILED";
	/**
	 * The codes are only meaningful together with their parameter name: "1" means TKIP for WPA,
	 * CCMP for WPA2 and WEP-40 for WEP.
	 */
	private static final String wpa_tkip = "1";
	private static final String wpa2_tkip = "2";
	private static final String wpa2_aes_ccmp = "1";
	private static final String wpa2_aes_ccmp_tkip = "3";
	private static final String wep_40 = "1";
	private static final String wep_104 = "2";


	/**
	 * Static, so every instance edits and reads one configuration, and each new instance replaces
	 * it.
	 */
	public static WifiConfiguration wifiConfig=null;
	
	/**
	 * Only the default branch of handleWifiParameter writes ERROR here, so handleParameter resets
	 * it before each dispatch.
	 */
	private int returnVal = SUCCESS;
	private String[] validParms = { "ENCRYPTIONWPA", "ENCRYPTIONWPA2",
			"ENCRYPTIONWEP", "VERSION" };
	private String[] validQueries = { "EncryptionWPA", "EncryptionWPA2",
			"EncryptionWEP"};
	public WifiManager wifiManager;
	private Context appContext;
	FusionManager fmanager;

	public EncryptionDetailsCharacteristic(FusionManager fm, Context context) {
		initializeParameterNames(validParms);
		initializeQueryNames(validQueries);
		fmanager = fm ;
		// Copies the reference NetworkProfileCharacteristic holds at this moment; if that is null,
		// every later use of wifiConfig throws NullPointerException.
		wifiConfig = NetworkProfileCharacteristic.wifiConfig;
		appContext = context;
		wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, the constructor polls the clock for about 6000 ms without turning Wi-Fi
		// on.
		if (!wifiManager.isWifiEnabled()) {
			long startTime = System.currentTimeMillis();

			while ((System.currentTimeMillis() - startTime) < 6000) {

			}
		}
	}


	/**
	 * Each branch clears a cipher bitset before setting it, so the new value replaces the old
	 * choice rather than adding to it.
	 */
	private void handleWifiParameter(String pn, String pv, XmlDoc doc) {

		switch (validParmNamesList.indexOf(pn.toUpperCase())) {
		case 0:
			// Encryption_WPA========> "1" ====> wpa_tkip (TKIP)
			if (pv.equalsIgnoreCase(wpa_tkip) || pv.equalsIgnoreCase("TKIP")) {
				wifiConfig.allowedPairwiseCiphers.clear();
				wifiConfig.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
			} // Encryption INVALID
			// A value that matches no code, such as "CCMP", leaves wifiConfig unchanged, and the
			// call still reports SUCCESS.
			break;
		case 1:
			// Encryption_WPA2=======================>
			// "1"=================>wpa2_aes_ccmp(AES-CCMP
			// CCMP(AES)), ===== >"2" ====>
			// wpa2_tkip(TKIP), ====== >"3"==========> wpa2_aes_ccmp_tkip ( AES-CCMP
			// CCMP(AES),TKIP)
			if (pv.equalsIgnoreCase(wpa2_aes_ccmp)
					|| pv.equalsIgnoreCase("AES-CCMP")) { // wpa2_aes_ccmp
				wifiConfig.allowedPairwiseCiphers.clear();
				wifiConfig.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
			} else if (pv.equalsIgnoreCase(wpa2_tkip) || pv.equalsIgnoreCase("TKIP")) { // wpa2_tkip
				wifiConfig.allowedPairwiseCiphers.clear();
				wifiConfig.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
			} else if (pv.equalsIgnoreCase(wpa2_aes_ccmp_tkip) || pv.equalsIgnoreCase("AES-CCMP/TKIP")) { // wpa2_aes_ccmp_tkip
				// Code "3" sets both TKIP and CCMP, which handleQuery reports back as "3".
				wifiConfig.allowedPairwiseCiphers.clear();
				wifiConfig.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
				wifiConfig.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
			} // Encryption INVALID
			break;
		// WEP sets the pairwise cipher to NONE and the group cipher to the key size, and leaves
		// the key management and auth bits as they were.
		case 2:
			// WEP ====> "1" ===== > WEP-40(WEP 64 bits (40 bit key)), ==== >
			// "2" ===========> WEP-104(WEP 128 bits (104 bit key))
			if (pv.equalsIgnoreCase(wep_40) || pv.equalsIgnoreCase("WEP-40")) {
				wifiConfig.allowedPairwiseCiphers.clear();
				wifiConfig.allowedPairwiseCiphers.set(PairwiseCipher.NONE);
				wifiConfig.allowedGroupCiphers.clear();
				wifiConfig.allowedGroupCiphers.set(GroupCipher.WEP40);
			} else if (pv.equalsIgnoreCase(wep_104) || pv.equalsIgnoreCase("WEP-104")) {
				wifiConfig.allowedPairwiseCiphers.clear();
				wifiConfig.allowedPairwiseCiphers.set(PairwiseCipher.NONE);
				wifiConfig.allowedGroupCiphers.clear();
				wifiConfig.allowedGroupCiphers.set(GroupCipher.WEP104);
			} // Encryption INVALID
			break;
		case 3:
			// Do nothing
			break;
		default:
			lastError = XmlHelper.createParmErrorString(
					XmlHelper.createCharErrorDoc(doc,Characteristic.ENCRYPTION_DETAILS,
							XmlDoc.ERR_UNKNOWN), ENCRYPTION_DETAILS, pn, pv,
					XmlDoc.ERR_UNKNOWN);
			returnVal = ERROR;
			break;
		}
	}


	public int handleParameter(String pn, String pv, XmlDoc doc)
			throws Exception {
		// The name and the value are checked in the same order as in the channel handler before
		// any bit is changed.
		returnVal = SUCCESS;
		int result;
		WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

		if(!wm.isWifiEnabled()){
			lastError=XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc,ENCRYPTION_DETAILS, XmlDoc.ERR_UNSUPPORTED), ENCRYPTION_DETAILS, pn, pv, "Wifi is not enabled");
			result=ERROR;
		}
		else if(!validParmNamesList.contains(pn.toUpperCase())){
			// this is a Unknown Param/Char type
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc,ENCRYPTION_DETAILS, XmlDoc.ERR_UNKNOWN), ENCRYPTION_DETAILS, pn, pv, "Param type is not supported");
			result = ERROR;
		}
		else{
			if(pv==null||pv.isEmpty()){
				lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc,ENCRYPTION_DETAILS, XmlDoc.ERR_INVALID), ENCRYPTION_DETAILS, pn, pv, "Param value is null");
				result = ERROR;
			}
			else{
				handleWifiParameter(pn, pv, doc);
				result = returnVal;	
			}
		}
		return result;

	}


	public String getParmValue(String parmName) {
		return XmlDoc.formParm(parmName, handleQuery(parmName));
	}

	public String getCharacteristic() {

		// At most one parm is emitted. WEP needs KeyMgmt NONE with both OPEN and SHARED auth. A
		// config matching none of the three tests produces an empty characteristic.
		String retCharQuery = XmlDoc.formCharOpen(ENCRYPTION_DETAILS);

		// Compute Encryption
		if (wifiConfig.allowedKeyManagement.get(KeyMgmt.NONE)
				&& wifiConfig.allowedAuthAlgorithms.get(AuthAlgorithm.OPEN)
				&& wifiConfig.allowedAuthAlgorithms.get(AuthAlgorithm.SHARED))
			retCharQuery += getParmValue(validQueries[2]); // WEP
		else if (wifiConfig.allowedProtocols.get(Protocol.RSN)) {// wpa2
			// RSN is tested before WPA, so a config with both protocols reports only
			// EncryptionWPA2.
			retCharQuery += getParmValue(validQueries[1]);
		} else if (wifiConfig.allowedProtocols.get(Protocol.WPA) && !wifiConfig.allowedProtocols.get(Protocol.RSN)) {// wpa
			retCharQuery += getParmValue(validQueries[0]);
		}

		return retCharQuery + XmlDoc.formCharClose();
	}

	/**
	 * An unknown or wrongly cased name sets lastError and returns ERR_FAILED; Wi-Fi being off
	 * returns the message as the value.
	 */
	public String handleQuery(String pn) {
		String retQuery = ERR_FAILED;

		WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

		if(!wm.isWifiEnabled())
			retQuery = "Wifi is not enabled";
		else if(!validQueryNamesList.contains(pn)){
			// this is a Unknown Param/Char type
			lastError = XmlDoc.ERR_UNKNOWN;
		}
		else{
			switch (validQueryNamesList.indexOf(pn)) {
			// Answers "1" only when both the WPA protocol and TKIP are set; anything else stays
			// ERR_FAILED.
			case 0:
				// Encryption_WPA

				if (wifiConfig.allowedProtocols.get(Protocol.WPA)) {

					if (wifiConfig.allowedPairwiseCiphers.get(PairwiseCipher.TKIP))
						retQuery = wpa_tkip;
				}
				break;
			// With RSN set, CCMP plus TKIP gives "3", CCMP alone gives "1" and TKIP alone gives
			// "2".
			case 1:
				// Encryption_WPA2

				if (wifiConfig.allowedProtocols.get(Protocol.RSN)) {
					if (wifiConfig.allowedPairwiseCiphers.get(PairwiseCipher.CCMP)
							&& wifiConfig.allowedPairwiseCiphers
							.get(PairwiseCipher.TKIP)) {
						retQuery = wpa2_aes_ccmp_tkip;
					} else if (wifiConfig.allowedPairwiseCiphers
							.get(PairwiseCipher.CCMP))
						retQuery = wpa2_aes_ccmp;
					else if (wifiConfig.allowedPairwiseCiphers
							.get(PairwiseCipher.TKIP)) {
						retQuery = wpa2_tkip;
					}
				}
				break;
			case 2:
				// Encryption_WEP
				// Without Fusion (TC55) the keys can't be read: it stays ERR_FAILED
				if (fmanager == null)
					break;
				// Drops the first and last character, the quotes around a text SSID, and expects
				// the returned array to have at least four slots.
				String[] retVal = fmanager.getWepKeys(wifiConfig.SSID.substring(1, wifiConfig.SSID.length() - 1));

				String wepPass = null;

				// Uses the first non-empty key slot out of the four.
				for (int i = 0; i < 4; i++) {
					if ((retVal[i] != null) && !retVal[i].isEmpty()) {
						wepPass = retVal[i];
						break;
					}
				}

				if ((wepPass != null) && !wepPass.isEmpty()) {

					// A hex key is sized by its length: 10 digits gives "1" and 26 gives "2",
					// while 12 hex digits match neither and leave ERR_FAILED.
					if (wepPass.matches("[0-9A-Fa-f]*")) {
						if (wepPass.length() == 10)
							retQuery = wep_40;

						else if (wepPass.length() == 26)
							retQuery = wep_104;
					} else {
						// A key that is not hex falls back to the group cipher bits that
						// handleWifiParameter set.
						if (wifiConfig.allowedGroupCiphers.get(GroupCipher.WEP40)) {
							retQuery = wep_40;
						} else if (wifiConfig.allowedGroupCiphers.get(GroupCipher.WEP104)) {
							retQuery = wep_104;
						}
					}

				}
				break;
			default:
				retQuery = XmlDoc.ERR_INVALID;
				break;
			}
		}
		return retQuery;
	}

}
