/*
 * Wraps Android audio in one shared instance. Short effects go through a SoundPool loaded by
 * initSoundPool, and background music goes through one android.media.MediaPlayer that PlayMusic
 * replaces, optionally fading the old one out. Effect and music volumes are percentages scaled by
 * the current music-stream level. initSoundPool must run before playSound or stopSound, and
 * release frees both players.
 */
package com.welsatix.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.welsatix.yxdr.Log;

import java.util.HashMap;
import java.util.Map;

public class MediaPlayer
{
	/**
	 * Created by the first getInstance call and kept, with that call's context, until the static
	 * release clears it.
	 */
	private static MediaPlayer instance = null;
	
	private android.media.MediaPlayer mp;
	private SoundPool sp;
	private Map<Integer, Integer> soundMap;
	private Context context;
	private float soundVolume;
	private float musicVolume;

	public static MediaPlayer getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new MediaPlayer(context);
		}
		return instance; 
	}
	
	public static void release(Context context)
	{
		// Frees the music player and the sound pool, then clears the instance.
		if (instance != null)
		{
			instance.release();
			instance = null;
		}
	}
	
	private MediaPlayer(Context context)
	{
		this.context = context;
		this.soundVolume = 50;
		this.musicVolume = 50;
	}
	
	public void initSoundPool(int[] resId, int maxStreams)
	{
		sp = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		soundMap = new HashMap<Integer, Integer>(resId.length);
		
		for (int i = 0; i < resId.length; i++)
		{
			// Maps each resource id to the sound id that SoundPool returns. playSound looks ids up
			// here, so it needs a resource id from this array.
			soundMap.put(resId[i], sp.load(context, resId[i], 1));
		}
	}

	public void setSoundVolume(int volume)
	{
		this.soundVolume = volume;
	}
	
	public void setMusicVolume(int volume)
	{
		this.musicVolume = volume;
	}

	/* play sound, pan splits the volume between left and right */
	public void playSound(int resId, float pan, int loop)
	{
		float left, right;
		
		// A pan of 0.5 plays both sides at full level. A pan of 0.75 gives left 0.25/0.75 = 0.33
		// and right 1, and a pan of 0 or 1 silences one side.
		if (pan <= 0.5)
		{
			left = 1;
		} 
		else
		{
			left = (1 - pan) / pan;
		}
		
		if (pan >= 0.5)
		{
			right = 1;
		}
		else
		{
			right = pan / (1 - pan);
		}
		
		AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);			
		
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Each side's level is soundVolume times its pan factor times current over maximum stream
		// volume, divided by 100. At soundVolume 50, centred, with the stream at 10 of 15, both
		// sides get 0.33.
		int streamID = sp.play(soundMap.get(resId), soundVolume * left * streamVolumeCurrent / streamVolumeMax / 100.0f, soundVolume * right * streamVolumeCurrent / streamVolumeMax / 100.0f, 0, loop, 1f); 

		if (streamID == 0)
		{
			Log.i("UIF", "playSound(): faild! resId: " + resId);
		}
	}
	
	public void stopSound(int streamID)
	{
		sp.stop(streamID);
	}

	public void PlayMusic(int resId, boolean loop, final boolean gradation)
  	{
		final AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);			
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = musicVolume * streamVolumeCurrent / streamVolumeMax / 100;
		
		Runnable run = new Runnable()
        {
            public void run()
            {
              // Locked on the instance, the same monitor that release() uses, so swapping players
              // cannot interleave with release.
              synchronized (MediaPlayer.this)
              {
            	if (mp != null)
            	{
                	if(gradation)
                	{
                		final android.media.MediaPlayer oldPlayer = mp;
        				// The old player fades on its own thread in ten 200 ms steps, from volume
        				// down to volume/10, then stops and is released. The new player starts at
        				// once.
        				new Thread(){
        					public void run(){
        						// gradually reduce music volume
        						for (int i = 10; i > 0; i--)
        						{
                                    oldPlayer.setVolume(volume * i / 10, volume * i / 10);
                                    try {
                                            Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                            e.printStackTrace();
                                    }
                            }
        						oldPlayer.stop();
                        		oldPlayer.release();
        					}
        				}.start();		

                	}
                	else
                	{
                		mp.stop();
                		mp.release();
                	}
            	}
        		mp = android.media.MediaPlayer.create(context, resId);
    			mp.setLooping(loop != false);
    			mp.setVolume(volume, volume);
    			mp.start();
              }
            }
        };
        new Thread(run).start();       
	}

	public synchronized void release()
	{
		if (mp != null)
		{
			// stop throws IllegalStateException in some player states. The exception is logged,
			// and the player is still released.
			try
			{
				mp.stop();
			}
			catch (IllegalStateException e)
			{
	        	Log.i("UIF", e.getMessage());
			}
			
			mp.release();
			mp = null;
		}
		
		if (sp != null)
		{
			sp.release();
			sp = null;
		}
	}
}
