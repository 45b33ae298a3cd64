/*
 * Shows a group chat's members as a list with a "members (n)" title and an add-contacts button.
 * The button opens SelectContactsScreen, and onBatch receives the chosen contacts, shows a spinner
 * and starts AddMembersController. The results come back through listener callbacks. onGroups
 * posts GroupResultTask to close the picker and report unsupported contacts, onItems and onTag
 * dismiss the spinner and show a report or error, and onCode shows the participant limit. The
 * screen registers with chat control in its constructor and unregisters in onDetach. Meanwhile
 * onChunk rebuilds the list and title when a matching group event arrives.
 */
package app.screens;

import app.event.Placement;
import app.message.GroupChatEvent;
import app.message.ChatEventType;
import app.common.EpnsListener;
import app.common.EpnsCommunicator;
import event.ChatEvent;
import app.chatui.Screen;
import app.chatui.Ui;
import app.group.AddMembersController;
import ping.contact.PingContactControl;
import ping.contact.PingChatControl;
import layout.BorderLayout;
import listview.ListModel;
import chat2.GroupChat;
import app.chat.ContactControl;
import ui.list.DialogButton;
import ui.list.Container;
import ui.list.Button;
import ui.list.Label;
import ui.list.UiThread;
import ui.list.Drawable;
import app.registration.TimeSpinnerForm;

import com.ralnerex.j2me.xms.XmsControl;

import java.util.Enumeration;
import java.util.Vector;

public final class GroupInfoScreen extends Screen implements EpnsListener
{
  private final GroupMemberList   memberList;
  private final ListModel         memberModel;
  private final Label             membersTitle;
  private GroupChat               group;
  private final Button            addContactsButton;
  /**
   * Set when the add-contacts button is pressed; GroupResultTask reads it to close the picker, so
   * it must be set before onGroups fires.
   */
  SelectContactsScreen            pickerScreen;
  private final TimeSpinnerForm   progress;

  public GroupInfoScreen(GroupChat group)
  {
    new DialogButton(getText("save", "x"));
    progress = new TimeSpinnerForm();
    Container content;
    (content = new Container()).setLayout(new BorderLayout(2));
    setTitle(getText("groupInfo", "x"));
    memberModel = new ListModel();
    memberList = new GroupMemberList();
    memberList.setModel(memberModel);
    this.group = group;
    // Each element is treated as a String name by showMembers. Both showMembers and
    // getMembersTitle accept null.
    Vector members = EpnsCommunicator.resolveContacts(XmsControl.requireInstance().client, (PingContactControl) getContactManager(), group.getContacts());
    showMembers(members);
    membersTitle = new Label();
    membersTitle.setStyleId("SectionTitle");
    membersTitle.setText(getMembersTitle(members));
    content.add(membersTitle);
    addContactsButton = addButton(content, getText("addContacts", "x"), 1);
    // Removed again in onDetach.
    getGroupManager().addListener(this);
    content.add(memberList);
    setContent(content);
  }

  protected final void initForm()
  {
    chatScreen.setSmoothScrolling(true);
    chatScreen.scrollbarVisible = true;
  }

  private static PingChatControl getGroupManager()
  {
    return (PingChatControl) XmsControl.requireInstance().client.getChatControl();
  }

  private static ContactControl getContactManager()
  {
    return XmsControl.requireInstance().client.getContactControl();
  }

  public final void onCommand(Placement event)
  {
    Drawable source;
    if ((source = event.getDrawable()) != null && source == addContactsButton)
    {
      pickerScreen = new SelectContactsScreen(group.getContacts(), this, EpnsCommunicator.getMaxGroupParticipants());
      Ui.getInstance();
      Ui.show(pickerScreen, chatScreen);
    }
    // The base handler still runs after the add-contacts button is handled.
    super.onCommand(event);
  }

  public final void onBatch(Vector contacts)
  {
    // An empty selection does nothing: no spinner and no controller.
    if (contacts.size() > 0)
    {
      String message = getText("creatingGroup", "x");
      progress.showTimer(message);
      new AddMembersController(getGroupManager(), this, group).begin(contacts);
    }
  }

