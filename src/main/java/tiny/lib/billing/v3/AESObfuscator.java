package tiny.lib.billing.v3;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import tiny.lib.misc.blob.Base64;

public class AESObfuscator {
    public class ValidationException extends Exception {
        private static final long serialVersionUID = 1L;

        public ValidationException() {
            super();
        }

        public ValidationException(String s) {
            super(s);
        }
    }

    private static final String UTF8 = "UTF-8";
    private static final String KEYGEN_ALGORITHM = "PBEWITHSHAAND256BITAES-CBC-BC";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final byte[] IV = {
        16, 74, -71, 80, 32, 111, -47, 72, 117, -15, 0, -29, 77, 65, -12, 74
    };
    private static final String header = "tiny.billing.v3|";

    private Cipher mEncryptor;
    private Cipher mDecryptor;

    public AESObfuscator(byte[] salt, String key) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
            // Uses 1024 iterations and a 256-bit key length; a null key throws
            // NullPointerException from toCharArray, which the catch below does not handle.
            KeySpec keySpec = new PBEKeySpec(key.toCharArray(), salt, 1024, 256);
            SecretKey tmp = factory.generateSecret(keySpec);
            // Rewraps the derived raw bytes as a plain "AES" key so the AES/CBC ciphers can be
            // initialised with it.
            SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");

            mEncryptor = Cipher.getInstance(CIPHER_ALGORITHM);
            mEncryptor.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV));

            mDecryptor = Cipher.getInstance(CIPHER_ALGORITHM);
            mDecryptor.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(IV));
        } catch (GeneralSecurityException e) {
            // A missing algorithm or provider becomes an unchecked exception, so construction
            // either yields two ready ciphers or fails outright.
            throw new RuntimeException("Invalid environment", e);
        }
    }

    public String obfuscate(String original) {
        // null maps to null in both directions, so an absent value round-trips without being
        // encrypted.
        if (original == null) {
            return null;
        }
        try {
            // Header is appended as an integrity check
            String value = header + original;
            // The header is 16 characters, so "abc" gives 19 UTF-8 bytes, which PKCS5 padding
            // rounds up to a 32-byte ciphertext.
            byte[] test = value.getBytes(UTF8);

            // doFinal returns the cipher to its initialised state, so the same mEncryptor serves
            // every later call with the same key and IV; equal inputs therefore always give equal
            // output.
            byte[] toStore = mEncryptor.doFinal(test);
            return Base64.encodeToString(toStore, false);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Invalid environment", e);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    public String unobfuscate(String encoded) throws ValidationException {
        if (encoded == null) {
            return null;
        }
        try {
            // If this decode throws, the exception reaches the final catch and is rethrown as a
            // RuntimeException rather than a ValidationException.
            byte[] result = Base64.decode(encoded);

            // A ciphertext whose length is not a block multiple, or whose padding is wrong after
            // decryption, raises an exception that is turned into ValidationException below.
            byte[] toDecrypt = mDecryptor.doFinal(result);

            String decrypted = new String(toDecrypt, UTF8);

            // Check for presence of header. This serves as a final integrity check, for cases
            // where the block size is correct during decryption.
            int headerIndex = decrypted.indexOf(header);
            // headerIndex is -1 when the header is absent and positive when it appears later, so
            // only plaintext that begins with the header passes.
            if (headerIndex != 0) {
                throw new ValidationException("Header not found (invalid data or key):" + encoded);
            }

            // Strips exactly the header, e.g. a decrypted "tiny.billing.v3|abc" returns "abc".
            return decrypted.substring(header.length(), decrypted.length());
        } catch (IllegalBlockSizeException e) {
            throw new ValidationException(e.getMessage() + ":" + encoded);
        } catch (BadPaddingException e) {
            throw new ValidationException(e.getMessage() + ":" + encoded);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Invalid environment", e);
        } catch (ValidationException e) {
            // error already wrapped, throw as is
            throw e;
        } catch (Exception e) {
            // Catches everything else, so a caller sees either ValidationException or a
            // RuntimeException.
            throw new RuntimeException("Base64 decode failed", e);
        }
    }
}
