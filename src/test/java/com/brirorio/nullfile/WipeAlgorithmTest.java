package com.brirorio.nullfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.security.SecureRandom;
import java.util.Arrays;

public class WipeAlgorithmTest {
    @Test
    public void fixedPassesWriteTheirByteAndRandomPassesDoNot() {
        byte[] buffer = new byte[4096];
        WipeAlgorithm.Pass.fixed("ones", (byte) 0xFF).fill(buffer, 100, new SecureRandom());
        byte[] expected = new byte[4096];
        Arrays.fill(expected, 0, 100, (byte) 0xFF);
        assertArrayEquals(expected, buffer);

        WipeAlgorithm.Pass.random("random").fill(buffer, buffer.length, new SecureRandom());
        byte[] sameByte = new byte[4096];
        Arrays.fill(sameByte, buffer[0]);
        assertFalse(Arrays.equals(sameByte, buffer));
    }
}
