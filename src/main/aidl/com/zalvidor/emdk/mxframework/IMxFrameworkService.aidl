package com.zalvidor.emdk.mxframework;

// The MX framework's binder interface, which the framework and its CSPs both serve.
interface IMxFrameworkService {
	String processXmlRequest(String request, in Map extra);
	String processXML(String request);
}
