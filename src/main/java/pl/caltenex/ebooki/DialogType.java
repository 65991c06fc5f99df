package pl.caltenex.ebooki;

/**
 * Dialog kinds a ConfirmDialogFragment can be tagged with; UnknownDialog is its default.
 */
public enum DialogType {
    UnknownDialog, ConfirmBookDeleteDialog, ConfirmBookDeleteResultDialog, ConfirmLogoutDialog, NotConnectedDialog, ConfirmBookRemoveDialog, ConfirmBookRemoveFromFolderDialog, ConfirmBookCancelDownload, ErrorDialog
}
