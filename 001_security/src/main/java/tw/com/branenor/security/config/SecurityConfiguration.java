/*
 * Declares the shared security beans. They are a PasswordSameAsUsernameService user service, a
 * BCrypt password encoder and a message source. There are also two listeners that keep the
 * AuthenticatedUsers registry current, one adding users on successful login and one removing them
 * when a session ends.
 */
package tw.com.branenor.security.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

import tw.com.branenor.security.listener.UserAuthenticationSuccessListener;
import tw.com.branenor.security.listener.UserSessionDestroyedListener;
import tw.com.branenor.security.service.PasswordSameAsUsernameService;
import tw.com.branenor.security.web.AuthenticatedUsers;

@Configuration
public class SecurityConfiguration {
	
	@Bean
	public UserDetailsService passwordSameAsUsernameService() {
		return new PasswordSameAsUsernameService();
	}

	@Bean
	public PasswordEncoder passwordEncoder() {
		// MoreWebSecurityConfiguration injects this encoder into its provider, so stored passwords
		// are compared as BCrypt hashes.
		return new BCryptPasswordEncoder();
	}

	@Bean
	public ResourceBundleMessageSource messageSource() {
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		// Only the messages_zh_TW base name is registered, so message lookups resolve against that
		// bundle.
		messageSource.setBasenames("messages_zh_TW");
		return messageSource;
	}
	
	@Bean
	public UserSessionDestroyedListener userSessionDestroyedListener() {
		return new UserSessionDestroyedListener();
	}
	
	@Bean
	public UserAuthenticationSuccessListener userAuthorizedListener() {
		return new UserAuthenticationSuccessListener();
	}
	
	@Bean
	public AuthenticatedUsers authenticatedUsers() {
		return new AuthenticatedUsers();
	}

}
