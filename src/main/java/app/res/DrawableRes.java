/*
 * Maps each name to a fixed int value, so other code can refer to an entry by a checked Java
 * identifier instead of a raw number. Every member is a public static final int set from a
 * literal, so each is a compile-time constant: the Java compiler copies its value into any class
 * that reads it, and it can serve as a switch case label. Values rise in declaration order and
 * never repeat. The whole range, 2131165445 to 2131165818, lies below every value in LayoutRes and
 * StringRes.
 */
package app.res;

/**
 * Final, so no subclass can add or shadow names. The class has no methods and no mutable state,
 * and reading one of these constants does not trigger class initialization, because the value is
 * already inlined at the reading site.
 */
public final class DrawableRes {

	/**
	 * Starts the first run of consecutive values: each field up to abc_vector_test is exactly one
	 * higher than the one before, so the run spans 2131165445 through 2131165530, which is 86
	 * values for 86 names.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131165445;

	public static final int abc_action_bar_item_background_material = 2131165446;

	public static final int abc_btn_borderless_material = 2131165447;

	public static final int abc_btn_check_material = 2131165448;

	public static final int abc_btn_check_material_anim = 2131165449;

	public static final int abc_btn_check_to_on_mtrl_000 = 2131165450;

	public static final int abc_btn_check_to_on_mtrl_015 = 2131165451;

	public static final int abc_btn_colored_material = 2131165452;

	public static final int abc_btn_default_mtrl_shape = 2131165453;

	public static final int abc_btn_radio_material = 2131165454;

	public static final int abc_btn_radio_material_anim = 2131165455;

	public static final int abc_btn_radio_to_on_mtrl_000 = 2131165456;

	public static final int abc_btn_radio_to_on_mtrl_015 = 2131165457;

	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165458;

	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165459;

	public static final int abc_cab_background_internal_bg = 2131165460;

	public static final int abc_cab_background_top_material = 2131165461;

	public static final int abc_cab_background_top_mtrl_alpha = 2131165462;

	public static final int abc_control_background_material = 2131165463;

	public static final int abc_dialog_material_background = 2131165464;

	public static final int abc_edit_text_material = 2131165465;

	public static final int abc_ic_ab_back_material = 2131165466;

	public static final int abc_ic_arrow_drop_right_black_24dp = 2131165467;

	public static final int abc_ic_clear_material = 2131165468;

	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165469;

	public static final int abc_ic_go_search_api_material = 2131165470;

	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165471;

	public static final int abc_ic_menu_cut_mtrl_alpha = 2131165472;

	public static final int abc_ic_menu_overflow_material = 2131165473;

	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165474;

	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165475;

	public static final int abc_ic_menu_share_mtrl_alpha = 2131165476;

	public static final int abc_ic_search_api_material = 2131165477;

	public static final int abc_ic_star_black_16dp = 2131165478;

	public static final int abc_ic_star_black_36dp = 2131165479;

	public static final int abc_ic_star_black_48dp = 2131165480;

	public static final int abc_ic_star_half_black_16dp = 2131165481;

	public static final int abc_ic_star_half_black_36dp = 2131165482;

	public static final int abc_ic_star_half_black_48dp = 2131165483;

	public static final int abc_ic_voice_search_api_material = 2131165484;

	public static final int abc_item_background_holo_dark = 2131165485;

	public static final int abc_item_background_holo_light = 2131165486;

	public static final int abc_list_divider_material = 2131165487;

	public static final int abc_list_divider_mtrl_alpha = 2131165488;

	public static final int abc_list_focused_holo = 2131165489;

	public static final int abc_list_longpressed_holo = 2131165490;

	public static final int abc_list_pressed_holo_dark = 2131165491;

	public static final int abc_list_pressed_holo_light = 2131165492;

	public static final int abc_list_selector_background_transition_holo_dark = 2131165493;

	public static final int abc_list_selector_background_transition_holo_light = 2131165494;

	public static final int abc_list_selector_disabled_holo_dark = 2131165495;

	public static final int abc_list_selector_disabled_holo_light = 2131165496;

	public static final int abc_list_selector_holo_dark = 2131165497;

	public static final int abc_list_selector_holo_light = 2131165498;

	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165499;

	public static final int abc_popup_background_mtrl_mult = 2131165500;

	public static final int abc_ratingbar_indicator_material = 2131165501;

	public static final int abc_ratingbar_material = 2131165502;

	public static final int abc_ratingbar_small_material = 2131165503;

	public static final int abc_scrubber_control_off_mtrl_alpha = 2131165504;

	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165505;

	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165506;

	public static final int abc_scrubber_primary_mtrl_alpha = 2131165507;

	public static final int abc_scrubber_track_mtrl_alpha = 2131165508;

	public static final int abc_seekbar_thumb_material = 2131165509;

	public static final int abc_seekbar_tick_mark_material = 2131165510;

	public static final int abc_seekbar_track_material = 2131165511;

	public static final int abc_spinner_mtrl_am_alpha = 2131165512;

	public static final int abc_spinner_textfield_background_material = 2131165513;

	public static final int abc_switch_thumb_material = 2131165514;

	public static final int abc_switch_track_mtrl_alpha = 2131165515;

	public static final int abc_tab_indicator_material = 2131165516;

	public static final int abc_tab_indicator_mtrl_alpha = 2131165517;

	public static final int abc_text_cursor_material = 2131165518;

	public static final int abc_text_select_handle_left_mtrl_dark = 2131165519;

	public static final int abc_text_select_handle_left_mtrl_light = 2131165520;

	public static final int abc_text_select_handle_middle_mtrl_dark = 2131165521;

	public static final int abc_text_select_handle_middle_mtrl_light = 2131165522;

	public static final int abc_text_select_handle_right_mtrl_dark = 2131165523;

	public static final int abc_text_select_handle_right_mtrl_light = 2131165524;

	public static final int abc_textfield_activated_mtrl_alpha = 2131165525;

	public static final int abc_textfield_default_mtrl_alpha = 2131165526;

	public static final int abc_textfield_search_activated_mtrl_alpha = 2131165527;

	public static final int abc_textfield_search_default_mtrl_alpha = 2131165528;

	public static final int abc_textfield_search_material = 2131165529;

	/**
	 * Ends the first run. The next field jumps from 2131165530 to 2131165594, so the 63 numbers in
	 * between belong to no name in this class, and a search by value for any of them finds nothing
	 * here.
	 */
	public static final int abc_vector_test = 2131165530;

