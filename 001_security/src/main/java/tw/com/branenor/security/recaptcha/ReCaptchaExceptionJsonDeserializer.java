/*
 * Turns a JSON array of reCAPTCHA error-code strings into a list of exception objects, one per
 * code, in array order.
 */
package tw.com.branenor.security.recaptcha;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class ReCaptchaExceptionJsonDeserializer extends JsonDeserializer<Collection<ReCaptchaException>> {

	@Override
	public Collection<ReCaptchaException> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		ObjectCodec oc = p.getCodec();
		// Reads the whole value as a tree and iterates its elements. For example,
		// ["invalid-input-secret"] becomes a one-element list holding an
		// InvalidInputSecretException.
		JsonNode node = oc.readTree(p);
		return StreamSupport.stream(node.spliterator(), false)
				.map(JsonNode::asText)
				.map(this::toReCaptchaException) 
				.collect(Collectors.toList());
	}

	/**
	 * The four known codes map to their own subclasses; any other code becomes a plain
	 * ReCaptchaException built from the code string itself.
	 */
	private ReCaptchaException toReCaptchaException(String errorCode) {
		switch (errorCode) {
		case "missing-input-secret":
			return new MissingInputSecretException();
		case "invalid-input-secret":
			return new InvalidInputSecretException();
		case "missing-input-response":
			return new MissingInputResponseException();
		case "invalid-input-response":
			return new InvalidInputResponseException();
		default:
			return new ReCaptchaException(errorCode);
		}
	}

}
