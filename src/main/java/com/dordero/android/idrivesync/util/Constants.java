/*
 * Collects the app's fixed values in one place: a server address, intent action strings,
 * preference keys, user-facing message texts, integer codes for requests, options and workspace
 * actions, notification IDs, and the SQLite table names, column names and create-table statements
 * built from them. The class has only static fields and no methods. Most fields are String or int
 * compile-time constants, which javac copies into every class that reads them, so a changed value
 * only takes effect in classes rebuilt against it. The Integer fields, and the strings built from
 * SHARE_MAX_LIMIT, are instead set when the class initialises, in declaration order. Each
 * create-table string is joined from the column-name constants declared above it, so editing a
 * column constant changes the schema text too.
 */
package com.dordero.android.idrivesync.util;

/**
 * Every member is a public static field read through the class name. Nothing in the class creates
 * an instance of it.
 */
public class Constants {
	/**
	 * A String compile-time constant, so its text is copied into each class that refers to it;
	 * changing it without rebuilding those classes leaves them with the old value.
	 */
	public static final String SERVER_URL = "https://evs.filehost.example/evs/getServerAddress";

	// LISTING BROADCAST ACTIONS
	public static final String BROADCAST_PROGRESS = "com.dordero.intent.action.DOWNLOAD_PROGRESS";
	/**
	 * Intent actions match by exact string, so a sender and a receiver meet only when both use the
	 * same constant. BROADCAST_PROGRESS and BROADCAST_DOWNLOAD_PROGRESS hold different texts, so
	 * they reach different receivers.
	 */
	public static final String BROADCAST_DOWNLOAD_PROGRESS="com.dordero.android.idrivesync.DOWNLOADSD_PROGRESS";

	// UPLOAD BROADCAST ACTIONS
	public static final String CAMERA_UPLOAD_PROGRESS_RECIEVER = "com.dordero.android.idrivesync.camerauploadprogress";
	/**
	 * These two upload actions are distinct from each other and from the download actions. A
	 * receiver filtering on one never sees intents sent with another.
	 */
	public static final String UPLOAD_PROGRESS_RECIEVER = "com.dordero.android.idrivesync.MyUploadQueue";

	// PREFERENCE DATA
	public static final String PREFS_NAME = "IDriveSyncPrefFile";
	/**
	 * Each value is a key string. Once a value has been stored under a key, changing the key's
	 * text makes that stored value unreachable through the new text, so these strings must stay
	 * the same between updates.
	 */
	public static final String PREFERENCE_USERNAME = "username";
	public static final String PREFERENCE_PASSWORD = "password";
	public static final String PREFERENCE_ENCKEY = "encpassword";
	public static final String PREFERENCE_SERVERNAME = "servername";
	/**
	 * The three temp keys are separate entries from username, password and encpassword, so writing
	 * one set leaves the other set unchanged.
	 */
	public static final String PREFERENCE_TEMPUSERNAME = "tempuser";
	public static final String PREFERENCE_TEMPPASSWORD = "temppass";
	public static final String PREFERENCE_TEMPENCKEY = "tempenc";
	public static final String PREFERENCE_USEDQUOTA = "usedquota";
	public static final String PREFERENCE_TOTALQUOTA = "totalquota";
	public static final String PREFERENCE_UPGRADE_URL = "upgradeurl";
	public static final String PREFERENCE_SORT_TECHNIQUE = "sorttechnique";
	public static final String PREFERENCE_FACEBOOK_LOGIN = "fblogin";
	public static final String PREFERENCE_IS_QUOTA_FULL = "isquotafull";
	public static final String PREFERENCE_IS_PVT_KEY_ENCRYPTED = "ispvtkeyencrypted";
	// Server getting from Notification
	public static final String PREFERENCE_NOTI_SERVERNAME = "notiservername";
	public static final String PREFERENCE_REFERAL_LINK = "referallink";

	public static final String PREFERENCE_FIRSTNAME = "firstname";
	public static final String PREFERENCE_FILECOUNT = "filecount";
	public static final String PREFERENCE_IS_LINKED = "islinked";
	public static final String PREFERENCE_PASSCODE = "passcode";
	public static final String PREFERENCE_PASSCODE_KEY = "passcode_key";
	public static final String PREFERENCE_PASSCODE_ERASE_DATA = "passcode_erase_data";
	/**
	 * Several key texts do not follow their constant names, for example timeDifference and
	 * noteTimeWhenExiting. Lookups are case-sensitive, so stored data goes by these exact values.
	 */
	public static final String PREFERENCE_PASSCODE_TIMEINTERVAL = "timeDifference";
	public static final String PREFERENCE_PASSCODE_EXITTIME = "noteTimeWhenExiting";
	public static final String PREFERENCE_SHOULD_SHOW_PASSCODE = "showPasscode";
	public static final String PREFERENCE_TOTAL_QUOTA_WHEN_QUOTA_EXCEEDED = "totalQuotaWhenQuotaExceeded";
	public static final String PREFERENCE_CAMERA_UPLOAD_ENABLED = "isCameraUploadEnabled";
	public static final String PREFERENCE_CAMERA_VIDEO_UPLOAD_METHOD = "cameraVideoUploadMethod";
	public static final String PREFERENCE_CAMERA_PHOTO_UPLOAD_METHOD = "cameraPhotoUploadMethod";
	/**
	 * MINIMUM_BATTERY_LEVEL is an int, not a key, although it sits among the keys. As a
	 * compile-time constant, 20 is copied into every comparison that uses it.
	 */
	public static final int MINIMUM_BATTERY_LEVEL=20;
	public static final String PREFERENCE_SHOULD_UPLOAD_EXISTING = "shouldUploadExisting";
	public static final String PREFERENCE_UPLOAD_EXISTING_START_TIME = "UploadExistingStartTime";
	public static final String PREFERENCE_SHUTDOWN_CALLED = "shutdown_called";
	/**
	 * Has the same text, _id, as TABLE_ROWID, but the two constants are independent, so changing
	 * one does not change the other.
	 */
	public static final String PREFERENCE_MOBILE_UPLOAD_IMAGEID = "_id";
	public static final String PREFERENCE_MOBILE_UPLOAD_MIME = "mimetype";
	public static final String PREFERENCE_MOBILE_UPLOAD_PROGRESS = "progress";
	public static final String PREFERENCE_MOBILE_UPLOAD_FILENAME = "fileName";

	// SUBACCOUNT DATA

	public static final String PREFERENCE_SUBACCOUNT_USERNAME = "subusername";
	/**
	 * Sub-account details use their own keys, apart from the main username and password keys, so
	 * both can be stored at once.
	 */
	public static final String PREFERENCE_SUBACCOUNT_PASSWORD = "subpassword";
	public static final String PREFERENCE_SUBACCOUNT_SERVERADDRESS = "subserveraddress";
	public static final String PREFERENCE_SUBACCOUNT_STATUS = "substatus";
	public static final String PREFERENCE_SUBACCOUNT_PERMISSION = "subpermission";
	public static final String PREFERENCE_SUBACCOUNT_ROOT_FOLDER_NAME = "subrootfoldername";

