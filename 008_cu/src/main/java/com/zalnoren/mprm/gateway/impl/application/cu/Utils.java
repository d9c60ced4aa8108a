package com.zalnoren.mprm.gateway.impl.application.cu;

/**
 * This class provides methods for checking if given operation arguments
 * have type similar to the argument types, expected in the method
 */
public class Utils {


    /**
     * Checks if the actionID method can take given arguments
     * 
     * @param actionID the method expecting arguments
     * @param arguments the arguments, which must be null
     */
    public static void checkArguments(String actionID, Object arguments) {
        // Only null passes; any argument, even an empty array, is rejected.
        if (arguments != null) {
            throw new IllegalArgumentException("Method '"+ actionID + "' takes no arguments!");
        }
    }

    /**
     * Checks if the actionID method takes given argument object
     * 
     * @param actionID the method expecting arguments
     * @param argumentType the type of the argument
     * @param argument the argument that has to be of the given type
     */
    public static void checkArguments(String actionID, Class argumentType, Object argument) {
        // Null is rejected, while subclasses and implementations of argumentType pass. For
        // example, an Integer is accepted for Number.class.
        if (argument == null || !argumentType.isAssignableFrom(argument.getClass())) {

            throw new IllegalArgumentException("Method '"+ actionID +
                "' takes a single argument of type " + argumentType + "!");

        }
    }

    /**
     * Checks if the actionID method takes given array of arguments
     * 
     * @param actionID the method expecting the arguments
     * @param argumentType1 the first class of the arguments
     * @param argumentType2 the second class of the arguments
     * @param argument the two-element Object array of arguments
     */
    public static void checkArguments(String actionID, Class argumentType1, Class argumentType2, Object argument) {
        boolean isInvalid = argument == null || 
            !Object[].class.isAssignableFrom(argument.getClass());

        if (!isInvalid) {
            Object[] arguments = ((Object[])argument);
            // Exactly two elements are required, each an instance of its own type in order. A
            // String[] also passes the array check, since it is assignable to Object[].
            isInvalid = arguments.length != 2 || 
                !argumentType1.isInstance(arguments[0]) || 
                !argumentType2.isInstance(arguments[1]);
        }

        if (isInvalid) {

            // A shared type is named once, as in "two arguments of type class java.lang.String".
            // Otherwise both types are joined with "and".
            String argumentsType = argumentType1 == argumentType2 ? argumentType1.toString() :
                    argumentType1 + " and " + argumentType2;

            throw new IllegalArgumentException("Method '"+ actionID +
                "' takes two arguments of type " + argumentsType + "!");

        }
    }
}
