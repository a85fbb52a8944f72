/*
 * Sets the HTTP proxy on the shared NetworkProfileCharacteristic.wifiConfig from a host and a port
 * that may arrive in either order. Both are kept in fields across calls. After each parameter the
 * proxy is written if both are known. The later of the two triggers the first write, and any
 * further valid change rewrites it.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.ProxyInfo;
import android.net.wifi.WifiManager;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

/**
 * Handles proxy-details: the HTTP proxy of the static NetworkProfileCharacteristic.wifiConfig,
 * set once both ProxyHost and ProxyPort are known.
 */
public class ProxyConfigurationCharacteristic extends Characteristic {

	private int returnVal = SUCCESS;
	private Context context;
	FusionManager fmanager;
	private String[] validParms = { "PROXYHOST", "PROXYPORT", "VERSION" };
	private String proxyHost;
	/**
	 * -1 means no port has been received yet; the write below requires a positive port.
	 */
	private int proxyPort = -1;

	public ProxyConfigurationCharacteristic(FusionManager fusionmanager, Context pcontext) {
		initializeParameterNames(validParms);
		fmanager = fusionmanager;
		context = pcontext;
	}

	public int handleParameter(String pn, String pv, XmlDoc doc) throws Exception {
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (!wm.isWifiEnabled()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, PROXY_CONFIG, XmlDoc.ERR_UNSUPPORTED), PROXY_CONFIG, pn, pv, "Wifi is not enabled");
			returnVal = ERROR;
		} else if (!validParmNamesList.contains(pn.toUpperCase())) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, PROXY_CONFIG, XmlDoc.ERR_UNKNOWN), PROXY_CONFIG, pn, pv, "Param type is not supported");
			returnVal = ERROR;
		} else if (pv == null || pv.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, PROXY_CONFIG, XmlDoc.ERR_INVALID), PROXY_CONFIG, pn, pv, "Param value is null");
			returnVal = ERROR;
		} else {
			switch (validParmNamesList.indexOf(pn.toUpperCase())) {
			case 0:
				// PROXYHOST
				proxyHost = pv;
				break;
			case 1:
				// PROXYPORT: 1 to 65535
				if (pv.matches("[0-9]{1,5}") && Integer.parseInt(pv) >= 1 && Integer.parseInt(pv) <= 65535) {
					proxyPort = Integer.parseInt(pv);
				} else {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, PROXY_CONFIG, XmlDoc.ERR_INVALID), PROXY_CONFIG, pn, pv, "ProxyPort must be 1 to 65535");
					returnVal = EXCEPTION;
				}
				break;
			}
			// Also runs after a refused port, so an earlier valid host and port are written again
			// unchanged.
			if (proxyHost != null && proxyPort > 0) {
				NetworkProfileCharacteristic.wifiConfig.setHttpProxy(ProxyInfo.buildDirectProxy(proxyHost, proxyPort));
			}
		}
		return returnVal;
	}
}
