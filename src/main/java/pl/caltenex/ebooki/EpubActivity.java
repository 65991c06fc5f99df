/*
 * Reads the EPUB_PATH extra and opens that package asset as a zip, listing each entry's name and
 * size as text labels, or an error label if opening fails. It then opens the same asset a second
 * time, stores the stream in MainActivity.a, starts MainActivity and finishes.
 */
package pl.caltenex.ebooki;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.angrydroids.epub3reader.MainActivity;

import pl.caltenex.ebooki.task.view.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EpubActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout lLayout = new LinearLayout(getApplicationContext());
		lLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(lLayout);

		String epubPath = getIntent().getStringExtra("EPUB_PATH");
		lLayout.addView(createLabel(String.format("EPUB: %s", epubPath)));
		try {
			EbookPackage ebookPackage = EbookPackage.getInstance();
			getApplicationContext();
			// Both streams are closed in finally, so this first pass only serves the labels.
			InputStream in = ebookPackage.openAsset(epubPath);
			ZipInputStream zis = new ZipInputStream(in);
			try {
				lLayout.addView(createLabel(String.format("OPENED OK")));
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					// A size of -1 appears when the zip does not record the entry's size.
					lLayout.addView(createLabel(String.format("%s, %d", ze.getName(), ze.getSize())));
				}
			} finally {
				zis.close();
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			lLayout.addView(createLabel(String.format("ERROR: %s", e.getMessage() != null ? e.getMessage() : "")));
		}
		

		try {
			Intent intent = new Intent(this, MainActivity.class);
			EbookPackage ebookPackage = EbookPackage.getInstance();
			getApplicationContext();
			// A fresh stream is needed because the first one is closed; it is left open for the
			// started activity. If openAsset throws, this screen stays with its labels.
			MainActivity.a = ebookPackage.openAsset(epubPath);
			startActivity(intent);
			finish();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.sendScreenName("Epub");
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private View createLabel(String labelText) {
		TextView label = new TextView(getApplicationContext());
		label.setText(labelText);
		return label;
	}
	
}
