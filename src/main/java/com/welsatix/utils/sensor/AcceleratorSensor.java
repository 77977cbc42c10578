/*
 * Detects shakes from the accelerometer's x axis and reports them to one listener. init builds the
 * single instance from a Context and getInstance throws until it has run; setSensorListener
 * registers for events and unRegisterListener stops them. Each event drives a three-step state
 * machine, and onShake fires on the third accepted swing, while more than two seconds without one
 * starts over.
 */
package com.welsatix.utils.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AcceleratorSensor
{
    private Context context;
    private static AcceleratorSensor instance;
    
    /**
     * Threshold in accelerometer units (m/s²): the first swing needs |x| above it, later swings a
     * change of more than twice it.
     */
    private float intensity = 15;
    private SensorManager sensorManager;
    private SensorEventListener sensorEventListener;
    private long lastTime;
    
    private float lastX = -100;
    /**
     * Swings accepted so far, 0 to 2 between events.
     */
    private int shakeState = 0;
    
    private AccelerateListener accelerateListener;
    
    public static void init(Context context)
    {
        if (instance == null)
        {
            instance = new AcceleratorSensor(context);
        }
    }
    
    public static AcceleratorSensor getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException("请先初始化再使用加速度传感器");
        }
        return instance;
    }
    
    public void setSensorListener(AccelerateListener accelerateListener)
    {
        // sensorManager is assigned only here, so calling unRegisterListener before this would
        // fail on a null manager.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerateListener = accelerateListener;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }
    
    public void unRegisterListener()
    {
        sensorManager.unregisterListener(sensorEventListener);
    }
    
    public void setIntensity(float intensity)
    {
        this.intensity = intensity;
    }
    
    private AcceleratorSensor(Context context)
    {
        this.context = context;
        sensorEventListener = new SensorEventListener()
        {
            
            @Override
            public void onSensorChanged(SensorEvent event)
            {
                if (accelerateListener == null)
                {
                    return;
                }
                // lastTime starts at 0, so the first event resets; after that the state falls back
                // to 0 once the last accepted swing is over 2000 ms old.
                if (System.currentTimeMillis() - lastTime > 2000)
                {
                    shakeState = 0;
                }
                float x = event.values[0];
                switch (shakeState)
                {
                    case 0:
                        if (Math.abs(x) > intensity)
                        {
                            lastX = x;
                            shakeState++;
                            lastTime = System.currentTimeMillis();
                        }
                        break;
                    case 1:
                        // With intensity 15: x 16 starts the sequence, then -15 (change 31 > 30)
                        // is the second swing and 16 again the third, which calls onShake.
                        if (Math.abs(x - lastX) > 2 * intensity)
                        {
                            lastX = x;
                            shakeState++;
                            lastTime = System.currentTimeMillis();
                        }
                        break;
                    case 2:
                        if (Math.abs(x - lastX) > 2 * intensity)
                        {
                            lastX = x;
                            shakeState++;
                            lastTime = System.currentTimeMillis();
                            accelerateListener.onShake();
                        }
                        break;
                    default:
                        break;
                }
                // Wraps state 3 back to 0 so the next shake starts again from the first swing.
                shakeState = shakeState % 3;
            }
            
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy)
            {
            }
        };
    }
    
    public interface AccelerateListener
    {
        /**
         * The returned value is ignored by the sensor code.
         */
        public boolean onShake();
    }
    
}
