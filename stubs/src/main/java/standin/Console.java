// Stand-in game: the console's output, where everything a player or operator would see is printed.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Console {
    private static final List<String> LINES = new ArrayList<>();

    private Console() {}

    public static synchronized void println(String line) {
        LINES.add(line);
        System.out.println(line);
    }

    /** Everything printed since the last call, for the tests. */
    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(LINES);
        LINES.clear();
        return out;
    }
}