	// CACHE_TABLE
	public static final String CACHE_INFO_TABLE = "cacheinfo";
	// BROADCAST ACTION
	public static final String SHOW_PASSCODE_INTENT = "com.idrivesync.showpasscode";
	// LISTING QUERY PARAMS

	public static final String SORT_AZ = "SORTA2Z";
	/**
	 * Two distinct sort tokens. They are compared as text, so SORTA2Z and sorta2z would be
	 * different values.
	 */
	public static final String SORT_LATEST = "SORTLATEST";

	// SUPPORT MAIL_ID
	public static final String SUPPORT_MAIL_ID = "support@filehost.example";
	/**
	 * MAIL_SUBJECT is a full phrase. The share and refer subjects begin with a verb and have no
	 * subject word of their own.
	 */
	public static final String MAIL_SUBJECT = "IDriveSync for Android Feedback";
	public static final String MAIL_SUBJECT_FOR_SHARE = "has shared files with you";
	public static final String MAIL_SUBJECT_FOR_REFER = "has invited you to use IDriveSync";

	// LINKEDIN_INTENT_TAG
	public static final String LINKED_IN_UPLOADER_INTENT_TAG = "linked_in_uploader_tag";
	public static final String CAPTION = "www.filehost.example";

	// CHECKSUM_DB TABLE

	public static final String CHECKSUM_INFO_TABLE = "checksuminfo";
	/**
	 * The checksum create statement near the end of the class joins these names into: create table
	 * checksuminfo(_id integer primary key autoincrement,checksum text not null,filepath text not
	 * null,lmd text not null); SQL must use the value lmd, not the constant's name.
	 */
	public static final String CHECKSUM_INFO_COL_CHECKSUM = "checksum";
	public static final String CHECKSUM_INFO_COL_FILEPATH = "filepath";
	public static final String CHECKSUM_INFO_COL_LASTMODIFIEDDATE = "lmd";

	// USER FEEDBACK
	public static final String ERROR_INVALID_USERNAME_PASSWORD = "Invalid email address or password";
	public static final String ERROR_RETWEET = "retweet"; // Constant used to
															// hide retweet
	// Asynchronous call responses
	public static final String RES_SUCCESS = "SUCCESS";
	/**
	 * These response markers are whole strings. All of them are upper-case except
	 * RES_AUTHENTICATE, and Java string equality is case-sensitive, so Authenticate and
	 * AUTHENTICATE are different values.
	 */
	public static final String RES_ERROR = "ERROR";
	public static final String RES_FALSE = "FALSE";
	public static final String RES_TRUE = "TRUE";
	public static final String RES_AUTHENTICATE = "Authenticate";
	public static final String RES_FAIL = "FAIL";
	/**
	 * Unlike the one-word markers above, these are full sentences. Two account-not-found texts
	 * exist, ERROR_ACC_NOT_FOUND and ACC_NOT_FOUND_MSG, and their wording differs.
	 */
	public static final String ACC_ALREADY_EXISTS_MSG = "Account with this email address already exists";
	public static final String ACC_CANCELED = "This account has been canceled from web";
	public static final String ERROR_ACC_NOT_FOUND = "Account not found";
	public static final String ERROR_ACCOUNT_MAINTENANCE = "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.";
	public static final String ACC_NOT_FOUND_MSG = "Account with this email address does not exist";
	public static final String VALUE_COMPLETED = "completed";
	public static final String VALUE_REQUESTED = "requested";
	/**
	 * Progress texts end with three dots, not a single ellipsis character.
	 * MESG_CHECKING_FOR_LATEST_VERSION and MESG_CREATE_LINK both hold the text Processing...
	 */
	public static final String MESG_SIGNUP = "Sign up is in progress...";
	public static final String MESG_LOGOUT = "Logging out...";
	public static final String MESG_LOADING = "Loading...";
	public static final String MESG_CHECKING_FOR_LATEST_VERSION = "Processing...";
	public static final String MESG_UPLOAD_IN_PROGRESS = "Upload in progress";
	public static final String MESG_SAVING_SDCARD = "Saving to SD Card...";
	public static final String MESG_EXPORT = "Export this file";
	public static final String MESG_COPYING = "Copying...";
	public static final String MESG_MOVING = "Moving...";
	public static final String MESG_STREAMING = "Preparing file for streaming...";
	public static final String MESG_QUOTA_CHECK = "Checking quota...";
	public static final String MESG_SHARING = "Sharing is in progress...";
	public static final String MESG_POSTING_OWN = "Posting on your wall...";
	public static final String MESG_POSTING_FND = "Posting on friends' wall...";
	public static final String MESG_TWEETING = "Tweeting...";
	public static final String MESG_TWEETING_CHECK = "Checking with twitter...";
	public static final String MESG_SEARCHING = "Searching...";

	
	public static final String BACKUP_CONFIRM_PHOTOS = "Would you like to backup photo(s)?";
	public static final String ERROR_CANNOT_MOVE_FILE_FOLDER = "Unable to move file(s) / folder(s)";
	public static final String ERROR_CANNOT_SHARE_ENTIRE_ACC = "Entire account files/folders cannot be shared at once.";
	public static final String ERROR_CANNOT_SHARE_FILE_FOLDER = "Unable to share file(s) / folder(s)";

	/**
	 * There are two messages for an empty search: one asks for a query, the other states the
	 * one-character minimum.
	 */
	public static final String ERROR_EMPTY_SEARCH_QUERY = "Enter search query";
	public static final String ERROR_EMPTY_SEARCH_QUERY_LENGTH = "To search, enter at least one character";
	
