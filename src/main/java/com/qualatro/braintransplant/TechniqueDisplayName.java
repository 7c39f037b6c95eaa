/*
 * displayName turns a technique identifier into readable text. It maps two fixed spellings
 * directly and otherwise inserts a space before each capital letter.
 */
package com.qualatro.braintransplant;

public final class TechniqueDisplayName {

    private TechniqueDisplayName() {}

    public static String displayName(String technique) {
        return switch (technique) {
            // Both keys are special-cased because the default rule would produce "Limit Less" and
            // "Unsealed Limit Less".
            case "LimitLess" -> "Limitless";
            case "Unsealed LimitLess" -> "Unsealed Limitless";
            default -> insertSpacesBeforeCapitals(technique);
        };
    }

    private static String insertSpacesBeforeCapitals(String technique) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < technique.length(); i++) {
            char c = technique.charAt(i);
            // The previous-character check prevents double spaces, e.g. "Unsealed LimitLess" →
            // "Unsealed Limit Less". Runs of capitals split per letter: "ABC" → "A B C". Empty
            // input returns an empty string.
            if (i > 0 && Character.isUpperCase(c) && technique.charAt(i - 1) != ' ') {
                result.append(' ');
            }
            result.append(c);
        }
        return result.toString();
    }
}
