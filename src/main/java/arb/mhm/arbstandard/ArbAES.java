/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 text. The public string methods turn a password into a 16-byte key with getKeyBytes and
 * pass that same array as both key and IV to the private byte-level methods. decryptFile reads a
 * file's text and decrypts it, and decryptArray splits that result into lines. Every public method
 * catches its own exceptions, logs them with ArbGlobal.addError and returns an empty string or
 * leaves the caller's array partly filled.
 */
package arb.mhm.arbstandard;

import android.util.Base64;

import arb.mhm.arbactivity.ArbCompatActivity;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ArbAES {
	private final String characterEncoding = "UTF-8";
	private final String cipherTransformation = "AES/CBC/PKCS5Padding";
	private final String aesEncryptionAlgorithm = "AES";

	/**
	 * Builds a fresh Cipher on each call, so no cipher state is shared between calls; a wrong key
	 * or damaged input usually throws BadPaddingException from doFinal.
	 */
	private byte[] decrypt(byte[] cipherText, byte[] key, byte [] initialVector) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(cipherTransformation);
		SecretKeySpec secretKeySpecy = new SecretKeySpec(key, aesEncryptionAlgorithm);
		IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
		return cipher.doFinal(cipherText);
	}

	private byte[] encrypt(byte[] plainText, byte[] key, byte [] initialVector) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(cipherTransformation);
		SecretKeySpec secretKeySpec = new SecretKeySpec(key, aesEncryptionAlgorithm);
		IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
		return cipher.doFinal(plainText);
	}

	/**
	 * Yields an AES-128 key by copying at most 16 UTF-8 bytes; "abc" gives 3 bytes and 13 zero
	 * bytes, while a longer password is cut at byte 16, and a non-ASCII character takes 2 to 4 of
	 * those bytes.
	 */
	private byte[] getKeyBytes(String Password) throws UnsupportedEncodingException {
		byte[] keyBytes = new byte[16];
		byte[] parameterKeyBytes = Password.getBytes("UTF-8");
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}


	/**
	 * data must have room for every non-empty line plus one empty terminator; "a\n\n b \nc" fills
	 * ["a","b","c",""]. Running past the array end throws, and the catch leaves whatever was
	 * already written.
	 */
	public void decryptArray(ArbCompatActivity myActivity, int File, String Password, String[] data) {
		try {
			String Str = decryptFile(myActivity, File, Password);

			int Cur = -1;

			while (Str.indexOf("\n") >= 0) {
				int n = Str.indexOf("\n");
				String Row = Str.substring(0, n).trim();
				Str = Str.substring(n + 1, Str.length());
				Row = Row.trim();
				if (!Row.equals("")) {
					Cur++;
					data[Cur] = Row;
				}
			}
			Str = Str.trim();
			if (!Str.equals("")) {
				Cur++;
				data[Cur] = Str;
			}
			Cur++;
			data[Cur] = "";
		}catch (Exception e) {
			ArbGlobal.addError("ArbStandard065", e);
		}
	}

	public String decryptFile(ArbCompatActivity myActivity, int File, String Password) {
		try {
			String Str = ArbFile.getFileText(myActivity, File);
			String Res;
			// An empty password means the file is stored as plain text and is returned unchanged.
			if (!Password.equals(""))
				Res = decrypt(Str, Password);
			else
				Res = Str;
			return Res;
		}catch (Exception e) {
			ArbGlobal.addError("ArbStandard064", e);
			return "";
		}
	}

	public String decrypt(String cipherString, String Password) {
		try {
			// Base64.DEFAULT on decode skips the line breaks that encrypt's DEFAULT output
			// inserts, so the two methods round-trip.
			byte[] cipherText = Base64.decode(cipherString, Base64.DEFAULT);
			byte[] keyBytes = getKeyBytes(Password);
			String decrypt = "";

			if ((keyBytes != null) && (cipherText != null)) {
				byte[] DecryptL = decrypt(cipherText, keyBytes, keyBytes);
				if (DecryptL == null) {
					decrypt = "";
				} else {
					decrypt = new String(DecryptL, characterEncoding);
				}
			}

			return decrypt;
		}catch (Exception e) {
			ArbGlobal.addError("ArbStandard098", e);
			return "";
		}
	}

	/**
	 * Output is Base64 with DEFAULT flags, which wraps long output and ends with a newline;
	 * callers that compare strings must allow for that.
	 */
	public String encrypt (String plainText, String Password) {
		try {
			byte[] ciphertext = plainText.getBytes(characterEncoding);
			byte[] keyBytes = getKeyBytes(Password);
			return Base64.encodeToString(encrypt(ciphertext, keyBytes, keyBytes), Base64.DEFAULT);
		}catch (Exception e) {
			ArbGlobal.addError("ArbStandard062", e);
			return "";
		}
	}
}
