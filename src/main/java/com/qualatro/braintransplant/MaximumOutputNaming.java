/*
 * Inserts " - " and the technique's display name right after the prefix; text that is null, lacks
 * the prefix, already has the suffix, or gets an empty technique is returned unchanged.
 */
package com.qualatro.braintransplant;

/**
 * Adds the source technique's name to Maximum Output text.
 */
public final class MaximumOutputNaming {
	public static final String PREFIX = "\u00a7bMaximum Output";

	private MaximumOutputNaming() {
	}

	public static String withTechniqueSuffix(String text, String prefix, String technique) {
		if (text == null || technique == null || technique.isEmpty() || !text.startsWith(prefix)) {
			return text;
		}
		if (text.substring(prefix.length()).startsWith(" - ")) {
			return text;
		}
		return prefix + " - " + TechniqueDisplayName.displayName(technique) + text.substring(prefix.length());
	}
}