	public static final String ERROR_CANNOT_SHARE_FILE = "Unable to share file";
	public static final String ERROR_CANNOT_SHARE_FOLDER = "Unable to share folder";
	public static final String ERROR_DOWNLOADING_FILE = "Unable to download the file";
	public static final String ERROR_NO_RESPONSE = "Server not responding";
	public static final String ERROR_DELETE = "Unable to delete the file";
	public static final String ERROR_CREATE_FOLDER = "Unable to create folder";
	public static final String ERROR_CREATE_FOLDER_EMPTY = "Folder name cannot be blank";
	public static final String ERROR_CREATE_FILE_EMPTY = "File name cannot be blank";
	public static final String ERROR_PARSER_FAILED = "Operation failed.Try again.";
	public static final String ERROR_EMPTY_EMAIL = "Email address is not present for this contact";
	public static final String ERROR_EMAIL_INVALID = "Invalid email address";
	public static final String ERROR_EMPTY_USERNAME = "Email Address cannot be blank";
	public static final String ERROR_EMPTY_PASSWORD = "Password cannot be blank";
	public static final String ERROR_ENCRYPTION_KEY_EMPTY = "Encryption Key field cannot be blank";
	/**
	 * The 4 to 255 range and the no-space rule exist here only as message text, and this class
	 * checks neither. If either limit changes, this text has to be edited to match.
	 * ERROR_ENCRYPTION_KEY_INVALID and ERROR_ENCRYPTION_SPACE differ only in the case of the word
	 * key.
	 */
	public static final String ERROR_ENCRYPTION_KEY_LENGTH = "Encryption key must contain 4 to 255 characters";
	public static final String ERROR_ENCRYPTION_KEY_INVALID = "Encryption key cannot contain space";
	public static final String ERROR_ENCRYPTION_VALIDATION = "ENCRYPTION VALIDATION FAILED";
	public static final String ERROR_INVALID_ENCRYPTION_KEY = "Encryption Key is invalid";
	/**
	 * The 3-20 range is text only. The symbol list needs no escaping, because the only characters
	 * a Java string literal must escape are backslash and double quote, and neither appears.
	 */
	public static final String ERROR_PASSWORD_LENGTH = "Password must contain 3-20 characters";
	public static final String ERROR_PASSWORD_CHARACTERS = "Password can only contain characters A-Z,a-z,0-9 and _!@#$%^&*()-+=<>,/{}[]`~|";
	public static final String ERROR_VERSION_CHANGED = "Version Changed";
	public static final String ERROR_THUMBNAIL = "Thumbnail could not be displayed";
	public static final String ERROR_OCCURED = "File must have been deleted";
	public static final String ERROR_NO_VIEWER = "Install required app to view this file";
	public static final String ERROR_CONNECT = "No internet Connection";
	public static final String ERROR_ENCRYPTION_NOT_STORED = "Encryption Key Not Stored";
	public static final String ERROR_ENCRYPTION_SPACE = "Encryption Key cannot contain space";
	public static final String ERROR_NOT_SUPPORT = "IDriveSync does not support this feature";
	public static final String ERROR_MEDIA_NOT_CONNECTED = "Unable to access your data as your device has no SD card or your phone is connected to the computer.";
	public static final String ERROR_MEDIA_NOT_CONNECTED_NEW = "IDriveSync might not work appropriately as no SD card was found, or your phone is connected to a computer";
	public static final String ERROR_CURRENT_PASSWORD = "Incorrect current password";
	public static final String ERROR_CURRENT_PASSWORD_MATCH = "New password cannot be the same as current password";
	public static final String ERROR_CURRENT_FILENAME_MATCH = "New filename cannot be the same as current filename";
	public static final String ERROR_FNAME_CHARACTERS = "First name can only contain characters A-Z,a-z,0-9,hyphen and blank space";
	public static final String ERROR_LNAME_CHARACTERS = "Last name can only contain characters A-Z,a-z,0-9,hyphen and blank space";
	public static final String ERROR_EMPTY_FIRST_NAME = "First Name cannot be blank";
	public static final String ERROR_EMPTY_LAST_NAME = "Last Name cannot be blank";
	public static final String ERROR_EMPTY_CONFIRM_PASSWORD = "Confirm Password cannot be blank";
	public static final String ERROR_INVALID_EMAIL = "Enter a valid email address";
	public static final String ERROR_SIGNUP_PASSWORD_MATCH = "Password and Confirm Password must be the same";
	public static final String ERROR_SIGNUP_EMPTY_PASSWORD = "Enter password";
	public static final String ERROR_SIGNUP_CONFIRM_EMPTY_PASSWORD = "Confirm the password";
	public static final String ERROR_SIGNUP_CONFIRMPASS_PASSWORD_MATCH = "New Passwords do not match";
	public static final String ERROR_RENAME = "Unable to rename the file";
	public static final String ERROR_RENAME_EMPTY = "File / Folder name cannot be blank";
	/**
	 * The double quote in the forbidden list is written as \" inside the literal. The file-name
	 * text also forbids the dot; the folder-name text that follows does not.
	 */
	public static final String ERROR_FILENAME_CHARACTERS = "File / Folder name cannot contain characters < > ` / ? | : * \" .";
	public static final String ERROR_FOLDERNAME_CHARACTERS = "Folder name cannot contain characters < > ` / ? | : * \" ";
	public static final String ERROR_FILE_EXISTS = "File already exists";
	public static final String ERROR_FOLDER_EXISTS = "Folder already exists";
	/**
	 * Differs from ERROR_FILE_EXISTS only in letter case, so the two are unequal under equals.
	 */
	public static final String ERROR_FILE_EXISTS_UPLOAD = "FILE ALREADY EXISTS";
	public static final String ERROR_CANNOT_SHARE = "You must allow 'Post on your behalf' permission to post on facebook";
	public static final String ERROR_PASSWORD_CHANGE = "Enter a valid email address or password to access your account";
	public static final String ERROR_NO_EMAILS = "No contacts found with email address!";
	public static final String ERROR_NO_FRIENDS = "No friends to share!";
	public static final String ERROR_CANNOT_SHARE_MAX_LIMIT = "Unable to share! One-Day limit reached. Try later";
	public static final String ERROR_FACEBOOK = "Server not responding, try again";
	public static final String ERROR_CONTACTS_NOT_SELECTED_SHARE = "No email address selected";
	public static final String ERROR_FRIENDS_NOT_SELECTED_SHARE = "Select friends to share";
	public static final String ERROR_FILES_NOT_SELECTED_UPLOAD = "Select file(s) to upload";
	public static final String ERROR_UPLOAD = "Your file(s) could not be uploaded. Try again later";
	public static final String ERROR_PHOTOS_NOT_SELECTED_SHARE = "Select file(s) to share";
	public static final String ERROR_NO_FILE_FOLDER_SELECTED_FOR_SHARE = "Select items to share";
	public static final String ERROR_PHOTOS_NOT_SELECTED_DELETE = "Select file(s) to delete";
	public static final String ERROR_PHOTOS_NOT_SELECTED_RESTORE = "Select file(s) to download";
	public static final String ERROR_FILE_FOLDER_EXISTS = "File / Folder already exists.";
	public static final String ERROR_FILE_FOLDER_SELECTED_FOR_DELETE = "Select items to delete";
	public static final String ERROR_NO_FILE_FOLDER_SELECTED_FOR_MOVE = "Select items to move";

	/**
	 * Workspace progress texts follow the same three-dot pattern as the other progress messages.
	 */
	public static final String MESG_CREATE_WORKSPACE = "Creating WorkSpace...";
	public static final String MESG_MANAGE_WORKSPACE = "Updating WorkSpace...";

