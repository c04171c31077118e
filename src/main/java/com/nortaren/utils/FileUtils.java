package com.nortaren.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.Random;

/**
 * Utility methods for file managing.
 */
public class FileUtils {

	private static final int BUFFER_LENGTH = 1024;

	/**
	 * The extension separator character.
	 */
	public static final char EXTENSION_SEPARATOR = '.';
	private static final int WIPING_LEVEL = 1;
	private static final char[] CHARS_NO_FILENAME = new char[] { 0x5C, 0x2F, 0x7C, 0x3F, 0x2A, 0x3A, 0x22, 0x3C, 0x3E };

	private static final String[] UNITY = new String[] { "bytes", "Kb", "Mb", "Gb", "Tb" };

	/**
	 * Gets the base name, minus the full path and extension, from a full file
	 * name, using the platform separator.
	 * <p>
	 * The text after the last separator and before the last dot is returned.
	 * With '/' as separator:
	 * 
	 * <pre>
	 * a.txt        -&gt; a
	 * a/b/c.jpg    -&gt; c
	 * a.b/c        -&gt; c
	 * a/b/c        -&gt; c
	 * </pre>
	 * 
	 * @param filename
	 *            the filename to query
	 * @return the name of the file without the path and extension
	 */
	public static final String getNameNoExtension(String filename) {
		return getNameNoExtension(filename, File.separatorChar);
	}

	public static final String getNameNoExtension(String filename, char separator) {
		int index = filename.lastIndexOf(separator);
		int indexDot = filename.lastIndexOf(EXTENSION_SEPARATOR);
		filename = (index >= 0 && indexDot >= 0) ? ((indexDot > index) ? filename.substring(index + 1, indexDot)
				: filename.substring(index + 1)) : ((index >= 0) ? filename.substring(index + 1) : ((indexDot >= 0) ? filename
				.substring(0, indexDot) : filename));
		return filename;
	}

	/**
	 * Gets the name minus the path from a full filename, using the platform
	 * separator.
	 * <p>
	 * The text after the last separator is returned. With '/' as separator:
	 * 
	 * <pre>
	 * a.txt        -&gt; a.txt
	 * a/b/c.jpg    -&gt; c.jpg
	 * a.b/c        -&gt; c
	 * a/b/c        -&gt; c
	 * </pre>
	 * 
	 * @param filename
	 *            the filename to query
	 * @return the name of the file without the path
	 */
	public static final String getName(String filename) {
		return getName(filename, File.separatorChar);
	}

	public static final String getName(String filename, char separator) {
		int index = filename.lastIndexOf(separator);
		return index >= 0 ? filename.substring(index + 1) : filename;
	}

	/**
	 * Gets the extension of a filename.
	 * <p>
	 * This method returns the text of the filename after the last dot.
	 * 
	 * <pre>
	 * foo.txt      --&gt; "txt"
	 * a/b/c.jpg    --&gt; "jpg"
	 * a/b/c        --&gt; ""
	 * </pre>
	 * 
	 * @param filename
	 *            the filename to retrieve the extension of.
	 * @return the extension of the file or an empty string if there is no dot.
	 */
	public static final String getExtension(String filename) {
		int index = filename.lastIndexOf(EXTENSION_SEPARATOR);
		return index >= 0 ? filename.substring(index + 1) : "";
	}

	public static final String getPath(String filename, char separator) {
		int index = filename.lastIndexOf(separator);
		return index >= 0 ? filename.substring(0, index) : "";
	}

	public static boolean isValidName(String filename) {
		boolean isValid = true;
		for (int i = 0; i < CHARS_NO_FILENAME.length; i++) {
			if (filename.indexOf(CHARS_NO_FILENAME[i]) >= 0) {
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	/**
	 * Delete a file or folder; Recursive iff dir is a directory; Even if it
	 * fails it may have deleted something.
	 * 
	 * @param dir
	 */
	public static boolean deleteRecursive(File dir) {
		boolean result = false;

		if (dir == null) {
			result = false;
		} else {
			// first deletes all the files in the dir (sub files)
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();

				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							deleteRecursive(files[i]);
						} else {
							files[i].delete();
						}
					}
				}
			}
			result = dir.delete();
		}

