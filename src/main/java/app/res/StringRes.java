/*
 * Names fixed int values for strings as compile-time int constants. A caller gets only the number,
 * so passing one of these where a layout or drawable value is expected compiles without complaint,
 * and only the separate numeric ranges of the three tables tell them apart.
 */
package app.res;

public final class StringRes {

	/**
	 * Begins a run of 27 consecutive values, ending with abc_toolbar_collapse_description at
	 * 2131624031.
	 */
	public static final int abc_action_bar_home_description = 2131624005;

	public static final int abc_action_bar_up_description = 2131624006;

	public static final int abc_action_menu_overflow_description = 2131624007;

	public static final int abc_action_mode_done = 2131624008;

	public static final int abc_activity_chooser_view_see_all = 2131624009;

	public static final int abc_activitychooserview_choose_application = 2131624010;

	public static final int abc_capital_off = 2131624011;

	public static final int abc_capital_on = 2131624012;

	public static final int abc_menu_alt_shortcut_label = 2131624013;

	public static final int abc_menu_ctrl_shortcut_label = 2131624014;

	public static final int abc_menu_delete_shortcut_label = 2131624015;

	public static final int abc_menu_enter_shortcut_label = 2131624016;

	public static final int abc_menu_function_shortcut_label = 2131624017;

	public static final int abc_menu_meta_shortcut_label = 2131624018;

	public static final int abc_menu_shift_shortcut_label = 2131624019;

	public static final int abc_menu_space_shortcut_label = 2131624020;

	public static final int abc_menu_sym_shortcut_label = 2131624021;

	public static final int abc_prepend_shortcut_label = 2131624022;

	public static final int abc_search_hint = 2131624023;

	public static final int abc_searchview_description_clear = 2131624024;

	public static final int abc_searchview_description_query = 2131624025;

	public static final int abc_searchview_description_search = 2131624026;

	public static final int abc_searchview_description_submit = 2131624027;

	public static final int abc_searchview_description_voice = 2131624028;

	public static final int abc_shareactionprovider_share_with = 2131624029;

	public static final int abc_shareactionprovider_share_with_application = 2131624030;

	public static final int abc_toolbar_collapse_description = 2131624031;

	/**
	 * Comes after a gap of 400 unassigned numbers. status_bar_notification_info_overflow follows
	 * at 2131624464, the highest value in this class and across all three tables.
	 */
	public static final int search_menu_title = 2131624432;

	public static final int status_bar_notification_info_overflow = 2131624464;

}
