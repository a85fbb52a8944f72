/*
 * Stand-in for the device's Fusion Wi-Fi radio, a device that is not rebuilt here. Its state
 * (bands and their channels, advanced options, country code, hotspot) is kept in memory for the
 * life of the process; the WEP keys are read from Android's configured networks.
 */
package com.zalvidor.fusionwrapper;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class FusionManager {

	public enum BAND {
		BAND_2_4_GHz, BAND_5_0_GHz
	}

	private static final int[] CHANNELS_2_4_GHZ = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
	private static final int[] CHANNELS_5_0_GHZ = { 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120,
			124, 128, 132, 136, 140, 144, 149, 153, 157, 161, 165 };

	private static FusionManager instance;

	private final Context context;
	private final Map<BAND, Boolean> bandEnabled = new EnumMap<BAND, Boolean>(BAND.class);
	private final Map<BAND, int[]> enabledChannels = new EnumMap<BAND, int[]>(BAND.class);
	private final Map<String, String> advancedOptions = new HashMap<String, String>();
	private String countryCode;
	private boolean hotspotEnabled;

	private FusionManager(Context context) {
		this.context = context;
		bandEnabled.put(BAND.BAND_2_4_GHz, true);
		bandEnabled.put(BAND.BAND_5_0_GHz, true);
		enabledChannels.put(BAND.BAND_2_4_GHz, CHANNELS_2_4_GHZ);
		enabledChannels.put(BAND.BAND_5_0_GHz, CHANNELS_5_0_GHZ);
	}

	public static void startFusion(Context context) {
		if (instance == null)
			instance = new FusionManager(context.getApplicationContext());
	}

	/** The radio that startFusion started, or null before it. */
	public static FusionManager getInstance(Context context) {
		return instance;
	}

	public String getVersionForComponent(String component) {
		return component + " stand-in 1.0";
	}

	public boolean setAdvancedOption(String name, String value) {
		advancedOptions.put(name, value);
		return true;
	}

	public String getAdvancedOption(String name) {
		return advancedOptions.get(name);
	}

	/**
	 * Turns the band on or off and, unless channels is null, enables the channels of a list such as
	 * "1-3,6,11" (5 GHz ranges step by 4, as "36-48"). A list naming a channel the band lacks gives
	 * false and changes nothing.
	 */
	public boolean setBand(BAND band, boolean enabled, String channels) {
		int[] list = channels == null ? enabledChannels.get(band) : parseChannels(band, channels);
		if (list == null)
			return false;
		bandEnabled.put(band, enabled);
		enabledChannels.put(band, list);
		return true;
	}

	public boolean isBandEnabled(BAND band) {
		return bandEnabled.get(band);
	}

	/** The enabled channels of the band, ascending. */
	public int[] getEnabledChannels(BAND band) {
		return enabledChannels.get(band).clone();
	}

	public boolean setCountryCode(String code) {
		countryCode = code;
		return true;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public boolean setHotspotEnabled(boolean enabled) {
		hotspotEnabled = enabled;
		return true;
	}

	public boolean isHotspotEnabled() {
		return hotspotEnabled;
	}

	/** The four WEP keys of the configured network of that SSID (unquoted); nulls for none. */
	public String[] getWepKeys(String ssid) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		for (WifiConfiguration config : wm.getConfiguredNetworks()) {
			if (("\"" + ssid + "\"").equals(config.SSID))
				return config.wepKeys.clone();
		}
		return new String[4];
	}

	private static int[] parseChannels(BAND band, String channels) {
		int[] valid = band == BAND.BAND_2_4_GHz ? CHANNELS_2_4_GHZ : CHANNELS_5_0_GHZ;
		int step = band == BAND.BAND_2_4_GHz ? 1 : 4;
		TreeSet<Integer> list = new TreeSet<Integer>();
		try {
			for (String part : channels.split(",")) {
				String[] range = part.trim().split("-");
				int first = Integer.parseInt(range[0].trim());
				int last = Integer.parseInt(range[range.length - 1].trim());
				if (range.length > 2 || first > last)
					return null;
				for (int channel = first; channel <= last; channel += step) {
					if (Arrays.binarySearch(valid, channel) < 0)
						return null;
					list.add(channel);
				}
			}
		} catch (NumberFormatException e) {
			return null;
		}
		int[] sorted = new int[list.size()];
		int i = 0;
		for (int channel : list)
			sorted[i++] = channel;
		return sorted;
	}
}
