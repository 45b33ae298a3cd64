package app.screens;

import app.actions.ActionEvent;
import app.chat.GroupEvent;
import app.chat.GroupEventType;
import app.common.EpnsListener;
import app.common.Utils;
import app.events.DataEvent;
import app.framework.BaseScreen;
import app.framework.Navigator;
import app.groupchat.GroupCreator;
import app.groups.ContactDirectory;
import app.groups.GroupManager;
import app.layout.StackLayout;
import app.listmodel.ItemListModel;
import app.model.Group;
import app.store.ContactManager;
import app.ui.ActionCommand;
import app.ui.Panel;
import app.ui.PushButton;
import app.ui.TextLabel;
import app.ui.UiDispatcher;
import app.ui.Widget;
import app.widgets.ProgressIndicator;

import com.ralnerex.j2me.xms.XmsControl;

import java.util.Enumeration;
import java.util.Vector;

public final class GroupInfoScreen extends BaseScreen implements EpnsListener
{
  private final GroupMemberList   memberList;
  private final ItemListModel     memberModel;
  private final TextLabel         membersTitle;
  private Group                   group;
  private final PushButton        addContactsButton;
  ContactPickerScreen             pickerScreen;
  private final ProgressIndicator progress;

  public GroupInfoScreen(Group group)
  {
    new ActionCommand(getText("save", "x"));
    progress = new ProgressIndicator();
    Panel content;
    (content = new Panel()).setLayout(new StackLayout(2));
    setTitle(getText("groupInfo", "x"));
    memberModel = new ItemListModel();
    memberList = new GroupMemberList();
    memberList.setModel(memberModel);
    this.group = group;
    Vector members = Utils.getParticipantNames(XmsControl.requireInstance().client, (ContactDirectory) getContactManager(), group.getMemberIds());
    showMembers(members);
    membersTitle = new TextLabel();
    membersTitle.setStyleId("SectionTitle");
    membersTitle.setText(getMembersTitle(members));
    content.add(membersTitle);
    addContactsButton = addButton(content, getText("addContacts", "x"), 1);
    getGroupManager().addListener(this);
    content.add(memberList);
    setContent(content);
  }

  protected final void initForm()
  {
    form.setSmoothScrolling(true);
    ((Widget) form).scrollVisible = true;
  }

  private static GroupManager getGroupManager()
  {
    return (GroupManager) XmsControl.requireInstance().client.getGroupManager();
  }

  private static ContactManager getContactManager()
  {
    return XmsControl.requireInstance().client.getContactManager();
  }

  public final void actionPerformed(ActionEvent event)
  {
    Widget source;
    if ((source = event.getSource()) != null && source == addContactsButton)
    {
      pickerScreen = new ContactPickerScreen(group.getMemberIds(), this, Utils.getContactFilter());
      Navigator.getInstance();
      Navigator.show(pickerScreen, form);
    }
    super.actionPerformed(event);
  }

  public final void addMembers(Vector contacts)
  {
    if (contacts.size() > 0)
    {
      String message = getText("creatingGroup", "x");
      progress.show(message);
      new GroupCreator(getGroupManager(), this, group).addMembers(contacts);
    }
  }

  public final void onMembersAdded(Vector unsupportedContacts)
  {
    UiDispatcher.getInstance().runLater(new GroupResultTask(this, unsupportedContacts));
  }

  public final void onGroupCreated(Vector unsupportedContacts)
  {
    progress.hide();
    reportUnsupported(unsupportedContacts);
  }

  static void reportUnsupported(Vector contacts)
  {
    if (contacts.size() > 0)
    {
      Vector names;
      String message;
      if ((names = Utils.getDisplayNames(contacts)).size() == 1)
      {
        message = new StringBuffer().append((String) names.elementAt(0)).append(" ")
            .append(getText("participantUnsupported", "does'nt support group chat")).toString();
      }
      else
      {
        message = new StringBuffer().append(Utils.join(names, false)).append(" ")
            .append(getText("participantsUnsupported", "do not support group chat")).toString();
      }
      XmsControl.requireInstance().notifier.showMessage(message, false);
    }
  }

  public final void onError(String message)
  {
    progress.hide();
    XmsControl.requireInstance().notifier.showMessage(message, false);
  }

  public final void onParticipantLimit(int limit)
  {
    String message = Utils.replace(getText("participantLimitReached",
        "The limit on the number of participants for a Group Conversation is %d"), "%d", String.valueOf(limit));
    XmsControl.requireInstance().notifier.showMessage(message, false);
  }

  private static String getMembersTitle(Vector members)
  {
    return new StringBuffer().append(getText("groupMembers", "x")).append(" (")
        .append(members == null ? 0 : members.size()).append(")").toString();
  }

  protected final void dispose()
  {
    super.dispose();
    ((GroupManager) XmsControl.requireInstance().client.getGroupManager()).removeListener(this);
  }

  private void showMembers(Vector members)
  {
    memberModel.removeAll();
    if (members != null)
    {
      Enumeration enumeration = members.elements();
      while (enumeration.hasMoreElements())
      {
        String name = (String) enumeration.nextElement();
        memberModel.addItem((Object) name);
      }
    }
  }

  public final void onGroupEvent(DataEvent event)
  {
    EpnsListener type = event.getType();
    if (event instanceof GroupEvent)
    {
      GroupEvent groupEvent = (GroupEvent) event;
      if (type == GroupEventType.MEMBERS_CHANGED || type == GroupEventType.UPDATED)
      {
        Group updatedGroup = event.getPayload() == null
            ? Utils.findGroup(XmsControl.requireInstance().client, ((GroupEvent) event).getGroupId())
            : (Group) event.getPayload();
        if (groupEvent.getGroupId().equals(updatedGroup.getId()))
        {
          group = updatedGroup;
          Vector members = Utils.getParticipantNames(XmsControl.requireInstance().client, (ContactDirectory) getContactManager(), updatedGroup.getMemberIds());
          showMembers(members);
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
