package pl.caltenex.ebooki;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import pl.caltenex.ebooki.splash.R;

/**
 * Mp3 playback view controller.
 */
public final class AudioPlayerController implements View.OnClickListener, View.OnTouchListener, Runnable {

	/** Lock object. */
	Object lock = new Object();
	/** Context. */
	Context context;
	/** Mp3 file path. */
	String path;
	/** Handler. */
	Handler handler;
	/** Media player object. */
	MediaPlayer player;
	/** Player view. */
	private View playerView;
	/** View of the play button. */
	View playButton;
	/** View of the pause button. */
	View pauseButton;
	/** Player progress background. */
	private FrameLayout progressBg;
	/** Play progress indicator. */
	private View progressBar;
	/** Button for closing player. */
	private View closeButton;
	/** Staring touch position. */
	float downX;
	/** Staring touch position. */
	float downY;
	
	/** Constructor. */
	public AudioPlayerController(Context context, String path, Handler handler, View playerView, boolean play) {
		this.context = context;
		this.path = path;
		this.handler = handler;
		this.playerView = playerView;
		
		// The whole player view takes touches so that it can be dragged; see onTouch.
		playerView.setOnTouchListener(this);
		playButton = playerView.findViewById(R.id.player_play);
		playButton.setOnClickListener(this);
		
		pauseButton = playerView.findViewById(R.id.player_pause);
		pauseButton.setOnClickListener(this);
		
		progressBg = (FrameLayout)playerView.findViewById(R.id.player_progress_bg);
		progressBar = playerView.findViewById(R.id.player_progress);
		closeButton = playerView.findViewById(R.id.player_close);
		closeButton.setOnClickListener(this);
		
		// Starts with an empty bar; before layout the background width is 0, so the bar stays
		// empty anyway.
		setProgress(0);
		
		playerView.setVisibility(View.VISIBLE);
		
		// With play false, the view shows, but nothing plays until the play button is pressed.
		if (play) {
			startPlayback();
		}
	}
		
	/** 
	 * Check if such an audio file is already playing.
	 * 
	 * @param path Path of the audio file
	 * @return TRUE if the audio file is playing
	 */
	public final boolean isPathPlaying(String path) {
		// Matches only an equal path while the view is visible; stopPlayback hides the view, so a
		// stopped player never matches. A null argument throws.
		return this.path.compareTo(path) == 0 && playerView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Method composing thread for playing back audio.
	 */
	private void startPlayback() {
		System.out.println("play sound " + path);
		// Each start runs on a new thread; PlaySoundTask decides under the lock whether to pause,
		// resume or create the player, so the button toggles.
		Thread playSound = new Thread(new PlaySoundTask(this));
		playSound.start();
	}
	
	/** Method pausing playback. */
	private synchronized void pausePlayback() {
		try {
			// If the player is null or released, this throws; the trace is printed and the buttons
			// stay as they are.
			player.pause();
			showPlayButton("pause");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Method returning the current playback progress. */
	private synchronized float getProgress2() {
		float progress = 0;
		try {
			if (player == null) {
				System.out.println("getProgress() mp == null");
			} else {
				// A zero duration would give infinity or NaN, so progress stays 0. Otherwise it is
				// position over duration; 30000 of 120000 ms gives 0.25.
				if (player.getDuration() == 0) {
					System.out.println("getProgress() mp.getDuration() == 0");
				} else {
					System.out.println("getProgress() " + ((float)player.getCurrentPosition()) / player.getDuration());
					progress = ((float)player.getCurrentPosition()) / player.getDuration();
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("getProgress() exception");
		}
		
		return progress;
	}
	
	/** Method displaying play button and setting it operation. */
	final void showPlayButton(String flag) {
		// The tag is only logged; posting through the handler lets the playback thread and player
		// callbacks swap buttons on the handler's thread.
		System.out.println("switchToPlayButton from:" + flag);
		handler.post(new ShowPlayButtonTask(this));
	}
	
	/** {@inheritDoc} */
	@Override
	public final void run() {
		// Progress polling reads progress, posts the bar update and reschedules itself every 500
		// ms while playing; once playback stops, the chain ends.
		System.out.println("run() A");
		float progress = getProgress2();
		handler.post(new UpdateProgressTask(this, progress));
		System.out.println("run() B");
		
		try {
			// A null player makes this block throw; the exception is caught below and polling
			// ends.
			synchronized (player) {
				System.out.println("run() C");
				if (player != null && player.isPlaying()) {
					System.out.println("run() D");
					handler.postDelayed(this, 500);
				} else {
					System.out.println("run() !(mp != null && mp.isPlaying())");
				}
				System.out.println("run() E");
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		System.out.println("run() F");		
	}
	
	/** 
	 * Method setting new value of play progress.
	 * 
	 * @param progress Play progress
	 */
	final void setProgress(float progress) {
		int w = progressBg.getWidth();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)progressBar.getLayoutParams();
		// Bar width is the progress fraction of the background width; 0.25 of 400 px gives 100 px.
		params.width = (int)(w * progress);
		progressBar.setLayoutParams(params);
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		if (view == playButton) {
			startPlayback();
		} else if (view == pauseButton) {
			pausePlayback();
		} else if (view == closeButton) {
			stopPlayback();
		}
	}

	/** Method stopping playback. */
	public final void stopPlayback() {
		// Stop and release errors are ignored, so the player field is always cleared and the view
		// always hidden.
		showPlayButton("stop");
		
		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.stop();
				}
			} catch (Exception e) {}
			
			try {
				player.release();
			} catch (Exception e) {}
			
			player = null;
		}
		
		playerView.setVisibility(View.GONE);
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		boolean handled = false;
		
		if (view == playerView) {
			handled = true;
			System.out.println("playerView touched! " + event.getAction());
			// Down stores the touch point; each move adds the offset from it to the current
			// margins. Every event on the player view is consumed.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)playerView.getLayoutParams();
				moveTo(params.leftMargin + dx, params.topMargin + dy);
			}
		}
		
		return handled;
	}

	/** Method resetting position of player. */
	public final void resetPosition() {
		playerView.getLayoutParams();
		// Puts the player back at 20 px from the parent's top left, clamped like any move.
		moveTo(20, 20);
	}
	
	/**
	 * Method repositioning view.
	 * 
	 * @param left Left position
	 * @param top Top position
	 */
	private void moveTo(float left, float top) {
		float w = playerView.getWidth();
		float h = playerView.getHeight();
		
		View parent = (View)playerView.getParent();
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)playerView.getLayoutParams();
		// Keeps the view fully inside its parent; parent 1000 wide, view 300, left 900 gives 700,
		// and a negative value gives 0.
		params.leftMargin = (int)Math.max(0, Math.min(left, parent.getWidth() - w));
		params.topMargin = (int)Math.max(0, Math.min(top, parent.getHeight() - h));
		System.out.println("pw " + parent.getWidth() + " ph " + parent.getHeight() + " w " + w + " h " + h + " lp.l " + params.leftMargin + "  lp.t " + params.topMargin);
		playerView.setLayoutParams(params);
	}

}
