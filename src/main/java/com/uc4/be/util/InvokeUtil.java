/*
 * Calls a public method by name through reflection, choosing it from the runtime classes of the
 * arguments. An exact getMethod lookup is tried first. If that fails, the object's public methods
 * are scanned for one with the same name and number of parameters whose parameters accept every
 * argument. In that scan, null accepts any type and a wrapper value can fill its own primitive
 * parameter. The first such method in getMethods order is invoked.
 */
package com.uc4.be.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InvokeUtil
{
    /**
     * Returned for a null args array, so such calls look up a no-argument method.
     */
    private final static Class[] noParams = new Class[0];
    /**
     * Pairs each wrapper class with its primitive type, so a boxed argument can match a primitive
     * parameter, such as Integer for int; widening, such as Integer for long, finds no pair.
     */
    private final static Class[][] primitives =
        {
            { Integer.class, Integer.TYPE },
            { Long.class, Long.TYPE },
            { Byte.class, Byte.TYPE },
            { Boolean.class, Boolean.TYPE },
            { Character.class, Character.TYPE },
            { Float.class, Float.TYPE },
            { Double.class, Double.TYPE },
            { Short.class, Short.TYPE },
        };


    public static Object invoke(Object obj, String methodName, Object[] args) throws
            NoSuchMethodException,
            IllegalArgumentException,
            IllegalAccessException,
            InvocationTargetException
    {
        return invoke(obj, methodName, args, createArgTypes(args));
    }

    public static Object invoke(Object obj, String methodName, Object[] args,
            Class[] argTypes) throws
            NoSuchMethodException,
            IllegalArgumentException,
            IllegalAccessException,
            InvocationTargetException
    {
        Object returnValue = null;
        Method method = null;
        try
        {
            // A null type array is built from the arguments, as the three-argument overload does.
            if (argTypes == null)
            {
                argTypes = createArgTypes(args);
            }
            // A null argument leaves a null entry in argTypes, which matches no exact signature,
            // so such calls fall through to the scan below.
            method = obj.getClass().getMethod(methodName, argTypes);
        }
        catch (NoSuchMethodException e)
        {
            // No exact signature match: look for a public method with compatible parameters.
            Method[] methods = obj.getClass().getMethods();
            // The first fitting method wins, and getMethods has no fixed order; with overloads
            // that both fit, such as foo(String) and foo(Object) for a null argument, either one
            // can be chosen.
            for(int i=0,n=methods.length;i<n;i++)
            {
                Class[] parameterTypes = methods[i].getParameterTypes();
                if(methods[i].getName().equals(methodName) &&
                        parameterTypes.length == argTypes.length)
                {
                    if(matchParameters(parameterTypes, argTypes))
                    {
                        method = methods[i];
                        break;
                    }
                }
            }
            if(method == null)
            {
                // Rethrows the original lookup failure when the scan finds nothing.
                throw e;
            }
        }
        // Exceptions thrown by the target method come back wrapped in InvocationTargetException.
        returnValue = method.invoke(obj, args);
        return returnValue;
    }

    private static Class[] createArgTypes(Object[] args)
    {
        if (args == null)
        {
            return noParams;
        }
        else
        {
            Class[] argTypes = new Class[args.length];
            for(int i=0, n=args.length;i<n;i++)
            {
                if(args[i] == null)
                {
                    argTypes[i] = null;
                }
                else
                {
                    argTypes[i] = args[i].getClass();
                }
            }
            return argTypes;
        }
    }

    private static boolean matchParameters(Class[] parameterTypes, Class[] argTypes)
    {
        //We have to check if the types are in the same object hierarchy, if primitive
        //check for conversion to wrapper type.
        boolean match = true;
        // Stops at the first argument that fits neither by assignment nor by the wrapper table;
        // for example a String argument against an int parameter gives false.
        for(int i=0,n=argTypes.length ;i<n;i++)
        {
           if(argTypes[i] == null)
           {
               //Null can match everything
               continue;
           }
           else if(parameterTypes[i].isAssignableFrom(argTypes[i]))
           {
               //Super class, or interface
           }
           else
           {
               match = false;
               //check for primitive type match
               for(int j=0,m=primitives.length;j<m;j++)
               {
                   if(primitives[j][0] == argTypes[i] &&
                           primitives[j][1] == parameterTypes[i])
                   {
                       match = true;
                       break;
                   }
               }
               if(match == false)
               {
                   //no primitive match either
                   break;
               }
           }
        }
        return match;
    }
}
