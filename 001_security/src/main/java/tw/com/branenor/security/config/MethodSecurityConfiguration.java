package tw.com.branenor.security.config;

import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.method.configuration.GlobalMethodSecurityConfiguration;

/**
 * @see {@link PreAuthorize}
 * @see {@link PostAuthorize}
 * @see {@link PreFilter}
 * @see {@link PostFilter}
 * @see {@link EnableGlobalMethodSecurity}
 * @see {@link Secured}
 * @see {@link RolesAllowed}
 * 
 */
@EnableGlobalMethodSecurity(securedEnabled = true, jsr250Enabled = true, prePostEnabled = true)
public class MethodSecurityConfiguration extends GlobalMethodSecurityConfiguration {

}
