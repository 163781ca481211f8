/*
 * Defines the literal text that Intents in the app use as action names and extra keys, so senders
 * and receivers can share one field instead of repeating strings. Most actions follow
 * APPLICATION_ID + ".action." + an upper-case name. Extras use several prefixes, such as
 * ".extra.", ".extra_" or an action's own text followed by "_extra". None of the values is a
 * compile-time constant, so none can serve as a switch case label or an annotation value. Reading
 * any of them first initializes this class, and AppIdentity along with it.
 */
package com.dorvitro.common;

/**
 * String keys for Intent actions and extras, each prefixed with AppIdentity.APPLICATION_ID. That
 * field is not a compile-time constant, so every value here is computed once, when this class is
 * first initialized, and never follows later changes to APPLICATION_ID.
 */
public class IntentActions {
    /**
     * With APPLICATION_ID at its initial value this is com.dorvitro.messenger.action.MAIN, and the
     * other actions are built the same way; changing a value here changes the only text that
     * senders and receivers can match on.
     */
    public static final String ACTION_MAIN = AppIdentity.APPLICATION_ID + ".action.MAIN";
    public static final String ACTION_WRITE = AppIdentity.APPLICATION_ID + ".action.WRITE";
    public static final String ACTION_LAUNCH = AppIdentity.APPLICATION_ID + ".action.LAUNCH";
    public static final String ACTION_PUSH_RECEIVED = AppIdentity.APPLICATION_ID + ".action.PUSH_RECEIVED";

    public static final String ACTION_SETTING = AppIdentity.APPLICATION_ID + ".action.SETTING";
    // 각 앱의 로그인 요청
    public static final String ACTION_LOGIN = AppIdentity.APPLICATION_ID + ".action.LOGIN";
    /**
     * Most profile extra keys use this action's text followed by "_extra." as their prefix; for
     * example, EXTRA_PROFILE becomes com.dorvitro.messenger.action.PROFILE_extra.profile.
     */
    public static final String ACTION_PROFILE = AppIdentity.APPLICATION_ID + ".action.PROFILE";
    public static final String EXTRA_PROFILE = AppIdentity.APPLICATION_ID + ".action.PROFILE_extra.profile";
    /**
     * This is a different string from ACTION_PROFILE, and Intent action matching compares whole
     * strings, so one never stands in for the other.
     */
    public static final String ACTION_GROUP_PROFILE = AppIdentity.APPLICATION_ID + ".action.GROUP_PROFILE";
    public static final String EXTRA_PROFILE_NAME = AppIdentity.APPLICATION_ID + ".action.PROFILE_extra.profile_name";
    public static final String EXTRA_PROFILE_EMAIL = AppIdentity.APPLICATION_ID + ".action.PROFILE_extra.profile_email";
    public static final String EXTRA_PROFILE_LIST = AppIdentity.APPLICATION_ID + ".action.PROFILE_extra.profile_list";
    public static final String EXTRA_PROFILE_GROUP_COLOR_ARRAY = AppIdentity.APPLICATION_ID + ".action.PROFILE_extra_profile_group_color_array";
    public static final String EXTRA_PROFILE_NAME_COLOR = AppIdentity.APPLICATION_ID + ".action.PROFILE_extra.profile_name_color";

    /**
     * This key is separate from EXTRA_PROJECT_CODE, EXTRA_WRITE_PROJECT_CODE and
     * EXTRA_NEW_TASK_COMMENT_PROJECT_CODE; a value put under one of them is not visible under
     * another.
     */
    public static final String EXTRA_SEARCHED_PROJECT_CODE = AppIdentity.APPLICATION_ID + ".extra.action.search_project.searched_project_code";

    /**
     * The project, post, draft, event and from-task extra keys grouped below carry no action text
     * in their values, unlike the profile or mail-read extras.
     */
    public static final String ACTION_TASK_READ = AppIdentity.APPLICATION_ID + ".action.TASK_READ";
    public static final String EXTRA_PROJECT_CODE = AppIdentity.APPLICATION_ID + "extra.project.code";
    public static final String EXTRA_PROJECT_ORGANIZATION_ID = AppIdentity.APPLICATION_ID + "extra.project.organizationid";
    /**
     * EXTRA_POST_ID and EXTRA_POST_NUMBER are different keys, so one Intent can carry both values
     * at once.
     */
    public static final String EXTRA_POST_ID = AppIdentity.APPLICATION_ID + "extra.post.id";
    public static final String EXTRA_POST_NUMBER = AppIdentity.APPLICATION_ID + "extra.post.number";
    /**
     * This is not the same key as EXTRA_WRITE_DRAFT_ID further down.
     */
    public static final String EXTRA_DRAFT_ID = AppIdentity.APPLICATION_ID + "extra.draft.id";
    public static final String EXTRA_EVENT_ID = AppIdentity.APPLICATION_ID + "extra.event.id";
    public static final String EXTRA_FROM_TASK = AppIdentity.APPLICATION_ID + "extra.from_task";

