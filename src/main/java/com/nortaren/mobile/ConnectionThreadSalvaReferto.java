/*
 * Downloads one report's URL in the background into a file in the reports folder named after the
 * report, and hands the file to a DownloadListener on the UI thread. Up to MAX_TRIES attempts are
 * made, one second apart. Bytes written by an earlier attempt are kept: later attempts append to
 * the file and skip that many bytes of the new response. Each failure sends a wait message to
 * listener.onError. onPostExecute passes on the file only if it exists, and otherwise calls
 * onError(null).
 */
package com.nortaren.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.nortaren.beans.Referto;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionThreadSalvaReferto extends
		AsyncTask<Referto, String, File> {

	private static final int MAX_TRIES = 5;
	DownloadListener listener;
	private Context context;

	public ConnectionThreadSalvaReferto(Context context) {
		this.context = context;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected File doInBackground(Referto... referti) {
		File result = null;
		// Only the first Referto given to execute is downloaded.
		Referto referto = referti[0];
		InputStream is = null;
		FileOutputStream os = null;
		HttpURLConnection urlConnection = null;
		int retry = 0;
		// Counts bytes written across all attempts and drives both append mode and the skip below.
		// If attempt one writes 3072 bytes and then fails, attempt two appends and skips 3072
		// bytes before writing.
		int byteTotali = 0;
		while (retry < MAX_TRIES) {
			try {
				Log.d("url dove sto salvando", referto.getUrl());
				URL uri = new URL(referto.getUrl());
				// Sets a process-wide system property, so it applies to every HttpURLConnection
				// opened afterwards, not just this one.
				System.setProperty("http.keepAlive", "false");
				urlConnection = (HttpURLConnection) uri.openConnection();
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				Log.d("CONNESSIONE", "a");
				is = urlConnection.getInputStream();
				Log.d("CONNESSIONE", "b");
				Log.d("sono nel salva file e il file da salvare è:",
						referto.getNome());
				result = new File(AuthData.getRefertiFolder(),
						referto.getNome());
				// si accoda solo ai byte scaricati da un tentativo precedente di questo download
				os = new FileOutputStream(result, byteTotali > 0);
				long daSaltare = byteTotali, saltati;
				// The skip loop also ends when skip returns 0, and writing then starts from
				// wherever the stream stands.
				while (daSaltare > 0 && (saltati = is.skip(daSaltare)) > 0)
					daSaltare -= saltati;// salta i byte scaricati precedentemente
				byte[] buffer = new byte[1024];
				int r = 0;
				while ((r = is.read(buffer)) != -1) {
					byteTotali += r;
					os.write(buffer, 0, r);
					os.flush();
				}
				break;
			} catch (FileNotFoundException e) {
				publishProgress("Attendere......");
				e.printStackTrace();
			} catch (IOException e) {
				// errore connessione
				publishProgress("Attendere.....");
				e.printStackTrace();
			} finally {
				if (os != null)
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			// Reached only after a failed attempt. Clearing result makes a loop that runs out of
			// tries return null.
			result = null;
			retry++;
			Log.e("Download", "retry " + retry);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (retry >= MAX_TRIES) {
				break;
			}
		}
		if (result != null) {
			Log.d("pdf", "esiste " + result.exists() + " ["
					+ result.getAbsolutePath() + "]");
			Log.d("pdf", "lunghezza " + result.length());
			Log.d("uff5", referto.getTipo());
		} else {
			Log.e("pdf", "nullo");
			publishProgress("Connessione troppo bassa, passare a wi_fi o provare più tardi ");
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		listener.onError(values[0]);
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		if (result != null && result.exists())
			listener.onFileCompleted(result);
		else {
			listener.onError(null);
		}
	}

	public interface DownloadListener {

		void onFileCompleted(File result);

		void onError(String msg);

	}

}
