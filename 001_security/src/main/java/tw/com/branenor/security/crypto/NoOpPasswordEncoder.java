package tw.com.branenor.security.crypto;

import java.util.Objects;

import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * 密碼以明文保存,不做任何編碼
 */
public class NoOpPasswordEncoder implements PasswordEncoder {

	@Override
	public String encode(CharSequence rawPassword) {
		return rawPassword.toString();
	}

	@Override
	public boolean matches(CharSequence rawPassword, String encodedPassword) {
		return Objects.equals(rawPassword.toString(), encodedPassword);
	}

}
