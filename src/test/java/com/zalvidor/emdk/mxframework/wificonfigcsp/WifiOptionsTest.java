/*
 * Tests the Wi-Fi options through the service: the UseRegulatory and UseAdvancedOptions switches,
 * and the System, Regulatory, Radio, AdvancedOptions and Hotspot characteristics. Each is set by a
 * request and read back by a query, and bad values are checked for the errors they give. Requests
 * set a switch ahead of the inner characteristic that depends on it, in the same request. The last
 * test changes Build.DEVICE to the device without Fusion.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.zalvidor.fusionwrapper.FusionManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class WifiOptionsTest extends CspTestBase {

	@Test
	public void wifiOptionsAreSetAndQueried() throws Exception {
		String response = send("wifi-options.xml");
		// The request both sets the switches and queries them. No parm-query left in the response
		// means every query was answered with its value.
		assertTrue(response, response.contains(parm("UseRegulatory", "1")) && response.contains(parm("UseAdvancedOptions", "0")));
		assertFalse(response, response.contains("parm-query"));

		response = send(wifi(parm("UseRegulatory", "2")));
		// A value of 2 passes the name and empty checks and fails the 0-or-1 check, which replaces
		// the parm with a parm-error.
		assertTrue(response, response.contains("<parm-error desc=\"Param value must be 0 or 1\" name=\"UseRegulatory\" value=\"2\"/>"));
		response = send(wifi(parm("UseRegulatory", "")));
		// An empty value is caught before the 0-or-1 check, so it gives the null message.
		assertTrue(response, response.contains("desc=\"Param value is null\""));
		response = send(wifi(parm("Colour", "1")));
		assertTrue(response, response.contains("desc=\"Param type is not supported\""));
		// An unknown parm-query fails the whole Wi-Fi characteristic with ERR_UNKNOWN, not just
		// one parm.
		response = send(wifi("<parm-query name=\"Colour\"/>"));
		assertTrue(response, response.contains("<characteristic-error desc=\"ERR_UNKNOWN\" type=\"Wi-Fi\">"));
	}

	@Test
	public void systemTurnsWifiOffAndOn() throws Exception {
		send("system.xml");
		// system.xml turns Wi-Fi off. While it is off, parms are refused with "Wifi is not
		// enabled", shown here for Regulatory.
		assertFalse(wm.isWifiEnabled());
		String response = send("regulatory.xml");
		assertTrue(response, response.contains("desc=\"Wifi is not enabled\""));

		send(wifi(chr("System", parm("WiFiAction", "Enable"))));
		assertTrue(wm.isWifiEnabled());
		response = send(wifi(chr("System", parm("WiFiAction", "Restart"))));
		// Restart is not an accepted WiFiAction, so System fails as a whole with ERR_INVALID.
		assertTrue(response, response.contains("<characteristic-error desc=\"ERR_INVALID\" type=\"System\">"));
	}

	@Test
	public void countryIsSetOnlyWhileUseRegulatoryIs1() throws Exception {
		// UseRegulatory=0, set earlier in the same request, makes the Country parm fail.
		String response = send(wifi(parm("UseRegulatory", "0") + chr("Regulatory", parm("Country", "FR"))));
		assertTrue(response, response.contains("desc=\"UseRegulatory is not set 1\""));
		send("regulatory.xml");
		// The query shows DE, the country that regulatory.xml set.
		assertTrue(send("query.xml").contains(chr("Regulatory", parm("Country", "DE"))));

		response = send(wifi(parm("UseRegulatory", "1") + chr("Regulatory", parm("Country", "DEU"))));
		// A three-letter code is refused even with UseRegulatory at 1.
		assertTrue(response, response.contains("desc=\"Country must be a two-letter code\""));
	}

	@Test
	public void radioBandsAndChannelsAreSetAndQueried() throws Exception {
		send("radio.xml");
		String query = "<wap-provisioningdoc><characteristic-query type=\"Wi-Fi\"><characteristic-query type=\"Radio\"/></characteristic-query></wap-provisioningdoc>";
		// An exact answer: the bands as 0 or 1 and the channels kept as the ranges given, 2.4 GHz
		// before 5.0 GHz.
		assertEquals("<wap-provisioningdoc>" + chr("Wi-Fi", chr("Radio", parm("Enable2.4GHz", "1") + parm("Enable5.0GHz", "0")
				+ chr("ChannelSelection", parm("2.4GHzChannels", "1-6,11") + parm("5.0GHzChannels", "36-48,149"))))
				+ "</wap-provisioningdoc>", send(query));

		String response = send(wifi(chr("Radio", parm("Enable5.0GHz", "yes") + chr("ChannelSelection", parm("2.4GHzChannels", "1-20")))));
		assertTrue(response, response.contains("<parm-error desc=\"Param value must be 0 or 1\" name=\"Enable5.0GHz\" value=\"yes\"/>"));
		// A bad channel list fails ChannelSelection as a whole with ERR_EXCEPTION, while a bad
		// band value gives only a parm-error.
		assertTrue(response, response.contains("<characteristic-error desc=\"ERR_EXCEPTION\" type=\"ChannelSelection\">"));
		// The refused list leaves the channels from radio.xml in place.
		assertTrue(send(query).contains(parm("2.4GHzChannels", "1-6,11")));
	}

	@Test
	public void advancedOptionsAreSetAndQueried() throws Exception {
		String response = send(wifi(parm("UseAdvancedOptions", "1") + chr("AdvancedOptions", parm("Junk", "1"))));
		// An unknown name under AdvancedOptions is refused even with UseAdvancedOptions at 1.
		assertTrue(response, response.contains("desc=\"Param type is not supported\""));

		response = send(wifi(parm("UseAdvancedOptions", "1") + chr("AdvancedOptions", parm("FT", "1") + parm("PreAuth", "false")
				+ parm("PowerSave", "7") + parm("EnableRestrictedSettingsUI", "User"))));
		// Only PowerSave=7 fails; the other parms in the same characteristic are still applied.
		assertTrue(response, response.contains("<parm-error desc=\"Unable to set AdvancedOptions\" name=\"PowerSave\" value=\"7\"/>"));
		// Setting AdvancedOptions leaves Wi-Fi on.
		assertTrue(wm.isWifiEnabled());
		response = send("query.xml");
		// The values come back normalised, PreAuth false as 0 and EnableRestrictedSettingsUI User
		// as 1, while options never set answer empty.
		assertTrue(response, response.contains(parm("FT", "1") + parm("FTRIC", "") + parm("OKC", "") + parm("PMKID", "") + parm("PreAuth", "0")
				+ parm("PowerSave", "") + parm("AdvancedLogging", "") + parm("FIPS", "") + parm("EnableRestrictedSettingsUI", "1")));
	}

	@Test
	public void hotspotIsTurnedOnAndOff() throws Exception {
		send("hotspot.xml");
		// The state is read from FusionManager directly rather than through a query.
		assertTrue(FusionManager.getInstance(null).isHotspotEnabled());
		send(wifi(chr("Hotspot", parm("HotspotEnable", "0"))));
		assertFalse(FusionManager.getInstance(null).isHotspotEnabled());
		String response = send(wifi(chr("Hotspot", parm("HotspotEnable", "maybe"))));
		// A value other than those accepted above is refused.
		assertTrue(response, response.contains("desc=\"Param value must be true or false\""));
	}

	@Test
	public void recursiveQueryGivesOptionsThenEveryProfile() throws Exception {
		send("wifi-options.xml");
		send("profiles.xml");
		String response = send("query-all.xml");
		// The option part comes first, in the order getOptionCharacteristic appends it, and the
		// profiles end the answer, one Wi-Fi characteristic each.
		assertTrue(response, response.startsWith("<wap-provisioningdoc><characteristic type=\"Wi-Fi\">" + parm("UseRegulatory", "1")
				+ parm("UseAdvancedOptions", "0") + chr("System", parm("WiFiAction", "Enable")) + "<characteristic type=\"Regulatory\">"));
		assertTrue(response, response.contains("<characteristic type=\"Radio\">") && response.contains("<characteristic type=\"AdvancedOptions\">"));
		assertTrue(response, response.endsWith(chr("Wi-Fi", chr("network-profile", parm("SSID", "Office") + chr("encryption-details", parm("EncryptionWPA2", "1"))))
				+ chr("Wi-Fi", chr("network-profile", parm("SSID", "Lab") + chr("encryption-details", parm("EncryptionWEP", "1"))))
				+ "</wap-provisioningdoc>"));
	}

	@Test
	public void fusionParmsAreUnsupportedWithoutFusion() throws Exception {
		// Build.DEVICE is changed after the service has started. From then on, the Regulatory,
		// Radio, ChannelSelection and Hotspot characteristics are refused with ERR_UNSUPPORTED.
		ReflectionHelpers.setStaticField(Build.class, "DEVICE", "TC55");
		String response = send(wifi(parm("UseRegulatory", "1") + chr("Regulatory", parm("Country", "DE"))
				+ chr("Radio", parm("Enable2.4GHz", "1") + chr("ChannelSelection", parm("5.0GHzChannels", "36")))
				+ chr("Hotspot", parm("HotspotEnable", "1"))));
		assertTrue(response, response.contains("<characteristic-error desc=\"ERR_UNSUPPORTED\" type=\"Regulatory\">"));
		assertTrue(response, response.contains("<characteristic-error desc=\"ERR_UNSUPPORTED\" type=\"Radio\">"));
		assertTrue(response, response.contains("<characteristic-error desc=\"ERR_UNSUPPORTED\" type=\"ChannelSelection\">"));
		assertTrue(response, response.contains("<characteristic-error desc=\"ERR_UNSUPPORTED\" type=\"Hotspot\">"));
		response = send("query.xml");
		// Without Fusion, the AdvancedOptions query answers ERR_FAILED for each value.
		assertTrue(response, response.contains("<characteristic type=\"AdvancedOptions\">" + parm("AutoTimeConfig", "ERR_FAILED") + parm("HFSR", "ERR_FAILED")));
		send("profiles.xml");
		response = send("query-all.xml");
		// The option part ends after System, with no Fusion characteristics. UseRegulatory is 1
		// because the switch itself was accepted in the first request. UseAdvancedOptions is empty
		// because it was never set.
		assertTrue(response, response.startsWith("<wap-provisioningdoc>" + chr("Wi-Fi", parm("UseRegulatory", "1")
				+ parm("UseAdvancedOptions", "") + chr("System", parm("WiFiAction", "Enable")))));
		// The profile still appears, but its encryption flag answers ERR_FAILED.
		assertTrue(response, response.contains(parm("SSID", "Lab") + chr("encryption-details", parm("EncryptionWEP", "ERR_FAILED"))));
	}
}
