/*
 * Tests network-profile provisioning end to end through the service binder. Requests add PSK, WEP
 * and enterprise networks and apply actions by SSID. The results are checked against the
 * WifiManager's configured networks and against query answers. Robolectric gives each test a fresh
 * application, so networks added in one test never reach another.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.IpConfiguration.IpAssignment;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiEnterpriseConfig;

import org.junit.Test;

public class NetworkProfileTest extends CspTestBase {

	@Test
	public void pskAndWepProfilesAreAddedAndListed() throws Exception {
		// profiles.xml adds two networks, Office and Lab, and the response echoes each SSID.
		String response = send("profiles.xml");
		assertTrue(response, response.contains(parm("SSID", "Office")) && response.contains(parm("SSID", "Lab")));
		WifiConfiguration office = configured("Office");
		// WPA2 personal shows as WPA_PSK key management with the RSN protocol and the CCMP
		// pairwise cipher.
		assertTrue(office.allowedKeyManagement.get(KeyMgmt.WPA_PSK) && office.allowedProtocols.get(Protocol.RSN));
		assertTrue(office.allowedPairwiseCiphers.get(PairwiseCipher.CCMP));
		// The passphrase is stored inside double quotes, while the WEP key checked below is stored
		// without them.
		assertEquals("\"secret-passphrase\"", office.preSharedKey);
		// shadowOf gives Robolectric's record of which network ids are enabled.
		assertTrue(shadowOf(wm).isNetworkEnabled(office.networkId));
		WifiConfiguration lab = configured("Lab");
		assertTrue(lab.allowedKeyManagement.get(KeyMgmt.NONE) && lab.allowedAuthAlgorithms.get(AuthAlgorithm.SHARED));
		assertTrue(lab.allowedGroupCiphers.get(GroupCipher.WEP40));
		assertEquals("0123456789", lab.wepKeys[0]);

		// An exact match: one Wi-Fi characteristic per configured network, Office before Lab, each
		// reduced to its SSID and one encryption flag.
		assertEquals("<wap-provisioningdoc>"
				+ chr("Wi-Fi", chr("network-profile", parm("SSID", "Office") + chr("encryption-details", parm("EncryptionWPA2", "1"))))
				+ chr("Wi-Fi", chr("network-profile", parm("SSID", "Lab") + chr("encryption-details", parm("EncryptionWEP", "1"))))
				+ "</wap-provisioningdoc>", send("query-profiles.xml"));
	}

	@Test
	public void enterpriseProfileCarriesCredentialsIpAndProxy() throws Exception {
		send("enterprise.xml");
		WifiConfiguration corp = configured("Corp");
		// An EAP network has both key managements set.
		assertTrue(corp.allowedKeyManagement.get(KeyMgmt.WPA_EAP) && corp.allowedKeyManagement.get(KeyMgmt.IEEE8021X));
		assertEquals(WifiEnterpriseConfig.Eap.PEAP, corp.enterpriseConfig.getEapMethod());
		assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, corp.enterpriseConfig.getPhase2Method());
		assertEquals("alice", corp.enterpriseConfig.getIdentity());
		assertEquals(IpAssignment.STATIC, corp.getIpAssignment());
		StaticIpConfiguration ip = corp.getStaticIpConfiguration();
		// The address keeps its prefix length, in address/prefix form.
		assertEquals("192.168.10.20/24", ip.getIpAddress().toString());
		assertEquals("192.168.10.1", ip.getGateway().getHostAddress());
		assertEquals("192.168.10.2", ip.getDnsServers().get(0).getHostAddress());
		assertEquals("proxy.corp.example", corp.getHttpProxy().getHost());
		assertEquals(8080, corp.getHttpProxy().getPort());
	}

	@Test
	public void actionsApplyToTheProfileOfThatSsid() throws Exception {
		send("profiles.xml");
		// The id is kept because the shadow is asked about Lab by id after each action.
		int lab = configured("Lab").networkId;
		send("profile-action.xml");
		// profile-action.xml disables Lab without adding or removing a network, as the count of 2
		// shows.
		assertFalse(shadowOf(wm).isNetworkEnabled(lab));
		assertEquals(2, wm.getConfiguredNetworks().size());
		// The actions run in this order, so Connect re-enables the network after Disable. Only
		// Disable leaves it disabled; Disconnect keeps it enabled.
		for (String action : new String[] { "Enable", "Disable", "Connect", "Disconnect" }) {
			String response = send(wifi(chr("network-profile", parm("SSID", "Lab") + parm("NetworkAction", action))));
			assertFalse(response, response.contains("error"));
			assertEquals(action, !action.equals("Disable"), shadowOf(wm).isNetworkEnabled(lab));
		}
		// Remove deletes only Lab, and Office stays.
		send(wifi(chr("network-profile", parm("SSID", "Lab") + parm("NetworkAction", "Remove"))));
		assertNull(configured("Lab"));
		assertEquals(1, wm.getConfiguredNetworks().size());
	}

	@Test
	public void badValuesAnswerParmErrors() throws Exception {
		// All three bad values in one request are reported together, each as a parm-error in place
		// of its parm, and the profile is not added.
		String response = send(wifi(chr("network-profile", parm("SSID", "Bad") + parm("NetworkAction", "Rename")
				+ chr("auth-details", parm("AuthType", "WPA3") + chr("key-details", parm("PassPhrase", "short"))))));
		assertTrue(response, response.contains("<parm-error desc=\"Wrong value of NetworkAction\" name=\"NetworkAction\" value=\"Rename\"/>"));
		assertTrue(response, response.contains("<parm-error desc=\"Wrong value of AuthType\" name=\"AuthType\" value=\"WPA3\"/>"));
		assertTrue(response, response.contains("<parm-error desc=\"PassPhrase must be 8 to 63 characters\" name=\"PassPhrase\" value=\"short\"/>"));
		assertNull(configured("Bad"));

		// An octet of 300 makes the address invalid, which fails the whole ip-details
		// characteristic rather than one parm.
		response = send(wifi(chr("network-profile", parm("SSID", "Bad") + parm("NetworkAction", "Add")
				+ chr("ip-details", parm("IPAddress", "192.168.10.300/24")))));
		assertTrue(response, response.contains("<characteristic-error desc=\"ERR_INVALID\" type=\"ip-details\">"));
	}

	@Test
	public void aRequestAppliesOnlyItsOwnProfiles() throws Exception {
		// A profile refused for an unknown parm in key-details must not be kept and applied by a
		// later request: after two more requests, only the two networks of profiles.xml exist.
		String response = send(wifi(chr("network-profile", parm("SSID", "Stale") + parm("NetworkAction", "Add")
				+ chr("key-details", parm("Colour", "1")))));
		assertTrue(response, response.contains("desc=\"Param type is not supported\""));
		send("profiles.xml");
		send("profile-action.xml");
		assertNull(configured("Stale"));
		assertEquals(2, wm.getConfiguredNetworks().size());
	}
}
