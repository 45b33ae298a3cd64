/*
 * Orders ChatSummary objects by the timestamp of their last message, with larger timestamps first.
 * ConversationModel.getStorage sorts its conversation list with it.
 */
package app.groupchat;

import app.common.EpnsListener;
import chat.ChatSummary;

final class ConversationComparator implements EpnsListener {
	public final int compare(Object lhs, Object rhs) {
		long lhsTime = ((ChatSummary) lhs).getLastMessage().getTimestamp();
		long rhsTime = ((ChatSummary) rhs).getLastMessage().getTimestamp();
		// Newest conversation first
		if (rhsTime > lhsTime) {
			return 1;
			}
		if (rhsTime < lhsTime) {
			return -1;
			}
		return 0;
		}
}
