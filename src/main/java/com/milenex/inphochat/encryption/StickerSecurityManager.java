/*
 * Encrypts data from one stream into another, and decrypts a stream into a byte array, with AES
 * ciphers from EncryptionManager keyed by the caller's bytes. encrypt wraps the output in a
 * CipherOutputStream, and doCreateFile copies into it and closes both streams.
 */
package com.milenex.inphochat.encryption;

import ezvcard.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class StickerSecurityManager {

    private final static StickerSecurityManager instance = new StickerSecurityManager();

    private StickerSecurityManager() {
    }

    public static StickerSecurityManager getInstance(){
        return instance;
    }

    public static void encrypt(byte[] key, InputStream is,
                               OutputStream os) throws Throwable {

        Cipher cipher = EncryptionManager.getInstance().getEncryptorDecryptCipher(key,Cipher.ENCRYPT_MODE);
        CipherOutputStream cos = new CipherOutputStream(os, cipher);
        // Closing cos inside doCreateFile writes the final padded block. For example, 100 input
        // bytes are read as 64 then 36 and come out as 112, while exactly 64 bytes become 80.
        doCreateFile(is, cos);

    }

    public static void doCreateFile(InputStream is,
                                    OutputStream os) throws IOException {
        byte[] bytes = new byte[64];
        int numBytes;
        try {
            while ((numBytes = is.read(bytes)) != -1) {
                os.write(bytes, 0, numBytes);
            }
            os.flush();
        } finally {
            try {
                // Nested finally blocks close the input even when closing the output throws.
                os.close();
            } finally {
                is.close();
            }
        }
    }

    public byte[] decrypt(byte[] key,InputStream is)
            throws Throwable {

        Cipher cipher = EncryptionManager.getInstance().getEncryptorDecryptCipher(key,Cipher.DECRYPT_MODE);
        CipherInputStream cis = new CipherInputStream(is, cipher);

        // The whole plaintext is held in memory at once.
        return IOUtils.toByteArray(cis);
    }
}