	public static final String MESG_WORKSPACE_UNSHARE_SUCCESS = "unsared successful";
	public static final String MESG_WORKSPACE_CREATE_Error1 = "A WorkSpace can not exist within another WorkSpace. Please move this folder to another location that is not already a WorkSpace in order to create this WorkSpace.";
    public static final String MESG_WORKSPACE_CREATE_Error2 = "A WorkSpace can not exist within another WorkSpace. Please move this folder to another location that is not already a WorkSpace in order to create this WorkSpace." ;
	public static final String MESG_WORKSPACE_DELETE_WARNING = "You are about to delete a folder that is a WorkSpace. If you delete this folder, all members of this WorkSpace will no longer be able to access its contents." ;
	public static final String MESG_WORKSPACE_CREATE_SUCCESS = "WorkSpace created successfully";
	public static final String MESG_WORKSPACE_MANAGE_SUCCESS = "WorkSpace updated successfully";
	public static final String MESG_WORKSPACE_ADD_EMAIL_ERROR = "Email already added.";
	public static final String MESG_WORKSPACE_ADD_OWNER_ERROR = "Owner can not be added as member.";
	public static final String MESG_WORKSPACE_NO_EMAIL_WARNING = "No email ids found in your address book." ;
	
	/**
	 * Short labels for workspace actions. Their texts match the action words, but they are
	 * separate from the int action codes below.
	 */
	public static final String WORKSPACE_TITLE_JOIN = "Join";

	public static final String WORKSPACE_TITLE_LEAVE = "Leave";
	public static final String WORKSPACE_TITLE_REJOIN = "Rejoin";
	public static final String WORKSPACE_TITLE_UNSHARE = "Unshare";
	public static final String WORKSPACE_TITLE_REMOVE = "Remove";
	public static final String TITLE_WRKSPACE_CREATE ="Create" ;
	public static final String TITLE_WRKSPACE_MANAGE ="Manage" ;
	
	/**
	 * Six distinct workspace action codes fill 8 to 13 with no gaps: join 8, rejoin 9, remove 10,
	 * leave 11, unshare 12, manage 13. The declaration order differs from numeric order. None
	 * collides with SHARE through WORKSPACE, which run from 0 to 7.
	 */
	public static final int WORKSPACE_JOIN = 8;
	public static final int WORKSPACE_UNSHARE = 12;
	
	public static final int WORKSPACE_REJOIN= 9;
	public static final int WORKSPACE_LEAVE = 11;
	public static final int WORKSPACE_REMOVE =10;
	
	public static final int WORKSPACE_MANAGE = 13;
	
	/**
	 * The folder name is wrapped in escaped double quotes, so the message shows it as "Out of Box"
	 * with the quotes.
	 */
	public static final String CANNOT_DELETE_INSIDE_OUTOFBOX = "You cannot delete file(s)/folder(s) inside \"Out of Box\" folder";
	public static final String CANNOT_DELETE_OUTOFBOX = "You cannot delete \"Out of Box\" folder";
	public static final String CANNOT_DELETE_PHOTO = "You cannot delete Photos folder";
	public static final String CANNOT_MOVE_INSIDE_OUTOFBOX = "You cannot move file(s)/folder(s) inside \"Out of Box\" folder";
	public static final String CANNOT_MOVE_OUTOFBOX = "You cannot move \"Out of Box\" folder";
	public static final String CANNOT_MOVE_PHOTO = "You cannot move Photos folder";
	public static final String CANNOT_PASTE_INSIDE_OUTOFBOX = "You cannot paste file(s)/folder(s) inside \"Out of Box\" folder";

	//UNSHARE WORKSPACE
	public static final String CONFIRM_MESSAGE_UNSHARE_WORKSPACE ="Are you sure you want to unshare the WorkSpace?";
	public static final String CONFIRM_MESSAGE_LEAVE_WORKSPACE ="You will no longer be able to access the files and folders in this WorkSpace.Are you sure you want to leave workspace?";
	public static final String CONFIRM_MESSAGE_REMOVE_WORKSPACE ="Are you sure you want to remove this folder from WorkSpaces?";

	public static final String CONFIRM_MOVE_FOLDER_HAS_WORKSPACE_TO_WORKSPACE = "Selected Folder contains one or more WorkSpaces. Moving it will unshare the WorkSpace(s) with members. Do you want to continue?" ;
	public static final String CONFIRM_MOVE_WORKSPACE_TO_WORKSPACE = "A WorkSpace cannot be moved inside another WorkSpace. If you continue, the WorkSpace you are attempting to move will be unshared. Do you want to continue?" ;
	
	/**
	 * Success texts are separate constants even where the wording repeats, so each can be edited
	 * on its own.
	 */
	public static final String SUCCESS_ACC_CREATED = "Account created successfully";
	public static final String SUCCESS_PASS_CHANGED = "Password changed successfully";

	public static final String SUCCESS_PASSWORD_RESET_SEND = "Password reset link sent";
	public static final String SUCCESS_DELETE_FOLDER = "Folder deleted successfully";


	public static final String SUCCESS_CREATE_FOLDER = "Folder created successfully";
	public static final String SUCCESS_RENAME_FOLDER = "File / Folder renamed successfully";

	/**
	 * SUCCESS_POST_LINK, SUCCESS_POST_FILE, SUCCESS_POST_FOLDER and SUCCESS_POST_LINK_MULTI hold
	 * the same text. Changing one leaves the others as they are.
	 */
	public static final String SUCCESS_POST_LINK = "Link has been posted on Facebook";
	public static final String SUCCESS_LINKED_IN_SHARE = "Link has been posted on LinkedIn";
	public static final String SUCCESS_TWEET = "Link has been posted on Twitter";
	public static final String SUCCESS_POST_FILE = "Link has been posted on Facebook";
	public static final String SUCCESS_POST_FOLDER = "Link has been posted on Facebook";

	/**
	 * SUCCESS_SHARE_FILE and SUCCESS_SHARE_FOLDER hold the same text but are independent
	 * constants.
	 */
	public static final String SUCCESS_SHARE_FILE = "Link shared successfully";
	public static final String SUCCESS_SHARE_FOLDER = "Link shared successfully";
	public static final String SUCCESS_DELETE_FILE = "File deleted successfully";
	public static final String SUCCESS_DELETE_VIDEO = "Video(s) deleted successfully";
	public static final String SUCCESS_DELETE_PHOTO = "File deleted successfully";
	public static final String SUCCESS_DELETE_PHOTOS = "File(s) deleted successfully";
	public static final String SUCCESS_SHARE_FILE_FOLDER = "Link has been shared";
	public static final String SUCCESS_DELETE_FILE_FOLDER = "Selected items have been deleted";
	public static final String SUCCESS_POST_LINK_MULTI = "Link has been posted on Facebook";
	public static final String SUCCESS_MOVE_FILE_FOLDER = "Selected items have been moved";
	public static final String SUCCESS_COPY_FILE_FOLDER="Selected items have been copied";

