/*
 * Derives a frequency-compensation coefficient by playing a bundled sound file while recording the
 * microphone. A recorder thread pushes 16-bit samples into totalBuf through a Fifo. A calculate
 * thread takes 8192-sample frames from it, windows them and tracks the peak of the FFT spectrum in
 * dB. The peak level near 1000 Hz becomes the reference, and the first peak at least 3 dB below it
 * sets equalizeA, which is stored and handed to MainActivity. A 15-second timer reports failure if
 * no 1000 Hz peak was seen, or if no peak 3 dB below it followed.
 */
package awa.viva;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class FsRespCalActivity extends Activity
{
	private Button fsRespCalButton, clearFsRespCalButton;
	private TextView factorTextView;
	private volatile boolean isRecording = false;
	private ProgressDialog progressDialog;
	private Handler handler;
	private MediaPlayer mediaPlayer;
	private AudioRecord audioRecord;
	/**
	 * Shared by the recorder thread (writer) and the calculate thread (reader) through fifo. At
	 * 131072 samples it holds 16 frames of 8192.
	 */
	private int[] totalBuf = new int[131072];// 缓冲数组
	private int lineNum = 8192;
	private int fs = 48000;
	private float binWidth;
	private WindowFunction windowFunction =new WindowFunction();
	private double[] winArray = new double[16384];
	private int wintype = 6;
	private float[] src_data = new float[48000];
	private FFT fft = new FFT(1);
	private float levelZ, levelA, levelC;
	/**
	 * Indexed by wintype, which is 6 here, so spectra are divided by the last entry.
	 */
	static final float[] fftTrim = new float[] { 1.0f, 0.9884842f, 0.8688258f, 0.8196469f, 0.858666f, 0.7711239f, 0.8196928f };
	private NLinearAverage linearAverage = new NLinearAverage(1);
	private float[] spectrumDb = new float[32768];
	private Calculate calculator = new Calculate();
	private float equalizeA;
	private int compensationHz;
	private Fifo fifo;
	private volatile boolean isFind1000Hz = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fs_resp_cal);
		
		fsRespCalButton = findViewById(R.id.fsRespCalButton);
		clearFsRespCalButton = findViewById(R.id.clearFsRespCalButton);
		factorTextView = findViewById(R.id.factorTextView);
		
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        float savedEqualizeA = sharedPreferences.getFloat("equalizeA", 0.0f);
        if (savedEqualizeA == 0)
        	factorTextView.setText(getResources().getString(R.string.Califactor));
        else 
        	factorTextView.setText(getResources().getString(R.string.Califactor)+ MainActivity.floatformat2.format(savedEqualizeA));
		
        // The window is computed once for 8192 points, and calculate multiplies each frame by it.
        windowFunction.window(winArray, wintype, lineNum);
        
		fsRespCalButton.setOnClickListener(new View.OnClickListener()
		{
		@Override
		public void onClick(View v)
		{
			progressDialog = ProgressDialog.show(FsRespCalActivity.this, "", "Please wait...", true, false);
			playWav(FsRespCalActivity.this);
			isRecording = true;
			linearAverage.clean();
			isFind1000Hz = false;
			fifo = new Fifo();
			new Thread(new Runnable()
				{
				@Override
				public void run()
				{
					record(audioRecord);
				}
				}).start();
			new Thread(new Runnable()
			{
			@Override
			public void run()
			{
				calculate();
			}
			}).start();
			
			// Code 2009 reports success with the found frequency. Code 2008 stops recording and
			// playback and reports failure.
			handler = new Handler()
			{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 2009:		
					Toast.makeText(FsRespCalActivity.this, getResources().getString(R.string.CaliComplete)+compensationHz+"Hz", Toast.LENGTH_LONG).show();
					factorTextView.setText(getResources().getString(R.string.Califactor)+ MainActivity.floatformat2.format(equalizeA));
					break;
					
				case 2008:
					isRecording = false;
					mediaPlayer.stop();
					progressDialog.dismiss();
					Toast.makeText(FsRespCalActivity.this, getResources().getString(R.string.CaliFailure), Toast.LENGTH_LONG).show();
					break;
				}
			}
			};
			
			final Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{
			@Override
			public void run()
			{
				// Still recording: no 1000 Hz peak, or no peak 3 dB below it, was found in time.
				if (!isFind1000Hz || isRecording)
				{
				Message msg = new Message();
				msg.what = 2008;
				handler.sendMessage(msg);
				}
				timer.cancel();
			}
			}, 15000);
		}
		});
		
		clearFsRespCalButton.setOnClickListener(new View.OnClickListener()
		{
		@Override
		public void onClick(View v)
		{
			// Only the stored preference and MainActivity.equalizeA are reset; fC.setA is not
			// called here.
			MainActivity.equalizeA = 0.0f;
			factorTextView.setText(getResources().getString(R.string.Califactor));
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FsRespCalActivity.this);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putFloat("equalizeA", 0.0f);
			edit.commit();
		}
		});
	}
	
	private void playWav(Context context)
	{
		try
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (mediaPlayer != null)
				mediaPlayer.release(); // the previous run's player, stopped when that run ended
			mediaPlayer = MediaPlayer.create(context, R.raw.fs_resp_cal);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			System.out.println("maxVolume=" + maxVolume);
			// Playback volume is set to a quarter of the stream maximum.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 4, 0);
			mediaPlayer.start();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}
	
	private void record(AudioRecord audioRecord)
	{
		try
		{
			int frequency = fs;
			// Twice the minimum buffer size is used both as the recorder's buffer size and as the
			// element count of each read.
			int bufferSize = 2 * AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			short[] buffer_data = new short[bufferSize];
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			audioRecord.startRecording();
			while (isRecording)
			{
				int bufferReadResult = audioRecord.read(buffer_data, 0, bufferSize);
				// 读数据
				for (int i = 0; i <= bufferReadResult - 1; i++)
				{
					// Each sample is appended to the ring; nothing here waits for the reader.
					fifo.option(1, totalBuf, buffer_data[i]);
				}
			}
			audioRecord.stop();
			audioRecord.release();
		}
		catch (Throwable t)
		{
			Log.e("AudioRecord_viva", "Recording Failed");
			if (audioRecord != null)
				audioRecord.release();
		}		
	}
	
	private void calculate()
	{
		float level1000Hz=0f;
		while(isRecording)
		{
		try
		{
			Thread.sleep(1);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		// Proceeds only when at least one full 8192-sample frame is unread. The 1 ms sleep keeps
		// the loop from spinning.
		if (fifo.fifoDeep() >= lineNum)
		{
			// Bin spacing is 48000/8192 = 5.859375 Hz.
			binWidth = (float) fs / lineNum;
			for (int i = 0; i < lineNum; i++)
			{
				src_data[i] = (float) winArray[i] * fifo.option(2, totalBuf, 0);
			}
			fft.RFFT(src_data, lineNum);		
			for (int i = 1; i< (lineNum / 2); i++)
			{
				// Each bin's magnitude combines entries i and lineNum−i, scaled by 1.414/lineNum
				// and divided by MainActivity.factor.
				src_data[i] = (float) (Math.sqrt(src_data[i] * src_data[i] + src_data[lineNum - i]* src_data[lineNum - i])*1.414 / lineNum / MainActivity.factor);
			}
			src_data[0] = 0f;
			for (int i = 1; i < lineNum / 2; i++)
			{
				src_data[i] /= fftTrim[wintype];
			}
			for (int i = 0; i <= (lineNum / 2 - 1); i++)
			{
				// Converts to dB relative to 2e-5. Bin 0 was set to 0, so its level is negative
				// infinity; bins 1 and 2 are overwritten with 0.
				spectrumDb[i] = (float) (20 * Math.log10(src_data[i] / 2e-5));
				spectrumDb[1] = 0f;
				spectrumDb[2] = 0f;
			}
			// The code reads peak[0] as the peak level in dB and peak[1] as its bin, so
			// peak[1]·binWidth is the peak frequency.
			float[] peak = calculator.getMaxInArray(spectrumDb, lineNum / 2);
			// The truncated frequency must be 996, 1000 or 1003 Hz. For example, bin 170 gives
			// 170·5.859375 = 996.09, which passes.
			if ((int)(peak[1] * binWidth) == 1000 || (int)(peak[1] * binWidth) == 1003 || (int)(peak[1] * binWidth) == 996)
			{
				// level1000Hz keeps the highest level seen near 1000 Hz across frames.
				if (peak[0] >= level1000Hz)
				{
					level1000Hz = peak[0];
					System.out.println("level1000Hz="+peak[0]+" fs="+(peak[1] * binWidth));
					isFind1000Hz=true;
				}
			}
			// Before any 1000 Hz peak is found the reference is still 0, so a peak at or below −3
			// dB also meets this test.
			if (level1000Hz-peak[0] >= 3) //峰值比1000Hz处低3dB时，以该频率计算补偿系数
			{
				float peakHz = peak[1] * binWidth;
				// The coefficient is 2π·f/fs − 1. For example, f=8000 Hz at 48000 gives about
				// 0.0472.
				equalizeA = 6.283185f * peakHz / fs - 1;
				System.out.println("peakHz="+peakHz);
				compensationHz = (int) peakHz;
				// The coefficient is applied to the live filter at once and saved for later
				// sessions.
				MainActivity.fC.setA(equalizeA);
				MainActivity.equalizeA = equalizeA;
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putFloat("equalizeA", equalizeA);
				edit.commit();
				System.out.println("equalizeA" + equalizeA);
				// Clearing isRecording ends this loop and the recorder loop, which then stops and
				// releases the AudioRecord.
				isRecording = false;
				mediaPlayer.stop();
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 2009;
				handler.sendMessage(msg);
			}
		}
		}
	}

}
