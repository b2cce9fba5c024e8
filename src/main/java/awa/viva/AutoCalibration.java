/*
 * Calibrates the stored microphone sensitivity against a reference level. While the screen is
 * open, a background thread plays a 1 kHz tone whose amplitude the user trims in 1 dB and 0.1 dB
 * steps. Start runs a one-second timer whose ticks reach the main thread through a Handler. Each
 * tick sets the new sensitivity from the stored one, the chosen calibrator level (84 or 94) and
 * the last level passed to calibrationCurrentSPLRefresh. After ten ticks the controls come back,
 * and Save persists the result and updates MainActivity.factor and caliValue. The static fields
 * let calibrationCurrentSPLRefresh reach this screen without an instance.
 */
package awa.viva;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

//自动校准
public class AutoCalibration extends Activity 
{
    private TextView micSensitiTextView, newSensitiTextView, calibrationReadyTextView;
    /**
     * Static so calibrationCurrentSPLRefresh can update it; onDestroy clears it only while it
     * still holds this screen's view.
     */
    private static TextView currentSPLTextView;
    private Button increase1dBButton, reduce1dBButton, increase0_1dBButton, reduce0_1dBButton, calibrationStartButton, calibrationSaveButton;
    private RadioGroup calSPLRadioGroup;
    private RadioButton calSPL84RadioButton, calSPL94RadioButton;
    /**
     * oldMicSensiti is the saved sensitivity in dB, newMicSensiti the candidate, and lC the last
     * value passed to calibrationCurrentSPLRefresh.
     */
    private static float oldMicSensiti, newMicSensiti, lC;
    private Handler handler;
    private Timer timer;
    /**
     * Counts timer ticks since Start; the run ends when it reaches 10.
     */
    private int second;
    /**
     * Scales the tone's 10000 peak; buttonOpt disables the step buttons outside about 0.1 to 2.8.
     */
    private float factor = 1; // 音轨放大因数
    /**
     * Each loop of startAudioTrack fills only the first 48000 entries: 24000 interleaved stereo
     * frames, half a second at 48 kHz.
     */
    private short[] toneBuffer = new short[16000 * 60]; // 音频数据缓冲
    private float calibratorSPL = 84; //校准信号
    private AudioTrack myAudioTrack; // 听觉反馈
    /**
     * Written by onDestroy on the main thread and read by the audio thread's loop, so volatile
     * makes the stop visible there.
     */
    private volatile boolean isAudioTrackRunning = true; // 音轨是否运行
    /**
     * Static, so its value outlives an instance; onDestroy resets it so a new screen starts idle.
     */
    private static boolean isCalibrationStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto_calibration);

        System.out.println("" + isCalibrationStart);

        micSensitiTextView = findViewById(R.id.micSensitiTextView);
        
        newSensitiTextView = findViewById(R.id.newSensitiTextView);
        
        currentSPLTextView = findViewById(R.id.currentSPLTextView);
                
        calibrationReadyTextView = findViewById(R.id.calibrationReadyTextView);
        
        increase1dBButton = findViewById(R.id.add1dBButton);
        
        reduce1dBButton = findViewById(R.id.reduce1dBButton);

        increase0_1dBButton = findViewById(R.id.add0_1dBButton);

        reduce0_1dBButton = findViewById(R.id.reduce0_1dBButton);

        calibrationStartButton = findViewById(R.id.calibrationStartButton);
        
        calibrationSaveButton = findViewById(R.id.calibrationSaveButton);
        
        calSPLRadioGroup = findViewById(R.id.calSPLRadioGroup);
        
        calSPL84RadioButton = findViewById(R.id.calSPL84RadioButton);
        
        calSPL94RadioButton = findViewById(R.id.calSPL94RadioButton);
        
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AutoCalibration.this);
        
        // The sensitivity is stored as a one-decimal string, matching what Save writes, with -50.0
        // as the default.
        AutoCalibration.oldMicSensiti = Float.parseFloat(sharedPreferences.getString("setFactor", "-50.0"));
        
        micSensitiTextView.setText(AutoCalibration.oldMicSensiti + "dB");
        
        factor = sharedPreferences.getFloat("setAudioTrackFactor", 1);
        
        calibratorSPL = sharedPreferences.getFloat("setCalibratorSPL", 84);
        
        // Only exactly 84 or 94 checks a radio button; any other stored value leaves both
        // unchecked.
        if (calibratorSPL == 84)
        {
            calSPLRadioGroup.check(calSPL84RadioButton.getId());
        }
        else if(calibratorSPL == 94)
        {
            calSPLRadioGroup.check(calSPL94RadioButton.getId());
        }
        
        // Save stays disabled until a calibration run finishes and buttonEnable turns it on.
        calibrationSaveButton.setEnabled(false);
        
        // Equal values make calibrationCurrentSPLRefresh show the raw level until a run changes
        // newMicSensiti.
        AutoCalibration.newMicSensiti = AutoCalibration.oldMicSensiti; // 首次显示新灵敏度
        
        // startAudioTrack loops until isAudioTrackRunning is false, so it needs its own thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
               startAudioTrack();
            }
        }).start();
        
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                // 0x2001 comes from the timer task. Because the delay is 0, the first tick arrives
                // at once; the tenth, about 9 s later, cancels the timer and re-enables the
                // controls. The sensitivity is recomputed on every tick, including the last. For
                // example, old -50, calibrator 94 and lC 90 give -50 - (94 - 90) = -54.
                if (msg.what == 0x2001)
                {
                    AutoCalibration.this.second++;

                    calibrationReadyTextView.setText(AutoCalibration.this.getResources().getString(R.string.Cali) + AutoCalibration.this.second);

                    if (AutoCalibration.this.second >= 10)
                    {
                        AutoCalibration.this.timer.cancel();

                        calibrationReadyTextView.setText(AutoCalibration.this.getResources().getString(R.string.End));

                        isCalibrationStart = false;

                        buttonEnable();
                    }

                    newMicSensiti = oldMicSensiti - (calibratorSPL - lC);

                    newSensitiTextView.setText(MainActivity.floatformat1.format(newMicSensiti) + "dB");
                }
            }
        };
        
        // The choice is saved at once, and the toast asks the user to readjust the calibration
        // signal.
        calSPLRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) 
            {
                if (calSPL84RadioButton.getId() == checkedId)
                {
                    calibratorSPL = 84;
                    
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AutoCalibration.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putFloat("setCalibratorSPL", calibratorSPL);
                    editor.commit();
                }
                else if(calSPL94RadioButton.getId() == checkedId)
                {
                    calibratorSPL = 94;
                    
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AutoCalibration.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putFloat("setCalibratorSPL", calibratorSPL);
                    editor.commit();
                }

                Toast.makeText(AutoCalibration.this, AutoCalibration.this.getResources().getString(R.string.ReadjustCalibrationSignal), Toast.LENGTH_SHORT).show();
            }
        });
        
        // The flag check stops a second timer from starting while a run is active; buttonDisable
        // also greys out Start itself.
        calibrationStartButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {	
                if(isCalibrationStart == false)
                {
                    isCalibrationStart = true;

                    AutoCalibration.this.second = 0;

                    AutoCalibration.this.timer = new Timer();

                    // The timer thread cannot touch views, so it only posts a message; the Handler
                    // created in onCreate runs it on the main thread.
                    AutoCalibration.this.timer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            AutoCalibration.this.handler.sendEmptyMessage(0x2001);
                        }
                    }, 0, 1000);

                    //按键组件都暂停使用
                    buttonDisable();
                }

            }
        });
        
        // Only acts when no run is in progress. The factor is 10^((S + 128.3) / 20): S = -54 gives
        // 10^3.715, about 5188. Setting oldMicSensiti to the new value makes later refreshes show
        // the measured level unshifted.
        calibrationSaveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(isCalibrationStart == false)
                {
                    micSensitiTextView.setText(MainActivity.floatformat1.format(newMicSensiti) + "dB");
                    
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AutoCalibration.this);
                    
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    
                    editor.putString("setFactor", MainActivity.floatformat1.format(newMicSensiti));
                    
                    editor.commit();
                    
                    MainActivity.factor = (float) Math.pow(10, (newMicSensiti + 128.3) / 20); // 存储灵敏度对应的因数
                    
                    MainActivity.caliValue = newMicSensiti;
                    
                    oldMicSensiti = newMicSensiti;
                    
                    AutoCalibration.this.finish();
                }
            }
        });
        
        increase1dBButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 1.1220184543 is 10^(1/20), the amplitude ratio of 1 dB; the 0.1 dB buttons use
                // 10^(0.005) = 1.01157945.
                factor *= 1.1220184543; // 1dB
                saveAudioTrackFactor();
                System.out.println("factor=" + factor);
                buttonOpt();
            }
        });
        
        reduce1dBButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                factor /= 1.1220184543; // 1dB
                saveAudioTrackFactor();
                System.out.println("factor="+factor);
                buttonOpt();
            }
        });

        increase0_1dBButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                factor *= 1.01157945; // 0.1dB
                saveAudioTrackFactor();
                System.out.println("factor=" + factor);
                buttonOpt();
            }
        });

        reduce0_1dBButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                factor /= 1.01157945; // 0.1dB
                saveAudioTrackFactor();
                System.out.println("factor="+factor);
                buttonOpt();
            }
        });
        
    }

    //调整因数范围，防止过度调整
    void buttonOpt()
    {
        // The limits are about +8.9 dB (2.8) and -20 dB (0.1). They are checked after each step,
        // so one step from just below 2.8 can end somewhat above it.
        if(factor >= 2.8)
        {
            increase1dBButton.setEnabled(false);
        }
        else
        {
            increase1dBButton.setEnabled(true);
        }
        
        if(factor <= 0.1)
        {
            reduce1dBButton.setEnabled(false);
        }
        else
        {
            reduce1dBButton.setEnabled(true);
        }

        if(factor >= 2.8)
        {
            increase0_1dBButton.setEnabled(false);
        }
        else
        {
            increase0_1dBButton.setEnabled(true);
        }

        if(factor <= 0.1)
        {
            reduce0_1dBButton.setEnabled(false);
        }
        else
        {
            reduce0_1dBButton.setEnabled(true);
        }
        
    }

    /**
     * Locks every control for the run, including Save, so the result cannot be saved partway
     * through.
     */
    void buttonDisable()
    {
        calSPL84RadioButton.setEnabled(false);
        calSPL94RadioButton.setEnabled(false);
        increase1dBButton.setEnabled(false);
        reduce1dBButton.setEnabled(false);
        increase0_1dBButton.setEnabled(false);
        reduce0_1dBButton.setEnabled(false);
        calibrationStartButton.setEnabled(false);
        calibrationSaveButton.setEnabled(false);
    }

    /**
     * The step buttons are re-derived from factor through buttonOpt, so a button at a limit stays
     * disabled.
     */
    void buttonEnable()
    {
        calSPL84RadioButton.setEnabled(true);
        calSPL94RadioButton.setEnabled(true);
        buttonOpt();
        calibrationStartButton.setEnabled(true);
        calibrationSaveButton.setEnabled(true);
    }

    /**
     * commit writes synchronously; the audio thread picks up the changed factor as it fills the
     * next buffer.
     */
    void saveAudioTrackFactor()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AutoCalibration.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("setAudioTrackFactor", factor);
        editor.commit();
    }

    // 校准状态时更新数字
    static void calibrationCurrentSPLRefresh(float lC) 
    {
        // Stores the level for the next tick's computation. The display adds (old - new), so with
        // old -50 and new -54 a reading of 90 shows 94, the calibrator level. The null check
        // covers the case when no calibration screen holds the view.
        AutoCalibration.lC = lC;
        
        if(AutoCalibration.currentSPLTextView != null)
        {
            AutoCalibration.currentSPLTextView.setText(MainActivity.floatformat1.format(lC + (oldMicSensiti - newMicSensiti)) + "dBC");
        }
    }

    // 模拟线程：音轨
    private void startAudioTrack()
    {
        // Four times the minimum buffer size.
        int bufferSizeInBytes = AudioTrack.getMinBufferSize(48000,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) * 4;

        System.out.println("minBufferSize = " + (bufferSizeInBytes));
        myAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSizeInBytes, AudioTrack.MODE_STREAM);

        // 设置最大音量
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); // 首先得到音频管理器
        // Sets the music stream to its maximum volume, so the tone level depends on factor alone.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                AudioManager.FLAG_PLAY_SOUND);

        System.out.println("initAudioTrack over");

        myAudioTrack.play();

        // 2π·1000/48000 ≈ 0.1309 rad per frame, 48 frames per cycle, giving 1 kHz at 48000 frames
        // per second.
        double angleStep = 1000 * 6.283185f / 48000; // 1kHz
        double angleLeft = 0.0;
        double angleRight = 0.0;
        
        while (isAudioTrackRunning)
        {	
            // 左声道
            for (int i = 0; i < 48000; i += 2)
            {
                // The peak is 10000·factor; at the 2.8 limit this is 28000, within the short range
                // of 32767.
                toneBuffer[i] = (short) (factor * 10000.0f * Math.sin((float) angleLeft));
                
                angleLeft += angleStep;
                
                // Wrapping by 2π keeps the angle small, so the float cast keeps its precision over
                // a long run.
                if (angleLeft >= 6.2831852)
                {
                    angleLeft -= 6.2831852;
                }
            }

            // 右声道，加上180°的相位差
            for (int i = 1; i < 48000; i += 2)
            {
                // Adding π inverts the right channel against the left.
                toneBuffer[i] = (short) (factor * 10000.0f * Math.sin((float) angleRight + 3.1415925f));
                
                angleRight += angleStep;
                
                if (angleRight >= 6.2831852)
                {
                    angleRight -= 6.2831852;
                }
            }

            // In streaming mode write blocks until the data is queued, which paces the loop to
            // playback.
            myAudioTrack.write(toneBuffer, 0, 48000);
            
        }
        // Reached only after onDestroy clears isAudioTrackRunning and the current write returns.
        myAudioTrack.stop();
        myAudioTrack.release();

    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        System.out.println("Cal. onDestroy");
        
        // Stops the tone loop and resets the static run flag so a later screen starts idle.
        isAudioTrackRunning = false;
        
        AutoCalibration.isCalibrationStart = false;

        if (timer != null)
        {
            timer.cancel();
        }

        // Clears the static view only if it still belongs to this screen.
        if (currentSPLTextView == findViewById(R.id.currentSPLTextView))
        {
            currentSPLTextView = null; // another screen may have taken it already
        }
    }
}
