/*
 * Records each successful login whose principal is a UserDetails in the AuthenticatedUsers
 * registry, keyed by user name and holding the request's web details.
 */
package tw.com.branenor.security.listener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

import tw.com.branenor.security.web.AuthenticatedUsers;

public class UserAuthenticationSuccessListener implements ApplicationListener<AuthenticationSuccessEvent> {
	
	/**
	 * Optional: with no AuthenticatedUsers bean, the listener does nothing.
	 */
	@Autowired(required = false)
	private AuthenticatedUsers authenticatedUsers;

	@Override
	public void onApplicationEvent(AuthenticationSuccessEvent event) {
		if (authenticatedUsers != null && event.getAuthentication().getPrincipal() instanceof UserDetails) {
			// Precondition: the details must be a WebAuthenticationDetails, such as the
			// MoreWebAuthenticationDetails from form or basic login; any other type throws
			// ClassCastException here.
			WebAuthenticationDetails webAuthenticationDetails = (WebAuthenticationDetails) event.getAuthentication().getDetails();
			UserDetails userDetails = (UserDetails) event.getAuthentication().getPrincipal();
			authenticatedUsers.addUser(userDetails.getUsername(), webAuthenticationDetails);
		}
	}

}
