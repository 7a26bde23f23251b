/*
 * Maps the siteverify JSON reply. A custom deserializer turns its error codes into exception
 * objects.
 */
package tw.com.branenor.security.recaptcha;

import java.util.Collection;
import java.util.Collections;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import lombok.Data;

/**
 * Google ReCaptcha siteverify 的回應
 */
@Data
public class ReCaptchaResponse {

	private boolean success;

	@JsonProperty("challenge_ts")
	private String challengeTs;

	private String hostname;

	@JsonProperty("error-codes")
	@JsonDeserialize(using = ReCaptchaExceptionJsonDeserializer.class)
	private Collection<ReCaptchaException> errorCodes = Collections.emptyList();

}
