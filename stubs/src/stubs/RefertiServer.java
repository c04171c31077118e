/*
 * Stand-in for the lab's referti web service, for this project's runs and tests only: the lab's
 * service can't be had here. It answers the JSON-RPC call "iRefertiFree" that ConnectionThread
 * posts and serves the report PDFs at the urls it hands out, from the files in stubs/dati:
 * pazienti.properties (username = password), referti.txt (username;date;type;file) and pdf/.
 * HTTPS on 127.0.0.1:443 with the self-signed key stubs/reports.p12; the app's JVM reaches it as
 * reports.example through stubs/hosts and trusts that key (see the README).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefertiServer {

	static final String URL_PDF = "https://reports.example/referti/";

	public static void main(String[] args) throws Exception {
		File cartella = new File(args.length > 0 ? args[0] : "stubs");
		final File dati = new File(cartella, "dati");
		char[] password = "referti".toCharArray();
		KeyStore chiavi = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(cartella, "reports.p12"))) {
			chiavi.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(chiavi, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/jsonWebservice/my-service.ashx", ex -> {
			String richiesta = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			rispondi(ex, 200, "text/plain; charset=utf-8", iRefertiFree(dati, richiesta).getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/referti/", ex -> {
			File pdf = new File(new File(dati, "pdf"), new File(ex.getRequestURI().getPath()).getName());
			if (pdf.isFile())
				rispondi(ex, 200, "application/pdf", Files.readAllBytes(pdf.toPath()));
			else
				rispondi(ex, 404, "text/plain", "referto non trovato".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		System.out.println("referti stand-in: https://reports.example/ on 127.0.0.1:443, data in " + dati);
	}

	/**
	 * "result" is null for an unknown user or a wrong password, else a flat array of four entries
	 * a report: its file name, date, type and PDF url.
	 */
	static String iRefertiFree(File dati, String richiesta) throws IOException {
		JSONObject risposta = new JSONObject();
		try {
			JSONObject rpc = new JSONObject(richiesta);
			JSONObject params = rpc.getJSONObject("params");
			String utente = params.optString("sUsr");
			risposta.put("id", rpc.opt("id"));
			Properties pazienti = new Properties();
			try (InputStream in = new FileInputStream(new File(dati, "pazienti.properties"))) {
				pazienti.load(in);
			}
			if (!"iRefertiFree".equals(rpc.optString("method"))
					|| !params.optString("sPwd").equals(pazienti.getProperty(utente))) {
				risposta.put("result", JSONObject.NULL);
			} else {
				JSONArray referti = new JSONArray();
				for (String riga : Files.readAllLines(new File(dati, "referti.txt").toPath(), StandardCharsets.UTF_8)) {
					String[] campi = riga.split(";");
					if (riga.startsWith("#") || campi.length < 4 || !campi[0].equals(utente))
						continue;
					referti.put(campi[3]).put(campi[1]).put(campi[2]).put(URL_PDF + campi[3]);
				}
				risposta.put("result", referti);
			}
		} catch (JSONException e) {
			return "{\"error\":\"richiesta non valida\"}";
		}
		return risposta.toString();
	}

	private static void rispondi(HttpExchange ex, int codice, String tipo, byte[] corpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codice, corpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(corpo);
		}
	}
}
