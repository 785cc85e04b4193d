package com.netease.pangu.tysite.lib.usecase;

/**
 * Use cases are the entry points to the domain layer.
 *
 * @param <Q> the request type
 * @param <P> the response type
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> {

    private Q mRequestValues;

    private UseCaseCallback<P> mUseCaseCallback;

    public void setRequestValues(Q requestValues) {
        mRequestValues = requestValues;
    }

    public Q getRequestValues() {
        return mRequestValues;
    }

    public UseCaseCallback<P> getUseCaseCallback() {
        return mUseCaseCallback;
    }

    public void setUseCaseCallback(UseCaseCallback<P> useCaseCallback) {
        mUseCaseCallback = useCaseCallback;
    }

    void run() {
        executeUseCase(mRequestValues);
    }

    /**
     * Runs on the scheduler's background thread; reports through getUseCaseCallback().
     */
    protected abstract void executeUseCase(Q requestValues);

    /**
     * Where a use case reads its data: the local cache, the server, or the cache and then the server.
     */
    public enum CacheMode {
        Local, Remote, All
    }

    /**
     * Data passed to a request.
     */
    public interface RequestValues {
    }

    /**
     * Data received from a request.
     */
    public interface ResponseValue {
    }

    /**
     * onSuccess or onError may be called more than once; complete ends the run.
     */
    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(int code, String msg);

        void complete();
    }
}
