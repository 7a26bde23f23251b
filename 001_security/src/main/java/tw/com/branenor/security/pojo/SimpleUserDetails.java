/*
 * Holds a username and a password as a UserDetails. It has no authorities, and all four account
 * flags are fixed to true, so it never reports an expired, locked or disabled account.
 */
package tw.com.branenor.security.pojo;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.util.Assert;

import lombok.Getter;

/**
 * 只有帳號與密碼的{@link UserDetails}<br>
 * 不實作{@code CredentialsContainer},登入後密碼不會被清除,供{@code CurrentUserPasswordValidator}比對
 */
@Getter
public class SimpleUserDetails implements UserDetails {

	private static final long serialVersionUID = 2712530541432871633L;

	private final String username;
	private final String password;
	private final Collection<? extends GrantedAuthority> authorities = Collections.emptyList();
	private final boolean accountNonExpired = true;
	private final boolean accountNonLocked = true;
	private final boolean credentialsNonExpired = true;
	private final boolean enabled = true;

	public SimpleUserDetails(String username, String password) {
		// Rejects a null, empty or whitespace-only username. The password is not checked and may
		// be null.
		Assert.hasText(username, "username is empty");
		this.username = username;
		this.password = password;
	}

}
