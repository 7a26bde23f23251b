/*
 * Checks a submitted value against the password of the principal in the current security context.
 * It reads the principal's password property by reflection, then compares through the
 * PasswordEncoder when one is injected, or by plain equality otherwise. initialize must run first
 * so that the fallback flag from the annotation is set.
 */
package tw.com.branenor.security.validation;

import java.util.Objects;
import java.util.Optional;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;

import lombok.extern.slf4j.Slf4j;
import tw.com.branenor.commons.function.Unchecked;
import tw.com.branenor.security.validation.constraints.CurrentUserPassword;
import tw.com.branenor.util.StringUtils;

/**
 * {@link CurrentUserPassword} validator
 *
 */
@Slf4j
public class CurrentUserPasswordValidator implements ConstraintValidator<CurrentUserPassword, CharSequence> {

  @Autowired(required = false)
  private PasswordEncoder passwordEncoder;
  
  /**
   * Result returned when the principal's password property reads as null.
   */
  private boolean defaultIfPasswordFieldNotFound;

  @Override
  public void initialize(CurrentUserPassword constraintAnnotation) {
    this.defaultIfPasswordFieldNotFound = constraintAnnotation.defaultIfPasswordFieldNotFound();
  }

  @Override
  public boolean isValid(CharSequence actual, ConstraintValidatorContext context) {
    // With no Authentication in the context this throws IllegalStateException instead of returning
    // false.
    return Optional.ofNullable(SecurityContextHolder.getContext().getAuthentication())
      .map(Authentication::getPrincipal)
      .map(Unchecked.apply(principal -> {
        String expected = BeanUtils.getProperty(principal, "password");
        // This is checked before actual, so the flag decides the result even when the submitted
        // value is null too.
        if (expected == null) {
          log.warn("Can not found any 'password' field in [{}]", principal.getClass().getName());
          return defaultIfPasswordFieldNotFound;
        } else if (actual == null) {
          return false;
        } else if (passwordEncoder == null) {
          return Objects.equals(actual, expected);
        } else {
          // matches takes the raw value first and the stored encoded value second.
          return passwordEncoder.matches(actual, expected);
        }
      }))
      .orElseThrow(() -> new IllegalStateException(StringUtils.format("Non '{}' object found in spring security context.", Authentication.class.getName())));
  }
  
}