		return result;
	}

	/**
	 * Wipes the content of a folder; Recursive iff dir is a directory; Even if
	 * it fails it may have wiped something.
	 * 
	 * @param dir
	 */
	public static boolean wipeContent(File dir) {
		boolean result = false;

		if (dir == null) {
			result = false;
		} else {
			// first wipes all the files in the dir (sub files)
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();

				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							wipeRecursive(files[i]);
						} else {
							wipeFile(files[i]);
						}
					}
				}
			}
			result = true;
		}

		return result;
	}

	/**
	 * Wipes the content of a directory and then deletes it.
	 * 
	 * @param dir
	 *            directory to wipe
	 */
	public static boolean wipeRecursive(File dir) {
		return wipeContent(dir) && dir.delete();
	}

	public static boolean wipeFile(File file) {
		boolean res = false;

		if (!file.exists() || file.isDirectory())
			return false;

		file.setWritable(true);

		Random rnd = new Random(new Date().getTime());
		byte[] buffer = new byte[BUFFER_LENGTH];
		int steps = (int) (file.length() / buffer.length) + 1;

		for (int i = 0; i < WIPING_LEVEL; i++) {
			try {
				BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));

				for (int j = 0; j < steps; j++) {
					rnd.nextBytes(buffer);
					os.write(buffer);
				}

				os.flush();
				os.close();

				res = true;
			} catch (FileNotFoundException e) {
				Log.e("error", e.getMessage());
				break;
			} catch (IOException e) {
				Log.e("error", e.getMessage());
				break;
			}
		}

		return res;
	}

	public static String getSizeAsString(long size) {
		int u = 0;
		double result = size;
		while (result >= 1024.0 && u < UNITY.length - 1) {
			result = result / 1024.0;
			u++;
		}
		return String.format("%,.1f " + UNITY[u], result);
	}

	public static boolean copyFile(FileInputStream fileInputStream, FileOutputStream fileOutputStream) {

		FileChannel source = null;
		FileChannel destination = null;

		try {
			source = fileInputStream.getChannel();
			destination = fileOutputStream.getChannel();
			long size = source.size();
			long n = source.transferTo(0, size, destination);
			while (n < size) {
				n += source.transferTo(n, size - n, destination);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();

		} finally {

			if (source != null) {
				try {
					source.close();
				} catch (IOException e) {
					Log.e("error", e.getMessage());
				}
			}
			if (destination != null) {
				try {
					destination.close();
				} catch (IOException e) {
					Log.e("error", e.getMessage());
				}
			}
		}

		return false;

	}

	public static boolean copyFile(File fileInput, File fileOutput) {
		boolean res = false;
		if (fileOutput.exists() && !fileOutput.delete()) {
			Log.e("", "fileOutput can't be overwritten " + fileOutput.getAbsolutePath());
		} else if (!fileInput.exists()) {
			Log.e("", "fileInput missing " + fileInput.getAbsolutePath());
		} else {
			try {
				fileOutput.getParentFile().mkdirs();
				if (copyFile(new FileInputStream(fileInput), new FileOutputStream(fileOutput))) {
					res = true;
				}
			} catch (FileNotFoundException e) {
				Log.e("error", e.getMessage());
			}
		}
		return res;
	}

	public static boolean copyFile(InputStream inputStream, File fileOutput) {
		boolean res = false;
		Log.d("", "copying to " + fileOutput.getAbsolutePath());
		if (fileOutput.exists() && !fileOutput.delete()) {
			Log.d("", "fileOutput can't be overwritten " + fileOutput.getAbsolutePath());
		} else {
			try {
				if (copyFile(inputStream, new FileOutputStream(fileOutput))) {
					res = true;
				}
			} catch (FileNotFoundException e) {
				Log.e("error", e.getMessage());
			}
		}
		return res;
	}

	// copy from input stream to file output
	public static boolean copyFile(InputStream fileInputStream, FileOutputStream fileOutputStream) {
		boolean res = false;
		int length;
		byte[] buffer = new byte[BUFFER_LENGTH];

		try {
			while ((length = fileInputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, length);
			}
			res = true;
		} catch (IOException e) {
			Log.e("error", e.getMessage());
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					Log.e("error", e.getMessage());
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					Log.e("error", e.getMessage());
				}
			}
		}

		return res;
	}

	// copy recursive

	public static boolean copyFolder(File folderInput, File folderOutput) {
		boolean res = true;
		int i;

		Log.d("", "copyFolder " + folderInput.getAbsolutePath() + " -> " + folderOutput.getAbsolutePath());

		if (folderInput.isDirectory()) { // pertanto la cartella e' una

			Log.d("La folder di input è directory", "" + folderInput.getAbsolutePath());
			// directory e posso andare avanti
			// se nn esiste la cartella di destinazione la creo
			if (!folderOutput.exists()) {
				Log.d("La folder di output nonn esiste", "nn esiste");
				folderOutput.mkdirs();
				Log.d("La folder di output è stata creata", "" + folderOutput.getAbsolutePath());
			}
			String[] children = folderInput.list();
			if (children == null) {
				return false;
			}

			// copio tutti i vari file al suo interno, recursive
			for (i = 0; i < children.length; i++) {
				if (children[i].equals(".") || children[i].equals("..")) {
					continue;
				}
				res &= copyFolder(new File(folderInput, children[i]), new File(folderOutput, children[i]));
			}
		} else { // caso in cui la cartella e' un file
			if (folderInput.isFile()) {
				Log.d("La folder di input non è una directory", "" + folderInput.getAbsolutePath());
				res &= copyFile(folderInput, folderOutput);
			}
		}
		return res;
	}

	// get Size of folder o file
	public static long getSize(File file) {
		long res = 0;
		int i;

		Log.d("", "getSize " + file.getAbsolutePath());
		if (file.isDirectory()) {
			String[] children = file.list();

			for (i = 0; children != null && i < children.length; i++) {
				if (children[i].equals(".") || children[i].equals("..")) {
					continue;
				}

				res += getSize(new File(file, children[i]));
			}
		} else {
			if (file.isFile()) {
				res = file.length();
			}
		}
		return res;

	}
}
