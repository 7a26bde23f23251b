/*
 * Single-method callback that fills a MoreWebAuthenticationDetails from the current HTTP request.
 */
package tw.com.branenor.security.authentication;

import javax.servlet.http.HttpServletRequest;

/**
 * 在{@link MoreWebAuthenticationDetails}綁定更多參數
 *
 */
@FunctionalInterface
public interface MoreDetailsBinder {

	void bind(HttpServletRequest request, MoreWebAuthenticationDetails details);

}
