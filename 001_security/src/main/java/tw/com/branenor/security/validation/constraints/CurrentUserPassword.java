/*
 * Bean Validation constraint for fields and parameters, checked by CurrentUserPasswordValidator.
 * Message, groups and payload are the standard constraint attributes that Bean Validation
 * requires.
 */
package tw.com.branenor.security.validation.constraints;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import tw.com.branenor.security.validation.CurrentUserPasswordValidator;

/**
 * 驗證欄位值是否為當前登入使用者的密碼
 */
@Documented
@Constraint(validatedBy = CurrentUserPasswordValidator.class)
@Target({FIELD, PARAMETER})
@Retention(RUNTIME)
public @interface CurrentUserPassword {

  String message() default "is not the current user's password";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  /**
   * 當前使用者找不到 password 欄位時的驗證結果
   */
  boolean defaultIfPasswordFieldNotFound() default false;

}
