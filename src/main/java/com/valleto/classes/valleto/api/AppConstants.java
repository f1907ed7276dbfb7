/*
 * Collects the app's shared constants in one interface, so each field is implicitly public static
 * final and any class can read it by name or by implementing AppConstants. The strings are keys,
 * prefixes, values and labels; the ints are status, type, mode, index and timing codes. Several
 * names hold the same string, so data stored under one name is found through the other. Every
 * field is a compile-time literal except wwwDirectoryPath, which is computed when the interface is
 * initialized.
 */
package com.valleto.classes.valleto.api;

import com.valleto.classes.valleto.ValleToApplication;

import java.io.File;

public interface AppConstants {

    String legalDateValue = "legal-2020-12-28"; // 用户协议和隐私政策版本
    String appKey = "YOUR_APP_KEY";
    String sinaCallbackUrl = "http://sns.whalecloud.com/sina2/callback";
    String wechatAppId = "YOUR_WECHAT_APP_ID";
    String appIdValue = "YOUR_APP_ID";
    String tokenKey = "token";
    // 网络连接不可用提示
    String networkUnavailableMessage = "网络不可用，请稍后再试！";
    String urlKey = "url";
    String nodeIdKey = "nodeId";
    String shortMobileKey = "shortMobile";
    /**
     * Same string as shortMobileKey, so the two names are interchangeable.
     */
    String shortMobileParamKey = "shortMobile";
    String idsKey = "ids";
    String vidKey = "vid";
    String encodeModeKey = "encodeMode";
    String smsCodeKey = "smsCode";
    String vPathKey = "vpath";
    String secretKeyKey = "secretKey";
    String audioIdKey = "audioId";
    String wechatUserInfoKey = "wechat-userInfo";
    String readTokenKey = "readToken";
    String writeTokenKey = "writeToken";
    String unionIdKey = "unionId";
    String audioDownloadCountKey = "audioDownloadCount";
    String wrongCountKey = "wrongCount";
    /**
     * Ends with an underscore, so text appended to it stays separated from the prefix.
     */
    String questionJsonPrefix = "question_json_";
    String typeSuffixKey = "_type";
    String examTypePrefKey = "exam-type";
    String videoModePrefKey = "video-mode";
    /**
     * cpaPrefix is the start of cpaOneKey, so a startsWith check with it matches that key. The cfa
     * and frm keys have no matching prefix constant here.
     */
    String cpaPrefix = "cpa-";
    String cpaOneKey = "cpa-1";
    String cfaOneKey = "cfa-1";
    String cfaTwoKey = "cfa-2";
    String cfaThreeKey = "cfa-3";
    String frmOneKey = "frm-1";
    String frmTwoKey = "frm-2";
    String commonCode431 = "431_common";
    String usernameKey = "username";
    String passwordKey = "password";
    String appVersionKey = "app-version";
    String uuidKey = "uuid-key";
    String bookTagKey = "book_tag";
    String courseTagKey = "course_tag";
    String selectedBookIdKey = "selected-book-id";
    String selectedReadingIdKey = "selected-reading-id";
    String selectedSubjectIdKey = "selected-subject-id";
    String onlyQuestionKey = "only-question";
    String canMarkVideoKey = "can-mark-video";
    String paperTypeKey = "paper-type";
    String videoIdKey = "videoId";
    String qaTypeKey = "qa_type";
    String registerTypeKey = "register-type";
    String isMarkKey = "isMark";
    String levelKey = "level";
    String stopAudioTypeKey = "stop-audio-type";
    String fragmentTitleKey = "fragment-title";
    String webviewTitleKey = "webview-fragment-title";
    String webviewUrlKey = "webview-fragment-url-key";
    String paperIdKey = "paperId";
    String showRandomCardDetailKey = "show-random-card-detail";
    String isPaperKey = "is-paper";
    String studentIdKey = "studentId";
    String practiceTypeKey = "practiceType";
    String practiceTypeNameKey = "practiceTypeName";
    String questionCountKey = "questionCount";
    String noteContentKey = "note-content";
    /**
     * Calls ValleToApplication.getInstance() during interface initialization, which runs the
     * first time this field is read. The application instance must exist by then.
     */
    String wwwDirectoryPath = ValleToApplication.getInstance().getFilesDir().getPath() + File.separator + "/www";
    String isLocalKey = "is-local";
    /**
     * Points into the APK's bundled assets, so the page loads even with no network.
     */
    String errorPageUrl = "file:///android_asset/msite/error.html";
    String webviewJsEnabledKey = "webview-fragment-js-enabled";
    String canDownloadKey = "candownload";
    String resourceVersionKey = "resource-version-key";
    String questionAutoNextKey = "question-auto-next";
    /**
     * offValue, bigValue and normalValue are plain strings, so check a value read at runtime
     * against them with equals rather than ==.
     */
    String offValue = "off";
    String totalKey = "tatal";
    String bigValue = "big";
    String normalValue = "normal";
    String hasDefaultKey = "has-default";
    String savePasswordKey = "save_password";
    String autoLoginKey = "auto_login";
    String splashKey = "splash";
    /**
     * Same string as splashKey.
     */
    String splashPrefKey = "splash";
    /**
     * emailFieldKey and emailKey below hold the same string.
     */
    String emailFieldKey = "email";
    String sectionKey = "section";
    String readingNameKey = "readingName";
    String allConfigKey = "all-config";
    String bValue = "b";
    String answerKey = "answer";
    String zipValue = "zip";
    String speedKey = "speed";
    String dataKey = "data";
    String downloadedKey = "downloaded";
    String bookIdKey = "bookId";
    String cardIdKey = "cardId";
    String qaLabel = "有问必答";
    String courseStudyLabel = "课程学习";
    String mallLabel = "商城";
    String userCenterLabel = "用户中心";
    String selectedValueKey = "selected-value";
    /**
     * Same string as paperIdKey.
     */
    String paperIdParamKey = "paperId";
    String studyKey = "study";
    String exploreValue = "explore";
    String bookValue = "book";
    String readingValue = "reading";
    String syncKey = "sync";
    String lastProgressKey = "lastProgress";
    String autoTraceKey = "auto_trace";
    String mobileKey = "mobile";
    String emailKey = "email";
    String hasLargeQuestionKey = "hasLargeQuestion";
    String qasValue = "QAS";
    String qalValue = "QAL";
    String subjectValue = "subject";
    String oplValue = "OPL";
    String oldDeviceAddressKey = "oldDeviceAddress";
    String newDeviceAddressKey = "newDeviceAddress";
    String newDevicePropertyKey = "newDeviceProperty";
    String selectTitleKey = "select-title";
    String wxLoginKey = "pz_wx_login";
    String selectedIndexKey = "selectedIndex";
    String practiceSelectBoxResponseKey = "practice-select-box-response";
    String responseTextKey = "response-text";
    String paperNameKey = "paperName";
    String mySpeedKey = "my-speed";
    /**
     * Six minutes in milliseconds: 6 × 60 × 1000 = 360000.
     */
    int sixMinuteMillis = 360000;
    String flashcardSequenceIndexKey = "flashcard-sequence-index";
    String showSwipeTipKey = "show-swipe-tip";
    String selectedKeyKey = "selected-key";
    String feedbackIdKey = "feekback-id-key";
    String feedbackTypeKey = "feekback-type-key";
    String flashcardSequenceReadingIdsKey = "flashcard-sequence-readinds";
    String selectedTabKey = "selectedTab";
    String durationTextKey = "durtionText";
    String oneXSpeedLabel = "1倍速";
    String onePointFiveSpeedLabel = "1.5倍速";
    String twoXSpeedLabel = "2倍速";
    String pdfBookListValue = "pdf=book-list";
    String twoValue = "2";
    String videoSpeedKey = "videoSpeed";
    int year2015 = 2015;
    int year2016 = 2016;
    String isLoginKey = "is-login";
    String yunxinLoginKey = "yunxin-login";
    String androidPlatform = "android";
    /**
     * Starts with a separator and a space, so it can be appended straight to an existing
     * user-agent string.
     */
    String userAgentSuffix = "; Pz/App/Android/67";
    String emptyString = "";
    String paperActionKey = "paper-action";
    /**
     * Same string as paperActionKey.
     */
    String paperActionParamKey = "paper-action";
    String bulletIdKey = "bulletId";
    String bulletNameKey = "bulletName";
    String cardReadingIdsKey = "cardReadingIds";
    String cardPracticeTypeKey = "cardPracticeType";
    String cantBackKey = "cant-back";
    String attributeJsonKey = "attribute-json";
    String relatedQuestionJsonKey = "related-question-json";
    String questionIdKey = "questionId";
    String questionFilterIndexKey = "question-filter-index";
    String questionFilterJsonKey = "question-filter-json";
    String selectJsonKey = "select-json";
    String commonSelectBoxJsonKey = "common-select-box-json";
    String clientTypeKey = "clientType";
    String courseIdKey = "courseId";
    String questionStatusKey = "questionStatus";
    String identificationDescKey = "identificationDesc";
    String identificationStatusKey = "identificationStatus";

