/*
 * Unchecked exception whose message is a ReCaptcha error code.
 */
package tw.com.branenor.security.recaptcha;

/**
 * Google ReCaptcha 回應的錯誤碼
 */
public class ReCaptchaException extends RuntimeException {

	public ReCaptchaException(String message) {
		super(message);
	}

}
