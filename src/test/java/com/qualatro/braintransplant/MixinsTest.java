/*
 * Starts with every optional mod and checks the start-up mixin report: all 118 mixins must apply
 * and no line may report a failed mixin.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.Console;

/** With every optional mod on, each mixin of the mod's config applies at the start. */
class MixinsTest extends GameTest {

    @Override
    protected String[] mods() {
        return new String[] {"--all-mods"};
    }

    @Test
    void everyMixinApplies() {
        List<String> start = Console.drain();
        String report = start.stream().filter(l -> l.startsWith("[start] mixins applied: ")).findFirst().orElse("");
        // Group 1 is the applied count and group 2 the total, so a report of "117 of 118" fails
        // the equality check below.
        Matcher counts = Pattern.compile("mixins applied: (\\d+) of (\\d+)$").matcher(report);
        assertTrue(counts.find(), () -> String.join("\n", start));
        assertEquals(counts.group(2), counts.group(1), () -> String.join("\n", start));
        // Pins the total, so a config that lost entries fails even when every remaining mixin
        // applies.
        assertEquals(118, Integer.parseInt(counts.group(2)));
        assertTrue(start.stream().noneMatch(l -> l.startsWith("[start] mixin failed")), () -> String.join("\n", start));
    }
}
