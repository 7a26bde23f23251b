/*
 * Starts a Supplier or Runnable on an executor, which is the common ForkJoinPool unless one is
 * given. The returned future completes with the result, or with whatever the task threw.
 */
package tw.com.branenor.commons.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Supplier;

/**
 * {@link CompletableFuture} started from a {@link Runnable} or a {@link Supplier}
 */
public class SimpleFuture<T> extends CompletableFuture<T> {

  public static SimpleFuture<Void> run(Runnable runnable) {
    return run(runnable, ForkJoinPool.commonPool());
  }

  public static SimpleFuture<Void> run(Runnable runnable, Executor executor) {
    // The Runnable form goes through supply, so its future completes with null on success.
    return supply(() -> {
      runnable.run();
      return null;
    }, executor);
  }

  public static <T> SimpleFuture<T> supply(Supplier<T> supplier) {
    return supply(supplier, ForkJoinPool.commonPool());
  }

  public static <T> SimpleFuture<T> supply(Supplier<T> supplier, Executor executor) {
    SimpleFuture<T> future = new SimpleFuture<>();
    executor.execute(() -> {
      try {
        future.complete(supplier.get());
      } catch (Throwable e) {
        future.completeExceptionally(e);
      }
    });
    // The future is returned before the task has run, so callers wait with join or get.
    return future;
  }

}
