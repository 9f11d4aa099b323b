/*
 * Computes lowercase hexadecimal MD5 digests of files and strings, with both paths encoding the
 * digest through bytesToString.
 */
package com.nordetix.picflow.sticker.text;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * return: the lowercase hex MD5 of the file, "no exists" or
	 * "is directory" for those cases, or null on error
	 */
	public static String getFileMD5(File file) {
		String retu = null;
		// These sentinel strings come back instead of a hash and never look like 32 hex
		// characters, so comparing them with an expected MD5 gives a mismatch.
		if (!file.exists()) {
			retu = "no exists";
			return retu;
		}
		if (file.isDirectory()) {
			retu = "is directory";
			return retu;
		}

		MessageDigest md = null;
		FileInputStream in = null;
		byte buffer[] = new byte[8192];

		int len;
		try {
			md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads the file in 8 KB chunks, so large files are hashed without being loaded whole.
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			retu = bytesToString(md.digest());
			return retu;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return retu;
		} catch (IOException e) {
			e.printStackTrace();
			return retu;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * return: the lowercase hex MD5 of the file at filePath
	 */
	public static String getFileMD5(String filePath) {
		File file = new File(filePath);
		return getFileMD5(file);
	}


	public static String bytesToString(byte[] b) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		// Each byte becomes two hex characters, so a 16-byte MD5 gives 32 characters.
		char str[] = new char[b.length * 2];
		int k = 0;
		for (int i = 0; i < b.length; i++) {
			byte value = b[i];
			// The mask drops the sign bits a negative byte gains when promoted to int; for
			// example, byte 0xAB gives 'a' here and 'b' on the next line.
			str[k++] = hexDigits[value >>> 4 & 0xf];
			str[k++] = hexDigits[value & 0xf];
		}
		return new String(str);
	}

	public static String getStringMD5(String originString) {
		String result = null;
		try {
			result = new String(originString);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset; any exception, such as one from a null
			// input, leaves the result null.
			result = bytesToString(md.digest(result.getBytes()));
		} catch (Exception ex) {
		}

		return result;
	}
}
