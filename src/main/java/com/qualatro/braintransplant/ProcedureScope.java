/*
 * Tracks nested procedure runs per thread, each with a frame of undo actions that run newest first
 * when the run ends. run pushes a frame and marks the procedure's inner pass. defer adds undos to
 * the innermost open frame, or runs them at once when no frame is open, and close runs a keyed
 * undo early. The inner-pass mark lets the invoked code tell, once, that it is running inside run
 * for that procedure.
 */
package com.qualatro.braintransplant;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-thread frames for procedure runs: undos registered while a procedure runs are run when its frame closes.
 *
 * All state is thread-local, so each thread sees only its own frames.
 */
public final class ProcedureScope {

    /** One run frame: the keys of its undos and the undos themselves. */
    private static final class Frame {
        /**
         * keys and undos are parallel lists: the key at index i names the undo at index i, and an
         * unkeyed undo has null as its key.
         */
        private final List<String> keys = new ArrayList<>();
        private final List<Runnable> undos = new ArrayList<>();
    }

    private static final ThreadLocal<ArrayDeque<Frame>> FRAMES = ThreadLocal.withInitial(ArrayDeque::new);

    /** Name of the procedure whose inner pass is pending. */
    private static final ThreadLocal<String> INNER_PASS = new ThreadLocal<>();

    private ProcedureScope() {}

    /** True once for the named procedure's pending inner pass; the mark is consumed. */
    public static boolean isInnerPass(String procedure) {
        // A nested run for another procedure overwrites the mark, so only the pass of the most
        // recently started run can be seen.
        if (!procedure.equals(INNER_PASS.get())) return false;
        INNER_PASS.remove();
        return true;
    }

    /**
     * Run the invocation under a new frame. Every undo registered while it runs belongs to this frame, which unwinds after the invocation returns or throws.
     */
    public static void run(String procedure, Runnable invocation) {
        ArrayDeque<Frame> frames = FRAMES.get();
        Frame frame = new Frame();
        // push puts the frame at the head, which is what peek in defer and close treats as the
        // innermost frame.
        frames.push(frame);
        INNER_PASS.set(procedure);
        try {
            invocation.run();
        } finally {
            // Clear the mark if it was not consumed.
            if (procedure.equals(INNER_PASS.get())) INNER_PASS.remove();
            // Remove this frame by identity rather than popping whatever is on top.
            frames.removeFirstOccurrence(frame);
            // Undos run with the frame already removed.
            unwind(frame);
        }
    }

    /** True while a frame is open on this thread. */
    public static boolean isOpen() {
        return !FRAMES.get().isEmpty();
    }

    /**
     * Register an unkeyed undo. Outside any frame the undo runs at once.
     *
     * @param undo the action to run when the frame closes.
     */
    public static void defer(Runnable undo) {
        defer(null, undo);
    }

    /**
     * Register a keyed undo. It runs either when {@link #close} is called for its key or when the frame unwinds, whichever comes first. Outside any frame the undo
     * runs at once.
     *
     * @param key identifies the undo for {@link #close}. May be null, which is exempt from closing.
     */
    public static void defer(String key, Runnable undo) {
        Frame frame = FRAMES.get().peek();
        if (frame == null) {
            undo.run();
            return;
        }
        frame.keys.add(key);
        frame.undos.add(undo);
    }

    /**
     * Run and remove the last undo registered under exactly the key in the current frame.
     *
     * Unkeyed undos are never closed this way.
     */
    public static void close(String key) {
        Frame frame = FRAMES.get().peek();
        if (frame == null) return;
        for (int index = frame.keys.size() - 1; index >= 0; index--) {
            // Searching backwards finds the most recent match, and a null entry never equals a
            // key.
            if (!key.equals(frame.keys.get(index))) continue;
            frame.keys.remove(index);
            frame.undos.remove(index).run();
            return;
        }
    }

    private static void unwind(Frame frame) {
        // Remove each undo before running it, last first, so none runs twice even if one throws.
        int last = frame.undos.size() - 1;
        // Calling itself again in finally keeps draining the remaining undos even when one throws.
        // An exception from a later undo replaces an earlier one.
        if (last < 0) return;
        frame.keys.remove(last);
        Runnable undo = frame.undos.remove(last);
        try {
            undo.run();
        } finally {
            unwind(frame);
        }
    }
}