    public static final String ACTION_TASK_COMMENT_READ = AppIdentity.APPLICATION_ID + ".action.TASK_COMMENT_READ";
    public static final String ACTION_TASK_COMMENT_WRITE = AppIdentity.APPLICATION_ID + ".action.TASK_COMMENT_WRITE";
    /**
     * The two literals simply join to
     * com.dorvitro.messenger.extra.EXTRA_NEW_TASK_COMMENT_PROJECT_CODE, so splitting them does not
     * change the value.
     */
    public static final String EXTRA_NEW_TASK_COMMENT_PROJECT_CODE = AppIdentity.APPLICATION_ID + ".extra" + ".EXTRA_NEW_TASK_COMMENT_PROJECT_CODE";
    public static final String EXTRA_NEW_TASK_COMMENT_TASK_NUMBER = AppIdentity.APPLICATION_ID + ".extra" + ".EXTRA_NEW_TASK_COMMENT_TASK_NUMBER";
    public static final String EXTRA_NEW_EDIT_COMMENT_ID = AppIdentity.APPLICATION_ID + "extra" + ".EXTRA_NEW_EDIT_COMMENT_ID";

    public static final String ACTION_TASK_EDIT = AppIdentity.APPLICATION_ID + ".action.TASK_EDIT";
    public static final String EXTRA_TASK_VERSION = AppIdentity.APPLICATION_ID + "extra.task.version";
    public static final String EXTRA_TASK_RESTORE = AppIdentity.APPLICATION_ID + "extra.task.restore";

    public static final String ACTION_TASK_WRITE = AppIdentity.APPLICATION_ID + ".action.TASK_WRITE";
    /**
     * Evaluates to com.dorvitro.messenger.extra_subject, which is a different key from
     * EXTRA_TITLE.
     */
    public static final String EXTRA_SUBJECT = AppIdentity.APPLICATION_ID + ".extra_subject";
    public static final String EXTRA_BODY = AppIdentity.APPLICATION_ID + ".extra_body";
    public static final String EXTRA_WRITE_PROJECT_CODE = AppIdentity.APPLICATION_ID + ".extra_project_code";
    public static final String EXTRA_WRITE_DRAFT_ID = AppIdentity.APPLICATION_ID + ".extra_draft_id";
    public static final String EXTRA_TO_USER_ID = AppIdentity.APPLICATION_ID + ".extra.to_user_id";
    /**
     * This is one of three mail id keys, along with EXTRA_MAIL_READ_MAIL_ID and
     * EXTRA_MAILREAD_MAIL_ID. All three strings differ, so a value must be read back with the same
     * constant it was stored under.
     */
    public static final String EXTRA_MAIL_ID = AppIdentity.APPLICATION_ID + ".extra_mail_id";

    public static final String ACTION_TASK_SEARCH = AppIdentity.APPLICATION_ID + ".action.TASK_SEARCH";

    /**
     * ACTION_SEARCH_TASK and ACTION_TASK_SEARCH above are two different action strings, even
     * though they use the same words.
     */
    public static final String ACTION_SEARCH_TASK = AppIdentity.APPLICATION_ID + ".action.SEARCH_TASK";

    public static final String ACTION_NEW_PROJECT_MEMBER_SELECT = AppIdentity.APPLICATION_ID + ".action.NEW_PROJECT_MEMBER_SELECT";

    /**
     * This is a different action from ACTION_NEW_PROJECT_MEMBER_SELECT above.
     */
    public static final String ACTION_PROJECT_MEMBER_SELECT = AppIdentity.APPLICATION_ID + ".action.PROJECT_MEMBER_SELECT";

    /**
     * These member-select extras share the prefix
     * com.dorvitro.messenger.extra.project_member_select_ and differ only in their suffix. So
     * EXTRA_PROJECT_MEMBER_SELECT_TO (suffix to) and EXTRA_PROJECT_MEMBER_SELECT_TO_DATA (suffix
     * to_data) are separate keys.
     */
    public static final String EXTRA_PROJECT_MEMBER_SELECT_TO = AppIdentity.APPLICATION_ID + ".extra.project_member_select_to";
    public static final String EXTRA_PROJECT_MEMBER_SELECT_DATA = AppIdentity.APPLICATION_ID + ".extra.project_member_select_data";

