/*
 * Serves the form's settingItems array as list data, reading the field on each call so a replaced
 * array shows at once.
 */
package app.settings;

import app.list.ObservableListModel;

final class SettingsListModel extends ObservableListModel
{
	private final SettingsForm form;

	SettingsListModel(SettingsForm form)
	{
		this.form = form;
	}

	public Object getValue(int index)
	{
		return form.settingItems[index];
	}

	public int getSize()
	{
		return form.settingItems.length;
	}
}
