/*
 * Attaches plain Consumers to Guava ListenableFutures and starts work on a named thread. Every
 * addCallback overload ends in Futures.addCallback with a ConsumerFutureCallback; overloads
 * without an executor use the direct executor, and overloads without a failure consumer discard
 * the Throwable. submitAsync returns a SettableFuture that the new thread completes.
 */
package mongo.utils;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class FutureUtils
{
  public static void addCallback(Executor executor, ListenableFuture future, Consumer onSuccess, Consumer onFailure)
  {
    Futures.addCallback(future, new ConsumerFutureCallback(onSuccess, onFailure), executor);
  }

  public static void addCallback(Executor executor, ListenableFuture future, Consumer onSuccess)
  {
    addCallback(executor, future, onSuccess, (Consumer<Throwable>) t ->{});
  }

  public static void addCallback(ListenableFuture future, Consumer onSuccess, Consumer onFailure)
  {
    // With the direct executor the consumer runs on the thread that completes the future, or at
    // once on the caller if it is already done.
    addCallback(MoreExecutors.directExecutor(), future, onSuccess, onFailure);
  }

  public static void addCallback(ListenableFuture future, Consumer onSuccess)
  {
    addCallback(future, onSuccess, (Consumer<Throwable>) t ->{});
  }

  public static ListenableFuture submitAsync(Callable callable, String threadName)
  {
    SettableFuture res = SettableFuture.create();

    new NamedThread(() -> {
      try {
        // Catching Throwable makes the returned future always complete, with the result or with
        // the error, Errors included.
        res.set(callable.call());
      } catch (Throwable t) {
        res.setException(t);
      }
    }, threadName).start();

    return res;
  }
}
