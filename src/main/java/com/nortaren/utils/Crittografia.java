package com.nortaren.utils;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Crittografia {
	private static final int MIN = 16;
	private SecretKeySpec password;
	private Cipher cipher;

	/**
	 * Creates a SecretKeySpec from the first 16 characters of the password.
	 * @param password
	 * @throws InvalidKeyException If the password has 16 characters or fewer.
	 * @throws NoSuchAlgorithmException If the Blowfish algorithm is not valid
	 * @throws NoSuchPaddingException
	 */
	public Crittografia(String password) throws InvalidKeyException,NoSuchAlgorithmException,NoSuchPaddingException{
		if(password.length()<=MIN){
			throw new InvalidKeyException("Chiave non valida");
		}
		String key = password.substring(0, MIN);
		this.password = new SecretKeySpec(key.getBytes(),"Blowfish");
		cipher = Cipher.getInstance("Blowfish");
	}
	
	/**
	 * Calculates the MD5 hash of the string argument
	 * @param clear the string 
	 * @return 32 hex characters if the MD5 algorithm is correctly implemented, null otherwise.
	 */
	public static String MD5(String clear) {
		String result=null;
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			result = toHex(md.digest(clear.getBytes()));
		}
		catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Calculates the SHA-256 hash of the string argument
	 * @param clear the string 
	 * @return 64 hex characters if the SHA-256 algorithm is correctly implemented, null otherwise.
	 */
	public static String SHA(String clear) {
		String result=null;
		try{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(clear.getBytes());
			result = toHex(md.digest());
		}
		catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		return result;
	}

	public static String toHex(byte b) {
		String res = Integer.toHexString(b).toUpperCase();
		if (res.length() == 1) {
			return "0" + res;
		}
		return res.substring(res.length() - 2, res.length());
	}

	public static String toHex(byte[] b) {
		StringBuilder res = new StringBuilder("");
		for (int i = 0; i < b.length; i++) {
			res.append(toHex(b[i]));
		}
		return res.toString();
	}

	public static byte toByte(char upper, char lower) {
		return (byte) Integer.parseInt("" + upper + lower, 16);
	}

	public static byte[] toBytes(String hex) {
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		byte[] res = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i += 2) {
			res[i / 2] = toByte(hex.charAt(i), hex.charAt(i + 1));
		}
		return res;
	}
	/**
	 * Encrypt a string.
	 * @param secret
	 * @return The encrypted string or null
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @see decrypt
	 */
	public String crypt(String secret) throws IllegalBlockSizeException,BadPaddingException {
		String result=null;
		try{
			cipher.init(Cipher.ENCRYPT_MODE, password);
			
			result=toHex(cipher.doFinal(secret.getBytes()));
		}
		catch(InvalidKeyException e){
			e.printStackTrace();
		}
		return result;
	}
	public String decrypt(String crypted) throws IllegalBlockSizeException,BadPaddingException {
		String result=null;
		try{
			cipher.init(Cipher.DECRYPT_MODE, password);
			
			result = new String(cipher.doFinal(toBytes(crypted)));
		}
		catch(InvalidKeyException e){
			e.printStackTrace();
		}
		return result;
	}

	public static void main(String[] args) {
		String password = "ciccio";
		
		try {
			Crittografia c = new Crittografia(MD5(password));
			
			System.out.println(c.decrypt(c.crypt("segreto")));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
