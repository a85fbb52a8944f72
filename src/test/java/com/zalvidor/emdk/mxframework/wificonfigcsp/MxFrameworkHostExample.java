/*
 * Plays the MX framework for local runs and for the tests. start() makes a recording Framework
 * binder the target of the service's bindService, creates and starts the service, and drains the
 * main looper so that registration completes; bind() then obtains the service's own binder. The
 * run test sends each request file named in the requests property through that binder and prints
 * the responses.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zalvidor.emdk.mxframework.IMxFrameworkService;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.emdk.xmlparser.XmlDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * An example of the MX framework's part, which is the maker's host program and is not rebuilt
 * here: it gives its binder to the service's bindService, prints the registration it receives
 * and refuses it (it can't check an ETV), starts the service, binds it and sends it the request
 * files named by -Drequests=a.xml,b.xml, printing each response. The tests start the service
 * through start() too.
 */
@RunWith(RobolectricTestRunner.class)
public class MxFrameworkHostExample {

	/** The framework's binder, which prints and refuses the registration. */
	static class Framework extends IMxFrameworkService.Stub {
		/**
		 * The last request received; null until the service has registered.
		 */
		String registration;

		@Override
		public String processXmlRequest(String request, Map extra) {
			registration = request;
			System.out.println("Registration received: " + request);
			return XmlHelper.createCharErrorDoc(new XmlDoc(request), "CspMgr", "ETV refused").toString();
		}

		@Override
		public String processXML(String request) {
			// Delegates with no extras, so a request sent through either method is recorded the
			// same way.
			return processXmlRequest(request, null);
		}
	}

	/** Starts the service (create, startCommand) as the framework does, lets it register. */
	static ServiceController<MxWifiConfigCSPService> start(Framework framework) {
		// The service writes its DSD file under this directory of the host file system, so the
		// directory must exist first.
		new File("/data/local/tmp").mkdirs();
		// Any bindService to this component name is answered with the given Framework binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.zalvidor.emdk.mxframework", "com.zalvidor.emdk.mxframework.MxFrameworkService"),
				framework);
		ServiceController<MxWifiConfigCSPService> service = Robolectric.buildService(MxWifiConfigCSPService.class)
				.create().startCommand(0, 1);
		// Runs what the start posted to the main looper, including the binding's callbacks, so
		// framework.registration is set by the time start returns.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** Binds the started service, as the framework does before it sends requests. */
	static IMxFrameworkService bind(ServiceController<MxWifiConfigCSPService> service) {
		// onBind is called directly, and asInterface on a local binder returns the stub itself, so
		// calls run in this process without marshalling.
		return IMxFrameworkService.Stub.asInterface(service.get().onBind(new Intent()));
	}

	@Test
	public void run() throws Exception {
		IMxFrameworkService csp = bind(start(new Framework()));
		// With the property unset, the default "" splits into one empty name, which is skipped.
		// These paths are relative to the working directory, not to examples/.
		for (String file : System.getProperty("requests", "").split(",")) {
			if (file.isEmpty())
				continue;
			System.out.println("Response to " + file + ": " + csp.processXML(new String(Files.readAllBytes(Paths.get(file)))));
		}
	}
}
