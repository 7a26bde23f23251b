/*
 * Starts a context holding only SecurityConfiguration and checks two things it provides: the
 * default user store keeps encoded passwords, and messages come from the Traditional Chinese
 * bundle.
 */
package tw.com.branenor.security.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;

class SecurityConfigurationTest {

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own context, and
	 * the AfterEach method closes it.
	 */
	AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SecurityConfiguration.class);

	@AfterEach
	void close() {
		context.close();
	}

	@Test
	void defaultUserStoreKeepsNoPasswordInPlainText() {
		String password = context.getBean(UserDetailsService.class).loadUserByUsername("alice").getPassword();
		// The stored value must differ from the raw name yet still match it through the encoder,
		// which shows it is stored in encoded form.
		assertNotEquals("alice", password);
		assertTrue(context.getBean(PasswordEncoder.class).matches("alice", password));
	}

	@Test
	void messagesAreReadFromMessagesZhTw() {
		// The badCredentials key resolves to the Chinese text, so the provider's bad-credentials
		// message is localized.
		assertEquals("帳號或密碼錯誤", context.getMessage("AbstractUserDetailsAuthenticationProvider.badCredentials", null, Locale.TAIWAN));
	}

}