    public static final String EXTRA_PROJECT_MEMBER_SELECT_FROM_DATA = AppIdentity.APPLICATION_ID + ".extra.project_member_select_from_data";
    public static final String EXTRA_PROJECT_MEMBER_SELECT_TO_DATA = AppIdentity.APPLICATION_ID + ".extra.project_member_select_to_data";
    public static final String EXTRA_PROJECT_MEMBER_SELECT_CC_DATA = AppIdentity.APPLICATION_ID + ".extra.project_member_select_cc_data";
    public static final String EXTRA_PROJECT_MEMBER_SELECT_FROM_READ = AppIdentity.APPLICATION_ID + ".extra.project_member_select_from_read";

    /**
     * Post creator, post project emails and project member each get their own key under the same
     * member-select prefix.
     */
    public static final String EXTRA_PROJECT_MEMBER_SELECT_POST_CREATOR = AppIdentity.APPLICATION_ID + ".extra.project_member_select_post_creator";
    public static final String EXTRA_PROJECT_MEMBER_SELECT_POST_PROJECT_EMAILS = AppIdentity.APPLICATION_ID + ".extra.project_member_select_post_project_emails";
    public static final String EXTRA_PROJECT_MEMBER_SELECT_PROJECT_MEMBER = AppIdentity.APPLICATION_ID + ".extra.project_member_select_project_member";

    public static final String EXTRA_PROJECT_MEMBER_SELECT_EXCLUDED_ME = AppIdentity.APPLICATION_ID + "..extra.project_member_select_excluded_me";

    /**
     * ALL_PROJECT, WIKI_ALL_PROJECT and DRIVE_ALL_PROJECT are three separate action strings, and
     * an exact match on one never accepts another.
     */
    public static final String ACTION_ALL_PROJECT = AppIdentity.APPLICATION_ID + ".action.ALL_PROJECT";

    public static final String ACTION_WIKI_ALL_PROJECT = AppIdentity.APPLICATION_ID + ".action.WIKI_ALL_PROJECT";
    public static final String ACTION_DRIVE_ALL_PROJECT = AppIdentity.APPLICATION_ID + ".action.DRIVE_ALL_PROJECT";

    public static final String EXTRA_AVAILABLE_PUBLIC = AppIdentity.APPLICATION_ID + ".extra.action.extra_available_public";

    /**
     * The selected project's code and type travel under two keys that differ only in their last
     * segment, code versus type.
     */
    public static final String EXTRA_ALL_PROJECT_SELECTED_PROJECT_CODE = AppIdentity.APPLICATION_ID + ".extra.all.project.selected.project.code";
    public static final String EXTRA_ALL_PROJECT_SELECTED_PROJECT_TYPE = AppIdentity.APPLICATION_ID + ".extra.all.project.selected.project.type";

    public static final String ACTION_MAIL_READ = AppIdentity.APPLICATION_ID + ".action.MAIL_READ";
    public static final String EXTRA_MAIL_READ_MAIL_ID = AppIdentity.APPLICATION_ID + ".action.MAIL_READ_extra_mail_id";
    /**
     * This differs from EXTRA_MAIL_READ_MAIL_ID only by the trailing s, so the single-id extra and
     * the many-ids extra never overwrite each other.
     */
    public static final String EXTRA_MAIL_READ_MAIL_IDS = AppIdentity.APPLICATION_ID + ".action.MAIL_READ_extra_mail_ids";

    public static final String ACTION_ATTACHMENT_COUNT_CHANGED = AppIdentity.APPLICATION_ID + ".action.ATTACHMENT_COUNT_CHANGED";
    public static final String EXTRA_ATTACHMENT_COUNT = AppIdentity.APPLICATION_ID + ".action.ATTACHMENT_COUNT_CHANGED_extra_attachment_count";

    public static final String ACTION_MAIL_READ_TRANSLATOR_ENABLED = AppIdentity.APPLICATION_ID + "action.MAIL_READ_TRANSLATOR_ENABLED";

