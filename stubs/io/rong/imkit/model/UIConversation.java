// Stands in for the RongCloud IM kit: a conversation list row (the stand-in shows no conversation
// list; the app only names the type in its list listener).
package io.rong.imkit.model;

public class UIConversation {
}
