/*
 * Mapped from the invalid-input-secret error code by ReCaptchaExceptionJsonDeserializer.
 */
package tw.com.branenor.security.recaptcha;

public class InvalidInputSecretException extends ReCaptchaException {

	public InvalidInputSecretException() {
		super("The secret parameter is invalid or malformed.");
	}

}