    // 分享
    String shareTitleKey = "share_title";
    String shareUrlKey = "share_url";
    String shareTextKey = "share_text";
    /**
     * Uses hyphens while the three share keys above use underscores, so the exact string must be
     * matched.
     */
    String shareImageSeqKey = "share-image-seq";

    String picUrlKey = "picUrl";
    String messageIdKey = "messageId";
    String messageJsonKey = "messageJson";
    String userInfoKey = "userInfo";

    String cookieKey = "cookie";

    String nickNameKey = "nickName";
    String courseNameKey = "courseName";
    String bookNameKey = "bookName";
    String bookIconKey = "bookIcon";

    String statusKey = "status";
    String playedVideoKey = "playedVideo";
    String finishKey = "finish";

    String configKey = "config";
    String groupIdKey = "groupId";

    String countKey = "count";
    String timeKey = "time";
    /**
     * 60 × 1000 = 60000 milliseconds; thirtySecondMillis below is half of it.
     */
    int oneMinuteMillis = 60000;
    int thirtySecondMillis = 30000;

    /**
     * Same string as videoSpeedKey.
     */
    String videoSpeedPrefKey = "videoSpeed";
    /**
     * Like questionJsonPrefix, ends with an underscore so a suffix can be appended to it.
     */
    String stopPositionKey = "stopPosition_";
    /**
     * Differs from playedVideoKey only by its v2- start, so the two never name the same entry.
     */
    String playedVideoKeyV2 = "v2-playedVideo";
    String userIdKey = "userid";
    String videoSaveHoursKey = "videoSaveHours";
    String videoDownloadCountKey = "videoDownloadCount";
    String videoDownloadCheckTypeKey = "videoDownloadCheckType";

