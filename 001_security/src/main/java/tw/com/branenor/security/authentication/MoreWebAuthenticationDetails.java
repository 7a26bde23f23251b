/*
 * Web authentication details that keep the usual request data and also a mutable string map for
 * extra login fields.
 */
package tw.com.branenor.security.authentication;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.authentication.WebAuthenticationDetails;

public class MoreWebAuthenticationDetails extends WebAuthenticationDetails {

	private static final long serialVersionUID = 6889968583360773757L;

	public MoreWebAuthenticationDetails(HttpServletRequest request) {
		super(request);
	}

	private final Map<String, String> more = new HashMap<String, String>();

	/**
	 * Returns the live map, not a copy, so binders write into it directly.
	 */
	public Map<String, String> getMore() {
		return more;
	}

}
