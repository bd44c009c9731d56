package com.obnedor.automation;

/**
 * this will thrown when an error occurs from the solar robot
 */
public class SolarRobotException extends Exception{

    /**
     * Message only; the cause is not kept.
     */
    public SolarRobotException(String msg){
        super(msg);
    }
}
