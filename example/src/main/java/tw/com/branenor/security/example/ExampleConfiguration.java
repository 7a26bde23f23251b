/*
 * Wires the example. It supplies the MoreWebSecurityConfiguration hooks: a binder that copies the
 * company request parameter into the details' extra map, and a user service cast from an injected
 * bean. It also declares the controller, username supplier and ReCaptcha beans. As an MVC
 * configurer, it adds a ReCaptcha argument resolver and registers the JSON XSS module on every
 * Jackson converter.
 */
package tw.com.branenor.security.example;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import tw.com.branenor.security.authentication.MoreDetailsBinder;
import tw.com.branenor.security.authentication.MoreUserDetailsService;
import tw.com.branenor.security.config.MoreWebSecurityConfiguration;
import tw.com.branenor.security.recaptcha.ReCaptcha;
import tw.com.branenor.security.recaptcha.ReCaptchaArgumentResolver;
import tw.com.branenor.security.supplier.CurrentUsernameSupplier;
import tw.com.branenor.security.xss.json.jackson.CoverityXSSProtectionModule;

@Configuration
@EnableWebMvc
@EnableWebSecurity
public class ExampleConfiguration extends MoreWebSecurityConfiguration implements WebMvcConfigurer {

	@Autowired
	private UserDetailsService passwordSameAsUsernameService;

	@Autowired
	private Environment environment;

	@Override
	public MoreDetailsBinder moreDetailsBinder() {
		// Each login request thus carries its company value to loadUserByUsername through the
		// provider's extra map.
		return (request, details) -> details.getMore().put("company", request.getParameter("company"));
	}

	@Override
	public MoreUserDetailsService moreUserDetailsService() {
		return (MoreUserDetailsService) passwordSameAsUsernameService;
	}

	@Bean
	public ExampleController exampleController() {
		return new ExampleController();
	}

	@Bean
	public CurrentUsernameSupplier currentUsernameSupplier() {
		return new CurrentUsernameSupplier();
	}

	@Bean
	public ReCaptcha reCaptcha() {
		ReCaptcha reCaptcha = new ReCaptcha();
		// No default is given for the secret, so an unset property leaves it null.
		reCaptcha.setSecret(environment.getProperty("recaptcha.secret"));
		// The verify URL falls back to the library default when the property is unset; the tests
		// point it at their stub.
		reCaptcha.setVerifyUrl(environment.getProperty("recaptcha.verify-url", ReCaptcha.DEFAULT_VERIFY_URL));
		return reCaptcha;
	}

	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
		// In a Configuration class, calling reCaptcha() here goes through the proxied bean method,
		// so the resolver receives the same singleton bean.
		resolvers.add(new ReCaptchaArgumentResolver(reCaptcha()));
	}

	@Override
	public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
		// Only Jackson converters are changed; each gets its own module, so JSON body strings are
		// escaped before binding.
		converters.stream()
				.filter(MappingJackson2HttpMessageConverter.class::isInstance)
				.forEach(c -> ((MappingJackson2HttpMessageConverter) c).getObjectMapper().registerModule(new CoverityXSSProtectionModule()));
	}

}
