/*
 * Sends one JSON-RPC POST for the patient's reports in the background and hands the outcome to a
 * ConnectionListener on the UI thread. doInBackground builds the request from the username in
 * AuthData.getPaziente() and the password set earlier. It tries up to MAX_TRIES times on network
 * or JSON failures and returns the parsed reply, or null. Each failed attempt publishes a wait
 * message, which reaches listener.onErrore along with the last exception. onPostExecute then sorts
 * the reply's result into wrong password, no reports, or an array of reports. setListener must be
 * called before execute, because the callbacks use the listener without a null check.
 */
package com.nortaren.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionThread extends AsyncTask<Void, String, JSONObject> {

	private static final int MAX_TRIES = 5;

	/**
	 * Written by the background thread on each failed attempt and read by the UI callbacks. It
	 * stays null if the first attempt succeeds.
	 */
	private Exception error;
	/**
	 * Reused across retries: put replaces the same four keys each time, so parameters do not pile
	 * up.
	 */
	private JSONObject json = new JSONObject();
	private ConnectionListener listener;
	private Context context;
	private String pswd;

	public ConnectionThread(Context context) {
		this.context = context;
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	public void setPassword(String pswd) {
		this.pswd = pswd;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject result = null;
		InputStream is;
		OutputStream os = null;
		HttpURLConnection conn = null;
		BufferedReader r;
		OutputStreamWriter writer;
		StringBuilder sb;
		int retry = 0;
		boolean attivato = false;
		while (retry < MAX_TRIES) {
			try {

				json.put("sUIDDevice", AuthData.getPaziente()
						.getUsernameReferti());
				json.put("sIDStr", 3);
				json.put("sUsr", AuthData.getPaziente().getUsernameReferti());
				// In org.json, put with a null value removes the key, so without setPassword the
				// request carries no sPwd.
				json.put("sPwd", pswd);

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("id", 1);
				jsonObject.put("method", "iRefertiFree");
				jsonObject.put("params", json);

				final URL url = new URL(
						"https://reports.example/jsonWebservice/my-service.ashx");
				conn = (HttpURLConnection) url
						.openConnection();
				conn.addRequestProperty("Content-Type",
						"text/plain; charset=utf-8");
				conn.addRequestProperty("X-JSON-RPC", "iRefertiFree");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setAllowUserInteraction(false);

				os = conn.getOutputStream();
				writer = new OutputStreamWriter(os);
				writer.write(jsonObject.toString());
				writer.flush();
				writer.close();

				String line;
				is = conn.getInputStream();
				// The reply is decoded as ISO-8859-1, with a newline added after each line before
				// parsing.
				r = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				sb = new StringBuilder();
				while ((line = r.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				// A reply that is not a JSON object throws JSONException here and is retried just
				// like a network error.
				result = new JSONObject(sb.toString());

				break;

			} catch (JSONException e) {
				publishProgress("Attendere...... ");
				error = e;
			} catch (UnsupportedEncodingException e) {
				error = e;
				publishProgress("Attendere..... ");
			} catch (ClientProtocolException e) {
				error = e;
				publishProgress("Attendere..... ");
			} catch (IOException e) {
				error = e;
				publishProgress("Attendere..... ");
			} finally {
				if(os != null){
					try {
						os.close();
					} catch (IOException e) {
						if (!attivato)
							publishProgress("Connessione bassa, passare a wi_fi ");
						error = e;
					}
				}
				// chiude anche la risposta, letta o interrotta
				if (conn != null)
					conn.disconnect();
			}
			// Reached only after a failure, since success breaks out of the loop. After the fifth
			// failure the last message is published and null is returned, which onPostExecute
			// turns into onErrore with a null message.
			retry++;
			Log.e("Connection", "retry " + retry);
			if (retry >= MAX_TRIES) {
				publishProgress("Connessione bassa, passare a wi_fi o provare più tardi ");
				return null;
			}
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		listener.onErrore(error, values[0]);
	}

	@Override
	protected void onPostExecute(JSONObject res) {
		super.onPostExecute(res);
		Log.d("result", String.valueOf(res));
		if (res == null) {
			listener.onErrore(error, null);
		} else {
			try {
				Log.d(String.valueOf(res.length()), "lunghezza");
				Log.d(res.get("result").toString(), "provaaaaaaaaaaaaaaaaaaa");
				// result is compared as text. JSON null or an empty object means wrong password,
				// an empty array means no reports, and anything else is cast to JSONArray. A
				// missing result key, or a JSONException thrown by onArrayDisponibile, ends in
				// onErrore.
				if (res.get("result").toString().equals("null") || res.get("result").toString().equals("{}")) {
					listener.onPasswordErrata();
				} else if (res.get("result").toString().equals("[]")) {
					listener.onNessunReferto();
				} else {
					listener.onArrayDisponibile((JSONArray) res.get("result"));
				}
			} catch (JSONException e) {
				listener.onErrore(error, null);
			}
		}
	}

	public interface ConnectionListener {
		void onArrayDisponibile(JSONArray array) throws JSONException;

		void onErrore(Exception e, String msg);

		void onNessunReferto();

		void onPasswordErrata();
	}

}
