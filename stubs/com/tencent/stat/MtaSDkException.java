// Stand-in for Tencent MTA statistics' start failure (the exception StatService.startStatService throws).
package com.tencent.stat;

public class MtaSDkException extends Exception {

    public MtaSDkException(String message) {
        super(message);
    }
}
