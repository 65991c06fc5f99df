/*
 * Holder for the IV and ciphertext that FileCrypto.encrypt returns.
 */
package pl.caltenex.ebooki.crypto;

final class EncryptedPayload {

    byte[] iv;
    byte[] data;

    EncryptedPayload() {
    }
}
