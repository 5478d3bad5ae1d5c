// Stands in for the RongCloud IM kit: a conversation list row, handed to the app's list listener.
package io.rong.imkit.model;

public class UIConversation {
}
