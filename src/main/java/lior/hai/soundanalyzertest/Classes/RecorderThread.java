/*
 * Reads mono 16-bit microphone audio at 8000 Hz in blocks of 8192 samples. For each block it
 * estimates a pitch, folds it into the octave from low E to high E, and names the nearest note and
 * its neighbours. Each pass leaves its results in public fields and then sends an empty message 0
 * to the handler, so setHandler must be called before the thread starts. Setting recording to
 * false ends the loop, after which the recorder is stopped and released.
 */
package lior.hai.soundanalyzertest.Classes;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

public class RecorderThread extends Thread
{
	private static final String TAG = "LIOR";
	private static final int PEAK_THRESH = 10;
	private static final int RECORDER_SAMPLERATE = 8000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	public Handler _handler;
	public static final int MIN_AMP = 15;
	
	public static final int HARMONIC_STEPS=4;

	
	public static final String HARMONIC="harmonic";
	public static final String MAX_PEAK="max_peak";
	
	public volatile boolean recording;
	public float[] finalData;
	public static final int bufferSize=8192;
	
	private FFT fft = null;
	
	public double frequency;
	public double frequency_reg; /*regular freq. as it was recorded*/
	private int noteIndex;
	public String noteName,nextNoteName,prevNoteName;
	public double noteFreq;
	public double diff=0;
	public float amp;
	
	/**
	 * HARMONIC or MAX_PEAK selects the estimator in run; any other value falls back to the
	 * harmonic product spectrum.
	 */
	public String freq_mode=HARMONIC;
	
	
	public void setHandler(Handler _handler) {
		this._handler = _handler;
	}

