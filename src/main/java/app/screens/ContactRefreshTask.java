package app.screens;

import app.model.Contact;

import java.util.Vector;

final class ContactRefreshTask implements Runnable
{
  private final Contact                contact;
  private final Vector                 unsupportedContacts;
  private final ContactSelectionScreen screen;

  ContactRefreshTask(ContactSelectionScreen screen, Contact contact, Vector unsupportedContacts)
  {
    this.screen = screen;
    this.contact = contact;
    this.unsupportedContacts = unsupportedContacts;
  }

  public final void run()
  {
    ContactSelectionScreen.showContact(screen, contact);
    ContactSelectionScreen.reportUnsupported(unsupportedContacts);
  }
}
