/*
 * Groups reflection helpers that read fields, resolve resource ids and call methods by name.
 * ResIdUtils turns a package and a resource type into the class name "package.R$type" and reads
 * that class's static int field. FrameworkResCache memoizes those lookups for the
 * com.android.internal package, keeping one map per resource type. ReflectionDelegate loads a
 * class once, creates or adopts a target instance lazily, and invokes declared methods on it.
 * Failures are printed or logged and reach callers only as null or -1.
 */
package com.smart.game.util;

import android.content.Context;
import android.util.ArrayMap;

import com.smart.game.debug.DebugLogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {

    private final static String LOG_TAG = "ReflectionUtils";

    /**
     * Reads a declared field of the named class from object, including a private one; pass null as
     * object for a static field. Inherited fields are not found. The result is null when the class
     * or field is missing or access fails, which callers cannot tell apart from a field holding
     * null.
     */
    public static Object getMemberVariableValue(String strClassName, Object object, String strName) {
        Object result = null;
        try {
            Class<?> cls = Class.forName(strClassName);
            Field field = cls.getDeclaredField(strName);
            field.setAccessible(true);
            result = field.get(object);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            // 低版本会失败，要求api大于7.0
            DebugLogUtil.d(LOG_TAG, "need android api >= 7.0");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 反射获取性能问题解决
     * id需要缓存
     */
    public static class FrameworkResCache{
        private final static String INTERNAL_PKG = "com.android.internal";

        /**
         * Caches keyed by resource name. Each miss does a reflective lookup and stores the result,
         * including -1 for a name that could not be found, so a failed lookup is not retried.
         */
        private static ArrayMap<String,Integer> sDimenIds = new ArrayMap<>();
        private static ArrayMap<String,Integer> sViewIds = new ArrayMap<>();
        private static ArrayMap<String,Integer> sColorIds = new ArrayMap<>();
        private static ArrayMap<String,Integer> sStringIds = new ArrayMap<>();

        public static int getInternalViewId(String idName){
            if (!sViewIds.containsKey(idName)) {
                int id = ResIdUtils.getViewId(INTERNAL_PKG,idName);
                sViewIds.put(idName, id);
                return id;
            }
            // Unboxes the cached Integer. containsKey above guarantees the key is present, and
            // stored values are never null because put always receives an int.
            return sViewIds.get(idName);
        }

        public static int getInternalDimenId(String idName){
            if (!sDimenIds.containsKey(idName)) {
                int id = ResIdUtils.getDimenId(INTERNAL_PKG,idName);
                sDimenIds.put(idName, id);
                return id;
            }
            return sDimenIds.get(idName);
        }

        public static int getInternalColorId(String idName){
            if (!sColorIds.containsKey(idName)) {
                int id = ResIdUtils.getColorId(INTERNAL_PKG, idName);
                sColorIds.put(idName, id);
                return id;
            }
            return sColorIds.get(idName);
        }

        public static int getInternalStringId(String idName){
            if (!sStringIds.containsKey(idName)) {
                int id = ResIdUtils.getStringId(INTERNAL_PKG, idName);
                sStringIds.put(idName, id);
                return id;
            }
            return sStringIds.get(idName);
        }
    }

    public static class ResIdUtils {

        public final static String SOURCE_TYPE_ID = "id";
        public final static String SOURCE_TYPE_LAYOUT = "layout";
        public final static String SOURCE_TYPE_STRING = "string";

        private static String getClassName(String packageName, String rTypeName) {
            return packageName + ".R$" + rTypeName;
        }

        private static int getIdentifier(String packageName, String rTypeName, String strName) {
            String className = getClassName(packageName, rTypeName);
            // Stays -1 on every exception path below, so callers of ResIdUtils get -1 whenever the
            // class or field lookup fails.
            int result = -1;

            try {
                Class<?> rType = Class.forName(className);
                // Example: getDimenId("com.android.internal", name) loads
                // "com.android.internal.R$dimen" and reads its field of that name. getInt receives
                // null because R fields are static.
                Field field = rType.getDeclaredField(strName);
                result = field.getInt(null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return result;
        }

        public static int getDrawableId(String packageName, String strName) {
            return getIdentifier(packageName, "drawable", strName);
        }

        public static int getDimenId(String packageName, String strName) {
            return getIdentifier(packageName, "dimen", strName);
        }

        public static int getStringId(String packageName, String strName) {
            return getIdentifier(packageName, "string", strName);
        }

        public static int getLayoutId(String packageName, String strName) {
            return getIdentifier(packageName, "layout", strName);
        }

        public static int getViewId(String packageName, String strName) {
            return getIdentifier(packageName, "id", strName);
        }

        public static int getColorId(String packageName, String strName) {
            return getIdentifier(packageName, "color", strName);
        }

        public static int getStringId(Context context, String strName, String type) {
            // Uses Resources.getIdentifier against the calling app's own package instead of
            // R-class reflection, so a missing resource yields 0 here rather than -1.
            return context.getResources().getIdentifier(strName, type, context.getPackageName());
        }
    }

    /**
     * Wraps one reflectively loaded class plus a target object. The first constructor takes an
     * existing instance and an optional class loader. The second keeps constructor types and
     * arguments, and initInstance builds the object on the first instance call. invokeStatic never
     * needs an instance.
     */
    public static class ReflectionDelegate{
        private String mClassName = null;
        private ClassLoader mClassLoader = null;
        private Class<?> mClass = null;
        private Object mInstance = null;
        private Class<?>[] mConstructorParamTypes = null;
        private Object[] mConstructorParams = null;

        public ReflectionDelegate(ClassLoader classLoader, String className, Object instance) {
            mClassName = className;
            mClassLoader = classLoader;
            mInstance = instance;
            initClass();
        }

        public ReflectionDelegate(String className,
                Class<?>[] constructorParamTypes, Object[] constructorParams) {
            mClassName = className;
            mConstructorParamTypes = constructorParamTypes;
            mConstructorParams = constructorParams;
            initClass();
        }

        /**
         * Uses the supplied loader when there is one, otherwise Class.forName. On failure mClass
         * stays null, every later getMethod returns null, and invoke and invokeStatic return null.
         */
        private void initClass() {
            try {
                if (mClassLoader == null) {
                    mClass = Class.forName(mClassName);
                } else {
                    mClass = mClassLoader.loadClass(mClassName);
                }
            } catch (ClassNotFoundException e) {
                DebugLogUtil.d(LOG_TAG, e.toString());
            }

        }

        private void initInstance() {
            // Once an instance exists, later calls reuse it. If construction failed, mInstance is
            // still null and the next invoke tries again.
            if (mInstance != null) {
                return;
            }

            if (mClass != null) {
                try {
                    boolean hasConstructorParamTypes = false;
                    boolean hasConstructorParamObjs = false;
                    if (mConstructorParamTypes != null
                            && mConstructorParamTypes.length > 0) {
                        hasConstructorParamTypes = true;
                    }
                    if (mConstructorParams != null
                            && mConstructorParams.length > 0) {
                        hasConstructorParamObjs = true;
                    }

                    // A specific constructor is used only when both the type array and the
                    // argument array are non-empty. If either is null or empty, the no-argument
                    // constructor is used through newInstance.
                    if (!(hasConstructorParamTypes && hasConstructorParamObjs)) {
                        mInstance = mClass.newInstance();
                        return;
                    }

                    Constructor<?> constructor = mClass
                            .getDeclaredConstructor(mConstructorParamTypes);
                    // setAccessible lets private or package-private constructors be called.
                    constructor.setAccessible(true);
                    mInstance = constructor
                            .newInstance(mConstructorParams);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private Method getMethod(String methodName, Class<?>... parameterTypes) {
            Method method = null;
            if (mClass != null) {
                try {
                    // getDeclaredMethod needs the exact parameter types and sees only methods
                    // declared on this class, so a method defined only in a superclass returns
                    // null here.
                    method = mClass.getDeclaredMethod(methodName,
                            parameterTypes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return method;
        }

        /**
         * 按原参数类型调用
         */
        private Object invokeMethod(Method method, Object... parameters) {
            Object result = null;
            initInstance();
            if (mInstance != null) {
                try {
                    method.setAccessible(true);
                    // A null result can mean a void or null-returning method, or a failure that
                    // was caught, including the case where no instance could be created.
                    result = method.invoke(mInstance, parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        private Object invokeStaticMethod(Method method, Object... parameters) {
            Object result = null;
            try {
                method.setAccessible(true);
                // A null receiver works only for static methods; an instance method throws inside
                // the try and yields null.
                result = method.invoke(null, parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public Object invoke(String methodName,
                Class<?>[] parameterTypes, Object[] parameters) {
            Object result = null;
            Method method = getMethod(methodName, parameterTypes);
            if (method != null) {
                result = invokeMethod(method,parameters);
            }
            return result;
        }

        public Object invokeStatic(String methodName, Class<?>[] parameterTypes,
                Object[] parameters) {
            Object result = null;
            Method method = getMethod(methodName, parameterTypes);
            if (method != null) {
                result = invokeStaticMethod(method,parameters);
            }
            return result;
        }
    }
}
