/*
 * Builds a fixed catalogue of overwrite schemes. Each scheme has a display title, a description
 * and an ordered list of passes, all read from localized string resources. defaults creates the
 * schemes from a Context, and a caller walks a scheme's passes in order, calling fill on each to
 * produce one write buffer. A pass either repeats a single byte or draws random data from a
 * SecureRandom the caller supplies, so the random source is owned outside this class. Schemes and
 * their pass lists are unmodifiable once built.
 */
package com.brirorio.nullfile;

import android.content.Context;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class WipeAlgorithm {
    private final String title;
    private final String description;
    private final List<Pass> passes;

    /**
     * The passes list is wrapped, not copied. Every caller here hands in a freshly built list that
     * nothing else keeps, so a scheme cannot change after construction.
     */
    private WipeAlgorithm(String title, String description, List<Pass> passes) {
        this.title = title;
        this.description = description;
        this.passes = Collections.unmodifiableList(passes);
    }

    /**
     * Returns ten schemes in a fixed order, which is the order any list built from the result will
     * show. Strings are resolved again on each call, so labels follow the Context's current
     * locale. The pass counts run 1, 1, 1, 2, 3, 3, 3, 7, 7 and 35.
     */
    static List<WipeAlgorithm> defaults(Context context) {
        List<WipeAlgorithm> list = new ArrayList<>();
        list.add(new WipeAlgorithm(context.getString(R.string.algo_fast_title), context.getString(R.string.algo_fast_description),
                list(Pass.fixed(context.getString(R.string.pass_zero), (byte) 0x00))));
        list.add(new WipeAlgorithm(context.getString(R.string.algo_ff_title), context.getString(R.string.algo_ff_description),
                list(Pass.fixed(context.getString(R.string.pass_ff), (byte) 0xFF))));
        list.add(new WipeAlgorithm(context.getString(R.string.algo_random_title), context.getString(R.string.algo_random_description),
                list(Pass.random(context.getString(R.string.pass_random)))));
        list.add(new WipeAlgorithm(context.getString(R.string.algo_nist_title), context.getString(R.string.algo_nist_description),
                list(Pass.fixed(context.getString(R.string.pass_zero), (byte) 0x00),
                        Pass.random(context.getString(R.string.pass_random)))));
        list.add(new WipeAlgorithm(context.getString(R.string.algo_dod_title), context.getString(R.string.algo_dod_description),
                list(Pass.fixed(context.getString(R.string.pass_zero), (byte) 0x00),
                        Pass.fixed(context.getString(R.string.pass_ff), (byte) 0xFF),
                        Pass.random(context.getString(R.string.pass_random)))));
        list.add(new WipeAlgorithm(context.getString(R.string.algo_hmg_title), context.getString(R.string.algo_hmg_description),
                list(Pass.fixed(context.getString(R.string.pass_zero), (byte) 0x00),
                        Pass.fixed(context.getString(R.string.pass_ff), (byte) 0xFF),
                        Pass.random(context.getString(R.string.pass_random)))));
        list.add(new WipeAlgorithm(context.getString(R.string.algo_navso_title), context.getString(R.string.algo_navso_description),
                list(Pass.fixed(context.getString(R.string.pass_ff), (byte) 0xFF),
                        Pass.fixed(context.getString(R.string.pass_zero), (byte) 0x00),
                        Pass.random(context.getString(R.string.pass_random)))));
        // pass_random_numbered is formatted with the pass number, so the five random passes that
        // follow the FF and zero passes get distinct labels.
        list.add(new WipeAlgorithm(context.getString(R.string.algo_schneier_title), context.getString(R.string.algo_schneier_description),
                list(Pass.fixed(context.getString(R.string.pass_ff), (byte) 0xFF),
                        Pass.fixed(context.getString(R.string.pass_zero), (byte) 0x00),
                        Pass.random(context.getString(R.string.pass_random_numbered, 1)),
                        Pass.random(context.getString(R.string.pass_random_numbered, 2)),
                        Pass.random(context.getString(R.string.pass_random_numbered, 3)),
                        Pass.random(context.getString(R.string.pass_random_numbered, 4)),
                        Pass.random(context.getString(R.string.pass_random_numbered, 5)))));
        list.add(new WipeAlgorithm(context.getString(R.string.algo_rcmp_title), context.getString(R.string.algo_rcmp_description),
                list(Pass.fixed(context.getString(R.string.pass_zero), (byte) 0x00),
                        Pass.fixed(context.getString(R.string.pass_ff), (byte) 0xFF),
                        Pass.fixed(context.getString(R.string.pass_zero), (byte) 0x00),
                        Pass.fixed(context.getString(R.string.pass_ff), (byte) 0xFF),
                        Pass.fixed(context.getString(R.string.pass_zero), (byte) 0x00),
                        Pass.fixed(context.getString(R.string.pass_ff), (byte) 0xFF),
                        Pass.random(context.getString(R.string.pass_random)))));
        // Built separately because its 35 passes are generated in loops.
        list.add(new WipeAlgorithm(context.getString(R.string.algo_gutmann_title), context.getString(R.string.algo_gutmann_description),
                gutmannInspiredPasses(context)));
        return Collections.unmodifiableList(list);
    }

    String getDescription() {
        return description;
    }

    List<Pass> getPasses() {
        return passes;
    }

    /**
     * Equals getPasses().size(), for example 2 for the fourth scheme and 35 for the last.
     */
    int getPassCount() {
        return passes.size();
    }

    /**
     * Returns only the title, so any view that renders the object as text shows the title and not
     * the description.
     */
    @Override
    public String toString() {
        return title;
    }

    /**
     * Copies the varargs into a new ArrayList, so each scheme gets its own list object.
     */
    private static List<Pass> list(Pass... values) {
        ArrayList<Pass> list = new ArrayList<>();
        Collections.addAll(list, values);
        return list;
    }

    /**
     * Order is four random passes numbered 1 to 4, then one fixed pass per byte of the table
     * below, then four random passes numbered 5 to 8, giving 4 + 27 + 4 = 35 passes.
     */
    private static List<Pass> gutmannInspiredPasses(Context context) {
        ArrayList<Pass> list = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            list.add(Pass.random(context.getString(R.string.pass_random_numbered, i)));
        }
        byte[] patterns = new byte[]{
                0x55, (byte) 0xAA, (byte) 0x92, 0x49, 0x24, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77,
                (byte) 0x88, (byte) 0x99, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF,
                (byte) 0x92, 0x49, 0x24, 0x6D, (byte) 0xB6, (byte) 0xDB
        };
        // Labels are "P" plus a one-based index, P1 to P27, built in code rather than from a
        // resource, so they are not localized.
        for (int i = 0; i < patterns.length; i++) {
            list.add(Pass.fixed("P" + (i + 1), patterns[i]));
        }
        for (int i = 5; i <= 8; i++) {
            list.add(Pass.random(context.getString(R.string.pass_random_numbered, i)));
        }
        return list;
    }

    /**
     * pattern is null exactly when random is true. The two factories are the only way to build a
     * Pass, which keeps that pairing.
     */
    static final class Pass {
        private final String label;
        private final byte[] pattern;
        private final boolean random;

        private Pass(String label, byte[] pattern, boolean random) {
            this.label = label;
            this.pattern = pattern;
            this.random = random;
        }

        static Pass fixed(String label, byte value) {
            return new Pass(label, new byte[]{value}, false);
        }

        static Pass random(String label) {
            return new Pass(label, null, true);
        }

        String getLabel() {
            return label;
        }

        /**
         * A fixed pass writes the first length bytes, cycling the pattern by index. Because fixed
         * always makes a one-byte pattern, i % 1 is 0 and every byte gets that value; for example,
         * length 4 with 0xFF gives FF FF FF FF. length must not exceed target.length, or the loop
         * throws ArrayIndexOutOfBoundsException. A random pass returns before the loop, after
         * filling the whole target array regardless of length, and needs a non-null generator.
         */
        void fill(byte[] target, int length, SecureRandom random) {
            if (this.random) {
                random.nextBytes(target);
                return;
            }
            for (int i = 0; i < length; i++) {
                target[i] = pattern[i % pattern.length];
            }
        }
    }
}