	/**
	 * Opens a second consecutive run of eight values, 2131165594 through 2131165601, which ends at
	 * btn_radio_on_to_off_mtrl_animation.
	 */
	public static final int btn_checkbox_checked_mtrl = 2131165594;

	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165595;

	public static final int btn_checkbox_unchecked_mtrl = 2131165596;

	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165597;

	/**
	 * Because each value is inlined into callers at compile time, a changed number here reaches
	 * classes compiled earlier only after they are rebuilt. A stale caller keeps the old int and
	 * raises no error.
	 */
	public static final int btn_radio_off_mtrl = 2131165598;

	public static final int btn_radio_off_to_on_mtrl_animation = 2131165599;

	public static final int btn_radio_on_mtrl = 2131165600;

	public static final int btn_radio_on_to_off_mtrl_animation = 2131165601;

	/**
	 * A third run starts here after a gap of 174 unassigned numbers (2131165602 to 2131165775). It
	 * climbs by one up to notify_panel_notification_icon_bg at 2131165787, twelve names in all.
	 */
	public static final int notification_action_background = 2131165776;

	public static final int notification_bg = 2131165777;

	public static final int notification_bg_low = 2131165778;

	public static final int notification_bg_low_normal = 2131165779;

	public static final int notification_bg_low_pressed = 2131165780;

	public static final int notification_bg_normal = 2131165781;

	public static final int notification_bg_normal_pressed = 2131165782;

	public static final int notification_icon_background = 2131165783;

	public static final int notification_template_icon_bg = 2131165784;

	public static final int notification_template_icon_low_bg = 2131165785;

	public static final int notification_tile_bg = 2131165786;

	public static final int notify_panel_notification_icon_bg = 2131165787;

	/**
	 * The last two values, 2131165817 and 2131165818, come after another gap of 29 numbers
	 * following 2131165787. tooltip_frame_light holds the highest value in the class.
	 */
	public static final int tooltip_frame_dark = 2131165817;

	/**
	 * A new entry needs a number used neither here nor in the other two tables, because code that
	 * receives only the int has no other way to tell which name or table it came from.
	 */
	public static final int tooltip_frame_light = 2131165818;

}