	public static final String SUCCESS_MOVE_SELECTED = "Select a destination folder";

	public static final String CONFIRM_MESSAGE_CANCEL_UPLOAD = "Are you sure you want to cancel this upload?";
	/**
	 * CONFIRM_MESSAGE_DELETE_FILE and CONFIRM_MESSAGE_DELETE_FOLDER hold the same text. The
	 * single-file variant drops the word folder.
	 */
	public static final String CONFIRM_MESSAGE_DELETE_FILE = "Are you sure you want to delete this file/folder?";
	public static final String CONFIRM_MESSAGE_DELETE_FILE_SINGLE = "Are you sure you want to delete this file?";
	public static final String CONFIRM_MESSAGE_DELETE_FOLDER = "Are you sure you want to delete this file/folder?";
	public static final String CONFIRM_MESSAGE_DELETE_FOLDER_FILE = "Are you sure you want to delete the selected items?";
	public static final String CONFIRM_MESSAGE_DELETE_PHOTO = "Are you sure you want to delete this file(s)?";
	public static final String CONFIRM_LOGOUT = "Are you sure you want to logout?";
	public static final String CONFIRM_MESSAGE_REMOVE_MEMBER = "Are you sure you want to remove this member?";
	
	/**
	 * Two section header labels for the upload list: Uploading for items still queued and Finished
	 * for completed ones.
	 */
	public static final String UPLOAD_SECTION_HEADER_QUEUE = "Uploading";
	public static final String UPLOAD_SECTION_HEADER_COMPLETE = "Finished";
	public static final String SUCCESS_REPORT_INTERNET = "Mail sent successfully";
	public static final String SUCCESS_REPORT_NO_INTERNET = "Unable to find any internet connection. Your mails will be sent successfully as soon as the connection is resumed";
	public static final String SUCCESS_RESTORE_CONTACTS = "Contact(s) successfully restored";
	public static final String ERROR_SOURCE_DESTINATION_SAME = "Source and destination folder is same";

	/**
	 * Titles for single-item actions. COPY_LINK is the only title here without the TITLE_ prefix.
	 */
	public static final String TITLE_OFFLINE = "Offline";
	public static final String TITLE_SHARE = "Share";
	public static final String TITLE_MORE = "More";
	public static final String TITLE_DELETE = "Delete";
	public static final String TITLE_MOVE = "Move";
	public static final String TITLE_COPY = "Copy";
	public static final String COPY_LINK = "Copy Link";
	public static final String TITLE_EXPORT = "Export";
	public static final String TITLE_RENAME = "Rename";
	public static final String MESG_ADD_FAV = "File added to Offline View";
	public static final String MESG_REM_FAV = "File removed from Offline View";
	public static final String MESG_FAV_DOWNLOADING = "Waiting to download...";
	public static final String MESG_DOWNLOADING_IN_PROGRESS = "Download in progress...";
	public static final String MESG_CREATE_LINK ="Processing...";
	public static final String MESG_DOWNLOADING = "Downloading file...";
	public static final String MESG_RENAMING = "Renaming is in progress...";
	public static final String MESG_DELETING = "Deletion is in progress...";

	public static final String DEVICE_UNLINKED = "The device has been unlinked";
	public static final String LAST_TRY = "Only one more attempt left before logout";
	/**
	 * Two quota texts: QUOTA_EXCEEDED refers to a single transfer, while MESG_QUOTA_FULL refers to
	 * the whole account and mentions upgrading.
	 */
	public static final String QUOTA_EXCEEDED = "File could not be transferred. Used quota reached the limit.";
	public static final String MESG_QUOTA_FULL = "Your account has exceeded the quota. Upgrade to continue with your backup operations.";

	// SHARING MESSAGES
	public static final Integer SHARE_MAX_LIMIT = 25;
	/**
	 * SHARE_MAX_LIMIT is a boxed Integer, so this is not a compile-time constant: it is built when
	 * the class initialises, and String concatenation turns the Integer into its digits. With 25
	 * the text reads: A maximum of 25 files and folders can be shared at once. To share more...
	 * SHARE_MAX_LIMIT must stay declared above this line. A forward reference by simple name would
	 * not compile, and a qualified one would read null.
	 */
	public static final String ERROR_CANNOT_SHARE_LIMIT = "A maximum of "
			+ SHARE_MAX_LIMIT
			+ " files and folders can be shared at once. To share more files/folders, combine them into a single folder and then share the folder.";

	// DB ATTRIBUTES
	public static final String DB_NAME = "idrivesyncdb.db";
	/**
	 * Boxed Integer, so callers read it at run time and do not copy it at compile time.
	 */
	public static final Integer DB_VERSION = 1;
	// SIZE LIMIT
	public static final String PREFIX = "A maximum of " + SHARE_MAX_LIMIT
			+ " files and folders can be shared at once. In this case, you could share the parent folder '";
	/**
	 * Like ERROR_CANNOT_SHARE_LIMIT, PREFIX is built at class initialisation from SHARE_MAX_LIMIT.
	 * PREFIX ends with an opening single quote and SUFFIX starts with the closing one, so text
	 * placed between them appears quoted. With 25 and Trip in between, the message ends: share the
	 * parent folder 'Trip' instead.
	 */
	public static final String SUFFIX = "' instead.";
	// Edit Fragments
	public static final Integer EDIT_MODE = 1;
	/**
	 * EDIT_MODE, NON_EDIT_MODE and TABLET_CONDITION are boxed Integers. Compare them with equals
	 * or after unboxing. With == on two Integer objects, identity decides the result, and that
	 * only matches reliably inside the autobox cache of -128 to 127: 0 and 1 pass, but a
	 * separately boxed 500 may not.
	 */
	public static final Integer NON_EDIT_MODE = 0;

	// Tablet Condition Value
	public static final Integer TABLET_CONDITION = 500;

	public static final String SUCCESS_LINK_CREATED = "Link is ready to be shared";
	/**
	 * A fixed name string, kept separate from the success and share texts around it.
	 */
	public static final String MULTIPLE_SHARE_FILE_NAME = "multiple";

	// FACEBOOK CREDENTIALS
	 public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
		public static final String[] permissions = new String[] { "email",
				"publish_stream" };

