package com.obnedor.messaging.broker;

/**
 * Factory class which is used to create message broker for eclipse
 *
 */
public class MessageBrokerFactory {
    /**
     * create message broker. This implementation returns a polling message broker
     *
     * @return eclipse message broker.
     */
    public static EclipseMessageBroker createMessageBroker() {
        // Each call builds a new broker, but they all share the static ping statistics.
        return new J2eeMessageBroker();
    }

}
