/*
 * Shared fixture for the service tests. Before each test it clears the static state an earlier
 * test left, starts and binds the service through MxFrameworkHostExample, and keeps the binder and
 * the WifiManager. Helpers build request XML and find configured networks by SSID.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.zalvidor.emdk.mxframework.IMxFrameworkService;
import com.zalvidor.fusionwrapper.FusionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Starts the service as MxFrameworkHostExample does, before each test, with a fresh state. */
@RunWith(RobolectricTestRunner.class)
public abstract class CspTestBase {

	/**
	 * Records the registration the service sends while it starts; ServiceStartTest reads it.
	 */
	MxFrameworkHostExample.Framework framework = new MxFrameworkHostExample.Framework();
	ServiceController<MxWifiConfigCSPService> service;
	IMxFrameworkService csp;
	WifiManager wm;

	@Before
	public void startService() {
		// The process-wide state outlives a test: start each one as a new process would.
		ReflectionHelpers.setStaticField(FusionManager.class, "instance", null);
		WiFiConfigCharacteristic.useRegulatory = null;
		WiFiConfigCharacteristic.useAdvancedOptions = null;
		// Deleted so that the file ServiceStartTest checks is the one this start copied, not one
		// left by an earlier test.
		new File("/data/local/tmp/WiFiConfig.dsd").delete();
		service = MxFrameworkHostExample.start(framework);
		csp = MxFrameworkHostExample.bind(service);
		wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** Sends a request, or the file of that name in examples/, through the service's binder. */
	String send(String request) throws Exception {
		// A string that doesn't start with "<" is taken as a file name under examples/, relative
		// to the working directory.
		if (!request.startsWith("<"))
			request = new String(Files.readAllBytes(Paths.get("examples", request)));
		return csp.processXML(request);
	}

	static String wifi(String inner) {
		return "<wap-provisioningdoc>" + chr("Wi-Fi", inner) + "</wap-provisioningdoc>";
	}

	static String chr(String type, String inner) {
		return "<characteristic type=\"" + type + "\">" + inner + "</characteristic>";
	}

	/**
	 * Name and value go in unescaped, so neither may contain a double quote, < or &.
	 */
	static String parm(String name, String value) {
		return "<parm name=\"" + name + "\" value=\"" + value + "\"/>";
	}

	WifiConfiguration configured(String ssid) {
		for (WifiConfiguration config : wm.getConfiguredNetworks()) {
			// Configured SSIDs are compared in their quoted form. A null result means there is no
			// such network, which the tests use to check removal.
			if (config.SSID.equals("\"" + ssid + "\""))
				return config;
		}
		return null;
	}
}
