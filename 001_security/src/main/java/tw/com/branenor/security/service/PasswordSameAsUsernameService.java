/*
 * Builds user details for any username, with that username, encoded by the injected
 * PasswordEncoder, as the password. No lookup is made, so no name is rejected.
 */
package tw.com.branenor.security.service;

import java.io.Serializable;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;

import tw.com.branenor.security.authentication.MoreUserDetailsService;
import tw.com.branenor.security.pojo.SimpleUserDetails;

/**
 * 使用者密碼同自身登入帳號
 * 
 */
public class PasswordSameAsUsernameService implements UserDetailsService, MoreUserDetailsService, Serializable {

  private static final long serialVersionUID = -5667436028737507258L;

  @Autowired
  private PasswordEncoder passwordEncoder;

  /**
   * Passes null details to the two-argument form, so both entry points give the same result.
   */
  @Override
  public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
    return loadUserByUsername(username, null);
  }

  @Override
  public UserDetails loadUserByUsername(String username, Map<String, String> details) throws UsernameNotFoundException {
    // The encoder must be injected before the first call, and each call encodes again.
    return new SimpleUserDetails(username, passwordEncoder.encode(username));
  }

}