	// RES_TYPES
	public static final int REQ_TYPE_LOGIN = 0;
	/**
	 * Request codes are plain ints, mostly ascending. REQ_TYPE_SHARE_OTHER is 12 but is declared
	 * after REQ_TYPE_CREATE_FOLDER at 13, and no code here has the value 14.
	 */
	public static final int REQ_TYPE_LISTING = 1;
	public static final int REQ_TYPE_SEARCH = 2;
	public static final int REQ_TYPE_FORGOT_PASSWORD = 3;
	public static final int REQ_TYPE_SHARE = 4;
	public static final int REQ_TYPE_ACCOUNT_INFO = 5;
	public static final int REQ_TYPE_RESTORE = 6;
	public static final int REQ_TYPE_ENC_KEY = 7;
	public static final int REQ_TYPE_EVS = 8;
	public static final int REQ_TYPE_SHARE_EVS = 9;
	public static final int REQ_TYPE_RENAME = 10;
	public static final int REQ_TYPE_DELETE = 11;
	public static final int REQ_TYPE_CREATE_FOLDER = 13;
	public static final int REQ_TYPE_SHARE_OTHER = 12;
	public static final int REQ_TYPE_FAQ = 15;
	public static final int REQ_TYPE_PRIVATE_XML = 16;
	
	public static final int REQ_TYPE_SIGNUP = 17;

	public static final int REQ_TYPE_UPLOAD = 16;
	// RESPONSE PARSING TAGS
	public static final String TAG_LOGIN = "login";
	/**
	 * Tag values do not always follow the constant names: TAG_EVS is tree, TAG_ENC_KEY is
	 * encvalidate and TAG_HREF is filehref. When searching for where a tag is used, go by the
	 * value.
	 */
	public static final String TAG_HREF = "filehref";
	public static final String TAG_FORGOT_PASSWORD = "forgotpassword";
	public static final String TAG_SIGNUP = "signup";
	public static final String TAG_ACCOUNT_INFO = "accountinfo";
	public static final String TAG_SHARE = "share";
	public static final String TAG_RESTORE = "restore";
	public static final String TAG_LISTING = "listing";
	public static final String TAG_ENC_KEY = "encvalidate";
	public static final String TAG_EVS = "tree";
	public static final String TAG_SEARCH = "searchlist";
	public static final String TAG_ITEM = "item";

	// EMAIL
	public static final String EMAIL_MIMETYPE = "mimetype";
	/**
	 * These match the Android contacts provider data-table columns: mimetype, and data1, data2 and
	 * data3. For an email row they hold the address, the type and the custom label.
	 */
	public static final String EMAIL_TYPE_VALUE = "data1";
	public static final String EMAIL_TYPE_DATA = "data2";
	public static final String CUSTOM_EMAIL = "data3";

	// PASSCODE
	public static final String ENTER_PASSCODE = "Enter your passcode";

	/**
	 * Prompts for setting, confirming and changing a passcode. PASSCODE_MISMATCH covers two new
	 * entries that differ, while OLD_PASSCODE_MISMATCH covers a wrong current passcode.
	 */
	public static final String NEW_PASSCODE = "Enter your new passcode";
	public static final String REENTER_NEW_PASSCODE = "Re-enter your new passcode";
	public static final String OLD_PASSCODE = "Enter your current passcode";
	public static final String PASSCODE_MISMATCH = "Both passcode should match";
	public static final String PASSCODE_SET_SUCCESS = "Passcode set";

	public static final String PASSCODE_CHANGED = "Passcode changed successfully";
	public static final String WRONG_PASSCODE = "Wrong Passcode";
	public static final String OLD_PASSCODE_MISMATCH = "Incorrect Passcode";
	public static final String REENTER_PASSCODE = "Re-enter your passcode";
	//MORE
	public static final int SHARE=0;
	
	/**
	 * The option codes SHARE through WORKSPACE are distinct and run 0 to 7 with no gaps, in
	 * declaration order.
	 */
	public static final int	OFFLINE= 1;
	public static final int	RENAME= 2;
	public static final int DELETE=3;
	public static final int EXPORT=4;
	public static final int MORE=5;
	
	public static final int MOVE=6;
	public static final int WORKSPACE=7;
	
	/**
	 * 4000 lies outside both the 0 to 7 option codes and the 8 to 13 workspace codes, so it cannot
	 * be mistaken for either.
	 */
	public static final int SELECT_EXPORT = 4000;

	// Row id column shared by all tables
	public static final String TABLE_ROWID = "_id";

	// CAMERA_INFO
	public static final String CAMERA_INFO_TABLE = "camerainfo";
	/**
	 * SQLite treats identifiers case-insensitively, so filePath here and filepath in the checksum
	 * table would refer to the same column name if both were used in one table.
	 */
	public static final String CAMERA_INFO_COL_STATUS = "status";
	public static final String CAMERA_INFO_COL_FILEPATH = "filePath";
	public static final String CAMERA_INFO_COL_UPLOADID = "uploadid";
	public static final String CAMERA_INFO_COL_UPLOADAUTH = "uploadauth";
	public static final String CAMERA_INFO_COL_CHECKSUM = "checksum";

	/**
	 * Builds: create table camerainfo(_id integer primary key autoincrement,status text not
	 * null,filePath text not null,uploadid text ,uploadauth text ,checksum text not null); Only
	 * uploadid and uploadauth accept null. An insert without any of the other three fails, because
	 * no default is declared. There is no if not exists clause, so running this against a database
	 * that already has the table raises an error.
	 */
	public static final String CREATE_CAMERA_INFO_TABLE = "create table "
			+ CAMERA_INFO_TABLE + "(" + TABLE_ROWID
			+ " integer primary key autoincrement," + CAMERA_INFO_COL_STATUS
			+ " text not null," + CAMERA_INFO_COL_FILEPATH + " text not null,"
			+ CAMERA_INFO_COL_UPLOADID + " text ," + CAMERA_INFO_COL_UPLOADAUTH
			+ " text ," + CAMERA_INFO_COL_CHECKSUM + " text not null);";

	/**
	 * Column names for the upload table. Its upload id and auth columns come from the camera
	 * constants, not from constants of its own.
	 */
	public static final String UPLOAD_INFO_TABLE_NAME = "uploadinfo";
	public static final String UPLOAD_INFO_COL_FILENAME = "uploadfilename";
	public static final String UPLOAD_INFO_COL_FILEPATH = "uploadfilepath";
	public static final String UPLOAD_INFO_COL_DESTINATION_PATH = "uploaddestpath";
	public static final String UPLOAD_INFO_COL_FILE_ORNT = "uploadfileornt";
	public static final String UPLOAD_INFO_COL_FILESIZE = "uploadfilesize";
	public static final String UPLOAD_INFO_COL_STATUS = "uploadstatus";
	public static final String UPLOAD_INFO_COL_DATE = "uploaddatetime";
	public static final String UPLOAD_INFO_COL_ISWORKSPACE = "isworkspace";
	
