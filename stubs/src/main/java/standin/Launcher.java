// Stand-in game: main entry; starts the game with the mod and reads console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Launcher {
    private Launcher() {}

    /** Options: `--mods corpse,naoyaaddon` or `--all-mods` (default: no optional mod). Lines: see `help`. */
    public static void main(String[] args) throws Exception {
        try {
            Game.start(Game.Options.parse(args));
        } catch (RuntimeException e) {
            Console.println("[error] start failed: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
        boolean echo = System.console() == null; // lines from a file or pipe are echoed, so the transcript shows what ran
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.strip().equals("quit") || line.strip().equals("stop")) break;
            if (echo && !line.isBlank()) System.out.println("> " + line.strip());
            Verbs.run(line);
            Console.drain();
        }
        Game.stop();
        System.exit(0);
    }
}
