/*
 * Runs a first-launch tutorial whose pages are the entries of the zip asset tutorial/tutorial.zip.
 * onCreate lists and sorts the entry names, puts only the first into shownPages, and hands this
 * activity to the listeners for the arrows, start, skip, dots and pager. It also records in the
 * default shared preferences that the tutorial was shown. Page images are decoded on demand by
 * loadTutorialBitmap, which rescans the zip for one entry name. Indicator dots and button
 * visibility follow shownPages, not pageNames.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.caltenex.ebooki.splash.R;

public class TutorialActivity extends FragmentActivity {
	
	ViewPager pager;
	PagerAdapter pagerAdapter;
	/**
	 * Pages currently offered; the list starts with one entry and drives the dots and the
	 * single-page button layout.
	 */
	List shownPages;
	/**
	 * Every zip entry name, in sorted order.
	 */
	List pageNames;
	private LinearLayout indicatorLayout;
	private ImageView prevButton;
	private ImageView nextButton;
	private Button startButton;
	private Button skipButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tutorial);
		
		shownPages = new ArrayList();
		pageNames = new ArrayList();
		try {
			InputStream inputStream = getResources().getAssets().open("tutorial/tutorial.zip");
			ZipInputStream inputZipStream = new ZipInputStream(new BufferedInputStream(inputStream));
			try {
				// Only names are read here; getNextEntry skips the previous entry's data, so the
				// zip is walked once.
				for(ZipEntry entry = null; (entry = inputZipStream.getNextEntry()) != null; ) {
					String srcName = entry.getName();
					pageNames.add(srcName);
				}
			} finally {
				inputZipStream.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Sorting uses string order, so "10.png" comes before "2.png".
		Collections.sort(pageNames);
		if(pageNames.size() > 0) {
			shownPages.add(pageNames.get(0));
		}
		
		prevButton = (ImageView) findViewById(R.id.prevButton);
		prevButton.setOnClickListener(new TutorialPrevClickListener(this));
		
		nextButton = (ImageView) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new TutorialNextClickListener(this));
		
		startButton = (Button) findViewById(R.id.startButton);
		startButton.setOnClickListener(new TutorialResetClickListener(this));
		
		skipButton = (Button) findViewById(R.id.skipButton);
		skipButton.setOnClickListener(new TutorialFinishClickListener(this));
		
		
		indicatorLayout = (LinearLayout) findViewById(R.id.pageIndicator);
		
		buildIndicators();
		
		pager = (ViewPager) findViewById(R.id.pager);
		
		pagerAdapter = new TutorialPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new TutorialPageChangeListener(this));

		// The tutorial is marked on creation, so leaving early still counts it as shown.
		if(!isTutorialShown(this)) {
			markTutorialShown(this);
		}
	}
	
	final void finishTutorial() {
		if(!isTutorialShown(this)) {
			markTutorialShown(this);
		}
		
		finish();
	}
	
	final void buildIndicators() {
		indicatorLayout.removeAllViews();
		
		// A lone page gets no dots at all.
		if(shownPages.size() > 1) {
		
			for(int i = 0; i < shownPages.size(); i++) {
				ImageView image = new ImageView(TutorialActivity.this);
				
				LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				image.setLayoutParams(pars);
				int padding = BookTools.dpToPx(TutorialActivity.this, 2.0f);
				image.setPadding(padding, padding, padding, padding);
				// Each dot keeps its own index i, so tapping it targets that page.
				image.setOnClickListener(new TutorialJumpClickListener(TutorialActivity.this, i));
				indicatorLayout.addView(image);
				
			}
		}
		updateControls(0);
	}
	
	private void updateControls(int selection)
	{
		// Clamps to the last dot. With no dots the child count is 0 and selection becomes -1, so
		// no dot is active and the previous arrow is disabled.
		if(selection > indicatorLayout.getChildCount() - 1) {
			selection = indicatorLayout.getChildCount() - 1;
		}
		for( int i=0; i<indicatorLayout.getChildCount(); ++i )
		{
		    ((ImageView)indicatorLayout.getChildAt(i)).setImageResource(i == selection ? R.drawable.dot_active : R.drawable.dot);
		}
		prevButton.setEnabled( selection > 0 );
		// With exactly one page the arrows hide and the start button shows; with none or several
		// pages it is the reverse.
		boolean isOne = shownPages.size() == 1;
		
		prevButton.setVisibility(isOne ? View.GONE : View.VISIBLE);
		nextButton.setVisibility(isOne ? View.GONE : View.VISIBLE);
		startButton.setVisibility(isOne ? View.VISIBLE : View.GONE);
	}
	
	public static boolean hasTutorialAsset(Context context) {
		boolean has = false;
		try {
			InputStream stream=context.getResources().getAssets().open("tutorial/tutorial.zip");
			try {
				// open throws when the asset is missing, which the empty catch turns into false;
				// available() > 0 also rejects an empty file.
				if(stream != null && stream.available() > 0) {
					has = true;
				}
			} finally {
				if(stream != null) {
					stream.close();
				}
			}
		} catch(Exception e) {
		}
		return has;
	}
	
	public static boolean isTutorialShown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tutorial_shown", false);
	}

	private static void markTutorialShown(Context context) { 
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context); 
	    SharedPreferences.Editor editor = prefs.edit(); 
	    editor.putBoolean("tutorial_shown", true); 
	    // commit writes before returning, so isTutorialShown sees true straight away.
	    editor.commit();
	}
	
	public static Bitmap loadTutorialBitmap(Context context, String name) {
		try {
			InputStream inputStream = context.getResources().getAssets().open("tutorial/tutorial.zip");
			ZipInputStream inputZipStream = new ZipInputStream(new BufferedInputStream(inputStream));
			try {
				// The zip is scanned from the start on every call. After a match, read returns -1
				// at the end of that entry's data, not at the end of the file.
				for(ZipEntry entry = null; (entry = inputZipStream.getNextEntry()) != null; ) {
					String srcName = entry.getName();
					if(srcName.equals(name)) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int count;

						while ((count = inputZipStream.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
						byte[] data = out.toByteArray();
						// Returns null when the name is not in the zip, on any error, or when
						// decodeByteArray cannot decode the bytes.
						return BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				}
			} finally {
				inputZipStream.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A tap on a page image: the start button on the lone first page, else the next arrow.
	 */
	final void onPageClicked(int position) {
		if(shownPages.size() == 1) {
			startButton.performClick();
		} else {
			nextButton.performClick();
		}
	}

	public final void onPageSelected(int position) {
		// Moving on from the last of several pages, to the blank trailing one, ends the tutorial.
		if(shownPages.size() > 1 && position >= shownPages.size()) {
			finishTutorial();
		}
	}
}
