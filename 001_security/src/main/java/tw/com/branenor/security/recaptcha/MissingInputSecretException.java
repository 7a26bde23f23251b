/*
 * Mapped from the missing-input-secret error code by ReCaptchaExceptionJsonDeserializer.
 */
package tw.com.branenor.security.recaptcha;

public class MissingInputSecretException extends ReCaptchaException {

	public MissingInputSecretException() {
		super("The secret parameter is missing.");
	}

}
