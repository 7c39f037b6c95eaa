// Stand-in for Brigadier's CommandContext: the source, parsed arguments and input of one command run.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    /**
     * Takes plain values by argument name, whereas Brigadier's context keeps ParsedArgument
     * entries with their text ranges.
     */
    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (clazz.isPrimitive() ? !wrap(clazz).isInstance(v) : !clazz.isInstance(v))
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + v.getClass().getSimpleName() + ", not " + clazz);
        @SuppressWarnings("unchecked") V cast = (V) v;
        return cast;
    }

    private static Class<?> wrap(Class<?> c) {
        return c == int.class ? Integer.class : c == boolean.class ? Boolean.class : c == double.class ? Double.class : c == long.class ? Long.class : c == float.class ? Float.class : c;
    }
}
