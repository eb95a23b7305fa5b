/*
 * Resolves the SDK's resource ids at run time. init walks the static int fields of each nested
 * holder class and sets each one to the id of the resource with the same name and the holder's
 * type in the app's package. Code reads the ids straight from these fields, so init must run
 * before any screen or message uses them. Until then, and for any name without a matching
 * resource, a field reads 0. Two sets of holders are filled the same way: one named by kind, and
 * one named like R's nested classes.
 */
package com.valrelia.android.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * SDK 的資源編號。SDK 的資源併入遊戲後沒有固定的 R，所以 init 依欄位名稱在執行期查出編號；
 * 每個資源都與欄位同名，查不到的為 0。
 */
public class ResourceIds {
	/** init 傳入的應用程式 Context，依編號取文字時使用 */
	public static Context context;

	/**
	 * Keeps the passed context for later lookups and then fills every holder; calling it again
	 * overwrites all fields with fresh lookups.
	 */
	public static void init(Context context) {
		ResourceIds.context = context;
		// Each call pairs a holder with the resource type passed to getIdentifier, so a field
		// moved into the wrong holder would be looked up under the wrong type and read 0.
		fill(context, StringIds.class, "string");
		fill(context, LayoutIds.class, "layout");
		fill(context, ViewIds.class, "id");
		fill(context, DrawableIds.class, "drawable");
		fill(context, AnimIds.class, "anim");
		// The lower-case holders share resource types with the holders above, so a name that
		// appears in both gets the same id.
		fill(context, string.class, "string");
		fill(context, layout.class, "layout");
		fill(context, id.class, "id");
		fill(context, drawable.class, "drawable");
	}

