/*
 * Checks wipe algorithms by the bytes their passes put into buffers. A fixed pass writes its byte
 * over only the requested length, and a random pass yields bytes that are not all alike. The
 * default list must hold ten algorithms with set pass counts and orders. The patterns helper
 * reduces each pass to its byte in hex or "random" so pass sequences compare as lists of strings.
 */
package com.brirorio.nullfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WipeAlgorithmTest {
    @Test
    public void fixedPassesWriteTheirByteAndRandomPassesDoNot() {
        byte[] buffer = new byte[4096];
        // Only the first 100 of 4096 bytes become 0xFF and the rest stay zero, showing that fill
        // honours the length argument.
        WipeAlgorithm.Pass.fixed("ones", (byte) 0xFF).fill(buffer, 100, new SecureRandom());
        byte[] expected = new byte[4096];
        Arrays.fill(expected, 0, 100, (byte) 0xFF);
        assertArrayEquals(expected, buffer);

        WipeAlgorithm.Pass.random("random").fill(buffer, buffer.length, new SecureRandom());
        byte[] sameByte = new byte[4096];
        Arrays.fill(sameByte, buffer[0]);
        // The check is only that the random output is not one byte repeated across 4096 positions.
        assertFalse(Arrays.equals(sameByte, buffer));
    }

    @Test
    public void defaultsOfferTenAlgorithmsWithTheirPasses() {
        List<WipeAlgorithm> algorithms = WipeAlgorithm.defaults(RuntimeEnvironment.getApplication());
        List<Integer> passCounts = new ArrayList<>();
        for (WipeAlgorithm algorithm : algorithms) {
            passCounts.add(algorithm.getPassCount());
        }
        // By index: 0 to 2 have one pass, 3 has two, 4 to 6 have three, 7 and 8 have seven, and 9
        // has thirty-five.
        assertEquals(Arrays.asList(1, 1, 1, 2, 3, 3, 3, 7, 7, 35), passCounts);
        assertEquals("Random (1 pass)", algorithms.get(2).toString());
        assertEquals(Arrays.asList("00", "ff", "random"), patterns(algorithms.get(4).getPasses()));
        assertEquals(Arrays.asList("00", "ff", "00", "ff", "00", "ff", "random"), patterns(algorithms.get(8).getPasses()));

        List<String> gutmann = patterns(algorithms.get(9).getPasses());
        // The last algorithm opens and closes with four random passes each, with fixed bytes
        // between; index 30 is the last fixed pass.
        assertEquals(Arrays.asList("random", "random", "random", "random", "55", "aa", "92"), gutmann.subList(0, 7));
        assertEquals(Arrays.asList("db", "random", "random", "random", "random"), gutmann.subList(30, 35));
    }

    /** The byte each pass writes, or "random". */
    private static List<String> patterns(List<WipeAlgorithm.Pass> passes) {
        List<String> patterns = new ArrayList<>();
        for (WipeAlgorithm.Pass pass : passes) {
            // A random pass filling 64 bytes all equal to its first byte is vanishingly unlikely,
            // so "random" is told apart reliably from a fixed byte.
            byte[] buffer = new byte[64];
            pass.fill(buffer, buffer.length, new SecureRandom());
            byte[] sameByte = new byte[64];
            Arrays.fill(sameByte, buffer[0]);
            patterns.add(Arrays.equals(sameByte, buffer) ? String.format("%02x", buffer[0]) : "random");
        }
        return patterns;
    }
}
