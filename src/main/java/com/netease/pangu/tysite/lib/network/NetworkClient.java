/*
 * Builds dynamic proxies for service interfaces, so that calling an interface method sends a
 * request. Each proxied call builds a ServiceMethod from the Method and passes its URL and
 * assembled parameters to the NetworkManager singleton. It returns either the BaseResult or a
 * converter's output. register must run first: it stores the static converter map shared by every
 * proxy and configures NetworkManager. Without it, calls return a BaseResult whose raw text
 * reports the missing registration.
 */
package com.netease.pangu.tysite.lib.network;

import com.netease.pangu.tysite.lib.network.converter.Converter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * @ClassName: NetworkClient
 */
public class NetworkClient {

    // custom converters
    private static Map<Class<?>, Converter<?>> converters;

    private NetworkClient() {
    }

    /**
     * A null register keeps the earlier converters but still resets NetworkManager, after which
     * calls return the registration message again.
     */
    public static synchronized void register(NetworkRegister register) {
        if (null != register) {
            converters = register.getConverters();
        }
        NetworkManager.getInstance().register(register);
    }

    public static <T> T create(Class<T> service, final Converter<?> converter) {
        validateServiceInterface(service);
        return (T) Proxy.newProxyInstance(service.getClassLoader(),
                new Class<?>[] {
                    service
                },
                new InvocationHandler() {

                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Object methods such as toString or hashCode run on this handler instead
                        // of sending a request.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }

                        ServiceMethod serviceMethod = loadServiceMethod(method);
                        BaseResult response = NetworkManager.getInstance().call(serviceMethod.getUrl(),
                                serviceMethod.assembleParameters(args));
                        Class<?> returnType = method.getReturnType();
                        // An explicit converter wins for every method. Otherwise a registered
                        // converter is looked up by exact return type; the lookup is skipped when
                        // that type is BaseResult or a supertype such as Object. A method
                        // returning HomePageInfo with no converter registered for it gets the
                        // BaseResult, and the proxy then throws ClassCastException.
                        Converter<?> deConverter = converter;
                        if (null != deConverter) {
                            return deConverter.convert(response);
                        } else {
                            if (!returnType.isAssignableFrom(BaseResult.class)) {
                                deConverter = null == converters ? null : converters.get(returnType);
                                if (null != deConverter) {
                                    return deConverter.convert(response);
                                }
                            }
                        }
                        return response;
                    }
                });
    }

    public static <T> T create(Class<T> service) {
        return create(service, null);
    }

    private static ServiceMethod loadServiceMethod(Method method) {
        return new ServiceMethod.Builder<>(method).build();
    }

    private static <T> void validateServiceInterface(Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Prevent API interfaces from extending other interfaces.
        Class<?>[] interfaces = service.getInterfaces();
        if (interfaces.length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }
}
