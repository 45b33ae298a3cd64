package app.settings;

/**
 * Immutable data for one settings row: a title, a shown value, and whether it can be selected.
 */
final class SettingItem
{
	public final boolean enabled;
	public final String value;
	public final String title;
	
	public SettingItem(String title, String value, boolean enabled)
	{
		this.title = title;
		this.value = value;
		this.enabled = enabled;
	}
}
