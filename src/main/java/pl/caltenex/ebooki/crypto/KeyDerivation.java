package pl.caltenex.ebooki.crypto;

import javax.crypto.spec.SecretKeySpec;

public final class KeyDerivation {

    /**
     * Convert password into a 16-byte AES key
     * 
     * @param password
     * @return 16-byte long key
     */
    public static SecretKeySpec deriveKey(String password) {

        byte[] keyBuff = new byte[16];
        for (int i = 0; i < password.length(); i++) {
            keyBuff[i % 16] += (byte) (password.charAt(i) + i);
        }

        return new SecretKeySpec(keyBuff, "AES");
    }

}
