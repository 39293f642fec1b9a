/*
 * Names fixed int values for layouts, each a public static final int constant that the compiler
 * inlines into every class that reads it. Values rise in declaration order without repeats, and
 * all of them fall between 2131427328 and 2131427584, above every DrawableRes value and below
 * every StringRes value.
 */
package app.res;

public final class LayoutRes {

	/**
	 * First of 28 consecutive values, 2131427328 through 2131427355 at abc_tooltip, with each
	 * field one above the field before it.
	 */
	public static final int abc_action_bar_title_item = 2131427328;

	public static final int abc_action_bar_up_container = 2131427329;

	public static final int abc_action_menu_item_layout = 2131427330;

	public static final int abc_action_menu_layout = 2131427331;

	public static final int abc_action_mode_bar = 2131427332;

	public static final int abc_action_mode_close_item_material = 2131427333;

	public static final int abc_activity_chooser_view = 2131427334;

	public static final int abc_activity_chooser_view_list_item = 2131427335;

	public static final int abc_alert_dialog_button_bar_material = 2131427336;

	public static final int abc_alert_dialog_material = 2131427337;

	public static final int abc_alert_dialog_title_material = 2131427338;

	public static final int abc_cascading_menu_item_layout = 2131427339;

	public static final int abc_dialog_title_material = 2131427340;

	public static final int abc_expanded_menu_layout = 2131427341;

	public static final int abc_list_menu_item_checkbox = 2131427342;

	public static final int abc_list_menu_item_icon = 2131427343;

	public static final int abc_list_menu_item_layout = 2131427344;

	public static final int abc_list_menu_item_radio = 2131427345;

	public static final int abc_popup_menu_header_item_layout = 2131427346;

	public static final int abc_popup_menu_item_layout = 2131427347;

	public static final int abc_screen_content_include = 2131427348;

	public static final int abc_screen_simple = 2131427349;

	public static final int abc_screen_simple_overlay_action_mode = 2131427350;

	public static final int abc_screen_toolbar = 2131427351;

	public static final int abc_search_dropdown_item_icons_2line = 2131427352;

	public static final int abc_search_view = 2131427353;

	public static final int abc_select_dialog_material = 2131427354;

	public static final int abc_tooltip = 2131427355;

	/**
	 * Jumps 53 numbers past 2131427355 to 2131427409. From here the values keep rising but with
	 * gaps, such as the one from 2131427558 to 2131427565 between the notification entries.
	 */
	public static final int custom_dialog = 2131427409;

	public static final int notification_action = 2131427557;

	public static final int notification_action_tombstone = 2131427558;

	public static final int notification_template_custom_big = 2131427565;

	public static final int notification_template_icon_group = 2131427566;

	public static final int notification_template_part_chronometer = 2131427570;

	public static final int notification_template_part_time = 2131427571;

	/**
	 * The three select_dialog entries are consecutive (2131427578 to 2131427580).
	 * support_simple_spinner_dropdown_item, at 2131427584, closes the class as its largest value.
	 */
	public static final int select_dialog_item_material = 2131427578;

	public static final int select_dialog_multichoice_material = 2131427579;

	public static final int select_dialog_singlechoice_material = 2131427580;

	public static final int support_simple_spinner_dropdown_item = 2131427584;

}