	public void run() {
		int i;
		
		
		AudioRecord recorder = new AudioRecord(
				MediaRecorder.AudioSource.MIC,
				RECORDER_SAMPLERATE, 
				RECORDER_CHANNELS, 
				RECORDER_AUDIO_ENCODING, 
				bufferSize);
		recording = true;

		short[] buffer = new short[bufferSize];	
		finalData = new float[bufferSize];
        fft = new FFT(bufferSize, RECORDER_SAMPLERATE);

		
		while (recording)
		{
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED){
				if(recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED){
					recorder.startRecording();
				}
				else{

					if(recorder.getState() != AudioRecord.STATE_INITIALIZED){
						recorder.startRecording();
					}
					else{
						recorder.read(buffer, 0, bufferSize);
						
						amp=0;
						for (i = 0; i < bufferSize; i++) {			
							// Samples are scaled to about -1..1, and amp ends as the block's
							// largest absolute sample divided by 100, so passing MIN_AMP needs a
							// peak above 1500.
							finalData[i] = buffer[i]/32767.0f;
							amp=Math.max(Math.abs(buffer[i]), amp);
						}
						amp/=100;
						finalData = WindowHanning(finalData);
						// The window loop touches indices 1 to 8191 only, so index 0 is zeroed
						// here.
						finalData[0]=0;
						
					    fft.forward(finalData);
					    if(freq_mode==HARMONIC) {
						    frequency = HarmonicProductSpectrum(fft.spectrum,fft.specSize(),HARMONIC_STEPS);
					    }
					    else if(freq_mode==MAX_PEAK) {
						    frequency = MaxPeakFrequency(fft);
					    }
					    else {
					    	frequency = HarmonicProductSpectrum(fft.spectrum,fft.specSize(),HARMONIC_STEPS);
					    }
					    frequency_reg=frequency;
					    diff=0;
					    // A quiet block or a zero pitch clears the note fields to "-" and 0; the
					    // check also keeps 0 out of normaliseFreq, where doubling would never
					    // reach the range.
					    if(frequency!=0 && amp>MIN_AMP) {
							frequency = normaliseFreq(frequency);
					    	noteIndex = closestNote(frequency);
					        noteName=NAME[noteIndex];
					        // FREQUENCIES falls in pitch, so index-1 is the note above. Both ends
					        // are E, so the wrap skips the duplicate: above index 0 comes F (index
					        // 11), and below index 12 comes D# (index 1).
					        nextNoteName=NAME[noteIndex-1>=0 ? noteIndex-1 : NAME.length-2];
					        prevNoteName=NAME[noteIndex+1<NAME.length ? noteIndex+1 : 1];
					        noteFreq=FREQUENCIES[noteIndex];
					    }
					    else {
					    	noteIndex =-1;
					    	noteName="-";
					        prevNoteName="-";
					        nextNoteName="-";
					        noteFreq=0;
					    	frequency=0;
					    }
					    
						_handler.sendEmptyMessage(0);

					}
				}
			}
		}
		// Cleanup
		if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			recorder.stop();
		recorder.release();
	}

	private static final double[] FREQUENCIES = {164.81,155.56,146.83,138.59,130.81,123.47,116.54,110,103.83,98,92.5,87.31,82.41};
	private static final String[] NAME = {"E","D#","D","C#","C","B","A#","A","G#","G","F#","F","E"};

	/**
	 * Doubles or halves until the value lies in 82.41..164.81 Hz; e.g. 440 becomes 220 and then
	 * 110, an A.
	 */
	private static double normaliseFreq(double hz) {
		while(hz<82.41) {
			hz*=2;
		}
		while(hz>164.81) {
			hz*=0.5;
		}
		return hz;
	}

	/**
	 * Scans for the nearest table entry, and ties keep the earlier, higher one. It also sets diff
	 * to hz minus that entry, positive when sharp; e.g. 112 Hz picks A at index 7 with diff 2.
	 */
	private int closestNote(double hz)	{
		double minDist = Double.MAX_VALUE;
		int minFreq = -1;
		for (int i = 0; i < FREQUENCIES.length; i++) {
			double dist = Math.abs(FREQUENCIES[i] - hz);
			double dist2 = FREQUENCIES[i] - hz;
			if (dist < minDist) {
				minDist = dist;
				minFreq = i;
				diff=-dist2;
			}
		}
		return minFreq;
	}
	
    private float HarmonicProductSpectrum(final float[] fftData,int N,int M)
    {
    	float max=0;
    	int freq_id=0;
    	
    	// Row 0 is the spectrum, row j holds bin i*(j+1), and row M keeps the running product.
    	// Unfilled bins stay 0 and zero the product. The bin with the largest product over M rows
    	// wins, which favours a fundamental whose harmonics line up; if all products are zero, bin
    	// 0 (0 Hz) is returned.
    	float [][] newData=new float[M+1][N];
    	newData[0]=fftData;
    	for(int j=1;j<M;j++) {				      
    		int limit=((N/2+1)/(j+1));
    	    for (int i = 0; i <limit; i++) {
    	    		float mult=fftData[i*(j+1)];
    	    		newData[j][i]=mult;
    	    	}
    	    }
    	
    	for(int j=0;j<newData[0].length;j++) {
    		float mult=1;
    	    for (int i = 0; i < M; i++) {
    	    	mult*=newData[i][j];
    	    	newData[M ][j]=mult;
    	    	if(i==M-1 && mult>max) {
       	    		max=mult;
    	    		freq_id=j;
    	    	}
    	    }
    		
    	}

        // Bin to Hz is bin*8000/8192, e.g. bin 450 gives 439.
        return freq_id*RECORDER_SAMPLERATE/bufferSize;
   }

	private float MaxPeakFrequency(FFT fft) {
		float lastVal = 0;
		float peak = 0;
		int   peakIndex = 0;

		for(int i=0; i<fft.specSize(); i++){
			float val = fft.getBand(i);
			// A bin counts only if it rises more than PEAK_THRESH above the previous bin; the
			// strongest such bin wins, and 0 Hz is returned if none qualifies.
			if(val-lastVal > PEAK_THRESH)
			{
				if(val>peak) {
					peak = val;
					peakIndex = i;
				}
			}
			lastVal = val;
		}
		return peakIndex*RECORDER_SAMPLERATE/bufferSize;
	}
	

	// applies a half-cosine weight outward from the middle of the buffer
	private float[] WindowHanning(float[] data) {
		for (int  i = 0; i < bufferSize/2; i++) {
			// The weight falls from 1 at the centre to near 0 at the ends, e.g. 0.5 at i=2048, and
			// is applied to both halves symmetrically.
			float weight = (float)(0.5*Math.cos(Math.PI*i/(bufferSize/2.0)) + 0.5);
			if (i >bufferSize/2) weight = 0;
			data[bufferSize/2 + i] *= weight;
			data[bufferSize/2 - i] *= weight;
		}
		return data;	
		
    }
}
