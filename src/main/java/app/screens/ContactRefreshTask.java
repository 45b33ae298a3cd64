/*
 * Runnable that, when run, opens the conversation with the given contact on the conversation
 * screen and then reports the gathered list of unsupported participants.
 */
package app.screens;

import chat2.Buddy;

import java.util.Vector;

final class ContactRefreshTask implements Runnable
{
  private final Buddy                  contact;
  private final Vector                 unsupportedContacts;
  private final ConversationScreen     screen;

  ContactRefreshTask(ConversationScreen screen, Buddy contact, Vector unsupportedContacts)
  {
    this.screen = screen;
    this.contact = contact;
    this.unsupportedContacts = unsupportedContacts;
  }

  public final void run()
  {
    ConversationScreen.openConversation(screen, contact);
    ConversationScreen.reportUnsupportedParticipants(unsupportedContacts);
  }
}
