package cn.garvevel.phone.util.security.password;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PasswordEncryptorTest {

    /** Login, password change and reset all send this form, which the server keeps. */
    @Test
    public void aPasswordIsSentAsItsLowerCaseMd5() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", PasswordEncryptor.encrypt("123456"));
    }
}
