/*
 * Orders ChatMessage objects by ascending timestamp, with equal timestamps comparing as 0. Each
 * per-conversation message set in ConversationModel is ordered by it.
 */
package app.groupchat;

import app.common.EpnsListener;
import chat.ChatMessage;

final class TimestampComparator implements EpnsListener {
	TimestampComparator() {
		}

	public final int compare(Object lhs, Object rhs) {
		long lhsTime = ((ChatMessage) lhs).getTimestamp();
		long rhsTime = ((ChatMessage) rhs).getTimestamp();
		if (lhsTime > rhsTime) {
			return 1;
			}
		if (lhsTime < rhsTime) {
			return -1;
			}
		return 0;
		}
}
