/*
 * Extends the base adapter so that form and basic logins authenticate through one
 * SLDaoAuthenticationProvider, which a subclass wires to its own details binder and user service.
 * That same provider object serves as the details source for both login styles. It is also the
 * only provider of the manager returned by authenticationManager, with the parent manager as
 * fallback. The provider is built lazily, once, so both hooks and the manager share it.
 */
package tw.com.branenor.security.config;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.DefaultAuthenticationEventPublisher;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.FormLoginConfigurer;
import org.springframework.security.config.annotation.web.configurers.HttpBasicConfigurer;
import org.springframework.security.crypto.password.PasswordEncoder;

import tw.com.branenor.commons.collect.Lists;
import tw.com.branenor.security.authentication.MoreDetailsBinder;
import tw.com.branenor.security.authentication.MoreUserDetailsService;
import tw.com.branenor.security.authentication.SLDaoAuthenticationProvider;

/**
 * 可以使用此類別來擴充現有的使用者驗證畫面，以添加更多參數來驗證使用者<br>
 * 
 *
 */
public abstract class MoreWebSecurityConfiguration extends HttpSecurityConfigurerAdapter {

	@Autowired
	private PasswordEncoder passwordEncoder;
	/**
	 * Created lazily by daoAuthenticationProvider; it is volatile so the double-checked locking
	 * there sees a fully set-up object.
	 */
	private volatile SLDaoAuthenticationProvider daoAuthenticationProvider;

	public abstract MoreDetailsBinder moreDetailsBinder();

	public abstract MoreUserDetailsService moreUserDetailsService();

	/**
	 * Double-checked locking: the local copy avoids rereading the volatile field, and the
	 * synchronized recheck builds only one provider even under concurrent calls. User-not-found
	 * errors are not hidden, so they surface instead of a generic bad-credentials error.
	 */
	protected SLDaoAuthenticationProvider daoAuthenticationProvider() {
		SLDaoAuthenticationProvider provider = daoAuthenticationProvider;
		if (provider == null) {
			synchronized (this) {
				provider = daoAuthenticationProvider;
				if (provider == null) {
					daoAuthenticationProvider = provider = new SLDaoAuthenticationProvider();
					provider.setDetailsBinder(moreDetailsBinder());
					provider.setUserDetailsService(moreUserDetailsService());
					provider.setPasswordEncoder(passwordEncoder);
					provider.setHideUserNotFoundExceptions(false);
				}
			}
		}
		return provider;
	}

	@Override
	protected AuthenticationManager authenticationManager() throws Exception {
		AuthenticationManager parent = super.authenticationManager();
		// The shared provider is tried first; if it gives no result, ProviderManager falls back to
		// the parent built by super.
		List<AuthenticationProvider> providers = Lists.newArrayList(daoAuthenticationProvider());
		ProviderManager providerManager = new ProviderManager(providers, parent);
		// Publishes success and failure events into the application context, which lets
		// UserAuthenticationSuccessListener see logins.
		providerManager.setAuthenticationEventPublisher(new DefaultAuthenticationEventPublisher(getApplicationContext()));
		return providerManager;
	}

	@Override
	protected void httpBasic(HttpBasicConfigurer<HttpSecurity> httpBasic) {
		// Replaces the base hook entirely, so only the details source is set for basic auth.
		httpBasic.authenticationDetailsSource(daoAuthenticationProvider());
	}

	@Override
	protected void formLogin(FormLoginConfigurer<HttpSecurity> formLogin) {
		super.formLogin(formLogin);
		formLogin.authenticationDetailsSource(daoAuthenticationProvider());
	}

}
