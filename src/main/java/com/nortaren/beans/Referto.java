package com.nortaren.beans;

import java.io.Serializable;

/**
 * A patient's report: online (to download) or saved in the referti table. The database knows a
 * report by its patient and file name, and so does equals.
 */
public class Referto implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long idPaziente;
	/** dd/MM/yyyy */
	private String data;
	private String tipo;
	/** The file name. */
	private String nome;
	private String url;
	private String note;
	private boolean evidenziato;
	private boolean online;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdPaziente() {
		return idPaziente;
	}

	public void setIdPaziente(long idPaziente) {
		this.idPaziente = idPaziente;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isEvidenziato() {
		return evidenziato;
	}

	public void setEvidenziato(boolean evidenziato) {
		this.evidenziato = evidenziato;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * The name a downloaded report is saved under: the last path segment of its url.
	 */
	public String getNomeFileDefault() {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Referto))
			return false;
		Referto altro = (Referto) o;
		return idPaziente == altro.idPaziente
				&& (nome == null ? altro.nome == null : nome.equals(altro.nome));
	}

	@Override
	public int hashCode() {
		return 31 * Long.valueOf(idPaziente).hashCode() + (nome == null ? 0 : nome.hashCode());
	}

	/**
	 * The text of a row in the home screen's groups.
	 */
	@Override
	public String toString() {
		return data + " - " + tipo;
	}
}
