/*
 * Checks what starting the service does, using the CspTestBase fixture. The service copies the DSD
 * asset to /data/local/tmp with mode 644, registers with the framework, unbinds and stops itself.
 * The file also checks that a characteristic type the service doesn't handle gets ERR_UNSUPPORTED,
 * whether it is at top level or nested in Wi-Fi.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

public class ServiceStartTest extends CspTestBase {

	@Test
	public void startCopiesDsdRegistersAndStops() throws Exception {
		byte[] dsd = RuntimeEnvironment.getApplication().getAssets().open("WiFiConfig.dsd").readAllBytes();
		// The copy must match the asset byte for byte.
		assertArrayEquals(dsd, Files.readAllBytes(Paths.get("/data/local/tmp/WiFiConfig.dsd")));
		Thread.sleep(1000); // the service's chmod runs as its own process
		assertEquals(PosixFilePermissions.fromString("rw-r--r--"), Files.getPosixFilePermissions(Paths.get("/data/local/tmp/WiFiConfig.dsd")));

		XmlDoc registration = new XmlDoc(framework.registration);
		// The value equals "" rather than being null, so the ETV parm is present but empty.
		assertEquals("", XmlHelper.getParmValue(registration, "CspMgr", "ETV"));
		assertEquals("/data/local/tmp/WiFiConfig.dsd", XmlHelper.getParmValue(registration, "DsdFile"));

		// One unbound connection: the service released its binding to the framework after
		// registering.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void unknownCharacteristicAnswersCharacteristicError() throws Exception {
		String response = send("unknown.xml");
		assertTrue(response, response.contains("<characteristic-error desc=\"ERR_UNSUPPORTED\" type=\"Bluetooth\">"));

		response = send(wifi(chr("Bluetooth", "")));
		assertTrue(response, response.contains("<characteristic-error desc=\"ERR_UNSUPPORTED\" type=\"Bluetooth\">"));
	}
}
