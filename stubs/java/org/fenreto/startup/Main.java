package org.fenreto.startup;

import java.util.Arrays;

import org.appwork.utils.singleapp.InstanceMessageListener;

/**
 * Stand-in for the application that the launcher starts; the real one ships in the application's
 * own jars. It only tells that it started and what a second instance forwarded.
 */
public class Main {

    public static final InstanceMessageListener PARAMETER_HANDLER = new InstanceMessageListener() {

        @Override
        public void parseMessage(final String[] message) {
            System.out.println("Main received: " + Arrays.toString(message));
        }
    };

    public static void main(final String[] args) {
        System.out.println("Main started: " + Arrays.toString(args));
    }
}
