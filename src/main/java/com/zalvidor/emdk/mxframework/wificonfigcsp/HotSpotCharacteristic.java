/*
 * Turns the Fusion radio's hotspot on or off from a single HOTSPOTENABLE value. After the name and
 * value checks, three conditions must hold in order: a FusionManager is present, the value is a
 * recognised boolean spelling, and setHotspotEnabled returns true. Each of these later failures
 * returns EXCEPTION.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

/**
 * Handles the Hotspot characteristic: turns the Fusion radio's hotspot on or off. It is given no
 * Context, so it does not check that Wi-Fi is on.
 */
public class HotSpotCharacteristic extends Characteristic {

	private int returnVal = SUCCESS;
	FusionManager fmanager;
	private String[] validParms = { "HOTSPOTENABLE", "VERSION" };

	public HotSpotCharacteristic(FusionManager fusionmanager) {
		initializeParameterNames(validParms);
		fmanager = fusionmanager;
	}

	public int handleParameter(String pn, String pv, XmlDoc doc) throws Exception {
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";

		if (!validParmNamesList.contains(pn.toUpperCase())) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, HOTSPOT, XmlDoc.ERR_UNKNOWN), HOTSPOT, pn, pv, "Param type is not supported");
			returnVal = ERROR;
		} else if (pv == null || pv.isEmpty()) {
			lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, HOTSPOT, XmlDoc.ERR_INVALID), HOTSPOT, pn, pv, "Param value is null");
			returnVal = ERROR;
		} else {
			// VERSION (1) matches no case and returns SUCCESS.
			switch (validParmNamesList.indexOf(pn.toUpperCase())) {
			case 0:
				// HOTSPOTENABLE: "true"/"1" or "false"/"0"
				boolean enable = pv.equalsIgnoreCase("true") || pv.equals("1");
				// A missing FusionManager is reported before the value is validated. A bad value
				// with no manager is therefore reported as unsupported.
				if (fmanager == null) {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, HOTSPOT, XmlDoc.ERR_UNSUPPORTED), HOTSPOT, pn, pv, "not supported HotspotEnable");
					returnVal = EXCEPTION;
				} else if (!enable && !pv.equalsIgnoreCase("false") && !pv.equals("0")) {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, HOTSPOT, XmlDoc.ERR_INVALID), HOTSPOT, pn, pv, "Param value must be true or false");
					returnVal = EXCEPTION;
				} else if (!fmanager.setHotspotEnabled(enable)) {
					lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, HOTSPOT, XmlDoc.ERR_EXCEPTION), HOTSPOT, pn, pv, "Error in setting HotspotEnable");
					returnVal = EXCEPTION;
				}
				break;
			}
		}
		return returnVal;
	}
}
