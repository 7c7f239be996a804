// Stand-in for the RongCloud IM SDK (not available): a conversation as opened by startConversation.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, CHATROOM
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final String conversationTitle;

    public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.conversationTitle = conversationTitle;
    }

    public String getTargetId() {
        return targetId;
    }
}
