/*
 * Toggles or starts audio playback for an AudioPlayerController on a worker thread, holding the
 * controller's lock throughout. A playing player is paused; an idle one is restarted; otherwise a
 * new MediaPlayer is built from the cached file. Button changes go through the controller's
 * handler, and each start also schedules the controller's run to refresh progress every 500 ms.
 */
package pl.caltenex.ebooki;

import android.media.MediaPlayer;

import java.io.FileDescriptor;

import pl.caltenex.ebooki.task.view.AppUtils;

/**
 * Task thread for playing back audio.
 */
final class PlaySoundTask implements Runnable {
	
	/** Outer class. */
	final AudioPlayerController owner;
	
	/** 
	 * Constructor.
	 * 
	 * @param owner Outer class
	 */
	PlaySoundTask(AudioPlayerController owner) {
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void run() {
		System.out.println("play sound stop");
		
		synchronized (owner.lock) {
			boolean isPlaying = false;
			try {
				// isPlaying can throw in some player states, which is treated as not playing.
				isPlaying = owner.player != null && owner.player.isPlaying();
			} catch (Exception e) {}
			
			if (isPlaying) {
				owner.player.pause();
				owner.showPlayButton("mp != null && mp.isPlaying()");
				return;
			}

			// If the completion listener already released this player, start throws, the exception
			// is swallowed and a new player is built below.
			try {
				if (owner.player != null) {
					owner.player.start();
					owner.handler.post(new ShowPauseButtonTask(owner));
					owner.handler.postDelayed(owner, 500);
					return;
				}
			} catch (Exception e) {}
			
			try {
				owner.player = new MediaPlayer();
				System.out.println("Player play sound:" + owner.path + "   " + AppUtils.resolvePath(owner.path));
				// Slashes become underscores to form the cache key, so "audio/ch1.mp3" is looked
				// up as "audio_ch1.mp3".
				FileDescriptor fd = AppUtils.getCachedFileDescriptor(owner.context, owner.path.replaceAll("/", "_"));
				owner.player.setDataSource(fd);
				owner.player.setOnCompletionListener(new PlayerCompletionListener(this));
				owner.player.setOnErrorListener(new PlayerErrorListener(this));
				
				// Prepares synchronously, which blocks only this worker thread.
				owner.player.prepare();
				owner.player.start();
				
				owner.handler.post(new ShowPauseButtonTask(owner));
				owner.handler.postDelayed(owner, 500);
			} catch (Exception e) {
				e.printStackTrace();
				if (owner.player != null) {
					owner.player.release();
					owner.player = null;
				}
			}
		}
	}
	
}
