/*
 * Checks the FFT's bin magnitudes on a constant plus one cosine with a whole number of cycles.
 */
package lior.hai.soundanalyzertest.Classes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FFTTest {
    @Test
    public void aCosineLandsInItsOwnBinAtHalfItsAmplitudeTimesTheSize() {
        FFT fft = new FFT(1024, 8000);
        float[] signal = new float[1024];
        for (int i = 0; i < signal.length; i++) {
            // Over 1024 samples, the constant 1 sums to 1024 in bin 0. A unit cosine at 50 cycles
            // puts 1024 / 2 = 512 in bin 50, with nothing in bin 49 or the top bin.
            signal[i] = 1 + (float) Math.cos(2 * Math.PI * 50 * i / 1024);
        }
        fft.forward(signal);
        assertEquals(513, fft.specSize());
        assertEquals(1024, fft.getBand(0), 0.01);
        assertEquals(512, fft.getBand(50), 0.01);
        assertEquals(0, fft.getBand(49), 0.01);
        assertEquals(0, fft.spectrum[512], 0.01);
    }
}
