/*
 * Provides another name-to-int table, with no behaviour beyond the value each field yields. Three
 * fields, nf_clash_status, nf_profile_worker and nf_vpn_status, are blank finals filled in by the
 * static block, so readers get them from this class at run time. All the others are literal
 * constants that javac copies into any class compiled against them. Values ascend in the character
 * order of the names, including case and underscores, and are unique but have gaps.
 */
package com.github.kr328.clash.service;

public final class ViewIds {
  /**
   * The lowest value in the table, 2131361824, belongs to this first entry.
   */
  public static final int accessibility_action_clickable_span = 2131361824;

  /**
   * The custom-action entries are numbered in string order, not numeric order: _0 is 2131361825
   * and _1 is 2131361826, but _10 follows at 2131361827, so _n is not _0 plus n.
   */
  public static final int accessibility_custom_action_0 = 2131361825;

  public static final int accessibility_custom_action_1 = 2131361826;

  public static final int accessibility_custom_action_10 = 2131361827;

  public static final int accessibility_custom_action_11 = 2131361828;

  public static final int accessibility_custom_action_12 = 2131361829;

  public static final int accessibility_custom_action_13 = 2131361830;

  public static final int accessibility_custom_action_14 = 2131361831;

  public static final int accessibility_custom_action_15 = 2131361832;

  public static final int accessibility_custom_action_16 = 2131361833;

  public static final int accessibility_custom_action_17 = 2131361834;

  public static final int accessibility_custom_action_18 = 2131361835;

  public static final int accessibility_custom_action_19 = 2131361836;

  /**
   * For example, _2 is 2131361837, one above _19 at 2131361836; an entry must be picked by its
   * name, not by arithmetic on its suffix.
   */
  public static final int accessibility_custom_action_2 = 2131361837;

  public static final int accessibility_custom_action_20 = 2131361838;

  public static final int accessibility_custom_action_21 = 2131361839;

  public static final int accessibility_custom_action_22 = 2131361840;

  public static final int accessibility_custom_action_23 = 2131361841;

  public static final int accessibility_custom_action_24 = 2131361842;

  public static final int accessibility_custom_action_25 = 2131361843;

  public static final int accessibility_custom_action_26 = 2131361844;

  public static final int accessibility_custom_action_27 = 2131361845;

  public static final int accessibility_custom_action_28 = 2131361846;

  public static final int accessibility_custom_action_29 = 2131361847;

  public static final int accessibility_custom_action_3 = 2131361848;

  public static final int accessibility_custom_action_30 = 2131361849;

  public static final int accessibility_custom_action_31 = 2131361850;

  public static final int accessibility_custom_action_4 = 2131361851;

  public static final int accessibility_custom_action_5 = 2131361852;

  public static final int accessibility_custom_action_6 = 2131361853;

  public static final int accessibility_custom_action_7 = 2131361854;

  public static final int accessibility_custom_action_8 = 2131361855;

  /**
   * The series ends with _9 at 2131361856; _31 at 2131361850 is not the largest value despite
   * having the largest suffix.
   */
  public static final int accessibility_custom_action_9 = 2131361856;

  /**
   * A gap follows: no field here takes the values between 2131361856 and 2131361861.
   */
  public static final int action_bar = 2131361861;

  public static final int action_bar_activity_content = 2131361862;

  public static final int action_bar_container = 2131361863;

  public static final int action_bar_root = 2131361864;

  public static final int action_bar_spinner = 2131361865;

  public static final int action_bar_subtitle = 2131361866;

  public static final int action_bar_title = 2131361867;

  public static final int action_container = 2131361869;

  public static final int action_context_bar = 2131361870;

  public static final int action_divider = 2131361874;

  public static final int action_image = 2131361877;

  public static final int action_menu_divider = 2131361882;

  public static final int action_menu_presenter = 2131361883;

  public static final int action_mode_bar = 2131361884;

  public static final int action_mode_bar_stub = 2131361885;

  public static final int action_mode_close_button = 2131361886;

  public static final int action_text = 2131361892;

  public static final int actions = 2131361893;

  public static final int activity_chooser_view_content = 2131361894;

  public static final int add = 2131361898;

  public static final int alertTitle = 2131361901;

  public static final int async = 2131361914;

  public static final int blocking = 2131361929;

  public static final int bottom = 2131361931;

  public static final int buttonPanel = 2131361998;

  public static final int checkbox = 2131362012;

  public static final int chronometer = 2131362017;

  public static final int content = 2131362041;

  public static final int contentPanel = 2131362042;

  public static final int custom = 2131362050;

  public static final int customPanel = 2131362051;

  public static final int decor_content_parent = 2131362059;

  public static final int default_activity_button = 2131362060;

  public static final int dialog_button = 2131362068;

  public static final int edit_query = 2131362093;

  public static final int end = 2131362097;

