/*
 * Reads a siteverify reply carrying five error codes. It checks that each of the first four maps
 * to its own exception subclass, while bad-request becomes the base ReCaptchaException.
 */
package tw.com.branenor.security.recaptcha;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

class ReCaptchaExceptionJsonDeserializerTest {

	@Test
	void errorCodesAreMappedToTheirExceptions() throws Exception {
		ReCaptchaResponse response = new ObjectMapper().readValue("{\"success\": false, \"error-codes\": [\"missing-input-secret\", "
				+ "\"invalid-input-secret\", \"missing-input-response\", \"invalid-input-response\", \"bad-request\"]}", ReCaptchaResponse.class);
		// Comparing lists of classes checks both the type of each exception and the order in which
		// they appear.
		assertEquals(List.of(MissingInputSecretException.class, InvalidInputSecretException.class, MissingInputResponseException.class,
				InvalidInputResponseException.class, ReCaptchaException.class),
				response.getErrorCodes().stream().map(Object::getClass).collect(Collectors.toList()));
		// A reduce that keeps the right operand yields the last element; its message must be the
		// raw code.
		assertEquals("bad-request", response.getErrorCodes().stream().reduce((a, b) -> b).get().getMessage());
	}

}
