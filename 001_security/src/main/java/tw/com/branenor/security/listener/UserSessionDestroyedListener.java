/*
 * When an HTTP session is destroyed, removes from AuthenticatedUsers the entries for that
 * session's security contexts, matched by their web authentication details.
 */
package tw.com.branenor.security.listener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;

import tw.com.branenor.security.web.AuthenticatedUsers;

/**
 * 監聽登出,在處於{@link Authorized}狀態的使用者登出時,將其從{@link AuthenticatedUsers}中移除
 *
 */
public class UserSessionDestroyedListener implements ApplicationListener<HttpSessionDestroyedEvent> {

	/**
	 * Optional: with no AuthenticatedUsers bean, session ends are ignored.
	 */
	@Autowired(required = false)
	private AuthenticatedUsers authenticatedUsers;

	@Override
	public void onApplicationEvent(HttpSessionDestroyedEvent event) {
		if (authenticatedUsers != null) {
			// A session may hold several security contexts. Each one's details are cast to
			// WebAuthenticationDetails and passed to removeUser. Because the stream is parallel,
			// removeUser may run on several threads at once.
			event.getSecurityContexts()
				.parallelStream()
				.map(SecurityContext::getAuthentication)
				.map(Authentication::getDetails)
				.map(d -> WebAuthenticationDetails.class.cast(d))
				.forEach(authenticatedUsers::removeUser);
		}
	}

}
