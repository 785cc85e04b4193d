package com.netease.pangu.tysite.lib.usecase;

import android.os.Handler;
import android.os.Looper;

import com.netease.pangu.tysite.SystemContext;

/**
 * Runs {@link UseCase}s using a {@link UseCaseScheduler}: the use case runs in the background and
 * its callbacks are delivered on the UI thread.
 */
public class UseCaseHandler {

    private static UseCaseHandler INSTANCE;

    private final UseCaseScheduler mUseCaseScheduler;

    public UseCaseHandler(UseCaseScheduler useCaseScheduler) {
        mUseCaseScheduler = useCaseScheduler;
    }

    public static synchronized UseCaseHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UseCaseHandler(new UseCaseExecutorScheduler());
        }
        return INSTANCE;
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
            final UseCase<T, R> useCase, T values, UseCase.UseCaseCallback<R> callback) {
        useCase.setRequestValues(values);
        useCase.setUseCaseCallback(new UiCallbackWrapper<R>(callback, this));

        mUseCaseScheduler.execute(new Runnable() {
            @Override
            public void run() {
                useCase.run();
            }
        });
    }

    public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                                 final UseCase.UseCaseCallback<V> useCaseCallback) {
        mUseCaseScheduler.notifyResponse(response, useCaseCallback);
    }

    private <V extends UseCase.ResponseValue> void notifyError(
            final UseCase.UseCaseCallback<V> useCaseCallback, int status, String message) {
        mUseCaseScheduler.onError(useCaseCallback, status, message);
    }

    private <V extends UseCase.ResponseValue> void notifyComplete(final UseCase.UseCaseCallback<V> useCaseCallback) {
        mUseCaseScheduler.complete(useCaseCallback);
    }

    private static final class UiCallbackWrapper<V extends UseCase.ResponseValue> implements
            UseCase.UseCaseCallback<V> {
        private final UseCase.UseCaseCallback<V> mCallback;
        private final UseCaseHandler mUseCaseHandler;

        public UiCallbackWrapper(UseCase.UseCaseCallback<V> callback, UseCaseHandler useCaseHandler) {
            mCallback = callback;
            mUseCaseHandler = useCaseHandler;
        }

        @Override
        public void onSuccess(V response) {
            mUseCaseHandler.notifyResponse(response, mCallback);
        }

        @Override
        public void onError(int code, String msg) {
            mUseCaseHandler.notifyError(mCallback, code, msg);
        }

        @Override
        public void complete() {
            mUseCaseHandler.notifyComplete(mCallback);
        }
    }

    /**
     * Runs use cases on the app's executor and posts their callbacks to the main looper.
     */
    private static final class UseCaseExecutorScheduler implements UseCaseScheduler {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            SystemContext.getInstance().getExecutor().execute(runnable);
        }

        @Override
        public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                                     final UseCase.UseCaseCallback<V> useCaseCallback) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    useCaseCallback.onSuccess(response);
                }
            });
        }

        @Override
        public <V extends UseCase.ResponseValue> void onError(final UseCase.UseCaseCallback<V> useCaseCallback,
                                                              final int status, final String message) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    useCaseCallback.onError(status, message);
                }
            });
        }

        @Override
        public <V extends UseCase.ResponseValue> void complete(final UseCase.UseCaseCallback<V> useCaseCallback) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    useCaseCallback.complete();
                }
            });
        }
    }
}
