/*
 * Verifies a reCAPTCHA token by posting the configured secret, the token and an optional client IP
 * as form fields to the verify URL. The JSON reply is read into a ReCaptchaResponse.
 */
package tw.com.branenor.security.recaptcha;

import java.util.Objects;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Google ReCaptcha client
 * @see <a href="https://developers.google.com/recaptcha/docs/verify">https://developers.google.com/recaptcha/docs/verify</a>
 * 
 *
 */
public class ReCaptcha {
	
	/**
	 * {@value}
	 */
	public static final String DEFAULT_VERIFY_URL = "https://www.google.com/recaptcha/api/siteverify";

	/**
	 * Defaults to the public verify endpoint; setVerifyUrl can point it elsewhere.
	 */
	private String verifyUrl = DEFAULT_VERIFY_URL;
	private String secret;
	private String remoteip;

	/**
	 * 透過 token 向 Google ReCaptcha 查詢是否合法
	 */
	public ReCaptchaResponse challenge(String token) {
		// Using a MultiValueMap body makes RestTemplate send the fields form-encoded.
		MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
		// Fails fast with NullPointerException before any network call if setSecret was never
		// called.
		parameters.add("secret", Objects.requireNonNull(secret, "secret is required"));
		parameters.add("response", token);
		// The remoteip field is optional and is sent only when it has been set.
		if (remoteip != null) {
			parameters.add("remoteip", remoteip);
		}
		
		RestTemplate rt = new RestTemplate();
		return rt.postForObject(verifyUrl, parameters, ReCaptchaResponse.class);
	}

	public String getVerifyUrl() {
		return verifyUrl;
	}

	public String getSecret() {
		return secret;
	}

	public String getRemoteip() {
		return remoteip;
	}

	public void setVerifyUrl(String verifyUrl) {
		this.verifyUrl = verifyUrl;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setRemoteip(String remoteip) {
		this.remoteip = remoteip;
	}
	
}
