// Stand-in for the host platform: calls another application's service. Calls to tmc/fca go to the project's
// ServiceFactory; other services are the small replacements in kd.bos.standin.apps.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.standin.Operations;
import kd.bos.standin.apps.BeiEbService;
import kd.bos.standin.apps.BeiSmartRecPayHelperService;
import kd.bos.standin.apps.CasAccountAmountService;
import kd.bos.standin.apps.CasFundTransPushService;
import kd.bos.standin.apps.CasRecPayRuleHelper;
import kd.bos.standin.apps.CasTmcBookService;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();
    static {
        SERVICES.put("fi/cas/accountAmountService", new CasAccountAmountService());
        SERVICES.put("fi/cas/tmcbookservice", new CasTmcBookService());
        SERVICES.put("fi/cas/FundTransPushService", new CasFundTransPushService());
        SERVICES.put("fi/cas/RecPayRuleHelper", new CasRecPayRuleHelper());
        SERVICES.put("tmc/bei/ebService", new BeiEbService());
        SERVICES.put("tmc/bei/smartRecPayHelperService", new BeiSmartRecPayHelperService());
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        Object target;
        if ("tmc".equals(cloud) && "fca".equals(app)) {
            target = Operations.projectService(service);
        } else {
            target = SERVICES.get(cloud + "/" + app + "/" + service);
            if (target == null) {
                throw new UnsupportedOperationException("stand-in: no service " + cloud + "/" + app + "/" + service + "." + method);
            }
        }
        return invoke(target, method(target.getClass(), method, args.length), args);
    }

    private static Method method(Class<?> cls, String name, int argCount) {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == argCount) {
                return m;
            }
        }
        throw new UnsupportedOperationException("stand-in: no method " + cls.getName() + "." + name);
    }

    private static Object invoke(Object target, Method m, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
