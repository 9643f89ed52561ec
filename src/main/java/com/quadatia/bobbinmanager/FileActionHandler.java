package com.quadatia.bobbinmanager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadatia.bobbinmanager.dialog.BusyDialog;
import com.quadatia.bobbinmanager.dialog.BuyRateDialog;
import com.quadatia.bobbinmanager.dialog.InputDialog;
import com.quadatia.bobbinmanager.dialog.MessageDialog;
import com.quadatia.bobbinmanager.dialog.ProgressDialog;
import com.quadatia.bobbinmanager.dialog.TransferDialog;
import com.quadatia.bobbinmanager.dialog.YesNoDialog;
import com.quadatia.bobbinmanager.util.SnackBarHelper;
import com.quadatia.bobbinmanager.util.StateStore;
import com.quadatia.bobbinmanager.files.CopyTask;
import com.quadatia.bobbinmanager.files.FileStats;
import com.quadatia.bobbinmanager.files.FileUtils;
import com.quadatia.bobbinmanager.files.ScanTask;
import com.quadatia.bobbinmanager.files.StorageLocation;
import com.quadatia.bobbinmanager.files.TransferProgress;
import com.quadatia.bobbinmanager.files.ZipTask;
import com.quadatia.bobbinmanager.filesystem.StorageFile;
import com.quadatia.bobbinmanager.widgets.ActionButton;
import com.quadatia.bobbinmanager.widgets.Credits;
import com.rey.material.widget.Button;
import com.rey.material.widget.SnackBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Handles the actions triggered from the file browser's action bar and selection menu<br>
 * UI click events are delegated to the appropriate methods here
 */
public class FileActionHandler {
	
	/**
	 * Interface for querying information about the selection in the file browser
	 */
	public interface SelectionSource {		
		StorageFile[] getSelectedFiles();
		int getSelectionCount();
		StorageFile getCurrentFolder();
		boolean isMultiselectMode();
		String getMessage();
	}
	
	
	private final SelectionSource selection;
	private final BrowserActions fileBrowser;
	
	
	private boolean cutMode = false;
	
	private StorageFile [] transferList;

	private StorageFile [] sourceFiles;
	private StorageFile sourceFolder;

	private StorageFile pasteTarget;
	
	private ScanTask selectionSizeTask;
	
	private long selectionSize;
	
	
	/**
	 * 
	 * @param fileBrowser Receives the UI actions of the file browser
	 * @param selection Provides the current folder and selection
	 */
	public FileActionHandler(BrowserActions fileBrowser, SelectionSource selection) {
		this.fileBrowser = fileBrowser;
		this.selection = selection;
	}
	
	
	/**
	 * Shows a credits and application information activity to let's user see it
	 */
	private void showCredits(final Context context) {
		Intent creditsActivity = new Intent( context, Credits.class );
		context.startActivity( creditsActivity );
	}	
	
	/**
	 * Compresses the selection to a zip archive asynchronously<br>
	 * Displays a progress dialog while compressing
	 * @param target - file where the zip will be stored
	 */
	private void zipFilesTo(final Context context, final SnackBar bar, StorageFile target) {
		
		StorageFile[] selectedFiles = selection.getSelectedFiles();
		// Slot 0 holds the archive target and the selection follows, so the array is one longer
		// than the selection; two selected files give a three-element array with the target first.
		StorageFile[] allFiles = new StorageFile[ selectedFiles.length + 1];
			
		allFiles[0] = target;
			
		for(int i = 0; i < selectedFiles.length; i++ ) {
			allFiles[ i + 1 ] = selectedFiles[i];
		}
		
		// The total from the last selection-size scan is passed in, so the value is only current
		// if updateSelectionSize has finished scanning this selection.
		final ZipTask task = new ZipTask( selectionSize, new ZipTask.ZipListener() {
			@Override
			public void onProgress(float progress) {
				ProgressDialog.setProgress( context, progress);
			}

			@Override
			public void onResult(boolean success, boolean canceled ) {
				// The dialog is dismissed and the selection cleared whatever the outcome, so a
				// failed or cancelled zip also drops the selection.
				ProgressDialog.dismiss();
				fileBrowser.clearSelection();
				fileBrowser.refresh();
				
				// Success is checked before cancel, so a task reporting both shows the success
				// message.
				if (success) {
					SnackBarHelper.show(context.getString( R.string.zip_success ), bar);
				} else if(canceled) {
					SnackBarHelper.show(context.getString( R.string.zip_creation_canceled ), bar);
				} else {
					SnackBarHelper.show(context.getString( R.string.zip_creation_error ), bar);
				}
			}
		});
	
		// The task is started before the progress dialog is shown, so early progress callbacks may
		// arrive before the dialog exists.
		task.execute(allFiles);
		
		ProgressDialog.show(context, context.getString( R.string.zip_files_progress_title ), new ProgressDialog.ProgressCancelListener() {
			@Override
			public void onCancel() {
				// Cancelling asks the task to interrupt; onFinished is still expected to dismiss
				// the dialog.
				task.cancel(true);
			}
		});
	}
	
