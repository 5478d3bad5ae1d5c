// Stands in for the RongCloud IM SDK: typing status.
package io.rong.imlib;

public class TypingMessage {

    /** One user typing; the content type is the object name (MessageTag value) of what is typed. */
    public static class TypingStatus {
        private final String mTypingContentType;

        public TypingStatus(String typingContentType) {
            mTypingContentType = typingContentType;
        }

        public String getTypingContentType() {
            return mTypingContentType;
        }
    }
}
