package com.health.rehabair.user.push;

/**
 * Receives the Xiaomi push service's messages, which come in the same form as Getui's.
 */
public class MyXMReceiver extends MyGTReceiver {
}
