/*
 * Builds AES ciphers in CBC mode with PKCS7 padding from a raw key supplied by the caller, through
 * one instance created at class load; the password and sticker helpers in this package get their
 * ciphers here.
 */
package com.milenex.inphochat.encryption;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionManager {

	private final static EncryptionManager instance =  new EncryptionManager();
	private EncryptionManager(){

	}
	public static EncryptionManager getInstance(){
		return instance;
	}
	
	public Cipher getEncryptorDecryptCipher(byte[] seed, int mode) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException
	{
		SecretKeySpec secretKeySpec=new SecretKeySpec(seed, "AES");
		Cipher cipher=Cipher.getInstance("AES/CBC/PKCS7Padding");
		// The IV is a constant sixteen-byte block, so data decrypts with the key alone and no IV
		// has to be stored with it.
		IvParameterSpec ips=new IvParameterSpec(new byte[]
							{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		// Any mode other than DECRYPT_MODE, for example WRAP_MODE, gives an encrypting cipher.
		cipher.init(mode==Cipher.DECRYPT_MODE?Cipher.DECRYPT_MODE:Cipher.ENCRYPT_MODE, secretKeySpec, ips);

		return cipher;
	}
}