    String filterIdKey = "filterId";
    String filterNameKey = "filterName";
    String selectedFilterIdKey = "selectedFilterId";
    String filterKey = "filter";
    /**
     * Ends with a dot, so names appended to it form a dotted path.
     */
    String classPrefix = "class.valleto.";
    /**
     * Differs from finishKey by its ed ending, so the two name separate entries.
     */
    String finishedKey = "finished";

    /**
     * A string, unlike the int codes cantBack1 and cantBackMinus1 further down.
     */
    String cantBackValue = "true";

    String passportDescKey = "passportDesc";

    String fromCampKey = "from-camp";

    String bulletSuggestTypeKey = "bulletSuggestType";
    String isRegisterKey = "is-register";
    String freeCourseTypeKey = "free-course-type";
    String practiceSelectBoxTypeKey = "practice-select-box-type";
    String courseResponseKey = "courseResponse";
    String courseJsonKey = "course_json";

    String secretKeyValue = "YOUR_SECRET_KEY";
    String courseColorKey = "courseColor";
    String courseStatusKey = "courseStatus";
    String readingIdKey = "readingId";
    String subjectIdKey = "subjectId";
    String subjectNameKey = "subjectName";
    String toCollectKey = "toCollect";
    String videoModeKey = "videoMode";
    String downloadTypeKey = "download_type";
    String rankTypeKey = "rankType";
    /**
     * Declared apart from the other speed labels; in speed order it sits between oneXSpeedLabel
     * and onePointFiveSpeedLabel.
     */
    String onePointThreeSpeedLabel = "1.3倍速";
    String playActionKey = "play_action";
    String seenKey = "seen";
    String newDeviceTypeKey = "newDeviceType";
    String notificationKey = "notiifcation";
    String curQuestionIdKey = "curQuestionId";
    String opsValue = "OPS";
    /**
     * Same string as questionIdKey.
     */
    String questionIdParamKey = "questionId";
    String shareTypeKey = "share_type";
    String titleKey = "title";
    String questionKey = "question";
    /**
     * Same string as examTypePrefKey.
     */
    String examTypeParamKey = "exam-type";
    String passportPathKey = "passport-path";
    String certificationModeKey = "Certification-Mode";
    String riskCheckedKey = "risk-checked";
    String riskCheckedFromKey = "risk-checked-from";
    String v2BookDetailKey = "v2-book-detail";
    String practiceSettingFontKey = "practice-setting-font";
    String maxValue = "max";
    String attributeKey = "attribute";
    String wrongTimesKey = "wrong-times";
    String selectedQuestionCountKey = "selected-question-count";
    /**
     * Distinct from practiceTypeKey, so the two never share an entry.
     */
    String practiceTypeSettingKey = "practice-type-key";
    String freedomFilterKey = "freedom-filter";
    String allLabel = "全部";
    String taskIdKey = "task-id";
    String cardFavoriteJsonKey = "cardFavoriteJson";
    String flashcardSettingFontKey = "flashcard-setting-font";
    String flashcardRandomReadingIdsKey = "flashcard-random-readinds";
    String minsValue = "mins";
    /**
     * Same string as passwordKey.
     */
    String passwordParamKey = "password";
    String fromWechatKey = "from-wechat";
    String needGotoHomeKey = "need-goto-home";
    String accIdKey = "accId";
    String strengthenPopKey = "strenthen_pop";
    String sValue = "s";