	/**
	 * Reuses CAMERA_INFO_COL_UPLOADID and CAMERA_INFO_COL_UPLOADAUTH, so both tables have uploadid
	 * and uploadauth, and renaming either constant renames the column in both. Of the ten columns
	 * after _id, those two are the only nullable ones. Every column has text affinity, so a
	 * numeric size is stored as text and sorts as text: 9 comes after 10.
	 */
	public static final String CREATE_UPLOAD_INFO_TABLE = "create table "
			+ UPLOAD_INFO_TABLE_NAME + "(" + TABLE_ROWID
			+ " integer primary key autoincrement," + UPLOAD_INFO_COL_FILENAME
			+ " text not null," + UPLOAD_INFO_COL_FILEPATH + " text not null,"
			+ UPLOAD_INFO_COL_DESTINATION_PATH + " text not null,"
			+ UPLOAD_INFO_COL_FILE_ORNT + " text not null,"
			+ UPLOAD_INFO_COL_FILESIZE + " text not null,"
			+ UPLOAD_INFO_COL_STATUS + " text not null," + CAMERA_INFO_COL_UPLOADID
			+ " text ," + CAMERA_INFO_COL_UPLOADAUTH + " text ," + UPLOAD_INFO_COL_DATE
			+ " text not null,"	+UPLOAD_INFO_COL_ISWORKSPACE + " text not null);";
	/**
	 * WORKSPACE_INFO_COL_STATUS has the same text, status, as the camera and fav status columns.
	 * They live in different tables, so they do not clash.
	 */
	public static final String WORKSPACE_INFO_TABLE = "workspaceinfo";
	public static final String WORKSPACE_INFO_COL_NAME = "displayname";
	public static final String WORKSPACE_INFO_COL_STATUS = "status";
	public static final String WORKSPACE_INFO_COL_PERMISSION = "permission";
	public static final String WORKSPACE_INFO_COL_SUBACCOUNT = "subaccount";
	public static final String WORKSPACE_INFO_COL_SUBACCOUNT_PASSWORD = "subacctpass";
	public static final String WORKSPACE_INFO_COL_PATH = "workspacepath";
	public static final String WORKSPACE_INFO_COL_OWNER_NAME = "ownername";

	/**
	 * Seven columns after _id: displayname, status, permission, subaccount, subacctpass,
	 * workspacepath and ownername, all declared not null with no default. Every one of them must
	 * be supplied on insert.
	 */
	public static final String CREATE_WORKSPACE_INFO_TABLE = "create table "
			+ WORKSPACE_INFO_TABLE + "(" + TABLE_ROWID
			+ " integer primary key autoincrement,"
			+ WORKSPACE_INFO_COL_NAME + " text not null,"
			+ WORKSPACE_INFO_COL_STATUS + " text not null,"
			+ WORKSPACE_INFO_COL_PERMISSION + " text not null,"
			+ WORKSPACE_INFO_COL_SUBACCOUNT + " text not null,"
			+ WORKSPACE_INFO_COL_SUBACCOUNT_PASSWORD + " text not null,"
			+ WORKSPACE_INFO_COL_PATH + " text not null,"
			+ WORKSPACE_INFO_COL_OWNER_NAME + " text not null);";
						
	// FILE_INFO
	public static final String FILE_INFO_TABLE = "fileinfo";
	/**
	 * Several stored names differ from the constant names: DOWNLOADCOUNT is downloadpagecount,
	 * ISSHARED is shared, ISOUTOFBOX is outofthebox and ISDEVICE is device. SQL must use these
	 * values.
	 */
	public static final String FILE_INFO_COL_FILENAME = "filename";
	public static final String FILE_INFO_COL_FILETYPE = "filetype";
	public static final String FILE_INFO_COL_FILECOUNT = "filecount";
	public static final String FILE_INFO_COL_DOWNLOADCOUNT = "downloadpagecount";
	public static final String FILE_INFO_COL_HOSTID = "hostid";
	public static final String FILE_INFO_COL_ISFOLDER = "isfolder";
	public static final String FILE_INFO_COL_REFERENCEFOLDER = "referencefolder";
	public static final String FILE_INFO_COL_VERSION = "version";
	public static final String FILE_INFO_COL_ISSHARED = "shared";
	public static final String FILE_INFO_COL_LASTMODIFIEDDATE = "lastmodifieddate";
	public static final String FILE_INFO_COL_HASTHUMBNAILS = "hasthumbnail";
	public static final String FILE_INFO_COL_INSERTDATE = "insertiondate";
	public static final String FILE_INFO_COL_CONTENTLENGTH = "contentlength";
	public static final String FILE_INFO_COL_ISDEVICE = "device";
	public static final String FILE_INFO_COL_DEVICETYPE = "devicetype";
	public static final String FILE_INFO_COL_ISCURRENTDEVICE = "currentdevice";
	public static final String FILE_INFO_COL_DEVICEREFERENCEFOLDER = "devicereferencefolder";
	public static final String FILE_INFO_COL_ISOUTOFBOX = "outofthebox";
	public static final String FILE_INFO_COL_FILECACHEIDENTIFIER = "filecacheidentifier";
	public static final String FILE_INFO_COL_CAPTUREDATE = "capturedate";
	public static final String FILE_INFO_COL_FILEPATH = "sourcepath";
	/**
	 * In the fileinfo create statement below, isworkspace is the last of 21 columns after _id, and
	 * all 21 are text not null. The download, fav and search tables reuse this constant, and the
	 * same isworkspace text also names the upload table's column through its own constant.
	 */
	public static final String FILE_INFO_COL_ISWORKSPACE = "isworkspace";

	// DOWNLOAD_INFO
	public static final String DOWNLOAD_INFO_TABLE = "downloadinfo";
	/**
	 * Download columns sit beside the filename, referencefolder and isworkspace names borrowed
	 * from the file table constants.
	 */
	public static final String DOWNLOAD_INFO_DEST_FILE_PATH = "downloaddestfilepath";
	public static final String DOWNLOAD_INFO_FILE_VERSION = "downloadfileversion";

	public static final String DOWNLOAD_INFO_DOWNLOAD_STATUS = "downloadfilestatus";
	public static final String DOWNLOAD_INFO_SRC_FILE_PATH = "downloadsrcfilepath";

	// SEARCH_INFO
	public static final String SEARCH_INFO_TABLE = "searchinfo";

	// FAV INFO
	public static final String FAV_INFO_TABLE = "favinfo";
	/**
	 * isFav keeps its capital F. SQLite would still match isfav, since identifiers are
	 * case-insensitive there.
	 */
	public static final String FAV_INFO_COL_ISFAV = "isFav";
	public static final String FAV_INFO_COL_STATUS = "status";