  public static final int expand_activities_button = 2131362103;

  public static final int expanded_menu = 2131362104;

  public static final int forever = 2131362127;

  public static final int fragment_container_view_tag = 2131362129;

  public static final int group_divider = 2131362145;

  public static final int home = 2131362153;

  public static final int icon = 2131362158;

  public static final int icon_group = 2131362160;

  public static final int image = 2131362165;

  public static final int info = 2131362166;

  public static final int italic = 2131362172;

  public static final int left = 2131362199;

  public static final int line1 = 2131362202;

  public static final int line3 = 2131362203;

  /**
   * listMode at 2131362208 precedes list_item at 2131362209 because uppercase M sorts before the
   * underscore in character order, and that is the order the values follow.
   */
  public static final int listMode = 2131362208;

  public static final int list_item = 2131362209;

  public static final int message = 2131362233;

  public static final int multiply = 2131362268;

  /**
   * Like the two fields below, this has no initializer; the static block at the end of the class
   * is where it gets its value.
   */
  public static final int nf_clash_status;

  public static final int nf_profile_worker;

  public static final int nf_vpn_status;

  /**
   * none at 2131362283 follows nf_vpn_status at 2131362281, so 2131362282 is not used by this
   * class.
   */
  public static final int none = 2131362283;

  public static final int normal = 2131362284;

  public static final int notification_background = 2131362285;

  public static final int notification_main_column = 2131362286;

  public static final int notification_main_column_container = 2131362287;

  public static final int parentPanel = 2131362297;

  public static final int progress_circular = 2131362322;

  public static final int progress_horizontal = 2131362323;

  public static final int radio = 2131362326;

  public static final int right = 2131362333;

  public static final int right_icon = 2131362334;

  public static final int right_side = 2131362335;

  public static final int screen = 2131362353;

  public static final int scrollIndicatorDown = 2131362355;

  public static final int scrollIndicatorUp = 2131362356;

  public static final int scrollView = 2131362357;

  public static final int search_badge = 2131362360;

  public static final int search_bar = 2131362361;

  public static final int search_button = 2131362362;

  public static final int search_close_btn = 2131362363;

  public static final int search_edit_frame = 2131362364;

  public static final int search_go_btn = 2131362365;

  public static final int search_mag_icon = 2131362366;

  public static final int search_plate = 2131362367;

  public static final int search_src_text = 2131362368;

  public static final int search_voice_btn = 2131362369;

  public static final int select_dialog_listview = 2131362372;

  public static final int shortcut = 2131362377;

  public static final int spacer = 2131362392;

  public static final int split_action_bar = 2131362397;

  public static final int src_atop = 2131362401;

  public static final int src_in = 2131362402;

  public static final int src_over = 2131362403;

  public static final int start = 2131362405;

  public static final int submenuarrow = 2131362416;

  public static final int submit_area = 2131362418;

  public static final int tabMode = 2131362423;

  /**
   * The tag_ entries form an unbroken run from 2131362425 to 2131362437, one value per name.
   */
  public static final int tag_accessibility_actions = 2131362425;

  public static final int tag_accessibility_clickable_spans = 2131362426;

  public static final int tag_accessibility_heading = 2131362427;

  public static final int tag_accessibility_pane_title = 2131362428;

  public static final int tag_on_apply_window_listener = 2131362429;

  public static final int tag_on_receive_content_listener = 2131362430;

  public static final int tag_on_receive_content_mime_types = 2131362431;

  public static final int tag_screen_reader_focusable = 2131362432;

  public static final int tag_state_description = 2131362433;

  public static final int tag_transition_group = 2131362434;

  public static final int tag_unhandled_key_event_manager = 2131362435;

  public static final int tag_unhandled_key_listeners = 2131362436;

  public static final int tag_window_insets_animation_callback = 2131362437;

  public static final int text = 2131362443;

  public static final int text2 = 2131362444;

  public static final int textSpacerNoButtons = 2131362446;

  public static final int textSpacerNoTitle = 2131362447;

  public static final int time = 2131362454;

  public static final int title = 2131362455;

  public static final int titleDividerNoCustom = 2131362456;

  public static final int title_template = 2131362457;

  public static final int top = 2131362462;

  public static final int topPanel = 2131362464;

  public static final int uniform = 2131362509;

  public static final int up = 2131362512;

  public static final int view_tree_lifecycle_owner = 2131362522;

  public static final int visible_removing_fragment_view_tag = 2131362526;

  /**
   * At 2131362531 this is the highest value in the table.
   */
  public static final int wrap_content = 2131362531;

  static {
    // These three are consecutive, 2131362279 to 2131362281, matching their place between multiply
    // and none; the block runs once, when the class is first initialized.
    nf_clash_status = 2131362279;
    nf_profile_worker = 2131362280;
    nf_vpn_status = 2131362281;
  }
}