    int registerType10 = 10;
    int registerType11 = 11;
    /**
     * −1 marks the absence of a student id and is distinct from any id of zero or above.
     */
    int noStudentId = -1;
    int defaultGroupType = 2;

    /**
     * The finishedStatus and rankType codes count up from their first value with no gaps: 1 to 5
     * and 0 to 5.
     */
    int finishedStatus1 = 1;
    int finishedStatus2 = 2;
    int finishedStatus3 = 3;
    int finishedStatus4 = 4;
    int finishedStatus5 = 5;
    int rankType0 = 0;
    int rankType1 = 1;
    int rankType2 = 2;
    int rankType3 = 3;
    int rankType4 = 4;
    int rankType5 = 5;
    // 播放倍速的下标
    int speedIndexOneX = 0;
    int speedIndexOnePointThreeX = 1;
    int speedIndexOnePointFiveX = 2;
    int speedIndexTwoX = 3;
    int studyType0 = 0;
    int studyType1 = 1;
    int studyType2 = 2;
    int finishValue = 1;
    int audioStatus1 = 1;
    int audioStatus2 = 2;
    int audioStatus3 = 3;
    int audioType1 = 1;
    int audioType2 = 2;
    int playAction2 = 2;
    int playAction3 = 3;

    /**
     * A three-state flag: 0 for off, 1 for on, and −1 for a value not yet set.
     */
    int flagOff = 0;
    int flagUnset = -1;
    int flagOn = 1;
    int notificationOn = 1;
    /**
     * −99 marks no question and is lower than every other int code here.
     */
    int noQuestionId = -99;
    /**
     * Each of index0 to index10 equals the number in its name.
     */
    int index0 = 0;
    int index1 = 1;
    int index2 = 2;
    int index3 = 3;
    int index4 = 4;
    int index5 = 5;
    int index6 = 6;
    int index7 = 7;
    int index8 = 8;
    int index9 = 9;
    int index10 = 10;
    int resultState0 = 0;
    int resultState1 = 1;
    int resultStateMinus1 = -1;
    /**
     * trueValue and falseValue equal flagOn/flagOff and switchOn/switchOff, so these pairs compare
     * equal with each other.
     */
    int trueValue = 1;
    int falseValue = 0;
    int switchOff = 0;
    int switchOn = 1;
    int pageType1 = 1;
    int pageType2 = 2;
    int step1 = 1;
    int step3 = 3;
    int step4 = 4;
    int step5 = 5;
    int step6 = 6;
    int step7 = 7;

    int mode1 = 1;
    int mode2 = 2;
    int mode3 = 3;
    int rating1 = 1;
    int rating2 = 2;
    int rating3 = 3;
    int rating4 = 4;
    int rating5 = 5;
    int side1 = 1;
    int side2 = 2;
    int shareType1 = 1;
    int shareType2 = 2;
    int shareType3 = 3;
    int questionType1 = 1;
    int questionType2 = 2;
    int questionType3 = 3;
    int questionType4 = 4;
    int questionType5 = 5;
    int questionType10 = 10;