  public final void onGroups(Vector unsupportedContacts)
  {
    // Posted to the UI thread; the task closes the picker first and then reports.
    UiThread.getInstance().post(new GroupResultTask(this, unsupportedContacts));
  }

  public final void onItems(Vector unsupportedContacts)
  {
    progress.dismiss();
    reportUnsupported(unsupportedContacts);
  }

  /**
   * Nothing is shown for an empty vector. One formatted name is followed by the singular text;
   * several names are joined by buildParticipantList and followed by the plural text.
   */
  static void reportUnsupported(Vector contacts)
  {
    if (contacts.size() > 0)
    {
      Vector names;
      String message;
      if ((names = EpnsCommunicator.getFormattedNames(contacts)).size() == 1)
      {
        message = new StringBuffer().append((String) names.elementAt(0)).append(" ")
            .append(getText("participantUnsupported", "does'nt support group chat")).toString();
      }
      else
      {
        message = new StringBuffer().append(EpnsCommunicator.buildParticipantList(names, false)).append(" ")
            .append(getText("participantsUnsupported", "do not support group chat")).toString();
      }
      XmsControl.requireInstance().errorHandler.showErrorDialog(message, false);
    }
  }

  public final void onTag(String message)
  {
    progress.dismiss();
    XmsControl.requireInstance().errorHandler.showErrorDialog(message, false);
  }

  public final void onCode(int limit)
  {
    // Only the first "%d" is replaced. For example, a limit of 10 ends the default text with "is
    // 10".
    String message = EpnsCommunicator.replaceFirst(getText("participantLimitReached",
        "The limit on the number of participants for a Group Conversation is %d"), "%d", String.valueOf(limit));
    XmsControl.requireInstance().errorHandler.showErrorDialog(message, false);
  }

  private static String getMembersTitle(Vector members)
  {
    // For example, three members give the groupMembers text followed by " (3)", and null gives "
    // (0)".
    return new StringBuffer().append(getText("groupMembers", "x")).append(" (")
        .append(members == null ? 0 : members.size()).append(")").toString();
  }

  protected final void onDetach()
  {
    super.onDetach();
    ((PingChatControl) XmsControl.requireInstance().client.getChatControl()).removeListener(this);
  }

  private void showMembers(Vector members)
  {
    // The model is cleared first, so a refresh replaces the rows instead of appending to them.
    memberModel.clear();
    if (members != null)
    {
      Enumeration enumeration = members.elements();
      while (enumeration.hasMoreElements())
      {
        String name = (String) enumeration.nextElement();
        memberModel.add(name);
      }
    }
  }

  public final void onChunk(ChatEvent event)
  {
    EpnsListener type = event.getSource();
    if (event instanceof GroupChatEvent)
    {
      GroupChatEvent groupEvent = (GroupChatEvent) event;
      // Only joined, left and new-conversation events refresh the list; other types and non-group
      // events are ignored.
      if (type == ChatEventType.GROUP_PARTICIPANT_JOINED || type == ChatEventType.GROUP_PARTICIPANT_LEFT || type == ChatEventType.GROUP_NEW_CONVERSATION)
      {
        // When the event carries no data, the group is looked up by the event's group name.
        GroupChat updatedGroup = event.getData() == null
            ? EpnsCommunicator.findGroupChat(XmsControl.requireInstance().client, ((GroupChatEvent) event).getGroupName())
            : (GroupChat) event.getData();
        // Events for other groups are ignored. On a match, the stored group is replaced so the
        // next picker opens with the current contacts.
        if (groupEvent.getGroupName().equals(updatedGroup.getGroupId()))
        {
          group = updatedGroup;
          Vector members = EpnsCommunicator.resolveContacts(XmsControl.requireInstance().client, (PingContactControl) getContactManager(), updatedGroup.getContacts());
          showMembers(members);
          // A null member list leaves the list empty and sets the title to the empty-conversation
          // text instead of a count.
          if (members != null)
          {
            membersTitle.setText(getMembersTitle(members));
            return;
          }
          membersTitle.setText(getText("groupConversationEmpty", "x"));
        }
      }
    }
  }
}