	/**
	 * For each declared field, resources.getIdentifier(fieldName, type, packageName) supplies the
	 * value. For example, StringIds.password_empty gets the id of the string resource
	 * password_empty, or 0 when there is none.
	 */
	private static void fill(Context context, Class<?> ids, String type) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		// Every declared field is set, so each holder must contain only static int fields. setInt
		// on a null target throws NullPointerException for an instance field and
		// IllegalArgumentException for a non-int field, and neither is caught here, so init would
		// stop part way.
		for (Field field : ids.getDeclaredFields()) {
			try {
				// The field name must match the resource name exactly, including case and
				// underscores; renaming only one of the two leaves the field at 0.
				field.setInt(null, resources.getIdentifier(field.getName(), type, packageName));
			} catch (IllegalAccessException e) {
				// Only access failures, such as a final field, are logged and skipped, and the
				// loop goes on with the next field.
				LogUtils.printExceptionStackTrace(e);
			}
		}
	}

	/**
	 * Holder for the SDK's string resources; each field takes the id of the string that has
	 * exactly its name.
	 */
	public static class StringIds {
		public static int account_empty;
		public static int account_invalid;
		public static int account_is_phone;
		public static int account_is_qq;
		public static int agreement_unchecked;
		public static int auth_submit_back_tip;
		public static int bili_auth_failed;
		public static int bili_login_failed;
		public static int captcha_empty;
		public static int captcha_failed;
		public static int captcha_submit;
		public static int code_sent;
		public static int dialogConfirm;
		public static int dialogDismissedMessage;
		public static int dialogMessage;
		public static int dialogTitle;
		public static int error1100;
		public static int error1101;
		public static int error1102;
		public static int error1103;
		public static int error1104;
		public static int error1105;
		public static int error1106;
		public static int error1107;
		public static int error1108;
		public static int error1109;
		public static int error1110;
		public static int error1112;
		public static int error1201;
		public static int error1202;
		public static int error1203;
		public static int error1204;
		public static int error1205;
		public static int error1206;
		public static int error1207;
		public static int error1208;
		public static int error1209;
		public static int error1210;
		public static int error1211;
		public static int error1212;
		public static int error1213;
		public static int error1214;
		public static int error1215;
		public static int error1216;
		public static int error1217;
		public static int error1218;
		public static int error1219;
		public static int error1220;
		public static int error1221;
		public static int error1251;
		public static int error1252;
		public static int error1253;
		public static int error1254;
		public static int error1255;
		public static int exit_game_prompt;
		public static int get_code;
		public static int google_pay_unsupported;
		public static int google_play_start_failed;
		public static int item_already_owned;
		public static int license_declined;
		public static int logging_in;
		public static int login_cancelled;
		public static int login_failed;
		public static int logoutTips;
		public static int network_error;
		public static int not_logged_in_error;
		public static int not_logged_in_message;
		public static int not_logged_in_title;
		public static int order_error_prefix;
		public static int order_failed;
		public static int password_empty;
		public static int password_invalid;
		public static int payNotReady;
		public static int pay_cancelled;
		public static int pay_failed;
		public static int pay_processing;
		public static int progressMessage;
		public static int register_cancelled;
		public static int requestFailed;
		public static int title_account_register;
		public static int title_auth_submit;
		public static int title_captcha;
		public static int title_login;
		public static int title_register;
		public static int title_verify;
		public static int verify_code_empty;
		public static int verifying;
		public static int welcome_prefix;
		public static int welcome_suffix;
	}

	/**
	 * Holder for layout ids, looked up as type layout.
	 */
	public static class LayoutIds {
		public static int activity_agreement;
		public static int activity_exit;
		public static int activity_foreign_pay;
		public static int activity_login_reg;
		public static int exit_content;
	}

	/**
	 * Holder for view ids, looked up as type id.
	 */
	public static class ViewIds {
		public static int account_input_area;
		public static int agreement_agree;
		public static int agreement_decline;
		public static int account_register_layout;
		public static int account_switch;
		public static int auth_submit_layout;
		public static int back_button;
		public static int back_to_login_text;
		public static int bili_login_button;
		public static int bind_layout;
		public static int bind_options_layout;
		public static int captcha_image;
		public static int captcha_input;
		public static int captcha_layout;
		public static int captcha_submit_button;
		public static int clear_invite_button;
		public static int clear_login_account_button;
		public static int clear_new_password_button;
		public static int clear_old_password_button;
		public static int clear_register_account_button;
		public static int clear_register_phone_button;
		public static int close_button;
		public static int close_text;
		public static int continue_button;
		public static int country_code_anchor;
		public static int country_code_layout;
		public static int country_code_text;
		public static int exit_cancel;
		public static int exit_confirm;
		public static int exit_image;
		public static int exit_message;
		public static int extra_button;
		public static int footer_text_1;
		public static int footer_text_2;
		public static int footer_text_3;
		public static int header_layout;
		public static int login_account_input;
		public static int login_button;
		public static int login_layout;
		public static int login_password_input;
		public static int login_scroll;
		public static int main_container;
		public static int new_password_input;
		public static int old_password_input;
		public static int password_cancel_button;
		public static int password_done_layout;
		public static int password_form_layout;
		public static int password_submit_button;
		public static int pay_loading;
		public static int phone_agreement;
		public static int phone_code_layout;
		public static int phone_input_layout;
		public static int phone_text;
		public static int platform_login_primary;
		public static int platform_login_secondary;
		public static int quick_login_text;
		public static int register_account_button;
		public static int register_account_input;
		public static int register_account_password;
		public static int register_agreement;
		public static int register_button;
		public static int register_code_input;
		public static int register_invite_input;
		public static int register_layout;
		public static int register_password_input;
		public static int register_phone_input;
		public static int register_scroll;
		public static int register_submit_button;
		public static int register_text;
		public static int remember_check;
		public static int resend_code_button;
		public static int reset_layout;
		public static int send_code_button;
		public static int success_layout;
		public static int title_text;
		public static int tourist_layout;
		public static int verify_code_input;
		public static int verify_layout;
		public static int verify_submit_button;
	}

	/**
	 * Holder for drawable ids.
	 */
	public static class DrawableIds {
		public static int dialog_icon;
	}

	/**
	 * Holder for animation ids, looked up as type anim.
	 */
	public static class AnimIds {
		public static int pop_in;
		public static int pop_out;
		public static int push_in;
		public static int push_out;
	}

	/**
	 * Named like R's nested class and filled as type string.
	 */
	public static class string {
		public static int google_server_client_id;
		public static int sdk_Alert_Login_AppFail_STR;
		public static int sdk_Alert_Login_Error_STR;
		public static int sdk_Alert_Login_Loading_STR;
		public static int sdk_Alert_Login_SignInFail_STR;
		public static int sdk_Confirm_Login_STR;
		public static int sdk_google_error;
		public static int sdk_list_correctly_error_callback_cancel;
	}

	/**
	 * Filled as type layout.
	 */
	public static class layout {
		public static int welcome;
	}

	/**
	 * Filled as type id.
	 */
	public static class id {
		public static int avatar;
		public static int loginButton;
		public static int nickname;
	}

	/**
	 * Filled as type drawable.
	 */
	public static class drawable {
		public static int defaultAvatar;
	}
}
