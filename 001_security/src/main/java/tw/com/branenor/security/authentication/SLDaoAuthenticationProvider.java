/*
 * Authenticates username-password tokens in two steps: it loads the user through a service that
 * also receives extra values taken from the request, then matches the submitted password with the
 * encoder. The same object also acts as the details source. It builds details from each request,
 * and the binder fills their extra map; retrieveUser later reads that map back from the token's
 * details. The binder, service and encoder are set through setters, and none of them is checked
 * for null before use.
 */
package tw.com.branenor.security.authentication;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.password.PasswordEncoder;

import lombok.Setter;

/**
 * 同 {@code DaoAuthenticationProvider},但以{@link MoreUserDetailsService}帶入{@link MoreWebAuthenticationDetails#getMore()}取得使用者<br>
 * 同時也是建立{@link MoreWebAuthenticationDetails}並以{@link MoreDetailsBinder}綁定參數的{@link AuthenticationDetailsSource}
 */
@Setter
public class SLDaoAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider
		implements AuthenticationDetailsSource<HttpServletRequest, MoreWebAuthenticationDetails> {

	private MoreDetailsBinder detailsBinder;
	private MoreUserDetailsService userDetailsService;
	private PasswordEncoder passwordEncoder;

	@Override
	public MoreWebAuthenticationDetails buildDetails(HttpServletRequest request) {
		MoreWebAuthenticationDetails details = new MoreWebAuthenticationDetails(request);
		// Binding happens while the details are built, so the extra values already travel with the
		// token when retrieveUser reads them.
		detailsBinder.bind(request, details);
		return details;
	}

	@Override
	protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
		// Details of any other type give an empty map rather than null, so the service always
		// receives a map.
		Map<String, String> more = authentication.getDetails() instanceof MoreWebAuthenticationDetails
				? ((MoreWebAuthenticationDetails) authentication.getDetails()).getMore()
				: Collections.emptyMap();
		UserDetails user;
		try {
			user = userDetailsService.loadUserByUsername(username, more);
		} catch (AuthenticationException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new InternalAuthenticationServiceException(e.getMessage(), e);
		}
		// A null user is turned into an error here, so the base class never receives null from
		// retrieveUser.
		if (user == null) {
			throw new InternalAuthenticationServiceException("UserDetailsService returned null, which is an interface contract violation");
		}
		return user;
	}

	@Override
	protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
		// A null credential fails as bad credentials instead of throwing on toString.
		if (authentication.getCredentials() == null
				|| !passwordEncoder.matches(authentication.getCredentials().toString(), userDetails.getPassword())) {
			throw new BadCredentialsException(messages.getMessage("AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"));
		}
	}

}
