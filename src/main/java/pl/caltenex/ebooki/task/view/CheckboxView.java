/*
 * A node view that flips its CheckboxNode's selected flag on each click and shows a matching
 * background. Images named in the constructor come from the ebook package. A null name falls back
 * to the app's built-in checkbox drawables. Once the node reports isWasChecked, clicks no longer
 * change it.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.node.CheckboxNode;

public final class CheckboxView extends NodeView implements View.OnClickListener {

    /**
     * Package path of the unselected image, or null to use R.drawable.checkbox_unselected.
     */
    private String unselectedImage;

    private String selectedImage;

    public CheckboxView(Context context, CheckboxNode checkboxDescription, String unselectedImage, String selectedImage) {
        super(context, checkboxDescription);

        this.unselectedImage = unselectedImage;
        this.selectedImage = selectedImage;

        setOnClickListener(this);

        // The first background follows the node's state, so the view is right before any click.
        if (checkboxDescription.isSelected()) {
            applySelectedBackground();
        } else {
            applyUnselectedBackground();
        }
    }

    @Override
    public void release() {
        setBackgroundDrawable(null);
        setOnClickListener(null);
        clearModel();
        removeAllViews();
    }

    private void applyUnselectedBackground() {
        if (unselectedImage != null) {
            try {
                Drawable drawable = AppUtils.getBitmapDrawableFromAssetMode(unselectedImage, getContext(), true);
                setBackgroundDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.checkbox_unselected);
            setBackgroundDrawable(drawable);
        }
    }


    private void applySelectedBackground() {
        if (selectedImage != null) {
            try {
                Drawable drawable = AppUtils.getBitmapDrawableFromAssetMode(selectedImage, getContext(), true);
                setBackgroundDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.checkbox_selected);
            setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onClick(View v) {
        CheckboxNode checkboxNode = (CheckboxNode) getModel();
        // After the node is marked as checked, clicks leave the selection as it is.
        if (!checkboxNode.isWasChecked()) {
            checkboxNode.setSelected(!checkboxNode.isSelected());
            refreshState();
        }
    }

    /**
     * Redraws from the model; call it after the node's selection is changed outside onClick.
     */
    public void refreshState() {
        if (((CheckboxNode) getModel()).isSelected()) {
            applySelectedBackground();
        } else {
            applyUnselectedBackground();
        }
    }
}
