package com.nortaren.beans;

import java.io.Serializable;

/**
 * Patient stored in the paziente table. Id 0 marks a patient not yet stored.
 */
public class Paziente implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key of every Crittografia of the app's passwords; Crittografia wants more than 16 characters.
	 */
	public static String PASSWORD = "chiave-referti-pazienti-2013";

	private long id;
	private String nome;
	private String password;
	private String email;
	private String cellulare;
	private String immagine;
	private String usernameReferti;
	private String passwordReferti;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCellulare() {
		return cellulare;
	}

	public void setCellulare(String cellulare) {
		this.cellulare = cellulare;
	}

	public String getImmagine() {
		return immagine;
	}

	public void setImmagine(String immagine) {
		this.immagine = immagine;
	}

	public String getUsernameReferti() {
		return usernameReferti;
	}

	public void setUsernameReferti(String usernameReferti) {
		this.usernameReferti = usernameReferti;
	}

	public String getPasswordReferti() {
		return passwordReferti;
	}

	public void setPasswordReferti(String passwordReferti) {
		this.passwordReferti = passwordReferti;
	}
}
