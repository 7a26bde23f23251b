/*
 * Mapped from the invalid-input-response error code by ReCaptchaExceptionJsonDeserializer.
 */
package tw.com.branenor.security.recaptcha;

public class InvalidInputResponseException extends ReCaptchaException {

	public InvalidInputResponseException() {
		super("The response parameter is invalid or malformed.");
	}

}
