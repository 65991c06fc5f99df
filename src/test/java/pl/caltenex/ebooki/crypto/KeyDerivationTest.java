package pl.caltenex.ebooki.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyDerivationTest {

    private static final IvParameterSpec IV = new IvParameterSpec(new byte[16]);

    private static byte[] run(int mode, String login, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, KeyDerivation.deriveKey(login), IV);
        return cipher.doFinal(data);
    }

    @Test
    public void onlyTheSameLoginDecryptsTheBackup() throws Exception {
        byte[] state = "<TaskStates/>".getBytes("UTF-8");
        byte[] sealed = run(Cipher.ENCRYPT_MODE, "anna@example.com", state);

        assertArrayEquals(state, run(Cipher.DECRYPT_MODE, "anna@example.com", sealed));
        assertFalse(Arrays.equals(KeyDerivation.deriveKey("anna@example.com").getEncoded(),
                KeyDerivation.deriveKey("piotr@example.com").getEncoded()));
        try {
            run(Cipher.DECRYPT_MODE, "piotr@example.com", sealed);
        } catch (BadPaddingException expected) {
            return;
        }
        throw new AssertionError("another login's key opened the backup");
    }
}
