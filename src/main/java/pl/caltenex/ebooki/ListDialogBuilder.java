/*
 * Collects labeled items, each with an optional icon, and builds an alert dialog that lists them.
 * Items go into one adapter created in the constructor. createDialog connects that adapter to an
 * AlertDialog, with a click listener that passes the chosen item's id to the listener given to
 * setListener. The listener is read at click time, so it may be set after the dialog is created.
 */
package pl.caltenex.ebooki;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;

public final class ListDialogBuilder implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
    /**
     * Shared with ListDialogClickListener, which looks up clicked items here by position.
     */
    ListDialogAdapter adapter = null;
    
    Activity activity = null;
    
    private int dialogId = 0;
    
    /**
     * Read when a row is clicked; while it is null, selections are ignored.
     */
    ItemSelectedListener listener = null;

    /**
     * ListDialog constructor
     * @param mainActivity
     * @param id dialog id
     */
    public ListDialogBuilder(Activity mainActivity, int id)
    {
        this.activity = mainActivity;
        this.dialogId = id;
        adapter = new ListDialogAdapter(this, activity);
    }

    /**
     * Add list item to the dialog.
     * @param resources 
     * @param label 
     * @param resIcon icon resource, or -1 for none
     * @param itemId
     */
    public final void addItem(Resources resources, CharSequence label, int resIcon, int itemId)
    {
        adapter.addItem(new ListDialogItem(this, resources, label, resIcon, itemId));
    }

    public final void setListener(ItemSelectedListener newListener) {
    	this.listener = newListener;
    }

    @SuppressWarnings("deprecation")
	public final Dialog createDialog(String title)
    { 
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setAdapter(adapter, new ListDialogClickListener(this));
        // setInverseBackgroundForced is deprecated, which is why this method suppresses
        // deprecation warnings.
        builder.setInverseBackgroundForced(true);
        AlertDialog alert = builder.create();
        // This builder receives cancel and dismiss events for the built dialog.
        alert.setOnCancelListener(this);
        alert.setOnDismissListener(this);
        return alert;
    }
    
    /* Event Listeners */ 

	@Override
	public final void onDismiss(DialogInterface dialog) {
	}

	/**
	 * A cancel is turned into an explicit dismiss; onDismiss above takes no action.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