    public static final String ACTION_MAIL_WRITE = AppIdentity.APPLICATION_ID + ".action.MAIL_WRITE";
    /**
     * Recipient names and addresses for to and cc use four separate keys, one for each list.
     */
    public static final String EXTRA_MAIL_WRITE_TO_NAMES = AppIdentity.APPLICATION_ID + ".action.MAIL_WRITE_extra_to_names";
    public static final String EXTRA_MAIL_WRITE_TO_EMAILS = AppIdentity.APPLICATION_ID + ".action.MAIL_WRITE_extra_to_emails";
    public static final String EXTRA_MAIL_WRITE_CC_NAMES = AppIdentity.APPLICATION_ID + ".action.MAIL_WRITE_extra_cc_names";
    public static final String EXTRA_MAIL_WRITE_CC_EMAILS = AppIdentity.APPLICATION_ID + ".action.MAIL_WRITE_extra_cc_emails";
    public static final String EXTRA_TITLE = AppIdentity.APPLICATION_ID + ".extra_title";
    /**
     * This evaluates to com.dorvitro.messenger.extra_body, the same string as EXTRA_BODY, so both
     * constants name one key. Putting either one on an Intent overwrites a value put under the
     * other.
     */
    public static final String EXTRA_MAIL_BODY = AppIdentity.APPLICATION_ID + ".extra_body";

    public static final String ACTION_SCHEDULE_DETAIL = AppIdentity.APPLICATION_ID + ".action.SCHEDULE_DETAIL";
    /**
     * These schedule and calendar id keys are not the ones the edit-schedule group uses; that
     * group has its own action.edit_schedule.extra prefix.
     */
    public static final String EXTRA_SCHEDULE_ID = AppIdentity.APPLICATION_ID + ".action.SCHEDULE_DETAIL_extra_schedule_id";
    public static final String EXTRA_CALENDAR_ID = AppIdentity.APPLICATION_ID + ".action.SCHEDULE_DETAIL_extra_calendar_id";

    public static final String ACTION_ADD_SCHEDULE = AppIdentity.APPLICATION_ID + ".action.ADD_SCHEDULE";
    /**
     * Evaluates to com.dorvitro.messenger.action.add_schedule.extra.startDate. Keys are
     * case-sensitive, so startDate must keep its capital D.
     */
    public static final String EXTRA_ADD_SCHEDULE_START_DATE = AppIdentity.APPLICATION_ID + ".action.add_schedule.extra.startDate";

    public static final String ACTION_EDIT_SCHEDULE = AppIdentity.APPLICATION_ID + ".action.EDIT_SCHEDULE";
    public static final String EXTRA_EDIT_SCHEDULE_ATTENDEE = AppIdentity.APPLICATION_ID + ".action.edit_schedule.extra.attendee";
    public static final String EXTRA_EDIT_SCHEDULE_UPDATE_TYPE = AppIdentity.APPLICATION_ID + ".action.edit_schedule.extra.updateType";
    public static final String EXTRA_EDIT_SCHEDULE_SCHEDULE_ID = AppIdentity.APPLICATION_ID + ".action.edit_schedule.extra.scheduleId";
    public static final String EXTRA_EDIT_SCHEDULE_CALENDAR_ID = AppIdentity.APPLICATION_ID + ".action.edit_schedule.extra.calendarId";

    /**
     * The first two add-schedule extras use the .action.add_schedule.extra. prefix and the four
     * after them use .extra.add_schedule. The full text of each constant decides its key, not a
     * shared pattern.
     */
    public static final String EXTRA_ADD_SCHEDULE_TO_USER_NAME = AppIdentity.APPLICATION_ID + ".action.add_schedule.extra.to_user_name";
    public static final String EXTRA_ADD_SCHEDULE_TO_USER_EMAIL = AppIdentity.APPLICATION_ID + ".action.add_schedule.extra.to_user_email";
    public static final String EXTRA_ADD_SCHEDULE_TITLE = AppIdentity.APPLICATION_ID + ".extra.add_schedule.title";
    public static final String EXTRA_ADD_SCHEDULE_BODY = AppIdentity.APPLICATION_ID + ".extra.add_schedule.body";
    public static final String EXTRA_ADD_SCHEDULE_TO_MAILS = AppIdentity.APPLICATION_ID + ".extra.add_schedule.to_mails";
    public static final String EXTRA_ADD_SCHEDULE_CC_MAILS = AppIdentity.APPLICATION_ID + ".extra.add_schedule.cc_mails";

