package ui;

import resources.Strings;
import ui.list.ListBox;

/** The list defaults: apply() takes them from the theme constants, save() keeps them for the next theme. */
public final class ListSettings {
	private static boolean cyclic = ListBox.isCyclicDefault();

	public static void apply() {
		ListBox.setCyclicDefault(Strings.getInstance().getBoolean("cyclicListBool", cyclic));
	}

	public static void save() {
		cyclic = ListBox.isCyclicDefault();
	}
}