	/**
	 * Marks the selected files for transfer
	 * @param cut - true if the file should be moved , false if only copies should be made (on paste)
	 */
	private void prepareTransfer(final Context context, final SnackBar bar, boolean cut) {
		// Records what a later paste will transfer; nothing is copied or moved here.
		StorageFile[] files;
		
		cutMode = cut;
		files = selection.getSelectedFiles();
		
		// With no selection the current folder itself becomes the transfer source, so copy or cut
		// with nothing selected acts on the whole folder.
		if (files == null || files.length == 0) {
			// Nothing seleceted, default to current folder for copy/cut
			files = new StorageFile[] { selection.getCurrentFolder() };
		}
		
		// sourceFiles keeps the top-level items for a direct move, while transferList holds the
		// flattened contents for a manual copy and for deleting after a cut.
		sourceFiles = files;
		transferList = FileUtils.flatten( files );
		
		// The folder the files came from is stored so CopyTask can work out paths relative to it
		// at paste time.
		sourceFolder = selection.getCurrentFolder();
			
		String message;
			
		String copiedText = context.getString( R.string.files_copied );
		String cutText = context.getString( R.string.files_cut );
			
		if( cut) {
			message = cutText;
		} else {
			message = copiedText;
		}
			
	    // The count shown is the number of flattened entries, not the number of selected items, so
	    // one folder holding five files reports more than one.
	    SnackBarHelper.show( transferList.length + message, bar);
	}	
	/**
	 * Shows an "Open with..." dialog for the current selection as the prescribed mime type
	 * @param mimeType - e.g. "text/html"
	 */
	private void openWithMimeType(final Context context, String mimeType) {
		// Does nothing unless exactly one item is selected; the intent has no chooser, and
		// launching with no matching app is printed, as in FileUtils.openFile.
		if (selection.getSelectionCount() == 1) {
			Uri selectedUri = selection.getSelectedFiles()[0].toUri();
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(selectedUri, mimeType);
			try {
				context.startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	private void showView(View root, int id ) {
		root.findViewById( id ).setVisibility( View.VISIBLE );		
	}

	/**
	 * Extracts the selected file (must be single selection and .ZIP) into the given directory
	 * Asynchronous, shows a progress dialog (can be cancelled)
	 */
	private void extractArchive(final Context context, final SnackBar bar, StorageFile extractFolder) {
		
		// Only a single selection is extracted; with any other count the call is silently ignored.
		if(selection.getSelectionCount() == 1) {
			FileUtils.extractArchive( selection.getSelectedFiles()[0], extractFolder, context, bar, new FileUtils.OperationListener() {
				
				@Override
				public void onComplete() {
					fileBrowser.refresh();
				}
			});
		}
	}

	private void hideView(View root, int id ) {
		root.findViewById( id ).setVisibility( View.GONE );		
	}

	private void showSortDialog(final Context context, final SnackBar bar) {
		final com.rey.material.a.a_2 dialog = new com.rey.material.a.a_2( context );
		// Sort type codes passed to setSortType are 0 for name, 1 for type and 2 for date.
		dialog.b( R.layout.sort_type_layout ).c( WindowManager.LayoutParams.WRAP_CONTENT ).a( true ).show();
		// Sort types: 0 = name, 1 = type, 2 = date
		dialog.findViewById( R.id.sort_by_date ).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fileBrowser.setSortType( 2 );
				dialog.dismiss();
				// Each choice dismisses the dialog before saving the list state; setSortType has
				// already reloaded the list in the new order.
				saveListState();
			}
		});		
		
		dialog.findViewById( R.id.sort_by_name ).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fileBrowser.setSortType( 0 );
				dialog.dismiss();
				saveListState();
			}
		});

		dialog.findViewById( R.id.sort_by_type ).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fileBrowser.setSortType( 1 );
				dialog.dismiss();
				saveListState();
			}
		});		
	}

	/**
	 * Starts the file transfer asynchronous, displays progress dialog
	 * @param target - where the files should be transferred to
	 */
	private void startTransfer(final Context context, final SnackBar bar, StorageFile target) {
		
		// The copy runs from sourceFolder, the folder recorded when the transfer was prepared, to
		// the target given here.
		final CopyTask task = new CopyTask( new CopyTask.CopyTaskListener() {
			
			@Override
			public void onProgress(TransferProgress progress) {
				TransferDialog.update(context, progress );
			}

			@Override
			public void onResult(TransferProgress result, boolean canceled) {
				
				if (canceled) {
					// Cancellation is reported as a failed move or copy; source files are never
					// deleted on cancel.
					if( cutMode ) {
					    SnackBarHelper.show( context.getString(R.string.move_failed), bar);
					} else {
					    SnackBarHelper.show( context.getString(R.string.copy_failed), bar );
					}
				} else {
					if( cutMode ) {
						// Source files must be deleted afterwards
						boolean deleteFailed = false;
						// Cut mode is cleared before deleting so a second paste of the same list
						// copies instead of moving files already removed.
						cutMode = false;

						// Deletion walks the flattened list, so every copied entry is removed
						// individually after a cut.
						for( StorageFile file : transferList ) {
							if( ! FileUtils.deleteRecursive( file )) {
								deleteFailed = true;
							}
						}
						if( deleteFailed ) {
						    SnackBarHelper.show( context.getString(R.string.successfully_copied_but), bar );								
						} else {
						    SnackBarHelper.show( context.getString(R.string.successfully_moved), bar );								
						}							

						// After a completed move the transfer state is cleared so paste has
						// nothing left to act on; after a copy it is kept so the same files can be
						// pasted again.
						transferList = null;
						sourceFolder = null;
						sourceFiles = null;
						
					} else {
					    SnackBarHelper.show( context.getString(R.string.successfully_copied), bar );						
					}
				}
				
				TransferDialog.dismiss();
				fileBrowser.refresh();
			}
		}, sourceFolder, target);
		
		// The task is started before the dialog is shown, as with zipping.
		task.execute( transferList );
		
		TransferDialog.show(context, context.getString( R.string.file_transfer ), new TransferDialog.TransferCancelListener() {
			
			@Override
			public void onCancel() {
				task.cancel(true);
			}
		});
	}

	/**
	 * Sets the selection actions in this view to single selection
	 */
	private void showSelectionActions(View root) {
		// Layout for zero or one selected item in multiselect mode: extract and open actions
		// appear only for a single non-directory, and extract only when its extension is .zip in
		// any case.
		showView( root, R.id.action_delete);
		showView( root, R.id.action_share);
		boolean isFile = selection.getSelectionCount() == 1 && !selection.getSelectedFiles()[0].isDirectory();
		// getExtension is compared with the dot included, so a file named "a.ZIP" matches.
		boolean isArchive = selection.getSelectionCount() == 1 && selection.getSelectedFiles()[0].getExtension().equalsIgnoreCase(".zip");
		
		if (isFile) {
			if (isArchive) {
				showView(root, R.id.action_extract_here);
				showView(root, R.id.action_extract_in);
				String name = FileUtils.stripExtension(selection.getSelectedFiles()[0].getName());
				ActionButton extractButton = (ActionButton) root.findViewById(R.id.action_extract_in);
				// The extract-in label gets the archive name without its extension, e.g. "photos"
				// for photos.zip.
				extractButton.setText(String.format(root.getContext().getString(R.string.extract_in_action), name));
			} else {
				hideView(root, R.id.action_extract_here);
				hideView(root, R.id.action_extract_in);
			}
			
			showView(root, R.id.action_open_as_text);
			showView(root, R.id.action_open_as_image);
			showView(root, R.id.action_open_as_video);
			showView(root, R.id.action_open_as_audio);
			showView(root, R.id.action_open_as_file);

		} else {
			hideView(root, R.id.action_extract_here);
			hideView(root, R.id.action_extract_in);
			hideView(root, R.id.action_open_as_text);
			hideView(root, R.id.action_open_as_image);
			hideView(root, R.id.action_open_as_video);
			hideView(root, R.id.action_open_as_audio);
			hideView(root, R.id.action_open_as_file);			
		}
		
		showView( root, R.id.action_rename );
		showView( root, R.id.action_copy );
		showView( root, R.id.action_cut );
		showView( root, R.id.action_cancel_multiselect );
		showView( root, R.id.action_select_all );
		showView( root, R.id.action_multiselect_file_info );
	}


	/**
	 * Shows a dialog with file information while the filesize of the current file or folder is determined<br>
	 * Works asynchronous, dismissing the dialog will cancel size calculation
	 */
	private void showFileInfo(final Context context, final SnackBar bar) {
		
		com.rey.material.a.a_2 dialog = new com.rey.material.a.a_2( context );
		dialog.b( R.layout.file_info_layout).c( WindowManager.LayoutParams.WRAP_CONTENT ).a( true ).show();
		
		// Show info for the current folder unless exactly one file is selected
		StorageFile file = selection.getCurrentFolder();
		
		if (selection.getSelectionCount() == 1) {
			file = selection.getSelectedFiles()[0];
		}
		
		// Start total scan
		final TextView sizeText = (TextView) dialog.findViewById(R.id.file_info_size);
		final TextView containsText = (TextView) dialog.findViewById(R.id.file_info_contains);
		
		final ScanTask task = new ScanTask(new ScanTask.ScanListener() {
			long lastUpdate = 0;

			@Override
			public void onProgress(FileStats result) {
				
				long now = System.currentTimeMillis();
				// Keep UI responsive
				if( now - lastUpdate > 200 ) {
					lastUpdate = now;
					sizeText.setText(FileUtils.formatSize(context, result.totalSize) );
					containsText.setText(Long.toString(result.dirCount) + context.getString(R.string.directories_and)
							+ Long.toString(result.fileCount) + context.getString(R.string.files));
				}
			}

			@Override
			public void onResult(FileStats result, boolean canceled) {
				// The leading space matches the other info fields, which are all prefixed with one
				// space.
				sizeText.setText(" " + FileUtils.formatSize( context, result.totalSize) );
				String dirsText = Long.toString(result.dirCount) + context.getString(R.string.directories_and) + Long.toString(result.fileCount) + context.getString(R.string.files);
				containsText.setText(" " + dirsText);
			}
		});
		
		// Dismissing the dialog cancels the scan so it stops walking the tree once nobody is
		// watching.
		dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				task.cancel(true);
			}
		});
		
		// The scan starts before the static fields are filled in; those are set synchronously
		// right after.
		task.execute(file);
		
		TextView titleText = (TextView) dialog.findViewById( R.id.file_info_title_text );
		titleText.setText( " " + file.getName() );

		TextView typeText = (TextView) dialog.findViewById( R.id.file_info_type );
		typeText.setText( " " + file.getExtension() );

		TextView pathText = (TextView) dialog.findViewById( R.id.file_info_path );
		pathText.setText( " " + file.getPath() );

		TextView writeText = (TextView) dialog.findViewById( R.id.file_info_write );
		writeText.setText( " " + String.valueOf( file.canWrite()));
		
		TextView readText = (TextView) dialog.findViewById( R.id.file_info_read );
		readText.setText( " " + String.valueOf( file.canRead()));

		TextView hiddenText = (TextView) dialog.findViewById( R.id.file_info_hidden );
		hiddenText.setText( " " + String.valueOf( file.isHidden()));
		
		TextView modifiedText = (TextView) dialog.findViewById( R.id.file_info_modified );
		long lastModified = file.lastModified();
		Date date = new Date( lastModified );
		// The modification time uses the default Date string form and the device time zone.
		modifiedText.setText( "" + date );

	}

	private void showMultiselectActions(View root) {
		// Rename, extract, open-as and per-file info are hidden because they only apply to a
		// single item.
		showView( root, R.id.action_delete);
		showView( root, R.id.action_share);
		hideView( root, R.id.action_extract_here);
		hideView( root, R.id.action_extract_in);
		hideView( root, R.id.action_open_as_text);
		hideView( root, R.id.action_open_as_image);
		hideView( root, R.id.action_open_as_video);
		hideView( root, R.id.action_open_as_audio);
		hideView( root, R.id.action_open_as_file);
		hideView( root, R.id.action_rename);
		showView( root, R.id.action_copy);
		showView( root, R.id.action_cut);
		showView( root, R.id.action_cancel_multiselect );
		showView( root, R.id.action_select_all );
		hideView( root, R.id.action_multiselect_file_info );		
	}
	
	/**
	 * Shows a confirmation message before deleting the selected files or directories
	 */
	private void confirmDelete(final Context context, final SnackBar bar) {
		String fileNames = "";		
		final StorageFile [] files = selection.getSelectedFiles();
		
		// The file list is read before this check, but nothing is shown when the selection is
		// empty.
		if( selection.getSelectionCount() == 0 ) {
			return;
		}
		
		for( StorageFile f : files ) {
			// Each selected name goes on its own line of the confirmation text.
			fileNames += f.getName()+ "\n";
		}
		
		YesNoDialog.show(context, "Delete Files/Folders?" , fileNames, new YesNoDialog.YesNoListener() {
			@Override
			public void onYes(String msg) {
				// Set when any delete fails; the loop still tries every file, so a partial delete
				// reports an error while some files are already gone.
				boolean deleteFailed = false;
				
				for (StorageFile file : files) {
					if (!FileUtils.deleteRecursive( file ) ) {
						deleteFailed = true;
					}
				}
				
				if (deleteFailed) {
					SnackBarHelper.show( context.getString( R.string.delete_error), bar );					
				} else {
					SnackBarHelper.show( context.getString( R.string.delete_success ), bar );
				}
				
				// Clear selection and list again, as files may have been deleted even on an error
				fileBrowser.refresh();	
				fileBrowser.clearSelection();
				saveListState();
			}
		});			
	}


	/**
	 * Shows the promotional and informative event message in a new dialog
	 */
	private void showPromoCode(final Context context, final SnackBar bar) {

		String message = selection.getMessage();
		// The message is expected as "code;headline" with further parts ignored; fewer than two
		// parts shows nothing.
		String[] parts = message.split(";");
		
		if( parts.length < 2 ) {
			// Message is corrupted
			return;
		}
		
		// Newlines are removed and whitespace trimmed so the code copied to the clipboard and put
		// in the URL has no stray line breaks.
		final String theCode = parts[0].replace("\n", "").trim();
		String theHeadline = parts[1].replace("\n", "").trim();
		
		// The fixed text, headline and code are joined into HTML, so markup within the headline or
		// code is rendered.
		Spanned str = Html.fromHtml( context.getString(R.string.message_text) + "<br><br><b>" + theHeadline + "</b><br><br>" + theCode + "</font>");
		
		MessageDialog.show(context, context.getString(R.string.message_title), str, new MessageDialog.MessageListener() {
			
			@Override
			public void onTextClick() {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText( context.getString( R.string.clipboard_title ), theCode );
				
				clipboard.setPrimaryClip( clip);
				SnackBarHelper.show( context.getString( R.string.promo_code_to_clipboard_message ), bar);
			}
			
			@Override
			public void onInstall() {
				try {
					context.startActivity( 
						new Intent(Intent.ACTION_VIEW, 
								Uri.parse("https://play.google.com/redeem?code=" + theCode)));
					
					// Tell the browser that the code was redeemed
					fileBrowser.onPromoRedeemed();
				} catch (Throwable t ) {
					t.printStackTrace();
				}
			}
		});
	}

	/**
	 * Creates a ZIP archive containing the currently selected files<br>
	 * Start the archive creation asynchronously and shows a modal progress dialog
	 */
	private void zipSelection(final Context context, final SnackBar bar) {
		
		if( selection.getSelectionCount() == 0 ) {
			return;
		}		
		// Only a single selection gets a suggested name, e.g. "docs" becomes "docs.zip"; with
		// several items the field starts empty.
		String zipName = "";
		
		if( selection.getSelectionCount() == 1 ) {
			zipName = selection.getSelectedFiles()[0].getName() + ".zip";
		}
		
		InputDialog.show(context, context.getString(R.string.zip_file_dialog_title), context.getString(R.string.zip_file_dialog_body_text), zipName, new InputDialog.InputListener() {
			
			@Override
			public void onInput(String text) {
				
				StorageFile archiveFile = null;
				
				// Input without an extension gets ".zip" appended, e.g. "backup" becomes
				// "backup.zip"; an input with another extension keeps it.
				if( FileUtils.getExtension( text ).isEmpty()) {
					text = text + ".zip";
				}				
				
				try {
					// If creating the file throws, archiveFile stays null and the error branch
					// below runs.
					archiveFile = selection.getCurrentFolder().createFile(text);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (archiveFile != null ) {
					zipFilesTo(context, bar, archiveFile);
				} else {
					// Could not create zip file
					String message = context.getString( R.string.zip_creation_error );
					fileBrowser.refresh();
					SnackBarHelper.show( message, bar );
					saveListState();
				}
			}
		});
	}


	/**
	 * Shows a dialog offering to buy the ad-free version or to rate the app
	 */
	private void showBuyDialog(final Context context, final SnackBar bar) {
		BuyRateDialog.show(context, context.getString( R.string.thank_you ), context.getString( R.string.buy_comercial_text ), new BuyRateDialog.BuyRateListener() {
			
			@Override
			public void onRate() {
				String appPackageName = context.getPackageName();

				try {
				    // Android Market
				    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					// Google Play
				    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}					
			}
			
			@Override
			public void onCancel() {
				SnackBarHelper.show( context.getString( R.string.thank_you ), bar );
			}

			@Override
			public void onBuy() {
				try {
				    // Android Market
				    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.filebrowser.noads")));
				} catch (android.content.ActivityNotFoundException anfe) {
					// Google Play
				    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.filebrowser.noads")));
				}
			}
		});
	}

	private void toggleUsb(Context context, SnackBar bar) {
		// A busy dialog is shown while connecting or disconnecting; onUsbStateChanged dismisses it.
		if( ! fileBrowser.isUsbConnected() ) {
			BusyDialog.show( context, context.getString( R.string.connecting_to_usb));
			fileBrowser.connectUsb();
		} else {
			BusyDialog.show( context, context.getString( R.string.disconnect_usb) );
			fileBrowser.disconnectUsb();
		}		
	}
	
	
	/**
	 * Callbacks that pass UI interactions on to the file browser
	 */
	public interface BrowserActions {
		public void onRenamed( String name);

		public void setCurrentFile(StorageFile file);

		public void exitApp();
		public void refresh();

		void clearSelection();

		void setSortType(int sortType);

		void saveListState(StateStore.ListState result, String path);

		boolean isSortAscending();

		void setSortAscending(boolean newState);

		void goBack();

		void toggleViewType();

		void selectAll();

		void startMultiselect();

		void connectUsb();

		boolean isUsbConnected();

		void disconnectUsb();

		void onPromoRedeemed();
	}


	/**
	 * Pastes the files marked for transfer into the current folder, asking first if files already exist there
	 */
	private void pasteFiles(final Context context, final SnackBar bar) {
		// Nothing has been copied or cut yet, or a completed move already cleared the list.
		if (transferList == null) {
			// Nothing to paste
			return;
		}
		
		pasteTarget = selection.getCurrentFolder();
		
		if( pasteTarget != null ) {
			// When any name already exists in the target the user must confirm, and a confirmed
			// paste always does a full copy, even in cut mode.
			if( FileUtils.hasNameConflict(transferList, pasteTarget) ) {
				YesNoDialog.show(context, context.getString(R.string.exists_title), context.getString( R.string.exists_message ), new YesNoDialog.YesNoListener() {
					
					@Override
					public void onYes(String text) {
						startTransfer(context, bar, pasteTarget);	
					}
				});
			} else {
				// Simple move works only if a direct way is found, else this will return false an we have to fallback manual copy
				if(cutMode == false || FileUtils.moveAll(sourceFiles, selection.getCurrentFolder()) == false) {
					startTransfer(context, bar, pasteTarget);	
				} else {
				    // As after a completed move, the transfer state is cleared: the files have left
				    // the old locations.
				    cutMode = false;
				    transferList = null;
				    sourceFolder = null;
				    sourceFiles = null;
				    SnackBarHelper.show( context.getString(R.string.successfully_moved ), bar );
				    fileBrowser.refresh();
				}
			}
		}		
	}

	/**
	 * Sends the currently selected files via intent to an app with ACTION_SEND_MULTIPLE
	 */
	private void shareFiles(final Context context, final SnackBar bar) {
		if( selection.getSelectionCount() == 0 ) {
			return;
		}
		
		
		final ArrayList<Uri> toSend = new ArrayList<Uri>();		
		Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND_MULTIPLE);
		
		shareIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
		// The selection may mix any kinds of files, so the share type is the generic one.
		shareIntent.setType("*/*");
		
		StorageFile[] files = selection.getSelectedFiles();
		
		for( StorageFile f : files ) {
			toSend.add(f.toUri());
		}
		
		shareIntent.putParcelableArrayListExtra( Intent.EXTRA_STREAM, toSend );
		
		context.startActivity( Intent.createChooser(shareIntent, context.getResources().getString( R.string.share)) );
	}

	public void onUsbStateChanged() {
		// Closes any USB busy dialog, and when USB is now connected the browser jumps to its root.
		BusyDialog.dismiss();
		
		if( fileBrowser.isUsbConnected() ) {
			fileBrowser.setCurrentFile( StorageLocation.usbRoot );
		}
	}

	/**
	 * Displays a dialog for entering the name of the new folder that should be created
	 */
	void createFolder(final Context context, final SnackBar bar) {
		
		InputDialog.show(context, context.getString( R.string.create_folder ), context.getString (R.string.new_folder_name ), "", new InputDialog.InputListener() {
			
			@Override
			public void onInput(String text) {
				StorageFile newDir = selection.getCurrentFolder();
				String message;
				
				// The folder is created inside the current folder; the list is refreshed whether
				// or not it succeeded.
				if (newDir.makeDirectory(text)) {
					message = context.getString(R.string.directory_successfully_created);
				} else {
					message = context.getString( R.string.create_dir_error );
				}
				
				fileBrowser.refresh();
				SnackBarHelper.show( message, bar );
				saveListState();
			}
		});		
	}


	/**
	 * Adjusts the subfolder and selection count text and updates the selection size asynchronously
	 */
	public void updateSelectionSize(View root) {
		
		final com.rey.material.widget.TextView leftSizeView = (com.rey.material.widget.TextView) root.findViewById( R.id.action_left_selection_size );
		final com.rey.material.widget.TextView rightSizeView = (com.rey.material.widget.TextView) root.findViewById( R.id.action_right_selection_size);
		
		showView(root, R.id.action_selection_size);
		final Context context = root.getContext();
		
		// With no selection the panel shows zero counts and no scan is started, but selectionSize
		// keeps its previous value.
		if (selection.getSelectionCount() == 0 ) {
			leftSizeView.setText( FileUtils.formatSize( context, 0 ));
			rightSizeView.setText(
							context.getString( R.string.selected) +  "0\n" + 
							context.getString( R.string.sub_folders ) + Long.toString( 0 ) + "\n" + 
							context.getString( R.string.selection_size_files ) + Long.toString( 0 ) );
		} else {
			showView(root, R.id.action_selection_size);
			final StorageFile [] files = selection.getSelectedFiles();
			
			if (files != null) {
				
				// Any earlier scan is cancelled first so an older result cannot overwrite the
				// figures for the new selection.
				if (selectionSizeTask != null) {
					selectionSizeTask.cancel( true );
				}
				
				selectionSizeTask = new ScanTask(new ScanTask.ScanListener() {
					
					long lastUpdate = 0;

					@Override
					public void onProgress(FileStats result) {
						long now = System.currentTimeMillis();

						// Progress updates are limited to one per 200 ms; selectionSize is updated
						// with them, so zipping before onResult uses a partial total.
						if( now - lastUpdate > 200 ) {
							lastUpdate = now;
							leftSizeView.setText( FileUtils.formatSize( context, result.totalSize ));
							selectionSize = result.totalSize;
							rightSizeView.setText( 
									context.getString( R.string.selected) +  files.length + "\n" + 
									context.getString( R.string.sub_folders ) + Long.toString( result.dirCount ) + "\n" + 
									context.getString( R.string.selection_size_files ) + Long.toString( result.fileCount ) );
						}
					}
					
					@Override
					public void onResult(FileStats result, boolean canceled) {
						selectionSize = result.totalSize;
						leftSizeView.setText( FileUtils.formatSize( context, result.totalSize ));
						rightSizeView.setText( 
								context.getString( R.string.selected) + files.length + "\n" + 
								context.getString( R.string.sub_folders ) + Long.toString( result.dirCount ) + "\n" +
								context.getString( R.string.selection_size_files ) + Long.toString( result.fileCount ) );
					}
				});
				
				selectionSizeTask.execute(files);
			}
		}
	}
	
	/**
	 * Handles a tab or click on any of the action bar buttons
	 * @param view - the view that has been clicked
	 * @param bar - snack bar used for feedback messages
	 */
	public void handleClick(final View view, final SnackBar bar) {
		
		switch(view.getId()) {
			
			// **************************************************************
			// *********				Action bar							*****
			// **************************************************************
			case R.id.action_message:
				showPromoCode(view.getContext(), bar);
				break;
			case R.id.action_sdcard:
				// Most navigation actions save the list state of the folder open before the switch;
				// setCurrentFile then changes the folder.
				saveListState();
				fileBrowser.setCurrentFile( StorageLocation.externalRoot );
				break;
			case R.id.action_camera_folder:
				saveListState();
				fileBrowser.setCurrentFile( StorageLocation.cameraDir );
				break;
			case R.id.action_bluetooth_folder:
				saveListState();
				fileBrowser.setCurrentFile( StorageLocation.bluetoothDir );
				break;
			case R.id.action_downloads_folder:
				saveListState();
				fileBrowser.setCurrentFile( StorageLocation.downloadsDir );
				break;
			case R.id.action_music_folder:
				saveListState();
				fileBrowser.setCurrentFile( StorageLocation.musicDir );
				break;
			case R.id.action_new_folder:
				createFolder(view.getContext(), bar);
				break;
			case R.id.action_usb_folder:
				saveListState();
				// When USB is not connected this button starts connecting instead of navigating.
				if( fileBrowser.isUsbConnected()) {
					fileBrowser.setCurrentFile( StorageLocation.usbRoot );
				} else {
					this.toggleUsb(view.getContext(), bar);
				}
				break;
			case R.id.action_paste:
				// The list state is saved straight after paste starts; the async copy refreshes the
				// list when done.
				pasteFiles(view.getContext(), bar);
				saveListState();
				break;
			case R.id.action_sort:
				// Each press flips between ascending and descending order.
				final boolean shouldSortASC = ! fileBrowser.isSortAscending();
				fileBrowser.setSortAscending(shouldSortASC);
				saveListState();
				break;
			case R.id.sortType:
				showSortDialog(view.getContext(), bar);
				break;
			case R.id.action_multiselect:
				// Switch gridview to multiselect mode
				fileBrowser.startMultiselect();  
				saveListState();
				break;
			case R.id.action_back:
				fileBrowser.goBack();
				saveListState();
				break;
			case R.id.action_view_type:
				fileBrowser.toggleViewType();
				saveListState();
				break;
			case R.id.action_usb_connect_disconnect:
				toggleUsb(view.getContext(), bar);
				break;
			case R.id.action_file_info:
				showFileInfo(view.getContext(), bar);
				saveListState();
				break;
			case R.id.action_buy:
				saveListState();
				showBuyDialog(view.getContext(), bar);
				break;
				
			case R.id.action_credits:
				saveListState();
				showCredits(view.getContext());
				break;
			case R.id.action_exit:
				saveListState();
				fileBrowser.exitApp();
				break;	
				
			// **************************************************************
			// *********				SELECTION ACTIONS					*****
			// **************************************************************
			case R.id.action_delete:
				confirmDelete(view.getContext(), bar);
				break;
			case R.id.action_zip_selection:
				zipSelection(view.getContext(), bar);
				break;
			case R.id.action_share:
				shareFiles(view.getContext(), bar);
				saveListState();
				break;
			case R.id.action_rename:
				renameFile(view.getContext(), bar);
				break;
			case R.id.action_copy:
				prepareTransfer(view.getContext(), bar, false);
				// The selection is cleared after recording the transfer, so paste works from the
				// stored list and not from the current selection.
				fileBrowser.clearSelection();
				saveListState();
				break;
			case R.id.action_cut:
				prepareTransfer(view.getContext(), bar, true);
				fileBrowser.clearSelection();
				saveListState();
				break;
			case R.id.action_cancel_multiselect:
				fileBrowser.clearSelection();
				saveListState();
				break;
			case R.id.action_select_all:
				fileBrowser.selectAll();
				saveListState();
				break;
			case R.id.action_multiselect_file_info:
				showFileInfo(view.getContext(), bar);
				saveListState();
				break;
			case R.id.action_extract_here:
				// Extract-here writes into the current folder next to the archive.
				extractArchive(view.getContext(), bar, selection.getCurrentFolder());
				fileBrowser.clearSelection();
				break;
			case R.id.action_extract_in:
				// Extract-in makes a folder named after the archive without its extension; a null
				// result is shown as the name already existing and nothing is extracted.
				String name = FileUtils.stripExtension(selection.getSelectedFiles()[0].getName());
				StorageFile extractFolder = selection.getCurrentFolder().createDirectory(name);
				if (extractFolder != null) {
					extractArchive( view.getContext(), bar, extractFolder );
				} else {
					SnackBarHelper.show(view.getContext().getString(R.string.already_exists), bar);
				}
				fileBrowser.clearSelection();
				break;
			
			case R.id.action_open_as_text:
				openWithMimeType(view.getContext(), "text/plain");
				saveListState();
				break;
			case R.id.action_open_as_image:
				openWithMimeType(view.getContext(), "image/*");
				saveListState();
				break;
			case R.id.action_open_as_video:
				openWithMimeType(view.getContext(), "video/*");
				saveListState();
				break;
			case R.id.action_open_as_audio:
				openWithMimeType(view.getContext(), "audio/*");
				saveListState();
				break;
			case R.id.action_open_as_file:
				openWithMimeType(view.getContext(), "*/*");
				saveListState();
				break;
		}
	}


	/**
	 * Save the list state of the current directory, should be done after sorting changes or after toggling multiselect mode
	 */
	public void saveListState() {
		// Saved list state is looked up by folder path; without a current folder or path nothing
		// is saved.
		if( selection.getCurrentFolder() != null ) {
			String path = selection.getCurrentFolder().getPath();
			
			if (path != null) {
				StateStore.ListState result = StateStore.getInstance().getState( path );
				fileBrowser.saveListState(result, path);			
			}
		}
	}

	void renameFile(final Context context, final SnackBar bar) {
		// Renames the first selected file
		if( selection.getSelectionCount() == 0 ) {
			return;
		}		
		final StorageFile file = selection.getSelectedFiles()[0];

		InputDialog.show(context, context.getString( R.string.rename ), context.getString( R.string.new_name ), file.getName(), new InputDialog.InputListener() {
			
			@Override
			public void onInput(String text) {
				
				String resultMessage;
				
				if (file.rename(text) ) {
					resultMessage = context.getString( R.string.rename_successful);
				} else {
					resultMessage = context.getString( R.string.rename_error );
				}
				
				fileBrowser.refresh();
				// onRenamed gets the entered name even when the rename failed.
				fileBrowser.onRenamed(text);
				SnackBarHelper.show( resultMessage, bar );
				saveListState();
			}
		});
	}

	/**
	 * Adjusts convenience methods visible or invisible or changes there text<br>
	 * Example: USB Connect Disconnect
	 */
	public void updateButtons(View root) {
		
		// Show connect/disconnect USB
		Button usbButton = (Button) root.findViewById( R.id.action_usb_connect_disconnect);
		
		if( fileBrowser.isUsbConnected()) {
			usbButton.setText( "USB Disconnect" );			
		} else {
			usbButton.setText( "USB Connect" );
		}
		
		// Show/Hide promotional code button if a promotional code is available
		Button messageButton = (Button) root.findViewById( R.id.action_message );
		
		// The promo button is visible whenever the message is non-empty, even if it lacks the ";"
		// that showPromoCode needs.
		if (selection.getMessage().isEmpty()) {
			messageButton.setVisibility(View.GONE);
		} else {
			messageButton.setVisibility(View.VISIBLE);
		}
		
		// The buy button is always shown
		View buyButton = root.findViewById( R.id.action_buy );
			buyButton.setVisibility(View.VISIBLE);
		
		int selCount = selection.getSelectionCount();
		
		// Without multiselect and with nothing selected the single-select bar is shown; zero or
		// one item in multiselect mode gets the single-item actions, and any other count gets the
		// multiselect actions.
		if (selCount == 0 && selection.isMultiselectMode() == false) {
			// Default selection of directory
			root.findViewById( R.id.singleselect_layout).setVisibility( View.VISIBLE);
			root.findViewById( R.id.multiselect_layout).setVisibility( View.GONE);
		} else if( (selCount == 1 || selCount == 0) && selection.isMultiselectMode() ) {
			// Single file or empty selection in multiselect mode
			root.findViewById( R.id.multiselect_layout).setVisibility( View.VISIBLE);
			root.findViewById( R.id.singleselect_layout).setVisibility( View.GONE);
			showSelectionActions(root);
		} else {
			// Show multiselect
			root.findViewById( R.id.multiselect_layout).setVisibility( View.VISIBLE);
			root.findViewById( R.id.singleselect_layout).setVisibility( View.GONE);
			showMultiselectActions(root);
		}
		
		// The size panel is updated on every button refresh, which restarts the selection scan.
		updateSelectionSize(root);
	}

}