    /**
     * ACTION_MAIL is a different string from ACTION_MAIL_READ and ACTION_MAIL_WRITE.
     */
    public static final String ACTION_MAIL = AppIdentity.APPLICATION_ID + ".action.MAIL";
    public static final String ACTION_CALENDAR = AppIdentity.APPLICATION_ID + ".action.CALENDAR";
    /**
     * The value ends in _ACTION, which the constant's name does not, so the literal action is
     * com.dorvitro.messenger.action.COMMONERROR_HTTP_UNAUTHORIZED_ACTION.
     */
    public static final String ACTION_COMMONERROR_HTTP_UNAUTHORIZED = AppIdentity.APPLICATION_ID + ".action.COMMONERROR_HTTP_UNAUTHORIZED_ACTION";
    
    public static final String ACTION_WIKI_READ = AppIdentity.APPLICATION_ID + ".action.WIKI_READ";
    public static final String ACTION_WIKI_DRAFT = AppIdentity.APPLICATION_ID + ".action.WIKI_DRAFT";
    public static final String EXTRA_WIKI_ID = AppIdentity.APPLICATION_ID + "extra.wiki.wikiId";
    public static final String EXTRA_WIKI_PAGE_ID = AppIdentity.APPLICATION_ID + "extra.wiki.pageId";
    public static final String EXTRA_WIKI_PARENT_PAGE_ID = AppIdentity.APPLICATION_ID + "extra.wiki.parentPageId";
    public static final String EXTRA_WIKI_PARENT_SUBJECT = AppIdentity.APPLICATION_ID + "extra.wiki.parentSubject";
    /**
     * This is a separate action from ACTION_WIKI_READ. ACTION_WIKI_READ is a textual prefix of it,
     * but actions compare whole strings.
     */
    public static final String ACTION_WIKI_READ_COMMENTS = AppIdentity.APPLICATION_ID + ".action.WIKI_READ_COMMENTS";
    public static final String EXTRA_WIKI_COMMENT_ID = AppIdentity.APPLICATION_ID + "extra.wiki.commentId";

    /**
     * ACTION_PROJECT and ACTION_ALL_PROJECT are different strings.
     */
    public static final String ACTION_PROJECT = AppIdentity.APPLICATION_ID + ".action.PROJECT";
    public static final String EXTRA_PROJECT_MILESTONE_ID = AppIdentity.APPLICATION_ID + "extra.project.milestoneId";
    public static final String EXTRA_PROJECT_TYPE = AppIdentity.APPLICATION_ID + "extra.project.projectType";

    public static final String ACTION_MAILREAD = AppIdentity.APPLICATION_ID + ".action.MAILREAD";
    /**
     * Evaluates to com.dorvitro.messenger.extra.mailId, which is a different key from
     * EXTRA_MAIL_READ_MAIL_ID and EXTRA_MAIL_ID.
     */
    public static final String EXTRA_MAILREAD_MAIL_ID = AppIdentity.APPLICATION_ID + ".extra.mailId";

    /**
     * ACTION_MAILWRITE, ACTION_MAIL_WRITE and ACTION_MAIL_WRITE_TYPE are three different strings,
     * because the underscore is part of the key.
     */
    public static final String ACTION_MAILWRITE = AppIdentity.APPLICATION_ID + ".action.MAILWRITE";

    public static final String ACTION_MAIL_WRITE_TYPE = AppIdentity.APPLICATION_ID + ".action.MAIL_WRITE_TYPE";

    public static final String ACTION_FOLDER_SELECTOR = AppIdentity.APPLICATION_ID + ".action.FOLDER_SELECTOR";

    /**
     * Drive id and file id are separate extras under the .extra. prefix; for example,
     * com.dorvitro.messenger.extra.fileId.
     */
    public static final String EXTRA_DRIVE_ID = AppIdentity.APPLICATION_ID + ".extra.driveId";
    public static final String EXTRA_FILE_ID = AppIdentity.APPLICATION_ID + ".extra.fileId";

    public static final String EXTRA_FROM_TRASH_LIST = AppIdentity.APPLICATION_ID + ".extra.fromTrashList";

    public static final String ACTION_UPLOAD_LIST = AppIdentity.APPLICATION_ID + ".action.UPLOAD_LIST";

    public static final String ACTION_ATTACH_FILE = AppIdentity.APPLICATION_ID + ".action.ATTACH_FILE";

    public static final String ACTION_IMAGE_GALLERY = AppIdentity.APPLICATION_ID + ".action.IMAGE_GALLERY";
    public static final String ACTION_IMAGE_PREVIEW = AppIdentity.APPLICATION_ID + ".action.IMAGE_PREVIEW";

    public static final String ACTION_NEW_ACCOUNT = AppIdentity.APPLICATION_ID + ".action.NEW_ACCOUNT";
}
