/*
 * Callback that receives the decrypted file path, or null when decryption failed.
 */
package com.selmeria.popkorn.gujarati.ebook;

public interface DecryptionListener {
    void onDecryption(String decryptedPath);
}
