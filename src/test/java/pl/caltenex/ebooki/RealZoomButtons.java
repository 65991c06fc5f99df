package pl.caltenex.ebooki;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test support: Robolectric's own shadow leaves ZoomButtonsController without its zoom buttons
 * (every later call fails on them); this one runs the framework's constructor, so the reader's
 * zoom buttons exist and are pressed as on a device.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtons {
	@RealObject
	ZoomButtonsController real;

	@Implementation
	protected void __constructor__(View ownerView) {
		Shadow.invokeConstructor(ZoomButtonsController.class, real, ClassParameter.from(View.class, ownerView));
	}
}
