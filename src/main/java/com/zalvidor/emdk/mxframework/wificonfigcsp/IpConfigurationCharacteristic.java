/*
 * Builds the IP settings of the shared NetworkProfileCharacteristic.wifiConfig one parameter at a
 * time. IPASSIGNMENT sets DHCP or static directly. IPADDRESS, GATEWAY and DNS are parsed into
 * fields that outlive a call. After every accepted parameter, a new StaticIpConfiguration is built
 * from whatever those fields hold so far. Parse and value errors surface as
 * IllegalArgumentException and are reported as EXCEPTION with that message.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.InetAddresses;
import android.net.IpConfiguration.IpAssignment;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Handles ip-details: DHCP or a static IP configuration of the static
 * NetworkProfileCharacteristic.wifiConfig. IPAddress, Gateway and DNS are gathered here and the
 * static configuration is written again after each.
 */
public class IpConfigurationCharacteristic extends Characteristic {

	private int returnVal = SUCCESS;
	private Context context;
	FusionManager fmanager;
	private String[] validParms = { "IPASSIGNMENT", "IPADDRESS", "GATEWAY", "DNS", "VERSION" };
	/**
	 * Kept across calls on this instance so the static configuration can be rebuilt from every
	 * value seen so far. It is null until IPADDRESS arrives.
	 */
	private LinkAddress ipAddress;
	private InetAddress gateway;
	/**
	 * Each DNS parameter appends and nothing removes entries. Two DNS parameters therefore yield
	 * two servers, in arrival order.
	 */
	private ArrayList<InetAddress> dnsServers = new ArrayList<InetAddress>();

	public IpConfigurationCharacteristic(FusionManager fusionmanager, Context pcontext) {
		initializeParameterNames(validParms);
		fmanager = fusionmanager;
		context = pcontext;
	}

	public int handleParameter(String pn, String pv, XmlDoc doc) throws Exception {
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wifiConfig = NetworkProfileCharacteristic.wifiConfig;

		if (!wm.isWifiEnabled()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, IP_CONFIG, XmlDoc.ERR_UNSUPPORTED), IP_CONFIG, pn, pv, "Wifi is not enabled");
			returnVal = ERROR;
		} else if (!validParmNamesList.contains(pn.toUpperCase())) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, IP_CONFIG, XmlDoc.ERR_UNKNOWN), IP_CONFIG, pn, pv, "Param type is not supported");
			returnVal = ERROR;
		} else if (pv == null || pv.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, IP_CONFIG, XmlDoc.ERR_INVALID), IP_CONFIG, pn, pv, "Param value is null");
			returnVal = ERROR;
		} else {
			// A malformed address throws IllegalArgumentException
			try {
				switch (validParmNamesList.indexOf(pn.toUpperCase())) {
				case 0:
					// IPASSIGNMENT: DHCP or Static
					if (pv.equalsIgnoreCase("DHCP") || pv.equalsIgnoreCase("Static")) {
						wifiConfig.setIpAssignment(pv.equalsIgnoreCase("DHCP") ? IpAssignment.DHCP : IpAssignment.STATIC);
					} else {
						// Thrown rather than reported inline so that the shared catch below builds
						// the error string from this message.
						throw new IllegalArgumentException("IPAssignment must be DHCP or Static");
					}
					break;
				case 1:
					// IPADDRESS: a.b.c.d/prefix
					ipAddress = new LinkAddress(pv);
					break;
				case 2:
					// parseNumericAddress accepts only literal addresses, so a host name is
					// refused with IllegalArgumentException.
					gateway = InetAddresses.parseNumericAddress(pv);
					break;
				case 3:
					dnsServers.add(InetAddresses.parseNumericAddress(pv));
					break;
				}
				// Runs after every case, including IPASSIGNMENT and VERSION. The written
				// configuration therefore always reflects the latest gateway, address and DNS
				// values held here.
				wifiConfig.setStaticIpConfiguration(new StaticIpConfiguration.Builder().setIpAddress(ipAddress)
						.setGateway(gateway).setDnsServers(dnsServers).build());
			} catch (IllegalArgumentException e) {
				lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, IP_CONFIG, XmlDoc.ERR_INVALID), IP_CONFIG, pn, pv, e.getMessage());
				returnVal = EXCEPTION;
			}
		}
		return returnVal;
	}
}
