package com.nortaren.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File chooser of the imports: lists the folders and the files ending with the given suffix in the
 * current folder. Picking a folder, or ".." to go up, lists that one; picking a file tells the
 * listeners and closes the dialog.
 */
public class FileDialog {

	private static final String SU = "..";
	/**
	 * The folder of the last chosen file: a history archive is unpacked there and read back.
	 */
	private static File folderZip;

	private final Activity activity;
	private final ArrayList<FileSelectedListener> listeners = new ArrayList<FileSelectedListener>();
	private File cartella;
	private String fileEndsWith = "";

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	public FileDialog(Activity activity, File cartella) {
		this.activity = activity;
		this.cartella = cartella;
	}

	public static File getFolderZip() {
		return folderZip;
	}

	public void setFileEndsWith(String fileEndsWith) {
		this.fileEndsWith = fileEndsWith.toLowerCase();
	}

	public void addFileListener(FileSelectedListener listener) {
		listeners.add(listener);
	}

	public void showDialog() {
		final ArrayList<String> nomi = new ArrayList<String>();
		if (cartella.getParentFile() != null)
			nomi.add(SU);
		File[] files = cartella.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory())
					nomi.add(file.getName() + "/");
			}
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(fileEndsWith))
					nomi.add(file.getName());
			}
		}
		new AlertDialog.Builder(activity)
				.setTitle(cartella.getPath())
				.setItems(nomi.toArray(new String[nomi.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String nome = nomi.get(which);
						dialog.dismiss();
						File scelto = nome.equals(SU) ? cartella.getParentFile() : new File(cartella, nome);
						if (scelto.isDirectory()) {
							cartella = scelto;
							showDialog();
						} else {
							folderZip = cartella;
							for (FileSelectedListener listener : listeners)
								listener.fileSelected(scelto);
						}
					}
				})
				.show();
	}
}
