/*
 * A screen listing four settings: display name, PIN, notification sound and vibration. Its
 * ListContainer model reads the settingItems array directly. refreshItems rebuilds that array from
 * session properties and storage flags, then resets the list model so the list shows the new rows.
 * onCommand handles the select button or list activation. Row 0 opens ChangeNameScreen. Rows 2 and
 * 3 flip a stored flag, save it, post a settings-changed message and rebuild the items.
 */
package app.settings;

import app.chatui.Screen;
import app.common.EpnsCommunicator;
import app.event.Placement;
import app.screens.ChangeNameScreen;

import com.ralnerex.j2me.xms.SettingsPersistency;
import com.ralnerex.sdk.ClientSession;

import ui.list.Container;
import ui.list.DialogButton;
import ui.list.Label;
import listview.ListContainer;

public final class SettingsForm extends Screen
{
	private final DialogButton selectButton;
	private ListContainer settingsList;
	/**
	 * Package-private so SettingsListModel can read it. It starts empty, so the list has no rows
	 * until refreshItems runs.
	 */
	SettingItem[] settingItems;
	
	public SettingsForm()
	{
		selectButton = new DialogButton(resources.Strings.getInstance().getString("select", "x"));
		settingItems = new SettingItem[0];

		setBackLabel(resources.Strings.getInstance().getString("done", "x"));
		Container content = new Container(new layout.BorderLayout());
		content.setScrollable(false);

		Label headerLabel = new Label(resources.Strings.getInstance().getString("settings", "x"));
		headerLabel.setStyle("FormHeader");
		content.add("North", headerLabel);

		SettingsListModel listModel = new SettingsListModel(this);
		settingsList = new ListContainer(new layout.BorderLayout(2), listModel);
		settingsList.setRenderer(new SettingRenderer());
		settingsList.name = resources.Strings.getInstance().getString("select", "x");
		// Registering as listener makes row activation arrive in onCommand with the list as its
		// drawable.
		settingsList.addListener(this);
		content.add("Center", settingsList);

		setContent(content);

		this.addCommand(this.selectButton);
	}

	private static SettingItem createVibrateItem()
	{
		return new SettingItem(resources.Strings.getInstance().getString("vibrate", "x"), onOffText(com.ralnerex.j2me.xms.XmsControl.requireInstance().getStorage().vibrationEnabled), true);
	}

	private static SettingItem createSoundItem()
	{
		return new SettingItem(resources.Strings.getInstance().getString("notificationSound", "x"), onOffText(com.ralnerex.j2me.xms.XmsControl.requireInstance().getStorage().soundEnabled), true);
	}

	public void onCommand(Placement placement)
	{
		if (placement.getCommand() == this.selectButton || placement.getDrawable() == settingsList)
		{
			// A disabled item is ignored before the index is checked. Rows are disabled only
			// through refreshItems, which disables the PIN row.
			SettingItem selectedItem = (SettingItem) settingsList.getSelectedItem();
			if (selectedItem.enabled)
			{
				// The indices follow the order refreshItems fills the array; changing one needs
				// the other changed too.
				switch (settingsList.getModel().getSelectedIndex())
				{
					case 0:
					{
						app.chatui.Ui.init();
						app.chatui.Ui.show(new ChangeNameScreen(), this.chatScreen);
						break;
					}
					case 1:
					{
						break;
					}
					case 2:
					{
						SettingsPersistency storage = com.ralnerex.j2me.xms.XmsControl.requireInstance().getStorage();
						// The flag is saved before the message is posted, so any handler that
						// reads storage sees the new value.
						storage.soundEnabled = storage.soundEnabled != true;
						storage.save();
						com.ralnerex.j2me.util.BrandServiceLocator.getInstance().getMessagesClient().onMessage("### settings changed ###");
						this.settingItems[2] = createSoundItem();
						refreshItems();
						break;
					}
					case 3:
					{
						SettingsPersistency storage = com.ralnerex.j2me.xms.XmsControl.requireInstance().getStorage();
						storage.vibrationEnabled = storage.vibrationEnabled != true;
						storage.save();
						com.ralnerex.j2me.util.BrandServiceLocator.getInstance().getMessagesClient().onMessage("### settings changed ###");
						this.settingItems[3] = createVibrateItem();
						refreshItems();
						break;
					}
				}
			}
		}
		else
		{
			super.onCommand(placement);
		}
	}
	
	private static String onOffText(boolean value)
	{
		if (value)
			return resources.Strings.getInstance().getString("on", "x");
		else
			return resources.Strings.getInstance().getString("off", "x");
	}

	public final void refreshItems()
	{
		SettingItem[] updatedItems = new SettingItem[4];
		ClientSession account = com.ralnerex.j2me.xms.XmsControl.requireInstance().client.getSession();
		String firstName = account.getProperty("firstName");
		String lastName = account.getProperty("lastName");
		// Missing names become empty strings joined by a space, so a session with neither name
		// shows " ".
		updatedItems[0] = new SettingItem(resources.Strings.getInstance().getString("displayNameTitle", "x"), EpnsCommunicator.nullToEmpty(firstName) + " " + EpnsCommunicator.nullToEmpty(lastName), true);
		String yourPin = com.ralnerex.j2me.xms.XmsControl.requireInstance().client.getSession().getProperty("com.ralnerex.xms.USER_PIN");
		updatedItems[1] = new SettingItem(resources.Strings.getInstance().getString("yourPin", "x"), yourPin, false);
		updatedItems[2] = createSoundItem();
		updatedItems[3] = createVibrateItem();

		settingItems = updatedItems;
		// The array is swapped first; setting the same model again makes the list read the new
		// contents.
		settingsList.setModel(settingsList.getModel());
	}
}
