package com.renbero.calc;

public class LoggerConfig {
    /**
     * Config the application messages logger
     */
    public static final boolean ON=true;


}
