/*
 * Loads a user the way a user details service does, but also receives a map of extra login values,
 * so a user can be found by name plus further fields.
 */
package tw.com.branenor.security.authentication;

import java.util.Map;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * 同 {@link UserDetailsService} 但多了第二個參數{@code more},提供認證時更多額外的參數,通常會在自定義登入畫面時被使用
 *
 * @see {@link MoreWebAuthenticationDetails}
 *
 */
@FunctionalInterface
public interface MoreUserDetailsService {

	/**
	 * The more map carries the additional parameters, and UsernameNotFoundException signals that
	 * no user matches the given values.
	 */
	UserDetails loadUserByUsername(String username, Map<String, String> more) throws UsernameNotFoundException;
}
