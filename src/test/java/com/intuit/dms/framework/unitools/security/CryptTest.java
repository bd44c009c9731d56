package com.intuit.dms.framework.unitools.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CryptTest {

    @Test
    void anEncryptedStringDecryptsWithItsKeyOnly() throws Exception {
        String sealed = Crypt.encryptString("s3cret\u00FEdomain", "LDAP-KEY");

        assertNotEquals("s3cret\u00FEdomain", sealed);
        assertEquals("s3cret\u00FEdomain", Crypt.decryptString(sealed, "LDAP-KEY"));
        assertThrows(IllegalArgumentException.class, () -> Crypt.decryptString(sealed, "OTHER-KEY"));
    }

    @Test
    void aTypedPasswordEncryptsTheSameEachTimeAndDecrypts() {
        String encrypted = Crypt.encryptPassword("Tiger7".toCharArray());

        // ChangePassword compares the encrypted forms of the new and the verify field.
        assertEquals(encrypted, Crypt.encryptPassword("Tiger7".toCharArray()));
        assertEquals("Tiger7", Crypt.decryptPassword(encrypted));
        // The hash sent for an encrypted password is the one stored for the lower-cased password.
        assertEquals(Crypt.hashPw("tiger7".toCharArray()), Crypt.hashEncryptedPw(encrypted.toCharArray()));
    }
}
