/*
 * Reads the file once, on first use, and keeps its lines. getOptionalData builds a new map from
 * those lines on every call, in file order.
 */
package com.android.marrym.utils;

import android.app.ActivityThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Provinces and their cities, from assets/province_city.txt ("province:city,city,..." a line).
 * Each call hands out a fresh copy, which callers may change.
 */
public class MultiPickerManager {
	private static List<String> lines;

	public static Map<String, List<String>> getOptionalData() {
		Map<String, List<String>> map = new LinkedHashMap<>();
		for (String line : lines()) {
			// "A:x,y" gives the key "A" with the list [x, y]; any text after a second colon is
			// dropped.
			String[] parts = line.split(":");
			map.put(parts[0], new ArrayList<>(Arrays.asList(parts[1].split(","))));
		}
		return map;
	}

	/**
	 * Synchronized, so two callers arriving first do not both read the file.
	 */
	private static synchronized List<String> lines() {
		if (lines == null) {
			List<String> read = new ArrayList<>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					ActivityThread.currentApplication().getAssets().open("province_city.txt"), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					// Lines without a colon are skipped, and the lines kept are trimmed.
					if (line.contains(":")) {
						read.add(line.trim());
					}
				}
			} catch (IOException e) {
				// A read error fails the call; lines stays null, so the next call tries again.
				throw new IllegalStateException(e);
			}
			lines = read;
		}
		return lines;
	}
}
