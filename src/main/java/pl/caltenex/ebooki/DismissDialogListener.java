/*
 * Result listener for the notice dialog built by UnavailableNotice. Accepting only dismisses the
 * dialog, and cancelling or the neutral button leaves it untouched.
 */
package pl.caltenex.ebooki;

final class DismissDialogListener
    implements DialogResultListener
{

    public void onDialogAccept(ConfirmDialogFragment confirmdialogfragment)
    {
        confirmdialogfragment.dismiss();
    }

    public void onDialogCancel(ConfirmDialogFragment confirmdialogfragment)
    {
    }

    public void onDialogNeutral(ConfirmDialogFragment confirmdialogfragment)
    {
    }

    DismissDialogListener(UnavailableNotice unavailablenotice)
    {
        parent = unavailablenotice;
    }

    final UnavailableNotice parent;
}
