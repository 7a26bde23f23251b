/*
 * Builds the web security setup by passing each HttpSecurity configurer, in turn, to an
 * overridable protected hook, so a subclass can change one area without rewriting configure. By
 * default, static paths, the REST prefix and the login page are open and every other request needs
 * authentication. Login uses a custom page with an account parameter, denied requests go to the
 * login page, and framing is allowed from the same origin. The other hooks are empty and keep
 * Spring Security's defaults. The class also imports the shared security beans and method
 * security, and exposes the authentication manager as a bean.
 */
package tw.com.branenor.security.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.configurers.CsrfConfigurer;
import org.springframework.security.config.annotation.web.configurers.ExceptionHandlingConfigurer;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;
import org.springframework.security.config.annotation.web.configurers.FormLoginConfigurer;
import org.springframework.security.config.annotation.web.configurers.HeadersConfigurer;
import org.springframework.security.config.annotation.web.configurers.HttpBasicConfigurer;
import org.springframework.security.config.annotation.web.configurers.LogoutConfigurer;
import org.springframework.security.config.annotation.web.configurers.RememberMeConfigurer;
import org.springframework.security.config.annotation.web.configurers.SessionManagementConfigurer;

/**
 * 可以用來依自己需求override以下methods,通常用來配合{@link MoreWebSecurityConfiguration},以擴充{@code login.jsp}的欄位 <br>
 * 
 * 需了解SpringSecurity相關的{@link HttpSecurity}設定:
 * 
 * <pre>
 * <code>
 * 	 {@literal @}{@link Override}
 *   {@literal protected void} configure(final {@link HttpSecurity} http) {@literal throws} Exception {
 *     http
 *       .authorizeRequests() // defines which URL paths should be secured and which should not
 *         .antMatchers("/resources/**", "/rest/**", "/login").permitAll()
 *         .anyRequest().authenticated()
 *         .and()
 *       .formLogin() // custom to login
 *         .usernameParameter("account")
 *         .loginPage("/login")
 *         .and()
 *       .logout() // provides logout support
 *         .and()
 *       .httpBasic(); // provides Http Basic authentication
 *   }
 * </code>
 * </pre>
 * 
 *
 */
@SuppressWarnings("unchecked")
@Import({SecurityConfiguration.class, MethodSecurityConfiguration.class})
public class HttpSecurityConfigurerAdapter extends WebSecurityConfigurerAdapter {

	// Overriding this, even with an empty body, makes the adapter build its manager from this
	// local builder instead of the global configuration; nothing is added to it here.
	@Override
	protected void configure(AuthenticationManagerBuilder auth) throws Exception {}

	// The hooks run in this fixed order on the same HttpSecurity. Each http.xxx() call also
	// switches its feature on, so even empty hooks such as logout, httpBasic and rememberMe leave
	// that feature active with default settings.
	@Override
	protected void configure(final HttpSecurity http) throws Exception {
		headers(http.headers());
		authorizeRequests(http.authorizeRequests());
		formLogin(http.formLogin());
		logout(http.logout());
		csrf(http.csrf());
		httpBasic(http.httpBasic());
		sessionManagement(http.sessionManagement());
		exceptionHandling(http.exceptionHandling());
		rememberMe(http.rememberMe());
	}
	
	// Exposed as a bean so other components can inject the manager this adapter builds.
	@Bean
	@Override
	public AuthenticationManager authenticationManagerBean() throws Exception {
		return super.authenticationManagerBean();
	}

	protected void rememberMe(RememberMeConfigurer<HttpSecurity> rememberMe) {}

	// Forwards requests that are denied access to /login, the same page formLogin uses.
	protected void exceptionHandling(ExceptionHandlingConfigurer<HttpSecurity> exceptionHandling) {
		exceptionHandling
			.accessDeniedPage("/login");
	}

	protected void sessionManagement(SessionManagementConfigurer<HttpSecurity> sessionManagement) {}

	protected void httpBasic(HttpBasicConfigurer<HttpSecurity> httpBasic) {}

	protected void csrf(CsrfConfigurer<HttpSecurity> csrf) {}

	protected void logout(LogoutConfigurer<HttpSecurity> logout) {}

	// The user name is read from the account request parameter instead of the default, while the
	// password parameter keeps its default name.
	protected void formLogin(FormLoginConfigurer<HttpSecurity> formLogin) {
		formLogin
			.usernameParameter("account")
			.loginPage("/login");
	}

	// Order matters: the permitAll patterns must come before anyRequest. For example,
	// /images/logo.png is served without login, while /home requires an authenticated user.
	protected void authorizeRequests(ExpressionUrlAuthorizationConfigurer<HttpSecurity>.ExpressionInterceptUrlRegistry authorizeRequests) {
		authorizeRequests
			.antMatchers("/resources/**", "/images/**", "/rest/**", "/login").permitAll()
			.anyRequest().authenticated();
	}

	// Allows pages to be framed by the same origin, which relaxes the default of denying all
	// framing.
	protected void headers(HeadersConfigurer<HttpSecurity> headers) {
		headers
			.frameOptions().sameOrigin();
	}

}
