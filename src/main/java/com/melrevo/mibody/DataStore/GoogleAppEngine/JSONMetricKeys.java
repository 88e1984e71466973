/*
 * Holds the JSON key names under which body, scales and blood-pressure measurements are stored.
 */
package com.melrevo.mibody.DataStore.GoogleAppEngine;

public class JSONMetricKeys
{
	public static final String JSONBodyKey = "bodyMeasurements";
	public static final String JSONScalesKey = "scalesMeasurements";
	public static final String JSONBloodPressureKey = "monitorMeasurements";
}
