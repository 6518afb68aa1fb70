package edu.alrizo.alrizo.model.hlp;

/**
 * One message of a coach chat, shown as a COACH_CHAT_MESSAGE cell of the chat detail list.
 */
public class CoachChatMessage {

	public CoachChatMessage() {
	}
}
