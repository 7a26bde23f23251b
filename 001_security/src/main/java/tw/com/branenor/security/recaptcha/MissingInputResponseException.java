/*
 * Mapped from the missing-input-response error code by ReCaptchaExceptionJsonDeserializer.
 */
package tw.com.branenor.security.recaptcha;

public class MissingInputResponseException extends ReCaptchaException {

	public MissingInputResponseException() {
		super("The response parameter is missing.");
	}

}
