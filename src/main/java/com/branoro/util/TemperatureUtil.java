/*
 * Converts temperatures between Celsius and Fahrenheit strings by exact string lookup, not
 * arithmetic. The two fixed tables are built once at class load. Any input missing from a table is
 * returned unchanged.
 */
package com.branoro.util;

import java.util.HashMap;
import java.util.Map;

public class TemperatureUtil {
	/**
	 * Celsius keys run in half-degree steps from "15.0" to "31.5" and map to whole-degree
	 * Fahrenheit strings with no decimal part.
	 */
	static Map<String, String> temperature = new HashMap<>();
	/**
	 * Fahrenheit keys all end in ".0", from "58.0" to "89.0", so the plain "NN" strings the first
	 * table produces do not match them directly.
	 */
	static Map<String, String> temperature2 = new HashMap<>();

	static {
		temperature.put("15.0", "58");
		temperature.put("15.5", "59");
		temperature.put("16.0", "60");
		temperature.put("16.5", "61");
		temperature.put("17.0", "62");
		temperature.put("17.5", "63");
		temperature.put("18.0", "64");
		temperature.put("18.5", "65");
		temperature.put("19.0", "66");
		temperature.put("19.5", "67");
		temperature.put("20.0", "68");
		temperature.put("20.5", "69");
		temperature.put("21.0", "70");
		temperature.put("21.5", "71");
		temperature.put("22.0", "72");
		temperature.put("22.5", "73");
		// 22.5 and 23.0 both map to "73", and 27.5 and 28.0 both map to "82". The reverse table
		// maps "73.0" to "23.0" and "82.0" to "28.0", so 22.5 and 27.5 never come back from a
		// round trip.
		temperature.put("23.0", "73");
		temperature.put("23.5", "74");
		temperature.put("24.0", "75");
		temperature.put("24.5", "76");
		temperature.put("25.0", "77");
		temperature.put("25.5", "78");
		temperature.put("26.0", "79");
		temperature.put("26.5", "80");
		temperature.put("27.0", "81");
		temperature.put("27.5", "82");
		temperature.put("28.0", "82");
		temperature.put("28.5", "83");
		temperature.put("29.0", "84");
		temperature.put("29.5", "85");
		temperature.put("30.0", "86");
		temperature.put("30.5", "87");
		temperature.put("31.0", "88");
		temperature.put("31.5", "89");

		temperature2.put("58.0", "15.0");
		temperature2.put("59.0", "15.5");
		temperature2.put("60.0", "16.0");
		temperature2.put("61.0", "16.5");
		temperature2.put("62.0", "17.0");
		temperature2.put("63.0", "17.5");
		temperature2.put("64.0", "18.0");
		temperature2.put("65.0", "18.5");
		temperature2.put("66.0", "19.0");
		temperature2.put("67.0", "19.5");
		temperature2.put("68.0", "20.0");
		temperature2.put("69.0", "20.5");
		temperature2.put("70.0", "21.0");
		temperature2.put("71.0", "21.5");
		temperature2.put("72.0", "22.0");
		temperature2.put("73.0", "23.0");
		temperature2.put("74.0", "23.5");
		temperature2.put("75.0", "24.0");
		temperature2.put("76.0", "24.5");
		temperature2.put("77.0", "25.0");
		temperature2.put("78.0", "25.5");
		temperature2.put("79.0", "26.0");
		temperature2.put("80.0", "26.5");
		temperature2.put("81.0", "27.0");
		temperature2.put("82.0", "28.0");
		temperature2.put("83.0", "28.5");
		temperature2.put("84.0", "29.0");
		temperature2.put("85.0", "29.5");
		temperature2.put("86.0", "30.0");
		temperature2.put("87.0", "30.5");
		temperature2.put("88.0", "31.0");
		temperature2.put("89.0", "31.5");
	}

	public static String centigrade2Fahrenheit(String temp) {
		String result = temperature.get(temp);
		// Keys match only on exact text: "25.0" gives "77", while "25" or "14.0" misses and comes
		// back as given. A null input returns null.
		if (result == null) {
			return temp;
		}
		return result;
	}

	public static String fahrenheit2Centigrade(String temp) {
		String result = temperature2.get(temp);
		// Example: "77.0" gives "25.0", but "77" does not match the key format and is returned
		// unchanged.
		if (result == null) {
			return temp;
		}
		return result;
	}
}
