/*
 * Checks two edge cases of the validator. With no authentication it throws IllegalStateException.
 * Once a user with a password is signed in, a null value is not accepted as that password.
 */
package tw.com.branenor.security.validation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import tw.com.branenor.security.pojo.SimpleUserDetails;

class CurrentUserPasswordValidatorTest {

  CurrentUserPasswordValidator validator = new CurrentUserPasswordValidator();

  @AfterEach
  void clear() {
    SecurityContextHolder.clearContext();
  }

  @Test
  void nullIsNotThePasswordAndNoAuthenticationIsAnError() {
    // The value does not matter here; the missing authentication alone makes it throw.
    assertThrows(IllegalStateException.class, () -> validator.isValid("alice", null));
    SecurityContextHolder.getContext().setAuthentication(
        new UsernamePasswordAuthenticationToken(new SimpleUserDetails("alice", "alice"), null));
    assertFalse(validator.isValid(null, null));
  }

}
