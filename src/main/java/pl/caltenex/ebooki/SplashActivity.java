/*
 * Loads the book package named by the launching intent and keeps its splash settings in static
 * fields, which the rest of the app reads through the static getters. It then sends the user to
 * the first real screen. onCreate must run before getConfig, or any getter built on it, can return
 * anything but its default, because settings is only filled there. The route is an intro video in
 * VideoPlayer when introVid is set; otherwise a loading image with a timer task scheduled after
 * 3000 ms; otherwise EpubActivity or PageSelectionActivity at once. Built-in service settings come
 * from a fixed string in getSetting, not from the package.
 */
package pl.caltenex.ebooki;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

public class SplashActivity extends Activity {
	public static String assetsFile;
	public static String epubPath;
	private static String helpFile;
	private static int backgroundColor = Color.WHITE;
	
	public static String assetsPathExtra = "assets_path";
	public static String defaultColor = "AAAAAA";
	public static String placeholder = "";
	
	/**
	 * Key/value map returned by the loaded package; it is null until onCreate loads one, so
	 * getConfig throws before then.
	 */
	public static Hashtable settings;
	
	public static String username;
	public static String owlFrame;
	
	/**
	 * Defaults to true: only a taskGrouping value other than "chapter" (in any case) turns it off.
	 * A missing value, or an exception such as settings still being null, keeps true.
	 */
	public static boolean isChapterGrouping() {
		boolean chapterGrouping = true;
		try {
			String grouping = getConfig("taskGrouping");
			if(grouping != null && grouping.compareToIgnoreCase("chapter") != 0) {
				chapterGrouping = false;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return chapterGrouping;
		
	}
	/**
	 * Unlike chapter grouping, this defaults to false and is true only when taskGrouping equals
	 * "activity" ignoring case. Any third value therefore makes both groupings false.
	 */
	public static boolean isActivityGrouping() {
		boolean activityGrouping = false;
		try {
			String grouping = getConfig("taskGrouping");
			if(grouping != null && grouping.compareToIgnoreCase("activity") == 0) {
				activityGrouping = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return activityGrouping;
		
	}
	
	// Returns -1 for left, 1 for right and 0 otherwise.
	public static int getChaptersLabelAlignment() {
		// Any value other than left or right, including a missing one, leaves 0.
		int chaptersLabelAlignment = 0;
		try {
			String alignment = getConfig("chaptersLabelAlignment");
			if(alignment != null) {
				if(alignment.toLowerCase().compareTo("left") == 0) {
					chaptersLabelAlignment = -1;
				} else if(alignment.toLowerCase().compareTo("right") == 0) {
					chaptersLabelAlignment = 1;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return chaptersLabelAlignment;
	}
	
	/**
	 * Returns 0, which as an Android color int is fully transparent, when the key is missing or
	 * the lookup or parse fails; there is no separate not-set flag.
	 */
	public static int getChaptersLabelColor() {
		try {
			String color = getConfig("chaptersLabelColor");
			if(color != null) {
				return AppUtils.parseColor(color);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Drawable getChaptersListDivider(Context context) {
		try {
			String dividerFile = getConfig("chaptersListDivider");
			if(dividerFile != null) {
				// Asset names in the package are flat, so path separators become underscores, e.g.
				// "img/line.png" becomes "img_line.png".
				dividerFile = dividerFile.replaceAll("/", "_");
				Drawable drawable = AppUtils.getNinePatchDrawableFromAsset(dividerFile, context);
				return drawable;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	// Built-in settings as '&'-separated key=value pairs.
	public static String getSetting(String name) {
		// A Java system property of the same name, when set, points a run at another machine.
		String override = System.getProperty(name);
		if(override != null) {
			return override;
		}
		String defaultSettings = "dropboxshare=false&boxnetshare=false&printview=false&saveview=true&sendlogmenuoption=false&moveindexpagethumbnailstothebottom=false&gotopage=false&enablecodeentrybutton=true&enableqrcodeentry=true&customstateserver=false&loginenabled=true&enableregistration=true&enableremindpassword=false&bookserviceurl=https://auth.ebooks.example&authserviceurl=https://sso.ebooks.example/api&stateserviceurl=https://portal.ebooks.example/&enablenotes=true&enableiospayment=false&enableiospayment=false&registrationurl=https://portal.ebooks.example/register/mobile&notesserviceurl=https://notes.ebooks.example&enablepagebuttons=false&enabletaskmenubutton=false&enableversionlabel=false&gatrackingid=YOUR_GA_TRACKING_ID&contactformurl=https://portal.ebooks.example/get_in_touch/mobile&enablelistview=false&enablelistview=false&interactionframedef=fcff00 1.5pt&debuggatrackingid=YOUR_DEBUG_GA_TRACKING_ID&versionlabel=v964&remotebooksurl=https://downloads.example/vm/library/remote_books.bin";
		// Each token is one key=value pair and the first token whose key equals name wins, so a
		// key listed twice yields its first value and an unknown key falls through to null.
		StringTokenizer parser = new StringTokenizer(defaultSettings, "&");
		while(parser.hasMoreTokens()) {
			String option = parser.nextToken();
			if(option.startsWith(name + "=")) {
				// indexOf finds the first '=', so a value that itself contains '=' is returned
				// whole.
				return option.substring(option.indexOf("=") + 1);
			}
		}
		return null;
	}
	
	public static String getNotesServiceUrl() {
		String notesServiceUrl = getSetting("notesserviceurl");
		// Values shorter than four characters, including an empty one, count as unset and fall
		// back to the fixed address; the other URL getters below use the same rule.
		if(notesServiceUrl == null || notesServiceUrl.length() < 4) {
			notesServiceUrl = "http://web5.ebooks.example:8081";
		}
		return notesServiceUrl;
	}
	
	public static String getAuthServiceUrl() {
		String authServiceUrl = getSetting("authserviceurl");
		if(authServiceUrl == null || authServiceUrl.length() < 4) {
			authServiceUrl = "http://sso.legacy.example/api";
			
			}
		return authServiceUrl;
	}
	
	public static String getBookServiceUrl() {
		String bookServiceUrl = getSetting("bookserviceurl");
		if(bookServiceUrl == null || bookServiceUrl.length() < 4) {
			bookServiceUrl = "http://auth.legacy.example";
		}
		return bookServiceUrl;
	}
	
	public static String getStateServiceUrl() {
		String stateServiceUrl = getSetting("stateserviceurl");
		if(stateServiceUrl == null || stateServiceUrl.length() < 4) {
			stateServiceUrl = "http://textbooks.legacy.example/api/book/";
		}
		return stateServiceUrl;
	}
	
	public static String getRegistrationUrl() {
		String registrationUrl = getSetting("registrationurl");
		if(registrationUrl == null || registrationUrl.length() < 4) {
			registrationUrl = "http://textbooks.learning.example/register/mobile";
		}
		return registrationUrl;
	}
	
	
	
	
	public static boolean isSettingEnabled(String settingName) {
		String value = getSetting(settingName);
		// Boolean.parseBoolean yields true only for "true" in any case, so a missing key or any
		// other text reads as disabled.
		return value != null && Boolean.parseBoolean(value.toLowerCase());
	}
	
	public static void setUsername(String newUsername) {
		AppUtils.logDebug("SplashActivity Setting username:" + newUsername);
		username = newUsername;
	}
	
	public static String getOwlFrame() {
		return owlFrame;
	}
	
	/**
	 * With loginenabled true the login comes from ProductionBookShelfActivity.getClientLogin;
	 * otherwise it is whatever setUsername last stored, possibly null.
	 */
	public static String getLoginTarget(Context context) {
		if(isSettingEnabled("loginenabled")) {
			return ProductionBookShelfActivity.getClientLogin(context);
		} else {
			return username;
		}
	}
	
	public static String getHelpFile() {
		return helpFile;
	}
	
	public static int getBackgroundColor() {
		return backgroundColor;
	}
	
	/**
	 * The result is cast to String, so a non-string value under name throws ClassCastException;
	 * the callers above catch it and keep their defaults.
	 */
	public static String getConfig(String name) {
		return (String) settings.get(name);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logDebug("SplashActivity SplashActivity onCreate start");
		try {
			Intent intent = getIntent();
			assetsFile = null;
			assetsFile = intent.getStringExtra(assetsPathExtra);
			// Without the assets_path extra, the bundled "assets.bin" package is used.
			if(assetsFile == null) {
				assetsFile = "assets.bin";
			}
			EbookPackage ebookPackage = EbookPackage.getInstance();
			// The package is loaded before getSplashAndVideoPaths reads the settings map from the
			// same singleton.
			ebookPackage.load(new BookSource(this, assetsFile));
			
			settings = ebookPackage.getSplashAndVideoPaths();
			
			// Each static field is reset before it is read, since the fields outlive the activity
			// and a value from an earlier launch must not carry over when the new package lacks
			// the key.
			helpFile = null;
			String helpFileIn = (String) settings.get("helpFile");
			if(helpFileIn != null) {
				// Only the extension changes here, e.g. "help.pdf" becomes "help.xml"; slashes are
				// kept, unlike the other asset names.
				helpFile = helpFileIn.replace(".pdf", ".xml");
			}
			owlFrame = null;
			String owlFrameIn = (String) settings.get("owlFrame");
			if(owlFrameIn != null) {
				owlFrame = owlFrameIn.replaceAll("/", "_");
			}
			epubPath = null;
			String epubIn = (String) settings.get("epub");
			if(epubIn != null) {
				final String epubPathIn = epubIn.replaceAll("/", "_");
				epubPath = epubPathIn;
			}
			
			


			final String backgroundColorIn = (String) settings.get("backgroundColor");
			if(backgroundColorIn != null) {
				try {
					// The hex text is parsed as RGB and the alpha byte is forced to ff, e.g.
					// "336699" gives 0xff336699. Text that does not parse, including eight hex
					// digits above 7fffffff, is logged and the previous color stays.
					backgroundColor = Integer.parseInt(backgroundColorIn, 16) | (0x000000 | 0xff000000);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			
			final String introVidIn = (String) settings.get("introVid");
			final String loadingImgIn = (String) settings.get("loadingImg");
			// The intro video takes precedence over the loading image, and an empty string counts
			// as absent for both.
			if(introVidIn != null && introVidIn.length() > 0) {
				final String introVidPathIn = introVidIn.replaceAll("/", "_");
				AppUtils.logDebug("SplashActivity SplashActivity onCreate will start introvideo player "+ introVidPathIn);
				Intent introIntent = new Intent();
				// The extras tell VideoPlayer to use its intro layout and to open the same next
				// screen that startNextScreen would pick, with epubPath passed on.
				introIntent.setClass(this, VideoPlayer.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				introIntent.putExtra("VIDEO_URL", introVidPathIn);
				introIntent.putExtra("INTRO_MODE", true);
				introIntent.putExtra("CLEAR_TOP", true);
				introIntent.putExtra("IS_VIDEO", true);
				introIntent.putExtra("EPUB_PATH", epubPath);
				startActivity(introIntent);
				// finish removes the splash, so going back from the video does not return here.
				finish();
			} else if(loadingImgIn != null && loadingImgIn.length() > 0) {
				final String loadingImgPathIn = loadingImgIn.replaceAll("/", "_");
				setContentView(R.layout.splash);
				
				View splashView = findViewById(R.id.splashView);
				splashView.setBackgroundColor(backgroundColor);
				
				ImageView imageView = (ImageView) findViewById(R.id.imageView);
				
				try {
					imageView.setBackgroundDrawable(AppUtils.getBitmapDrawableFromAssetMode(loadingImgPathIn, this, false));
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				Timer timer = new Timer();
				// The task receives this activity and fires once after 3000 ms on the timer's own
				// background thread.
				timer.schedule(new SplashTimerTask(this), 3000);
				
			} else {
				startNextScreen();
			}
		} catch(Exception e) {
			// Any failure, such as a package that will not load, is only logged, and no next
			// screen is started here.
			e.printStackTrace();
		} 
		
		AppUtils.logDebug("SplashActivity SplashActivity onCreate end");
	}
	

	

	/**
	 * Picks EpubActivity with EPUB_PATH when the package named an epub, else
	 * PageSelectionActivity. CLEAR_TOP drops activities above an existing instance, and finish
	 * removes the splash.
	 */
	final void startNextScreen() {
		Intent intent = null;
		if(epubPath != null) {
			intent = new Intent(this, EpubActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("EPUB_PATH", epubPath);
		} else {
			intent = new Intent(this, PageSelectionActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.sendScreenName("Start");
	}
}
