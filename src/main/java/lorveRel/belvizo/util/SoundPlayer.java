/*
 * Loads sound assets into a SoundPool and plays them one at a time on a daemon worker thread.
 * Sound.play only queues the sound, and only while sound is enabled; the worker takes each one,
 * plays it, runs its one-shot callback and sleeps 100 ms. The on/off flag is read from and saved
 * to the activity's preferences. dispose releases the pool and interrupts the worker, which then
 * exits.
 */
package lorveRel.belvizo.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import lorveRel.belvizo.avatar.DoodleMobileActivity;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.scence.actions.Actions;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class SoundPlayer {

	private final DoodleMobileActivity activity;
	private final String soundKey = "soundOn";
	private SoundPool soundPool;
	private final AudioManager manager;
	/**
	 * Holds at most ten pending plays; play uses offer, so further requests are dropped.
	 */
	private final BlockingQueue<Sound> queue = new ArrayBlockingQueue<Sound>(10);
	private Boolean soundOn = true;
	private Thread playThread;

	public SoundPlayer(DoodleMobileActivity activity) {
		this.activity = activity;
		 soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		manager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		manager.getStreamMaxVolume(3); // Return the maximum volume index
										// for
		// a particular stream.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		soundOn = activity.getPrefValue(soundKey, true);
		playThread = new Thread(playTask);
		playThread.setDaemon(true);

		playThread.start();
	}

	public Boolean isSoundOn() {
		return soundOn;
	}

	public boolean changeSoundOn() {
		soundOn = !soundOn;
		activity.setPrefValue(soundKey, soundOn);
		return soundOn;
	}

	private Runnable playTask = new Runnable() {

		public void run() {
			while (true) {
				try {
					// The outer loop keeps the worker alive after a failed play; it returns only
					// when an exception arrives once the pool is null.
					while (true) {
						Sound sound = queue.take();
						sound.playImp();
					 
						Thread.sleep(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(SoundPlayer.class, e.getMessage());
					
					// stop the worker once the pool has been released
					if(soundPool==null)
					{
						return;
					}
				}
			}
		}
	};

	/**
	 * Returns null if the asset cannot be opened; the id is the pool's handle for later play and
	 * unload calls.
	 */
	public Sound load(String string) {
		try {
			AssetFileDescriptor afd = activity.getResources().getAssets()
					.openFd(string);
			int id = soundPool.load(afd, 1);
			afd.close();
			return new Sound(this, string, id);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void dispose() {
		if (soundPool != null) {
			soundPool.release();
			// Cleared before the interrupt so the worker sees null when it catches the exception.
			soundPool = null;
			playThread.interrupt();
			
		} 
	}

	public static class Sound {
		public final String soundName;
		public final int soundId;
		private final SoundPlayer soundPlayer;
		private int streamIdActive = 0;
		private SoundPlayCallBack callBack;
		private float volume = 1.0f;

		public Sound(SoundPlayer soundPlayer, String string, int id) {
			this.soundPlayer = soundPlayer;
			this.soundName = string;
			this.soundId = id;
		}

		public void play() {
			play(null);
		}

		public void play(SoundPlayCallBack callback) {
			this.callBack = callback;
			if (soundPlayer.isSoundOn()) {
				soundPlayer.queue.offer(this);
			}
		}

		private void playImp() {
			SoundPool soundPool = soundPlayer.soundPool;
			if (soundPool != null) {
				// This sound's previous stream is stopped first, so one Sound has at most one
				// stream at a time.
				if (streamIdActive != 0) {
					soundPool.stop(streamIdActive);
				}
				streamIdActive = soundPool.play(soundId, volume,
						volume, 1, 0, 1f);
			}

			// The callback is cleared before it runs, so it can call play with a new one; it runs
			// on the worker thread even after the pool is gone.
			SoundPlayCallBack current = callBack;
			if (current != null) {
				this.callBack = null;
				current.soundPlayCallBack(this);
			}
		}

		public void dispose() {
			SoundPool soundPool = soundPlayer.soundPool;
			if (soundPool != null) {
				soundPool.unload(soundId);
			}
		}
	}

	public interface SoundPlayCallBack {

		void soundPlayCallBack(Sound sound);
	}

	public static Action getSoundPlayAction(Sound sound) {
		SoundPlayAction action = Actions.action(SoundPlayAction.class);
		action.sound = sound;
		return action;
	}

	public static class SoundPlayAction extends Action {

		private Sound sound;

		@Override
		public boolean act(float delta) {
			if (sound != null) {
				sound.play();
			}
			return true;
		}

		@Override
		public void reset() {
			this.sound = null;
		}
	}
}
