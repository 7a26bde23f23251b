/*
 * Lets Spring MVC handler methods take a ReCaptchaResponse parameter. The resolver reads the token
 * from a request parameter and fills the parameter with the result of a ReCaptcha verification.
 * Each resolved parameter costs one call to the verify service, and the resolver only takes effect
 * once it is registered as an argument resolver.
 */
package tw.com.branenor.security.recaptcha;

import java.util.Objects;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * <pre>
 * {@code
 *	
 * 	@PostMapping("/login")
 *	public String login(ReCaptchaResponse captcha, LoginForm form) {
 * }
 * </pre>
 * 
 *
 */
public class ReCaptchaArgumentResolver implements HandlerMethodArgumentResolver {
	
	public static final String DEFAULT_RECAPTCHA_TOKEN_PARAM_NAME = "g-recaptcha-response";

	/**
	 * One ReCaptcha instance, with its secret and URL, is shared by all requests.
	 */
	private final ReCaptcha reCaptcha;
	private String reCaptchaTokenParamName = DEFAULT_RECAPTCHA_TOKEN_PARAM_NAME;
	
	public ReCaptchaArgumentResolver(ReCaptcha reCaptcha) {
		this.reCaptcha = Objects.requireNonNull(reCaptcha, "reCaptcha");
	}

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		// Exact type match, so subclasses of ReCaptchaResponse are not resolved here.
		return parameter.getParameterType() == ReCaptchaResponse.class;
	}

	@Override
	public ReCaptchaResponse resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		// Reads the token from the configured parameter name, which is g-recaptcha-response unless
		// changed; an absent parameter gives null, and that null is passed on unchanged.
		String token = webRequest.getParameter(reCaptchaTokenParamName);
		return reCaptcha.challenge(token);
	}

	/**
	 * 更換呼叫 {@link ReCaptcha}查詢時的參數名(token名稱),預設為<code>g-recaptcha-response</code><br><br>
	 * 
	 * @param reCaptchaTokenParamName
	 * @see <a href="https://developers.google.com/recaptcha/docs/verify?hl=zh-tw#api-request">https://developers.google.com/recaptcha/docs/verify?hl=zh-tw#api-request</a>
	 */
	public void setReCaptchaTokenParamName(String reCaptchaTokenParamName) {
		// Affects every later resolveArgument call.
		this.reCaptchaTokenParamName = reCaptchaTokenParamName;
	}

}
