package pl.caltenex.ebooki.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.Wait;

/**
 * The start command (README "Start"): starts the stand-in servers, lets Robolectric create the
 * application and the launcher activity from the manifest's launcher intent, runs the splash and
 * prints what the first screen shows. Not a test: its name keeps it out of the normal run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	static {
		StandIn.ensureStarted();
	}

	private static final String ASSETS = "file:///android_asset/";

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Stand-in servers: book service " + StandIn.url("bookserviceurl") + ", sign-in " + StandIn.url("authserviceurl"));
		System.out.println("Application: " + app.getClass().getName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Launcher: " + launch.getComponent().getClassName());
		Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("== at start");
		print(first.getWindow().getDecorView(), "  ");
		Wait.idleFor(5000);
		System.out.println("== after 5 s");
		print(first.getWindow().getDecorView(), "  ");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
		if (v instanceof WebView) {
			String url = ((WebView) v).getUrl();
			System.out.println(indent + "web page " + name + ": " + url);
			if (url != null && url.startsWith(ASSETS)) printPage(v, url.substring(ASSETS.length()), indent + "  | ");
		} else if (v instanceof TextView) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + name + ": " + ((TextView) v).getText());
		} else if (name != null && !(v instanceof ViewGroup)) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + name);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			int first = 0;
			// In a frame, a visible child that fills it hides the children under it.
			for (int i = 0; g instanceof FrameLayout && i < g.getChildCount(); i++) {
				ViewGroup.LayoutParams p = g.getChildAt(i).getLayoutParams();
				if (g.getChildAt(i).getVisibility() == View.VISIBLE && p.width == -1 && p.height == -1) first = i;
			}
			for (int i = first; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
		}
	}

	/** What the web view shows of an app asset page: its title and its text. */
	private static void printPage(View v, String asset, String indent) {
		try (InputStream in = v.getContext().getAssets().open(asset)) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String line : html.replaceAll("(?s)<head>.*?<title>(.*?)</title>.*?</head>", "[$1]").split("\n")) {
				String text = line.replaceAll("<[^>]*>", "").trim();
				if (!text.isEmpty()) System.out.println(indent + text);
			}
		} catch (Exception e) {
			System.out.println(indent + e);
		}
	}
}
