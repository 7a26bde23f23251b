package tw.com.branenor.commons.function;

import java.util.function.Function;

public final class Unchecked {

  private Unchecked() {}

  @FunctionalInterface
  public interface CheckedFunction<T, R> {
    R apply(T t) throws Exception;
  }

  /**
   * @return a {@link Function} that rethrows a checked exception wrapped in a {@link RuntimeException}
   */
  public static <T, R> Function<T, R> apply(CheckedFunction<T, R> function) {
    return t -> {
      try {
        return function.apply(t);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    };
  }

}
