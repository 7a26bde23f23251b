/*
 * Resource-server configuration that keeps every default of its base adapter.
 */
package tw.com.branenor.security.config;

import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;

public class ResourceServerConfiguration extends ResourceServerConfigurerAdapter {

}
