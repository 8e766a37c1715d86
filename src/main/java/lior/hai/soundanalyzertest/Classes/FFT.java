package lior.hai.soundanalyzertest.Classes;

/**
 * Radix-2 fast Fourier transform of a real signal. After forward, spectrum holds the magnitude of
 * each of the specSize() = timeSize/2 + 1 bins, from 0 Hz up to half the sample rate.
 */
public class FFT {
    private final int timeSize;
    private final float[] real;
    private final float[] imag;
    private final float[] cos;
    private final float[] sin;
    public final float[] spectrum;

    /** timeSize must be a power of two; the sample rate does not change the bins' magnitudes. */
    public FFT(int timeSize, float sampleRate) {
        this.timeSize = timeSize;
        real = new float[timeSize];
        imag = new float[timeSize];
        // Only half a circle of twiddle factors is needed, because k * step < timeSize / 2 in
        // every pass.
        cos = new float[timeSize / 2];
        sin = new float[timeSize / 2];
        for (int i = 0; i < timeSize / 2; i++) {
            cos[i] = (float) Math.cos(-2 * Math.PI * i / timeSize);
            sin[i] = (float) Math.sin(-2 * Math.PI * i / timeSize);
        }
        spectrum = new float[timeSize / 2 + 1];
    }

    public int specSize() {
        return spectrum.length;
    }

    public float getBand(int i) {
        return spectrum[i];
    }

    public void forward(float[] buffer) {
        // Bit-reversed copy, then butterflies of growing size
        int bits = Integer.numberOfTrailingZeros(timeSize);
        for (int i = 0; i < timeSize; i++) {
            // Input beyond timeSize samples is ignored, and a shorter buffer throws.
            real[Integer.reverse(i) >>> (32 - bits)] = buffer[i];
            imag[i] = 0;
        }
        for (int size = 2; size <= timeSize; size <<= 1) {
            int half = size / 2;
            int step = timeSize / size;
            for (int start = 0; start < timeSize; start += size) {
                for (int k = 0; k < half; k++) {
                    int a = start + k;
                    int b = a + half;
                    // Each pass of size `size` uses the angles k * timeSize / size.
                    float c = cos[k * step];
                    float s = sin[k * step];
                    float re = real[b] * c - imag[b] * s;
                    float im = real[b] * s + imag[b] * c;
                    real[b] = real[a] - re;
                    imag[b] = imag[a] - im;
                    real[a] += re;
                    imag[a] += im;
                }
            }
        }
        // Magnitudes are not scaled by timeSize. In FFTTest (1024 samples, bin 50 is 50 × 8000 /
        // 1024 ≈ 390.6 Hz), a constant of 1 gives 1024 in bin 0 and a unit cosine gives 512 in its
        // bin. Each call overwrites the same spectrum array.
        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] = (float) Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
        }
    }
}
