/*
 * Plays one video or audio file from the app cache, named by the VIDEO_URL extra, either as the
 * intro started by SplashActivity or as an ordinary player. Completion, when closeOnFinish holds,
 * and the back key both go through onBackPressed. In intro mode that opens EpubActivity or
 * PageSelectionActivity, as the splash would have; otherwise it only finishes.
 */
package pl.caltenex.ebooki;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener {
	boolean introMode;
	private boolean clearTop;
	private String epubPath;
	/**
	 * Defaults to true, so the end of playback closes the player unless closeOnFinish=false is
	 * passed.
	 */
	private boolean closeOnFinish = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		
		final Bundle extras = getIntent().getExtras();
		if(extras != null) {
			introMode = extras.getBoolean("INTRO_MODE", false);
			epubPath = extras.getString("EPUB_PATH");
			
		}
		
		
		if(introMode) {
			setContentView(R.layout.video_player_intro);
			
		} else {
			setContentView(R.layout.video_player);
		}
		
		ImageView audioIcon = (ImageView) findViewById(R.id.audioIcon);
		
		
		ImageView backButton = (ImageView) findViewById(R.id.backButton);
		if(backButton != null) {
			backButton.setOnClickListener(new VideoBackClickListener(this));
		}
		// Without extras nothing is played; only the layout and the version label appear.
		if(extras != null) {
			closeOnFinish = extras.getBoolean("closeOnFinish", true);
			clearTop = extras.getBoolean("CLEAR_TOP", false);
			String videoUrl = extras.getString("VIDEO_URL");
			boolean isVideo = extras.getBoolean("IS_VIDEO");
			if(isVideo) {
				// The audio icon stays visible only for audio, that is when IS_VIDEO is false or
				// missing.
				audioIcon.setVisibility(View.GONE);
			}
			BookUtils.log("VideoPlayer :intro:" + introMode + " clearTop:" + clearTop + " isVideo:" + isVideo + " videoUrl:" + videoUrl);
			
			VideoView videoView = (VideoView) findViewById(R.id.videoPlayer);
			VideoMediaController mediaController = new VideoMediaController(this, this);
			
			if(introMode) {
				View clickOverlay = findViewById(R.id.clickOverlay);
				clickOverlay.setOnClickListener(new VideoBackButtonListener(this));
			}
			videoView.setMediaController(mediaController);
			
			videoView.setOnErrorListener(new VideoErrorListener(this));
			try {
				videoView.setVideoURI(AppUtils.getCachedFileUri(this, videoUrl));
				videoView.setOnCompletionListener(this);
				videoView.requestFocus();
				videoView.start();
			} catch(Exception e) {
				e.printStackTrace();
				// A failed start deletes the cached copy and then calls onCompletion(null) to
				// leave as if playback had ended; that call does nothing when closeOnFinish is
				// false.
				try {
					AppUtils.deleteFromCache(this, videoUrl);
				} catch(Exception n) {
					n.printStackTrace();
				}
				onCompletion(null);
				
			}
		}
		BookTools.addVersionLabel(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(closeOnFinish) {
			onBackPressed();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		if(introMode) {
			Intent intent = null;
			if(epubPath != null) {
				intent = new Intent(this, EpubActivity.class);
				intent.putExtra("EPUB_PATH", epubPath);
			} else {
				intent = new Intent(this, PageSelectionActivity.class);		
			}
			// CLEAR_TOP is added only when the caller passed CLEAR_TOP=true, as SplashActivity
			// does.
			if(clearTop) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to onBackPressed so that intro mode still opens the next screen,
		// and the event is consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
