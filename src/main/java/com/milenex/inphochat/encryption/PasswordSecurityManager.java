/*
 * Turns text into Base64 AES ciphertext and back by getting a cipher from EncryptionManager and
 * running one doFinal over the whole input. A 16-byte key, such as the MD5 digest from
 * getSeedAfterhash, selects AES-128, and createPassword makes a short random string.
 */
package com.milenex.inphochat.encryption;

import android.util.Base64;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.LoggerUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.Cipher;

public class PasswordSecurityManager {

	private final static PasswordSecurityManager instance = new PasswordSecurityManager();
	private static final Logger logger  = LoggerFactory.getLogger(PasswordSecurityManager.class);
	private PasswordSecurityManager() {
	}

	public static PasswordSecurityManager getInstance(){
		return instance;
	}
	
	public String  encrypt(byte[] seed, String cleartext) throws Exception
	{
		// The text is converted to bytes with the platform default charset, and decrypt rebuilds
		// it with the same default, so a round trip on one device returns the original string.
		// Base64.DEFAULT output contains line breaks, which decode accepts.
		return Base64.encodeToString(encrypt(seed,cleartext.getBytes()), Base64.DEFAULT);
	}
	
	public String  decrypt(byte[] seed, String encrypted) throws Exception
	{
		// A wrong key or corrupted input usually makes doFinal fail on the padding, and that
		// exception is passed to the caller.
		return new String(decrypt(seed,Base64.decode(encrypted, Base64.DEFAULT)));
	}
	
	private byte[] encrypt(byte[] raw, byte[] clear) throws Exception
	{
		return EncryptionManager.getInstance().getEncryptorDecryptCipher(raw, Cipher.ENCRYPT_MODE).doFinal(clear);
	}
	
	private byte[] decrypt(byte[] seed, byte[] encrypted) throws Exception
	{
		return EncryptionManager.getInstance().getEncryptorDecryptCipher(seed, Cipher.DECRYPT_MODE).doFinal(encrypted);
	}
	
	public byte[] getSeedAfterhash(String token ){
		byte[] hash=null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			md.update(token.getBytes());
			// MD5 always yields 16 bytes, the AES-128 key length. If MD5 is unavailable, null is
			// returned, and passing that null to encrypt or decrypt makes SecretKeySpec throw
			// IllegalArgumentException.
			hash=md.digest();

		} catch (NoSuchAlgorithmException e) {
			LoggerUtils.getInstance().writeLogError(logger, "error getseedAfterHash ", e);
		}
		return hash;

	}

	public String createPassword(){
		// A random UUID string has 36 characters in 8-4-4-4-12 hex groups, so the first ten are
		// eight hex digits, a hyphen and one more digit, for example "3f2a9c1e-7".
		return UUID.randomUUID().toString().substring(0,10);
	}



}
