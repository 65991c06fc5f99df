/*
 * Shows a zoomable set of images from the IMAGE_URL_LIST extra, starting at IMAGE_START_INDEX,
 * with an optional back button handled by ImageCloseListener.
 */
package pl.caltenex.ebooki;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;

import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.splash.R;

public class ImageActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		ZoomView layout = (ZoomView) findViewById(R.id.zoomView);
		Bundle b = getIntent().getExtras();
		// Without extras, the ZoomView gets no pages; a missing start index reads as 0.
		if (b != null) {
			ArrayList<String> imageUrlList = b.getStringArrayList("IMAGE_URL_LIST");
			ArrayList<String> imageTextList = b.getStringArrayList("IMAGE_TITLE_LIST");
			int imageStartIndex = b.getInt("IMAGE_START_INDEX");
			layout.setPages(imageUrlList, imageStartIndex);
		}
		ImageView backButton = (ImageView) findViewById(R.id.backButton);
		
		// Some layouts may lack the back button, hence the null check.
		if (backButton != null)
			backButton.setOnClickListener(new ImageCloseListener(this));
		BookTools.addVersionLabel(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.sendScreenName("Image");
	}
	
}
