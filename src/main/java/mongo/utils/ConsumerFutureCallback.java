/*
 * Adapts a pair of Consumers to Guava's FutureCallback: a future's result goes to successCallback
 * and its Throwable to failureCallback, letting FutureUtils attach lambdas.
 */
package mongo.utils;

import com.google.common.util.concurrent.FutureCallback;

import java.util.function.Consumer;

import javax.annotation.Nullable;

class ConsumerFutureCallback implements FutureCallback
{
  final Consumer successCallback, failureCallback;

  ConsumerFutureCallback(Consumer successCallback, Consumer failureCallback)
  {
    this.successCallback = successCallback;
    this.failureCallback = failureCallback;
  }

  @Override
  public void onSuccess(@Nullable Object result)
  {
    successCallback.accept(result);
  }

  @Override
  public void onFailure(Throwable t)
  {
    failureCallback.accept(t);
  }
}
