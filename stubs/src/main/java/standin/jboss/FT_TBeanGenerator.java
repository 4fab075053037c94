// Stand-in for the JBoss CMP code generation: a concrete subclass of an abstract bean class made at run time with ByteBuddy (net.bytebuddy:byte-buddy).
package standin.jboss;

import java.lang.reflect.InvocationHandler;

/**
 * Every abstract method of the subclass calls the handler. ByteBuddy is reached by reflection so
 * that the stand-ins compile without it; it must be on the class path at run time.
 */
public class FT_TBeanGenerator
{
  public static Class<?> subclass(Class<?> pAbstract, InvocationHandler pHandler) throws Exception
  {
    ClassLoader lLoader = FT_TBeanGenerator.class.getClassLoader();
    Class<?> lByteBuddy = Class.forName("net.bytebuddy.ByteBuddy", true, lLoader);
    Class<?> lBuilder = Class.forName("net.bytebuddy.dynamic.DynamicType$Builder", true, lLoader);
    Class<?> lMatcher = Class.forName("net.bytebuddy.matcher.ElementMatcher", true, lLoader);
    Class<?> lImplementation = Class.forName("net.bytebuddy.implementation.Implementation", true, lLoader);
    Class<?> lDefinition = Class.forName("net.bytebuddy.dynamic.DynamicType$Builder$MethodDefinition$ImplementationDefinition", true, lLoader);
    Class<?> lUnloaded = Class.forName("net.bytebuddy.dynamic.DynamicType$Unloaded", true, lLoader);
    Class<?> lLoaded = Class.forName("net.bytebuddy.dynamic.DynamicType$Loaded", true, lLoader);
    Object lAbstract = Class.forName("net.bytebuddy.matcher.ElementMatchers", true, lLoader).getMethod("isAbstract").invoke(null);
    Object lAdapter = Class.forName("net.bytebuddy.implementation.InvocationHandlerAdapter", true, lLoader)
      .getMethod("of", InvocationHandler.class).invoke(null, pHandler);
    Object lBuild = lByteBuddy.getMethod("subclass", Class.class).invoke(lByteBuddy.getConstructor().newInstance(), pAbstract);
    lBuild = lBuilder.getMethod("method", lMatcher).invoke(lBuild, lAbstract);
    lBuild = lDefinition.getMethod("intercept", lImplementation).invoke(lBuild, lAdapter);
    Object lMade = lBuilder.getMethod("make").invoke(lBuild);
    Object lLoad = lUnloaded.getMethod("load", ClassLoader.class).invoke(lMade, pAbstract.getClassLoader());
    return (Class<?>) lLoaded.getMethod("getLoaded").invoke(lLoad);
  }
}
