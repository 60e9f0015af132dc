/*
 * Renames a file to a new extension, and streams files through AES encryption or decryption with
 * one built-in key. getFileExtension feeds renameFileExtension. encrypt and decrypt must use the
 * same key and cipher settings to reverse each other, and both close every stream they are given.
 */
package com.quavevik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class FileUtils {
	public static boolean renameFileExtension(String FilePath, String target) {
		String result;
		String currentExtension = getFileExtension(FilePath);
		if (currentExtension.equals("")) {
			result = FilePath + "." + target;
		} else {
			// The old extension is quoted and anchored with $, so only the trailing one is swapped
			// even if it holds regex characters. For example, "a/notes.txt" with "md" becomes
			// "a/notes.md", while "notes" with no extension becomes "notes.md".
			result = FilePath.replaceFirst(
					Pattern.quote("." + currentExtension) + "$",
					Matcher.quoteReplacement("." + target));
		}
		return new File(FilePath).renameTo(new File(result));
	}

	public static String getFileExtension(String filePath) {
		String extension = "";
		int i = filePath.lastIndexOf('.');
		// A dot at index 0 or at the very end gives an empty extension, so ".profile" and "draft."
		// count as having none.
		if (i > 0 && i < filePath.length() - 1) {
			extension = filePath.substring(i + 1);
		}
		return extension;
	}

	
	public static void encrypt(FileInputStream fis, FileOutputStream fos)
			throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		int length;
		SecretKeySpec key = new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		CipherOutputStream cos = new CipherOutputStream(fos, cipher);
		byte[] block = new byte[8];
		while ((length = fis.read(block)) != -1){
			cos.write(block,0, length);
		}
		// Closing the cipher stream is what writes the final padded block, and it also closes fos.
		cos.flush();
		cos.close();
		fis.close();
	}

	public static void decrypt(FileInputStream fis, FileOutputStream fos)
			throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		int length;
		SecretKeySpec key = new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		CipherInputStream cis = new CipherInputStream(fis, cipher);
		byte[] block = new byte[8];
		while ((length = cis.read(block)) != -1){
			fos.write(block,0, length);
		}
		fos.flush();
		fos.close();
		cis.close();
	}
}
