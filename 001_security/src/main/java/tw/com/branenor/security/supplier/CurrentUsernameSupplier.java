package tw.com.branenor.security.supplier;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.function.Supplier;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

import tw.com.branenor.commons.concurrent.SimpleFuture;
import tw.com.branenor.commons.lang.UncheckedCloseable;
import tw.com.branenor.util.StringUtils;

/**
 * 取得當前使用者名稱字串{@code String producer} 介面
 * 
 *
 */
public class CurrentUsernameSupplier implements Supplier<String>, InitializingBean {

  public CurrentUsernameSupplier() {
    super();
  }

  public CurrentUsernameSupplier(Supplier<String> defaultIfNotAuthenticated, Function<SecurityContext, String> defaultIfAuthenticationNotFound) {
    super();
    setDefaultIfNotAuthenticatedSupplier(defaultIfNotAuthenticated);
    setDefaultIfAuthenticationNotFoundFunction(defaultIfAuthenticationNotFound);
  }

  /**
   * 當前使用者沒通過認證 {@link Authentication#isAuthenticated()} 時, 會以此 supplier 提供預設值
   * <p>
   * 預設為字串"anonymous"
   * <p>
   * 一般情況, 若 http security spring config 若沒有特別設置 anonymous 的話, 該值永遠不會被取用
   */
  protected Supplier<String> defaultIfNotAuthenticated = () -> "anonymous";

  /**
   * 當前使用者沒有任何認證資料 {@link Authentication} 時, 會以此 function 提供預設值
   * <p>
   * 預設為拋出一個 {@link IllegalStateException}
   * <p>
   * 一般情況用不到此做掛保, 若 security filter chain 沒有特別針對登入條件區分, {@link Authentication} 是一定會存在的
   */
  protected Function<SecurityContext, String> defaultIfAuthenticationNotFound = ctx -> {
    throw new IllegalStateException(StringUtils.format("Non '{}' object found in spring security context.", Authentication.class.getName()));
  };

  /**
   * 設置當前使用者沒通過認證 {@link Authentication#isAuthenticated()} 時的預設值
   * 
   * @param defaultIfNotAuthenticated 預設值
   * @see #defaultIfNotAuthenticated
   */
  public void setDefaultIfNotAuthenticated(String defaultIfNotAuthenticated) {
    Objects.requireNonNull(defaultIfNotAuthenticated, "defaultIfNotAuthenticated");
    this.defaultIfNotAuthenticated = () -> defaultIfNotAuthenticated;
  }

  /**
   * 設置當前使用者沒有任何認證資料 {@link Authentication} 時的預設值
   * 
   * @param defaultIfAuthenticationNotFound 預設值
   * @see #defaultIfAuthenticationNotFound
   */
  public void setDefaultIfAuthenticationNotFound(String defaultIfAuthenticationNotFound) {
    Objects.requireNonNull(defaultIfAuthenticationNotFound, "defaultIfAuthenticationNotFound");
    this.defaultIfAuthenticationNotFound = ctx -> defaultIfAuthenticationNotFound;
  }

  /**
   * 設置 {@link #defaultIfNotAuthenticated} supplier
   */
  public void setDefaultIfNotAuthenticatedSupplier(Supplier<String> defaultIfNotAuthenticatedSupplier) {
    this.defaultIfNotAuthenticated = defaultIfNotAuthenticatedSupplier;
  }

  /**
   * 設置 {@link #defaultIfAuthenticationNotFound} function
   */
  public void setDefaultIfAuthenticationNotFoundFunction(Function<SecurityContext, String> defaultIfAuthenticationNotFound) {
    this.defaultIfAuthenticationNotFound = defaultIfAuthenticationNotFound;
  }

  /**
   * 取得當前 Authentication, 覆寫此方法可以自行提供其他 Authentication 資料來源
   * 
   * @return Authentication
   */
  public Authentication getAuthentication() {
    return SecurityContextHolder.getContext().getAuthentication();
  }

  /**
   * 取得當前使用者登入帳號字串
   * 
   * @return 登入帳號字串
   * @throws IllegalStateException 若當前 security context 裡沒有任何{@link Authentication}物件
   */
  @Override
  public String get() {
    return CurrentUsernameSupplierHolder.localUsername.tryGet()
        .orElseGet(() -> {
          Authentication auth = getAuthentication();
          if (auth == null) {
            return defaultIfAuthenticationNotFound.apply(SecurityContextHolder.getContext());
          } else {
            return auth.isAuthenticated() ? auth.getName() : defaultIfNotAuthenticated.get();
          }
        });
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Objects.requireNonNull(defaultIfNotAuthenticated, "defaultIfNotAuthenticatedSupplier");
    Objects.requireNonNull(defaultIfAuthenticationNotFound, "defaultIfAuthenticationNotFound");
  }

  /**
   * 確保以下 {@code runnable} 執行期間，無論內部執行了多少 {@link #supplyInFuture(Supplier)}， {@link #runInFuture(Runnable)}，都會是讀取到當前跑 {@link #runInFuture(Runnable)}的
   * username
   * 
   * 而若不是 {@link #runInFuture(Runnable)} 跑的話則會是讀取到{@code runnable}執行前最後一個推到 {@link CurrentUsernameSupplierHolder#set(String)} 的值
   * 或是透過 {@link Authentication} 中取得
   */
  public SimpleFuture<Void> runInFuture(Runnable runnable) {
    String currentUsername = get();
    return SimpleFuture.run(() -> {
      try (UncheckedCloseable c = CurrentUsernameSupplierHolder.set(currentUsername)) {
        runnable.run();
      }
    });
  }

  /**
   * 同 {@link #runInFuture(Runnable)}
   */
  public SimpleFuture<Void> runInFuture(Runnable runnable, Executor executor) {
    String currentUsername = get();
    return SimpleFuture.run(() -> {
      try (UncheckedCloseable c = CurrentUsernameSupplierHolder.set(currentUsername)) {
        runnable.run();
      }
    }, executor);
  }

  /**
   * 確保以下 {@code supplier} 執行期間，無論內部執行了多少 {@link #supplyInFuture(Supplier)}， {@link #runInFuture(Runnable)}，都會是讀取到當前跑 {@link #supplyInFuture(Supplier)}的
   * username
   * 
   * 而若不是 {@link #supplyInFuture(Supplier)} 跑的話則會是讀取到{@code supplier}執行前最後一個推到 {@link CurrentUsernameSupplierHolder#set(String)} 的值
   */
  public <U> SimpleFuture<U> supplyInFuture(Supplier<U> supplier) {
    String currentUsername = get();
    return SimpleFuture.supply(() -> {
      try (UncheckedCloseable c = CurrentUsernameSupplierHolder.set(currentUsername)) {
        return supplier.get();
      }
    });
  }

  /**
   * 同 {@link #supplyInFuture(Supplier)}
   */
  public <U> SimpleFuture<U> supplyInFuture(Supplier<U> supplier, Executor executor) {
    String currentUsername = get();
    return SimpleFuture.supply(() -> {
      try (UncheckedCloseable c = CurrentUsernameSupplierHolder.set(currentUsername)) {
        return supplier.get();
      }
    }, executor);
  }
}
