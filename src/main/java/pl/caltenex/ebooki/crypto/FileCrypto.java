/*
 * Encrypts and decrypts whole files with AES/CBC/PKCS5Padding, using a key that
 * KeyDerivation.deriveKey builds from the string SplashActivity.getLoginTarget returns.
 * encryptFile reads the input into memory, and encrypt makes a fresh IV and the ciphertext. The
 * output holds an int IV length, the IV, an int ciphertext length and the ciphertext. decryptFile
 * checks that layout, decrypts and writes the plaintext, so both calls must see the same login
 * string.
 */
package pl.caltenex.ebooki.crypto;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.splash.R;

public final class FileCrypto {

    /**
     * Encrypts a file with the application's password and writes
     * the IV and the encrypted data to the output file
     * @param context
     * @param inputFilePath
     * @param outputFilePath
     * @throws IOException
     */
    public static void encryptFile(Context context, String inputFilePath, String outputFilePath) throws IOException {
        final String password = SplashActivity.getLoginTarget(context);
        final FileInputStream file = new FileInputStream(inputFilePath);
        // readFully fills the available()-sized buffer or throws EOFException if fewer bytes
        // arrive.
        byte[] fileBytes = new byte[file.available()];
        new DataInputStream(file).readFully(fileBytes);
        file.close();
        // deriveKey adds each character plus its index into byte i mod 16, so "ab" starts the key
        // with 97 and 99.
        final SecretKeySpec key = KeyDerivation.deriveKey(password);
        final EncryptedPayload encryptedPayload = encrypt(fileBytes, key);
        final FileOutputStream outputStream = new FileOutputStream(outputFilePath);
        final DataOutputStream outToFile = new DataOutputStream(outputStream);
        // writeInt emits four big-endian bytes, so a 16-byte IV and a 32-byte ciphertext make a
        // 56-byte file.
        outToFile.writeInt(encryptedPayload.iv.length);
        outToFile.write(encryptedPayload.iv);
        outToFile.writeInt(encryptedPayload.data.length);
        outToFile.write(encryptedPayload.data);
        outToFile.close();
        outputStream.close();
    }
    /**
     * Decrypting file written with encryptFile method 
     * @param context
     * @param inputFilePath
     * @param outputFilePath
     */
    public static void decryptFile(Context context, String inputFilePath, String outputFilePath) {
        try {
            final FileInputStream inputStream = new FileInputStream(inputFilePath);
            try {
                final String password = SplashActivity.getLoginTarget(context);
                final DataInputStream dis = new DataInputStream(inputStream);
                final int ivLen = dis.readInt();
                // AES CBC IVs are 16 bytes, so any other length is rejected.
                if (ivLen != 16) {
                    throw new Exception("B\ufffd\ufffdd pliku!");
                }
                final byte[] iv = new byte[ivLen];
                dis.readFully(iv);
                final int fileLength = dis.readInt();
                // The declared length must equal all bytes left in the stream, so truncated files
                // or files with extra bytes fail before decryption.
                if (fileLength != dis.available()) {
                    throw new Exception("B\ufffd\ufffdd pliku !");
                }
                final byte[] encryptedBytes = new byte[fileLength];
                dis.readFully(encryptedBytes);
                final SecretKeySpec key = KeyDerivation.deriveKey(password);
                final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

                final byte[] decrypted = cipher.doFinal(encryptedBytes);
                dis.close();
                inputStream.close();

                final FileOutputStream outputStream = new FileOutputStream(outputFilePath);
                outputStream.write(decrypted);
                outputStream.close();
            } catch (BadPaddingException ex) {
                // A wrong key usually fails the padding check, and that case is reported with a
                // localized message.
                throw (new Exception(context.getString(R.string.bad_padding_exception_message)));
            } finally {
                inputStream.close();
            }
        } catch (Throwable t) {
            // Every failure leaves through sneakyThrow, so checked exceptions such as IOException
            // escape even though the signature declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Method encrypting a binary array and returning it with the generated iv
     * @param arrayToEncrypt
     * @param keyF
     * @return instance of EncryptedPayload containing data/iv
     */
    private static EncryptedPayload encrypt(byte[] arrayToEncrypt, SecretKeySpec keyF) {

        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Without an explicit IV the cipher generates a random one, which getIV returns so it
            // can be stored beside the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, keyF);
            final byte[] iv = cipher.getIV();
            // Padding adds 1 to 16 bytes: 20 bytes in gives 32 out, and 16 bytes in also gives 32.
            final byte[] encryptionBytes = cipher.doFinal(arrayToEncrypt);
            final EncryptedPayload payload = new EncryptedPayload();
            payload.data = encryptionBytes;
            payload.iv = iv;
            return payload;
        } catch (Exception e) {
            // Failures are printed and null is returned.
            e.printStackTrace();
        }

        return null;
    }

    // rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is rethrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
