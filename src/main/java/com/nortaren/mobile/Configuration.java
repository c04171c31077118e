/*
 * Keeps the app's settings in a Properties set that the constructor reads from one file and that
 * only save() writes back to the same file. Setters change only the in-memory set. Getters return
 * an empty string for an absent key. Email addresses form a numbered list under email.1, email.2
 * and onward.
 */
package com.nortaren.mobile;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Legge il file di configurazione
 */
public class Configuration {
	
	public final static String FILE_NAME = "config.properties";
	Properties props = new Properties();
	File file;
	
	/**
	 * Throws IOException when the file cannot be opened or read, so there is never an instance
	 * without a loaded file.
	 */
	public Configuration(File file) throws IOException{
		this.file = file;
		FileInputStream in = new FileInputStream(file);
		props.load(in);
		in.close();
		
	}

	public String getPhone(){
		
	    Log.d("sono il numero", props.getProperty("phone",""));
	    return props.getProperty("phone","");
	}
	
	public void setPhone(String ph){
		props.setProperty("phone",ph);
		
	}
	
	public String getWebsite(){
		return props.getProperty("website","");
	}
	
	public String getWebsitebollino(){
		return props.getProperty("websitebollino","");
		
	}
	
	public void setWebsite(String ws){
		props.setProperty("website", ws);
	}
	
	public void setWebsitebollino(String ws){
		props.setProperty("websitebollino", ws);
	}
	
	public String getMap(){
		return props.getProperty("map","");
	}
	
	public void setMap(String mapfilename){
		props.setProperty("map", mapfilename);
	}
	
	/**
	 * Reads email.1, email.2 and so on until the first missing index, then joins the values with
	 * semicolons and splits them again. With email.1=a, email.2=b and email.4=c it returns [a, b].
	 * With no email.1 it returns an empty array.
	 */
	public String[] getEmails(){
		int i =1;
		StringBuilder sb = new StringBuilder();
		String email = props.getProperty("email."+i);
		while(email != null){
			sb.append(";").append(email);
			i++;
			email = props.getProperty("email."+i);
		}
		if (sb.length() == 0) return new String[0];
		sb.deleteCharAt(0);
		return sb.toString().split(";");
	}

	/**
	 * Writing a list of 1 over an old list of 3 sets email.1, removes email.2 and email.3, and
	 * stops at the absent email.4.
	 */
	public void setEmails(String[] emails){
		int size = emails.length;
		// le chiavi partono da email.1, come in getEmails
		for(int i = 0 ; i < size; i++){
			props.setProperty("email."+(i+1),emails[i]);
		}
		// gli indirizzi oltre la nuova lista non restano
		for(int i = size + 1; props.remove("email."+i) != null; i++);
	}
	
	public String getName(){
		return props.getProperty("name","");
	}
	
	public void setName(String name){
		props.setProperty("name", name);
	}
	
	/**
	 * Overwrites the whole file with every key held. On IOException it prints the stack trace and
	 * returns false, and the in-memory values stay as they are.
	 */
	public boolean save(){
		try {
			FileOutputStream out = new FileOutputStream(file);
			props.save(out, null);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}
	
	public String getMapServer(){
		return props.getProperty("mapserver","");
		
	}
	
	public String getLatitude(){
		return props.getProperty("latitude","");
		
	}
	
	public String getLongitude(){
		return props.getProperty("longitude","");
		
	}

	public void setMapServer(String mapserver){
		props.setProperty("mapserver",mapserver);
		
	}
	
	public void setLatitude(String lat){
		props.setProperty("latitude",lat);
		
	}
	
	public void setLongitude(String longitude){
		props.setProperty("longitude",longitude);
		
	}
	
}