    int examType1 = 1;
    int examType2 = 2;
    int examType3 = 3;
    int examType4 = 4;
    int examType5 = 5;
    int paperAction1 = 1;
    int paperAction2 = 2;
    int paperMode1 = 1;
    int paperMode2 = 2;
    int paperType1 = 1;
    int paperType2 = 2;
    int paperType3 = 3;
    int sortType1 = 1;
    int sortType2 = 2;
    int orderType1 = 1;
    int orderType2 = 2;
    int viewType1 = 1;
    int viewType2 = 2;
    int viewType3 = 3;
    /**
     * Equals viewType2, so the default behaves as view type 2.
     */
    int defaultViewType = 2;
    int certificationMode1 = 1;
    int certificationMode2 = 2;
    int riskState1 = 1;
    int riskState0 = 0;
    int riskStateMinus1 = -1;

    int fontSetting1 = 1;
    int fontSetting2 = 2;
    /**
     * The practiceType codes run 1 to 9, each equal to its suffix.
     */
    int practiceType1 = 1;
    int practiceType2 = 2;
    int practiceType3 = 3;
    int practiceType4 = 4;
    int practiceType5 = 5;
    int practiceType6 = 6;
    int practiceType7 = 7;
    int practiceType8 = 8;
    int practiceType9 = 9;
    /**
     * −1 sits below any real count of zero or more.
     */
    int noWrongCount = -1;
    int practiceMode1 = 1;
    int practiceMode2 = 2;
    /**
     * The questionCategory codes are declared out of order (11 before 9 and 10), but each still
     * equals the number in its name.
     */
    int questionCategory1 = 1;
    int questionCategory2 = 2;
    int questionCategory3 = 3;
    int questionCategory5 = 5;
    int questionCategory6 = 6;
    int questionCategory8 = 8;
    int questionCategory11 = 11;
    int questionCategory9 = 9;
    int questionCategory10 = 10;
    int freeCourseType1 = 1;
    int freeCourseType2 = 2;
    int freeCourseType3 = 3;

    /**
     * −1 stands for all filters and is separate from the numbered filter ids 1 to 4.
     */
    int filterIdAll = -1;
    int filterId1 = 1;
    int filterId2 = 2;
    int filterId3 = 3;
    int filterId4 = 4;
    /**
     * Follows the same three-state pattern as flagUnset, flagOff and flagOn: −1, 0 and 1.
     */
    int largeQuestionUnset = -1;
    int largeQuestionNo = 0;
    int largeQuestionYes = 1;
    int playedState1 = 1;
    int playedState0 = 0;
    int playedState3 = 3;
    int cardLevel1 = 1;
    int cardLevel2 = 2;
    int cardLevel3 = 3;
    int cardLevel4 = 4;
    int cardLevel5 = 5;
    int cardStateMinus1 = -1;
    int cardState0 = 0;
    int cardState1 = 1;
    int cardState2 = 2;
    int flashcardDefaultIndex = 0;
    /**
     * The only double here, so dividing by it keeps fractions: 10 / 2.5 = 4.0 and 5 / 2.5 = 2.0.
     */
    double flashcardRatio = 2.5;
    int randomCard0 = 0;
    int randomCard1 = 1;
    int cardSequence1 = 1;
    int cardSequence2 = 2;
    int cardSequence3 = 3;
    /**
     * cardSequence0 is declared last, but the four values still run 0 to 3.
     */
    int cardSequence0 = 0;

    int stopType1 = 1;
    int stopType66 = 66;
    int timeUnit1 = 1;
    int timeUnit2 = 2;
    int registerMode1 = 1;
    int registerMode2 = 2;
    int cantBack1 = 1;
    /**
     * cantBack1 and cantBackMinus1 use 1 and −1 rather than 1 and 0.
     */
    int cantBackMinus1 = -1;
    int homeTab0 = 0;
    int homeTab1 = 1;
    int homeTab2 = 2;
    /**
     * −1 stands for no tab and lies outside the tab indexes 0 to 2.
     */
    int homeTabNone = -1;
    int passportStatus2 = 2;
    int passportStatus3 = 3;

    int strengthenType1 = 1;
    int strengthenType2 = 2;
    /**
     * 31 is the length of the longest calendar month.
     */
    int daysOfMonth = 31;
}
