package com.zalnoren.mprm.mqtt.simulator;

/**
 * Utility for logging. All messages are printed to the standard log output.
 */
public class Log {

    /**
     * Print message to log output.
     * 
     * @param cat category of the message
     * @param message message to be printed
     */
    public static void debug(String cat, String message) {
        System.out.println(generateCat(cat) + message);
    }

    /**
     * Print message to log output.
     * 
     * @param cat category of the message
     * @param message message to be printed. Method {@link Object#toString()} will be called on the object in order to
     *            print it.
     */
    public static void debug(String cat, Object message) {
        System.out.println(generateCat(cat) + message);
    }

    /**
     * Generate category.
     * 
     * @param cat category of the message
     * @return generated category
     */
    private static String generateCat(String cat) {
        return "[" + cat + "] ";
    }
}