	// CREATE TABLE STATEMENT
	public static final String CREATE_FILE_INFO_TABLE = "create table "
			+ FILE_INFO_TABLE + "(" + TABLE_ROWID
			+ " integer primary key autoincrement," + FILE_INFO_COL_FILENAME
			+ " text not null," + FILE_INFO_COL_FILETYPE + " text not null, "
			+ FILE_INFO_COL_FILECOUNT + " text not null,"
			+ FILE_INFO_COL_CONTENTLENGTH + " text not null,"
			+ FILE_INFO_COL_DOWNLOADCOUNT + " text not null,"
			+ FILE_INFO_COL_HOSTID + " text not null,"
			+ FILE_INFO_COL_ISFOLDER + " text not null,"
			+ FILE_INFO_COL_REFERENCEFOLDER + " text not null,"
			+ FILE_INFO_COL_VERSION + " text not null,"
			+ FILE_INFO_COL_ISSHARED + " text not null,"
			+ FILE_INFO_COL_LASTMODIFIEDDATE + " text not null,"
			+ FILE_INFO_COL_INSERTDATE + " text not null,"
			+ FILE_INFO_COL_HASTHUMBNAILS + " text not null,"
			+ FILE_INFO_COL_ISDEVICE + " text not null,"
			+ FILE_INFO_COL_ISCURRENTDEVICE + " text not null,"
			+ FILE_INFO_COL_DEVICETYPE + " text not null,"
			+ FILE_INFO_COL_DEVICEREFERENCEFOLDER + " text not null,"
			+ FILE_INFO_COL_ISOUTOFBOX + " text not null,"
			+ FILE_INFO_COL_FILECACHEIDENTIFIER + " text not null,"
			+ FILE_INFO_COL_CAPTUREDATE + " text not null,"
			+ FILE_INFO_COL_ISWORKSPACE + " text not null );";

	/**
	 * Seven columns after _id: filename, referencefolder, downloaddestfilepath,
	 * downloadfileversion, downloadfilestatus, downloadsrcfilepath and isworkspace, all not null.
	 * The spaces after some commas are harmless in SQL.
	 */
	public static final String CREATE_DOWNLOAD_INFO_TABLE = "create table "
			+ DOWNLOAD_INFO_TABLE + "(" + TABLE_ROWID
			+ " integer primary key autoincrement," + FILE_INFO_COL_FILENAME
			+ " text not null," + FILE_INFO_COL_REFERENCEFOLDER
			+ " text not null, " + DOWNLOAD_INFO_DEST_FILE_PATH
			+ " text not null," + DOWNLOAD_INFO_FILE_VERSION + " text not null,"
			+ DOWNLOAD_INFO_DOWNLOAD_STATUS + " text not null,"
			+ DOWNLOAD_INFO_SRC_FILE_PATH + " text not null,"
			+ FILE_INFO_COL_ISWORKSPACE + " text not null );";

	/**
	 * Ten columns after _id, all not null, mixing file-table names with isFav and status. The
	 * column order differs from fileinfo, so code that reads by position must follow this order,
	 * not the file table's.
	 */
	public static final String CREATE_FAV_INFO_TABLE = "create table "
			+ FAV_INFO_TABLE + "(" + TABLE_ROWID
			+ " integer primary key autoincrement," + FILE_INFO_COL_FILENAME
			+ " text not null," + FILE_INFO_COL_REFERENCEFOLDER
			+ " text not null, " + FILE_INFO_COL_CONTENTLENGTH
			+ " text not null," + FILE_INFO_COL_LASTMODIFIEDDATE
			+ " text not null," + FILE_INFO_COL_HASTHUMBNAILS
			+ " text not null," + FAV_INFO_COL_ISFAV + " text not null,"
			+ FAV_INFO_COL_STATUS + " text not null," + FILE_INFO_COL_VERSION
			+ " text not null," + FILE_INFO_COL_FILETYPE + " text not null,"
			+ FILE_INFO_COL_ISWORKSPACE + " text not null );";

	/**
	 * Nine columns after _id, all not null. shared comes last, after isworkspace, unlike its
	 * position in fileinfo.
	 */
	public static final String CREATE_SEARCH_INFO_TABLE = "create table "
			+ SEARCH_INFO_TABLE + "(" + TABLE_ROWID
			+ " integer primary key autoincrement," + FILE_INFO_COL_FILENAME
			+ " text not null," + FILE_INFO_COL_REFERENCEFOLDER
			+ " text not null, " + FILE_INFO_COL_CONTENTLENGTH
			+ " text not null," + FILE_INFO_COL_LASTMODIFIEDDATE
			+ " text not null," + FILE_INFO_COL_VERSION + " text not null,"
			+ FILE_INFO_COL_HASTHUMBNAILS + " text not null,"
			+ FILE_INFO_COL_FILETYPE + " text not null,"
			+ FILE_INFO_COL_ISWORKSPACE + " text not null,"
			+ FILE_INFO_COL_ISSHARED + " text not null  );";

	/**
	 * Four columns after _id: filename, isFav, filecacheidentifier and referencefolder, all not
	 * null.
	 */
	public static final String CREATE_CACHE_INFO_TABLE = "create table "
			+ CACHE_INFO_TABLE + "(" + TABLE_ROWID
			+ " integer primary key autoincrement," + FILE_INFO_COL_FILENAME
			+ " text not null," + FAV_INFO_COL_ISFAV
			+ " text not null," + FILE_INFO_COL_FILECACHEIDENTIFIER
			+ " text not null," + FILE_INFO_COL_REFERENCEFOLDER
			+ " text not null);";

	// NOTIFICATION IDs
	public static final Integer UPLOAD_START_ID = 123456787;
	/**
	 * Android replaces a shown notification when another is posted with the same ID, so these
	 * values must stay distinct. They run from 123456786 to 123456795 without repeats, and
	 * CAMERE_UPLOAD_COMPLETE_ID takes the lowest value even though it is declared near the end.
	 */
	public static final Integer UPLOAD_COMPLETE_ID = 123456788;
	public static final Integer RESTORE_START_ID = 123456789;
	public static final Integer RESTORE_COMPLETE_ID = 123456790;
	public static final Integer CAMERE_UPLOAD_START_ID = 123456791;
	public static final Integer SDCARD_COMPLETE_ID = 123456792;
	public static final Integer SDCARD_START_ID = 123456793;
	public static final Integer CAMERE_UPLOAD_COMPLETE_ID = 123456786;
	public static final Integer UPLOAD_BATTERY_ID= 123456794;
	public static final Integer UPLOAD_NETWORK_ID=123456795;
	// CHECKSUM_DB TABLE

	public static final String CREATE_CHECKSUM_INFO_TABLE = "create table "
			+ CHECKSUM_INFO_TABLE + "(" + TABLE_ROWID
			+ " integer primary key autoincrement,"
			+ CHECKSUM_INFO_COL_CHECKSUM + " text not null,"
			+ CHECKSUM_INFO_COL_FILEPATH + " text not null,"
			+ CHECKSUM_INFO_COL_LASTMODIFIEDDATE + " text not null);";

	/**
	 * 490 is held as a boxed Integer, so it is set at class initialisation and read at run time by
	 * every caller, never copied in at compile time.
	 */
	public static final Integer APPLY_BATCH_LIMIT = 490;

}
