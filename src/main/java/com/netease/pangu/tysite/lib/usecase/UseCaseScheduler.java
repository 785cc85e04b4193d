package com.netease.pangu.tysite.lib.usecase;

/**
 * Interface to define a scheduler that can be used in order to make {@link UseCase}s
 * asynchronous.
 * <p>
 * Useful for bridging using use cases in a MVP pattern <p>
 */
public interface UseCaseScheduler {

    /**
     * Executing the use case on the background
     */
    void execute(Runnable runnable);

    /**
     * Using the UiThread to process the OnSuccess handling of a use case.
     */
    <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                          final UseCase.UseCaseCallback<V> useCaseCallback);

    /**
     * Using the UiThread to process the Onerror handling of a use case.
     */
    <V extends UseCase.ResponseValue> void onError(
            final UseCase.UseCaseCallback<V> useCaseCallback, final int status, final String message);

    /**
     * Using the UiThread to process the OnComplete handling of a use case.
     */
    <V extends UseCase.ResponseValue> void complete(final UseCase.UseCaseCallback<V> useCaseCallback);

}
