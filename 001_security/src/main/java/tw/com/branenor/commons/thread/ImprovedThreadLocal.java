package tw.com.branenor.commons.thread;

import java.util.Optional;
import java.util.function.Supplier;

import tw.com.branenor.commons.lang.UncheckedCloseable;

/**
 * {@link ThreadLocal} whose {@link #set(Object)} can be undone with try-with-resources
 */
public class ImprovedThreadLocal<T> {

  private final ThreadLocal<T> local;

  public ImprovedThreadLocal(Supplier<ThreadLocal<T>> factory) {
    this.local = factory.get();
  }

  /**
   * @return closing it puts back the value that was there before
   */
  public UncheckedCloseable set(T value) {
    T previous = local.get();
    local.set(value);
    return () -> {
      if (previous == null) {
        local.remove();
      } else {
        local.set(previous);
      }
    };
  }

  public Optional<T> tryGet() {
    return Optional.ofNullable(local.get());
  }

  public void remove() {
    local.remove();
  }

}
