/*
 * Describes one row of a settings list: a title, a description, a displayed value, the name of the
 * fragment the row opens, an order code, an enabled flag and a Type that tells how the row is
 * drawn. The nested subclasses set their own Type in their constructors: a summary row with an
 * extra hint, a switch row holding a checked flag, and a colored dashboard row. The base class
 * keeps DASHBOARD.
 */
package com.teltario.aihome.settings;

public class SettingItem {
	public static class SummarySettingItem extends SettingItem {
		private String hint;

		SummarySettingItem(String title,
		                   String fragment_name,
		                   String hint, String summary) {
			super(title, fragment_name, summary);
			// Assigned after super() because the base field initializer has already set type to
			// DASHBOARD.
			type = Type.SUMMARY_SETTING;
			this.hint = hint;
		}

		public String getHint() {
			return hint;
		}
	}

	public static class SwitchSettingItem extends SettingItem {
		boolean checked;
		public SwitchSettingItem(String title,
		                         String fragment_name,
		                         boolean checked,
		                         String summary) {
			super(title, fragment_name, summary);
			type = Type.SWITCH_SETTING;
			this.checked = checked;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	public static class ColorfulSettingItem extends SettingItem {
		ColorfulSettingItem(String title,
		                    String fragment_name,
		                    String summary) {
			super(title, fragment_name, summary);
			type = Type.DASHBOARD_WITH_COLOR;
		}
	}

	public enum Type {
		DASHBOARD,
		SWITCH_SETTING,
		SUMMARY_SETTING,
		DASHBOARD_WITH_COLOR
	}

	/**
	 * Returned by getOrder. The three-argument constructor leaves it at 0.
	 */
	protected int code;
	protected boolean enabled = false;
	protected Type type = Type.DASHBOARD;

	protected String fragmentName;
	protected String title;
	protected String subtitle;

	/**
	 * Shown by getSummary and starts as an empty string. The constructors' summary argument goes
	 * into subtitle, which getDescription reads, not here.
	 */
	protected String value;

	public SettingItem(int res_id,
	                   String title,
	                   String fragment_name,
	                   String summary) {
		this.code = res_id;
		this.title = title;
		this.fragmentName = fragment_name;
		this.subtitle = summary;
		this.value = "";
		this.enabled = false;
	}

	public SettingItem(int res_id,
	                   String title,
	                   String fragment_name,
	                   String summary,
	                   boolean enabled) {
		// Runs the four-argument constructor first, which resets enabled to false, so the flag
		// must be set afterwards.
		this(res_id, title, fragment_name, summary);
		this.enabled = enabled;
	}

	/**
	 * Package-private and used by the nested subclasses, so every row built this way has order
	 * code 0.
	 */
	SettingItem(String title, String fragment_name, String summary) {
		this(0, title, fragment_name, summary);
	}

	public int getOrder() {
		return code;
	}

	public String getSummary() { return value; }

	public String getDescription() {
		return this.subtitle;
	}

	public void setDescription(String description) {
		this.subtitle = description;
	}

	public String getFragmentName() {
		return fragmentName;
	}

	public String getTitle() {
		return title;
	}

	public Type getType() {
		return this.type;
	}

	public void setSummary(String summary) {
		this.value = summary;
	}
}
