/*
 * Holds the app's server endpoints as constant strings, and provides static builders that turn
 * them into concrete request URLs. Most constants are base hosts or format templates with
 * positional placeholders, and two are regex patterns. Most builders fill one template with
 * String.format. Some choose a template from an int type, a boolean, or the "video-mode" flag read
 * through PreferenceUtils, which is checked again on every call. toPdfGenerateUrl differs: it
 * pulls the numeric ids out of a pdf file URL and puts them into the generate template. The class
 * keeps no mutable state, so every result depends only on the arguments, the clock and that flag.
 */
package com.valleto.classes.valleto.api;

import android.text.TextUtils;

import com.valleto.classes.valleto.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so the class is used without instances; the only outside input any
 * method reads is the "video-mode" preference.
 */
public class ApiUrls {

    /**
     * Plain int constants that are shared by name. Their values run from 1 to 33, but 14, 29 and
     * 32 are not declared, and noneCode sits outside that range at -1.
     */
    public static final int noneCode = -1;
    public static final int codeOne = 1;
    public static final int codeTwo = 2;
    public static final int codeThree = 3;
    public static final int codeFour = 4;
    public static final int codeFive = 5;
    public static final int codeSix = 6;
    public static final int codeSeven = 7;
    public static final int codeEight = 8;
    public static final int codeNine = 9;
    public static final int codeTen = 10;
    public static final int codeEleven = 11;
    public static final int codeTwelve = 12;
    public static final int codeThirteen = 13;
    public static final int codeFifteen = 15;
    public static final int codeSixteen = 16;
    public static final int codeSeventeen = 17;
    public static final int codeEighteen = 18;
    public static final int codeNineteen = 19;
    public static final int codeTwenty = 20;
    public static final int codeTwentyOne = 21;
    public static final int codeTwentyTwo = 22;
    public static final int codeTwentyThree = 23;
    public static final int codeTwentyFour = 24;
    public static final int codeTwentyFive = 25;
    public static final int codeTwentySix = 26;
    public static final int codeTwentySeven = 27;
    public static final int codeTwentyEight = 28;
    public static final int codeThirty = 30;
    public static final int codeThirtyOne = 31;
    public static final int codeThirtyThree = 33;

    /**
     * Bucket names are plain strings; nothing in this class joins them to a host.
     */
    public static final String qaProdBucket = "qa-prod";
    public static final String classResourcesBucket = "pz-class-resources";

    /**
     * qaBaseUrl ends with "/" but audioBaseUrl and aliyunOssBaseUrl do not, so code appending a
     * path must allow for which form each base has.
     */
    public static final String qaBaseUrl = "http://qa.learning.example/";
    public static final String audioBaseUrl = "http://audio.learning.example";
    public static final String aliyunOssBaseUrl = "http://oss-cn-beijing.aliyuncs.com";

    /**
     * Every api constant below is this base plus a path, and the base ends with "/". These are all
     * compile-time constant expressions, so javac inlines their final text into any class that
     * reads them.
     */
    public static final String apiBaseUrl = "https://learning.example/api/";

    public static final String legalPageUrl = "https://resources.learning.example/legal.html";
    public static final String privacyPageUrl = "http://resources.learning.example/privacy.html";
    public static final String mijingDescriptionImageUrl = "https://resources.learning.example/mobile/img/mijing_description.png";

    /**
     * From here on, "%1$s", "%2$s" and so on are positional placeholders filled by String.format
     * in the builders. The index, not the position in the text, decides which argument lands
     * where.
     */
    public static final String ossConfigUrl = apiBaseUrl + "app/v1/oss/config";
    public static final String treeCoursesUrl = apiBaseUrl + "app/v1/tree/courses";
    public static final String treeCoursesGroupUrl = apiBaseUrl + "app/v1/tree/coursesgroup";
    public static final String appTagsUrl = apiBaseUrl + "app/tags";
    public static final String appConfigUrl = apiBaseUrl + "app/config";
    /**
     * Mixes path and query placeholders. bulletStatusUrl(3, "a", 9) fills it as
     * "nuxt/bullets/3/a?courseId=9" after the api base.
     */
    public static final String bulletsCourseUrl = apiBaseUrl + "nuxt/bullets/%1$s/%2$s?courseId=%3$s";
    public static final String bulletsQuestionsUrl = apiBaseUrl + "app/v1/bullets/%1$s/%2$s/questions";
    public static final String bulletNotesUrl = apiBaseUrl + "app/v1/bullets/notes/%1$s";
    public static final String bulletNotesByCourseUrl = apiBaseUrl + "app/v1/bullets/notes/%1$s/%2$s";
    public static final String bulletExpireTimeUrl = apiBaseUrl + "app/v1/bullet/expiretime";

    public static final String treeBookUrl = apiBaseUrl + "app/v1/tree/book/%1$s/%2$s";
    public static final String treeSubjectListUrl = apiBaseUrl + "tree/subjectList/%1$s/%2$s/%3$s";
    public static final String treeLatestRecordUrl = apiBaseUrl + "app/v1/tree/latestrecord";

    public static final String devicRegisterUrl = apiBaseUrl + "app/v1/device/register";

    public static final String questionsFilterUrl = apiBaseUrl + "app/v1/questions/filter";
    public static final String appQuestionsUrl = apiBaseUrl + "app/v1/questions/%1$s/%2$s?questionType=%3$s";

    public static final String appPzmockQuestionUrl = apiBaseUrl + "app/v1/pzmock/question/%1$s/%2$s?questionType=%3$s";

    public static final String securityCheckUrl = apiBaseUrl + "j_spring_security_check";

    /**
     * classHostUrl and classSiteUrl hold the same text but are separate constants, so editing one
     * leaves the other unchanged.
     */
    public static final String classHostUrl = "https://class.learning.example";
    public static final String classSiteUrl = "https://class.learning.example";
    public static final String msiteBaseUrl = "https://msite.learning.example";
    public static final String wwwBaseUrl = "https://www.learning.example";
    public static final String siteBaseUrl = "https://learning.example";

    public static final String shareInviteUrl = classHostUrl + "/share_invite.html?code=%1$s";
    /**
     * Private, and reached only through buildTranscriptShareUrl, which must supply all six values,
     * including the timestamp for %6$s.
     */
    private static final String transcriptShareUrl = classHostUrl + "/mobile/share/transcript.html?paperId=%1$s&studentId=%2$s&nickname=%3$s&avatar=%4$s&imageSeq=%5$s&t=%6$s";
    public static final String mockExamIntroUrl = classHostUrl + "/mobile/content/mock-exam-intro.html?examType=%1$s";
    /**
     * A bare host name rather than a URL. isYouzanUrl looks for it as a substring.
     */
    public static final String youzanHost = "m.youzan.com";

    public static final String xlyCheckAndAddUrl = apiBaseUrl + "nuxt/xly/checkandadd/%1$s";
    public static final String pingUrl = apiBaseUrl + "ping";

    public static final String registerCountriesUrl = apiBaseUrl + "nuxt/register/countries";
    public static final String smsUniqueGlobalEncodeUrl = apiBaseUrl + "sms/register/unique/global/encode";
    public static final String smsV2GlobalUrl = apiBaseUrl + "sms/register/v2/global";
    /**
     * Derived from smsV2GlobalUrl, so changing that path moves both constants.
     */
    public static final String smsV2GlobalEncodeUrl = smsV2GlobalUrl + "/encode";
    public static final String registerCheckExistUrl = apiBaseUrl + "register/v2/checkexist/%1$s";
    /**
     * The query fixes type=3; only the code is filled in.
     */
    public static final String wechatLoginUrl = apiBaseUrl + "register/v2/wechat/login?type=3&code=%1$s";
    public static final String registerCheckMobileUrl = apiBaseUrl + "/register/v2/exclude/checkmobile";
    public static final String captchaUrl = apiBaseUrl + "captcha";
    public static final String registerSmsUrl = apiBaseUrl + "register/v2/sms";
    public static final String registerMobilePrecheckUrl = apiBaseUrl + "register/v2/mobile/precheck";
    public static final String registerMobileUrl = apiBaseUrl + "register/v2/mobile";
    public static final String registerWechatPrecheckUrl = apiBaseUrl + "register/v2/wechat/precheck";
    public static final String registerBindMobileUrl = apiBaseUrl + "register/v2/bindmobile";
    public static final String bindDefaultEmailUrl = apiBaseUrl + "nuxt/register/bind/defaultemail";
    public static final String protectExcludeCheckUrl = apiBaseUrl + "nuxt/protect/exclude/check";
    public static final String openCpaUrl = apiBaseUrl + "nuxt/yz/opencpa";
    public static final String qaCpaTagInfoUrl = apiBaseUrl + "nuxt/qa/cpataginfo";
    public static final String studentIdCheckAndSaveUrl = apiBaseUrl + "nuxt/student/idcheckandsave";
    public static final String studentPassportSubmitUrl = apiBaseUrl + "nuxt/student/passportsubmit";
    public static final String studentIdRecallUrl = apiBaseUrl + "nuxt/student/idrecall";
    public static final String registerNewUserUrl = apiBaseUrl + "register/v2/newuser";
    public static final String registerRefreshPassportUrl = apiBaseUrl + "register/v2/students/refreshpassport";
    public static final String registerMobileBindUrl = apiBaseUrl + "register/v2/mobile/bind";
    public static final String registerStudentInfoUrl = apiBaseUrl + "/nuxt/register/students/info";

    public static final String chatTokenUrl = apiBaseUrl + "nuxt/chat/token";
    public static final String studentIdRefuseUrl = apiBaseUrl + "nuxt/student/idrefuse";
    public static final String downloadListUrl = apiBaseUrl + "app/v1/download/list";
    public static final String downloadBatchInsertUrl = apiBaseUrl + "app/v1/download/batchInsert";
    public static final String downloadBatchDeleteUrl = apiBaseUrl + "app/v1/download/batchDelete";

    public static final String freeBooksUrl = apiBaseUrl + "nuxt/app/tree/freebooks/%1$s";
    public static final String publicFreeBooksUrl = apiBaseUrl + "nuxt/app/public/freebooks";
    public static final String allCoursesAndCardsUrl = apiBaseUrl + "nuxt/app/tree/allcoursesandcards";

    public static final String miniBookUrl = apiBaseUrl + "nuxt/app/tree/minibook/%1$s";
    public static final String pdfCourseFileUrl = apiBaseUrl + "pdf/course/%1$s/book/%2$s/file/%3$s";
    /**
     * This is a regex, not a format template: the Java literal "\\d+" becomes \d+, so it belongs
     * with regex APIs, not String.format. It mirrors pdfCourseFileUrl with each placeholder
     * replaced by a run of digits.
     */
    public static final String pdfCourseFilePattern = apiBaseUrl + "pdf/course/\\d+/book/\\d+/file/\\d+";
    public static final String pdfGenerateV2Url = apiBaseUrl + "pdf/v2/generate/%1$s/%2$s/%3$s";
    public static final String notesQuestionUrl = apiBaseUrl + "notes/question/%1$s";
    public static final String notesQuestionSaveUrl = apiBaseUrl + "notes/question/save";
    public static final String filesUrl = apiBaseUrl + "/web/v2/files";

    public static final String questionsOfflineSyncUrl = apiBaseUrl + "questions/offline/sync";
    public static final String questionMarkUrl = apiBaseUrl + "questions/%1$s/mark";
    public static final String questionAnswerUrl = apiBaseUrl + "questions/%1$s/answer";
    public static final String courseUrl = apiBaseUrl + "courses/%1$s";
    /**
     * The "../" segment is kept literally; this string is not normalised here.
     */
    public static final String defaultAvatarUrl = apiBaseUrl + "../img/avatar.png";
    public static final String mustReadPageUrl = classHostUrl + "/api/nuxt/students/mustread.html";
    public static final String resourceBaseUrl = classHostUrl + "/resource";
    public static final String classImgUrl = classHostUrl + "/img";
    public static final String questionImgUrl = classHostUrl + "/img/questions";
    public static final String qiyehaoImageUrl = classImgUrl + "/qiyehao.jpg";
    public static final String activityBaseUrl = "http://activity.learning.example/";

    public static final String videosStartUrl = apiBaseUrl + "videos/%1$s/start";
    public static final String videosStopUrl = apiBaseUrl + "videos/%1$s/stop";
    public static final String videosPauseUrl = apiBaseUrl + "videos/%1$s/pause";
    /**
     * lastProgressUrl and videosLastProgressUrl hold the same text under two names, and each must
     * be edited separately.
     */
    public static final String lastProgressUrl = apiBaseUrl + "videos/lastprogress";
    public static final String videosCollectUrl = apiBaseUrl + "videos/collect";
    public static final String videosLastProgressUrl = apiBaseUrl + "videos/lastprogress";
    public static final String videosCollectListUrl = apiBaseUrl + "videos/collect/list/%1$s";
    public static final String studentsDefaultSpeedUrl = apiBaseUrl + "students/defaultspeed";

    public static final String webRankingUrl = apiBaseUrl + "web/v2/ranking/%1$s/%2$s";
    public static final String webRankingsUrl = apiBaseUrl + "web/v2/rankings/%1$s";
    public static final String qaReferalListUrl = apiBaseUrl + "nuxt/qa/question/list/referal/%1$s?timestamp=%2$s";
    public static final String webQaReferalListUrl = apiBaseUrl + "web/v4/qa/question/list/referal/%1$s?timestamp=%2$s";
    public static final String rankingListUrl = apiBaseUrl + "nuxt/ranking/list/%1$s";
    public static final String mockRankingUrl = apiBaseUrl + "web/v3/mock/paper/ranking/%1$s";
    public static final String messageUnreadCountUrl = apiBaseUrl + "message/unreadcount";
    /**
     * The query fixes type=0; only the page number is filled, by buildMessageListUrl.
     */
    public static final String messageListPageUrl = apiBaseUrl + "message/?type=0&pageNo=%1$s";
    public static final String messageUnreadUrl = apiBaseUrl + "message/unread";
    public static final String messageDetailUrl = apiBaseUrl + "message/%1$s";

    public static final String pzmockPaperListUrl = apiBaseUrl + "web/v3/pzmock/paperlist";
    public static final String pzmockPaperUrl = apiBaseUrl + "web/v3/pzmock/paper/%1$s";
    public static final String pzmockQuestionAnswerWebUrl = apiBaseUrl + "web/v3/pzmock/question/answer";
    public static final String pzmockPaperSubmitUrl = apiBaseUrl + "web/v3/pzmock/paper/submit";
    public static final String pzmockPaperDetailUrl = apiBaseUrl + "web/v3/pzmock/paper/result/%1$s";
    public static final String pzmockVoiceFinishUrl = apiBaseUrl + "web/v3/pzmock/paper/voice/finish";

    public static final String mockPaperListUrl = apiBaseUrl + "web/v3/mock/paperlist";
    public static final String mockPaperUrl = apiBaseUrl + "web/v3/mock/paper/%1$s";
    public static final String mockQuestionAnswerUrl = apiBaseUrl + "web/v3/mock/question/answer";
    public static final String mockPaperSubmitUrl = apiBaseUrl + "web/v3/mock/paper/submit";
    public static final String mockPaperRankingUrl = apiBaseUrl + "web/v3/mock/paper/ranking/%1$s";
    public static final String nuxtPzmockPaperListUrl = apiBaseUrl + "nuxt/app/pzmock/paperlist";
    public static final String nuxtPzmockPaperUrl = apiBaseUrl + "nuxt/app/pzmock/paper/%1$s";
    public static final String nuxtPzmockQuestionUrl = apiBaseUrl + "nuxt/app/pzmock/question/%1$s/%2$s?questionType=%3$s";
    public static final String nuxtPzmockQuestionAnswerUrl = apiBaseUrl + "nuxt/app/pzmock/question/answer";
    public static final String nuxtQuestionMarkUrl = apiBaseUrl + "nuxt/app/question/%1$s/mark";
    public static final String nuxtQuestionAnswerUrl = apiBaseUrl + "nuxt/app/question/%1$s/answer";
    public static final String nuxtRankingUrl = apiBaseUrl + "nuxt/ranking/%1$s/%2$s";
    public static final String nuxtPdfGenerateUrl = apiBaseUrl + "nuxt/pdf/generate/%1$s/%2$s/%3$s";
    /**
     * The regex counterpart of nuxtPdfGenerateUrl. toPdfGenerateUrl fills nuxtPdfGenerateUrl
     * itself by text replacement rather than through String.format.
     */
    public static final String nuxtPdfGeneratePattern = apiBaseUrl + "nuxt/pdf/generate/\\d+/\\d+/\\d+";
    /**
     * Unlike videosStartUrl, videosStopUrl and videosPauseUrl, these nuxt video endpoints have no
     * placeholder. videoModeUrl, videoPlayedUrl and videoProgressUrl return them unchanged.
     */
    public static final String nuxtVideosStartUrl = apiBaseUrl + "nuxt/videos/start";
    public static final String nuxtVideosStopUrl = apiBaseUrl + "nuxt/videos/stop";
    public static final String nuxtVideosPauseUrl = apiBaseUrl + "nuxt/videos/pause";
    public static final String nuxtVideosCollectUrl = apiBaseUrl + "nuxt/videos/collect";
    public static final String nuxtVideosCollectListUrl = apiBaseUrl + "nuxt/videos/collect/list/%1$s";
    public static final String courseVideoUrl = apiBaseUrl + "nuxt/app/tree/coursevideo/%1$s";
    /**
     * Both question-list templates take five placeholders. The first is a list-kind word chosen in
     * buildQaQuestionListByType, and the four ints follow it.
     */
    public static final String qaQuestionListUrl = apiBaseUrl + "nuxt/qa/question/list/%1$s/%2$s/%3$s/%4$s/%5$s";
    public static final String qaTagsUrl = apiBaseUrl + "web/v2/qa/tags";
    public static final String qaQuestionNewUrl = apiBaseUrl + "web/v2/qa/question/new";
    public static final String qaThumbUrl = apiBaseUrl + "web/v2/qa/thumb";
    public static final String qaAnswerNewUrl = apiBaseUrl + "web/v2/qa/answer/new";
    public static final String qaAnswerAcceptUrl = apiBaseUrl + "web/v2/qa/answer/accept";
    public static final String qaAnswerCommentUrl = apiBaseUrl + "web/v2/qa/answer/comment";
    public static final String publicQaQuestionListUrl = apiBaseUrl + "nuxt/public/qa/question/list/%1$s/%2$s/%3$s/%4$s/%5$s";
    public static final String publicQaTagsUrl = apiBaseUrl + "web/v4/public/qa/tags";
    public static final String publicQaQuestionUrl = apiBaseUrl + "/nuxt/public/qa/question/%1$s";
    public static final String publicQaSearchUrl = apiBaseUrl + "web/v3/public/qa/search";
    public static final String qaFollowConfirmUrl = apiBaseUrl + "web/v4/qa/follow/confirm";
    public static final String qaFollowCancelUrl = apiBaseUrl + "web/v4/qa/follow/cancel";
    public static final String qaChangesCountUrl = apiBaseUrl + "web/v4/qa/changes/count";
    public static final String qaComplainUrl = apiBaseUrl + "nuxt/qa/complain";

    public static final String diagnosisUrl = apiBaseUrl + "web/v2/diagnosis/%1$s";

    public static final String videosUrl = apiBaseUrl + "nuxt/app/tree/videos/%1$s/%2$s";
    public static final String videosRecommendUrl = apiBaseUrl + "nuxt/app/tree/videosrecommend/%1$s/%2$s";
    /**
     * videosPureUrl has one placeholder, while videosUrl and videosRecommendUrl have two, so in
     * video-mode the second id is dropped.
     */
    public static final String videosPureUrl = apiBaseUrl + "nuxt/app/tree/purevideos/%1$s";

    public static final String nuxtVideosCollectPureUrl = apiBaseUrl + "nuxt/videos/collect/purevideo/%1$s";
    public static final String videosAllCollectionUrl = apiBaseUrl + "nuxt/app/videos/allcollection/v2/%1$s/%2$s";
    public static final String videosCourseBookTreeUrl = apiBaseUrl + "nuxt/videos/allcollection/coursebooktree";
    public static final String studyRecordUrl = apiBaseUrl + "nuxt/app/tree/studyrecord/v2";
    public static final String studentInfoUrl = apiBaseUrl + "nuxt/student/info";
    public static final String studentCheckLoginUrl = apiBaseUrl + "nuxt/student/checklogin";
    public static final String studentCancelUrl = apiBaseUrl + "nuxt/student/cancel";

    public static final String bookRecommendUrl = apiBaseUrl + "nuxt/app/tree/bookrecommend/%1$s";
    public static final String treeTaskStatusUrl = apiBaseUrl + "nuxt/web/tree/taskstatus/%1$s";
    public static final String treeTaskInfoUrl = apiBaseUrl + "nuxt/app/tree/taskinfo/%1$s";
    public static final String treeTaskVideosUrl = apiBaseUrl + "nuxt/app/tree/taskvideos/%1$s/%2$s/%3$s";
    public static final String treeDropdownUrl = apiBaseUrl + "nuxt/app/tree/dropdown/%1$s";

    /**
     * Same text as messageDetailUrl, so buildMessageUrl and getMessageDetailUrl return identical
     * strings for the same id.
     */
    public static final String messageItemUrl = apiBaseUrl + "message/%1$s";

    public static final String unreadImportantUrl = apiBaseUrl + "app/v1/unread/important";
    public static final String importantReadUrl = apiBaseUrl + "app/v1/important/read";
    public static final String importantActionUrl = apiBaseUrl + "app/v1/important/action";

    public static final String cardsUrl = apiBaseUrl + "nuxt/card/list/%1$s";
    public static final String cardUrl = apiBaseUrl + "nuxt/card/card/%1$s";
    public static final String answerCardUrl = apiBaseUrl + "nuxt/card/answercard";
    public static final String cardReportUrl = apiBaseUrl + "nuxt/card/report";
    public static final String questionReportUrl = apiBaseUrl + "nuxt/app/question/report";
    public static final String questionWrongListUrl = apiBaseUrl + "nuxt/app/question/mywronglist/%1$s";
    public static final String questionWrongListTreeUrl = apiBaseUrl + "nuxt/app/question//mywronglisttree/%1$s";
    public static final String questionMyCollectionUrl = apiBaseUrl + "nuxt/app/question/mycollection/%1$s";
    public static final String questionMyCollectionTreeUrl = apiBaseUrl + "nuxt/app/question/mycollectiontree/%1$s";
    public static final String questionChallengeAnswerUrl = apiBaseUrl + "nuxt/app/question/%1$s/challegeanswer";
    public static final String questionSubjectAfterUrl = apiBaseUrl + "nuxt/app/question/subject/after/%1$s";
    public static final String challengeSaveUrl = apiBaseUrl + "nuxt/app/challenge/save";
    public static final String challengeHistoryUrl = apiBaseUrl + "nuxt/app/challenge/history/%1$s";
    public static final String challengeDetailUrl = apiBaseUrl + "nuxt/app/challenge/detail/%1$s/%2$s";
    public static final String challengeAnswerUrl = apiBaseUrl + "nuxt/app/challenge/answer";
    public static final String cardListUrl = apiBaseUrl + "nuxt/card/cardlist/%1$s";
    public static final String questionTypeListUrl = apiBaseUrl + "nuxt/app/question/typelist/%1$s";
    public static final String challengeAfterUrl = apiBaseUrl + "nuxt/app/challenge/after/%1$s";
    public static final String questionDetailUrl = apiBaseUrl + "nuxt/app/question/%1$s/%2$s";
    public static final String collectionDetailUrl = apiBaseUrl + "nuxt/app/question/collectiondetail/%1$s/%2$s";
    public static final String myCollectionRemoveUrl = apiBaseUrl + "nuxt/app/question/mycollection/remove/%1$s";
    public static final String questionSubjectBeforeUrl = apiBaseUrl + "nuxt/app/question/subject/before/%1$s";
    public static final String challengeBeforeUrl = apiBaseUrl + "nuxt/app/challenge/before/%1$s";
    public static final String questionSubjectUrl = apiBaseUrl + "nuxt/app/question/subject/%1$s";
    public static final String questionCommonListFilterUrl = apiBaseUrl + "nuxt/app/question/commonlist/filter/%1$s/%2$s";
    public static final String cardUploadDataUrl = apiBaseUrl + "nuxt/card/uploaddata";
    public static final String studentCardDetailsUrl = apiBaseUrl + "nuxt/card/mpstudentcarddetails/%1$s";
    public static final String challengeQuestionUrl = apiBaseUrl + "nuxt/app/challenge/question/%1$s/%2$s";
    public static final String mypItemFavoriteList = apiBaseUrl + "nuxt/card/course/favorite/list/%1$s";
    public static final String cardDetailUrl = apiBaseUrl + "nuxt/card/detail/%1$s/%2$s";
    public static final String cardFavoriteUrl = apiBaseUrl + "nuxt/card/favorite/%1$s/%2$s";
    public static final String treeCourseUrl = apiBaseUrl + "nuxt/app/tree/course/%1$s";

    public static final String userInfoUrl = apiBaseUrl + "nuxt/student/profile/update";
    public static final String earlyCoursesUrl = apiBaseUrl + "nuxt/app/tree/earlycourses/%1$s";

    public static final String questionCommonListUrl = apiBaseUrl + "nuxt/app/question/commonlist";
    public static final String questionCommonListAfterUrl = apiBaseUrl + "nuxt/app/question/commonlist/after";

    /**
     * Built on the class host, not on the api base.
     */
    public static final String accountCancellationPageUrl = classHostUrl + "/account-cancellation";

    /**
     * 问答列表: 1 最新, 2 待回答, 3 我的提问, 4 我的回答, 5 我的关注, 其他返回空串
     */
    public static String buildQaQuestionListByType(int type, int first, int second, int third, int fourth) {
        // Types 1 and 2 use the public template, and types 3 to 5 use the login-side one. Example:
        // type 4 with (1, 2, 3, 4) gives "nuxt/qa/question/list/myanswer/1/2/3/4" after the api
        // base. The empty result is not a usable URL, so callers need to check for it before
        // making a request.
        switch (type) {
            case 1:
                return String.format(publicQaQuestionListUrl, "latest", first, second, third, fourth);
            case 2:
                return String.format(publicQaQuestionListUrl, "waiting", first, second, third, fourth);
            case 3:
                return String.format(qaQuestionListUrl, "myquestion", first, second, third, fourth);
            case 4:
                return String.format(qaQuestionListUrl, "myanswer", first, second, third, fourth);
            case 5:
                return String.format(qaQuestionListUrl, "myfollows", first, second, third, fourth);
            default:
                return "";
        }
    }

    /**
     * Shares the "video-mode" key with readingVideosUrl and buildVideosCollectUrl. Changing the
     * key in one place only would make these methods disagree.
     */
    public static String buildRecommendVideosUrl(int id, int subId) {
        // 纯视频模式下只取视频列表
        if (PreferenceUtils.getBoolean2("video-mode", false)) {
            // In pure-video mode subId is ignored: (5, 8) gives "purevideos/5" instead of
            // "videosrecommend/5/8". The flag is read on every call, so a toggle takes effect on
            // the next URL built.
            return String.format(videosPureUrl, id);
        }
        return String.format(videosRecommendUrl, id, subId);
    }

    /**
     * Fills the single question id into the public question template.
     */
    public static String buildPublicQaQuestionUrl(int questionId) {
        return String.format(publicQaQuestionUrl, questionId);
    }

    public static String readingVideosUrl(int id, int subId) {
        // Uses the same flag as buildRecommendVideosUrl. With the flag off, (5, 8) gives
        // "tree/videos/5/8"; with it on, only 5 is used.
        if (PreferenceUtils.getBoolean2("video-mode", false)) {
            return String.format(videosPureUrl, id);
        }
        return String.format(videosUrl, id, subId);
    }

    /**
     * Uses the non-nuxt question endpoint, unlike buildNuxtQuestionAnswerUrl. 42 gives
     * "questions/42/answer". A %s conversion of an int prints plain digits with no grouping
     * separators, whatever the locale.
     */
    public static String buildQuestionAnswerUrl(int questionId) {
        return String.format(questionAnswerUrl, questionId);
    }

    /**
     * Non-nuxt mark endpoint: 42 gives "questions/42/mark". The nuxt variant is
     * buildNuxtQuestionMarkUrl.
     */
    public static String buildQuestionMarkUrl(int questionId) {
        return String.format(questionMarkUrl, questionId);
    }

    public static String buildCourseVideoUrl(int courseId) {
        return String.format(courseVideoUrl, courseId);
    }

    /**
     * The arguments fill two path segments, then the questionType query: (1, 2, 3) gives
     * "app/v1/questions/1/2?questionType=3".
     */
    public static String buildAppQuestionDetailUrl(int first, int second, int questionType) {
        return String.format(appQuestionsUrl, first, second, questionType);
    }

    /**
     * The value is inserted into the path exactly as given, since String.format does no URL
     * escaping. A null value prints as the text "null".
     */
    public static String buildCheckExistUrl(String value) {
        return String.format(registerCheckExistUrl, value);
    }

    /**
     * The code lands in the query after the fixed type=3. As with any %s argument, null prints as
     * "null".
     */
    public static String buildWechatLoginUrl(String code) {
        return String.format(wechatLoginUrl, code);
    }

    public static String buildCourseUrl(int courseId) {
        return String.format(courseUrl, courseId);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either returns false before contains is
     * reached. The check is a plain substring test, so youzanHost appearing anywhere in the text,
     * including a query, gives true.
     */
    public static boolean isYouzanUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains(youzanHost)) {
            return true;
        }
        return false;
    }

    public static String getWebRankingUrl(int first, int second) {
        return String.format(webRankingUrl, first, second);
    }

    /**
     * String.format with no arguments returns the template unchanged only while it contains no
     * "%". Adding a placeholder to userInfoUrl would make this call throw a format exception.
     */
    public static String getUpdateProfileUrl() {
        return String.format(userInfoUrl);
    }

    /**
     * Fills one id into the rankings template.
     */
    public static String getWebRankingsUrl(int id) {
        return String.format(webRankingsUrl, id);
    }

    /**
     * The id goes into the path, and System.currentTimeMillis() goes into the timestamp query.
     * Calls made in different milliseconds therefore yield different URLs.
     */
    public static String buildWebQaReferalUrl(int id) {
        return String.format(webQaReferalListUrl, id, System.currentTimeMillis());
    }

    /**
     * nickname and avatar are trimmed and then inserted without encoding. A null value for either
     * throws NullPointerException from trim. %6$s receives the current time in epoch milliseconds.
     */
    public static String buildTranscriptShareUrl(int paperId, int studentId, String nickname, String avatar, int imageSeq) {
        return String.format(transcriptShareUrl, paperId, studentId, nickname.trim(), avatar.trim(), imageSeq,
                new Date().getTime());
    }

    /**
     * Non-nuxt start endpoint with the video id in the path. videoModeUrl is the nuxt counterpart,
     * which has no id.
     */
    public static String getVideosStartUrl(int videoId) {
        return String.format(videosStartUrl, videoId);
    }

    /**
     * Non-nuxt stop endpoint with the id in the path. videoPlayedUrl is the nuxt form.
     */
    public static String getVideosStopUrl(int videoId) {
        return String.format(videosStopUrl, videoId);
    }

    public static String buildTreeTaskStatusUrl(int id) {
        return String.format(treeTaskStatusUrl, id);
    }

    public static String buildTaskInfoUrl(int id) {
        return String.format(treeTaskInfoUrl, id);
    }

    /**
     * The three ints fill the taskvideos path in the order given.
     */
    public static String campReadingVideosUrl(int first, int second, int third) {
        return String.format(treeTaskVideosUrl, first, second, third);
    }

    /**
     * Produces the same string as getMessageDetailUrl, because the two templates match.
     */
    public static String buildMessageUrl(int messageId) {
        return String.format(messageItemUrl, messageId);
    }

    public static String buildBookRecommendUrl(int id) {
        return String.format(bookRecommendUrl, id);
    }

    /**
     * Fills nuxt/card/card/ with the id; getFlashCardDetailsUrl uses a different card-details
     * template.
     */
    public static String getFlashCardUrl(int id) {
        return String.format(cardUrl, id);
    }

    /**
     * type 1 为题目挑战答案, 2 为挑战答案, 其他返回空串
     */
    public static String buildChallengeAnswerUrl(int questionId, int type) {
        // Only type 1 uses questionId. Type 2 returns the fixed challengeAnswerUrl and ignores the
        // id. Example: (7, 1) gives ".../question/7/challegeanswer", (7, 2) gives
        // "nuxt/app/challenge/answer", and (7, 3) gives "".
        if (1 == type) {
            return String.format(questionChallengeAnswerUrl, questionId);
        }
        return 2 == type ? challengeAnswerUrl : "";
    }

    /**
     * The order is path int, path string, then the courseId query. The string is inserted
     * unescaped.
     */
    public static String bulletStatusUrl(int id, String value, int courseId) {
        return String.format(bulletsCourseUrl, id, value, courseId);
    }

    public static String buildTreeCourseUrl(int courseId) {
        return String.format(treeCourseUrl, courseId);
    }

    /**
     * Fills the course favorite-list template with the course id.
     */
    public static String buildCourseFavoriteListUrl(int courseId) {
        return String.format(mypItemFavoriteList, courseId);
    }

    /**
     * itemId is a long and %s prints all its digits, so values beyond the int range survive: (3,
     * 5000000000L) gives "nuxt/card/favorite/3/5000000000".
     */
    public static String buildCardFavoriteUrl(int id, long itemId) {
        return String.format(cardFavoriteUrl, id, itemId);
    }

    /**
     * The flag picks between collect/purevideo/ and collect/list/; the same id is used either way.
     */
    public static String buildVideosCollectUrl(int id) {
        if (PreferenceUtils.getBoolean2("video-mode", false)) {
            return String.format(nuxtVideosCollectPureUrl, id);
        }
        return String.format(nuxtVideosCollectListUrl, id);
    }

    /**
     * 将旧的 pdf 文件地址转换为生成 pdf 的地址, 不匹配时原样返回
     */
    public static String toPdfGenerateUrl(String originalPdfUrl) {
        // https://learning.example/api/nuxt/pdf/generate/%1$s/%2$s/%3$s
        if (originalPdfUrl.matches("https://learning.example/api/pdf/course/\\d+/book/\\d+/file/\\d+")) {
            // originalPdfUrl must not be null, because matches is called on it first. For
            // ".../pdf/course/12/book/34/file/56", this regex finds "12/", "34/" and "56" (a digit
            // run before "/" or the end), and the slash is stripped from each. The accepted host
            // and path text has no digits, so the three ids are the first three entries.
            Matcher matcher = Pattern.compile("\\d+(/|$)").matcher(originalPdfUrl);
            List<String> list = new ArrayList<>();
            while (matcher.find()) {
                String s = matcher.group();
                s = s.replace("/", "");
                list.add(s);
            }
            // "%1\\$s" escapes the dollar sign, so replaceFirst matches the literal "%1$s". The
            // replacements are digits only, so they need no quoting. The example gives
            // "nuxt/pdf/generate/12/34/56".
            String url = nuxtPdfGenerateUrl.replaceFirst("%1\\$s", list.get(0))
                    .replaceFirst("%2\\$s", list.get(1))
                    .replaceFirst("%3\\$s", list.get(2));

            // When the text holds ":8000", the port digits followed by "/" would be the first
            // match and push the ids to positions 1 to 3. The URL is then rebuilt from those
            // positions, replacing the one built above.
            if (originalPdfUrl.contains(":8000")) {

                url = nuxtPdfGenerateUrl.replaceFirst("%1\\$s", list.get(1))
                        .replaceFirst("%2\\$s", list.get(2))
                        .replaceFirst("%3\\$s", list.get(3));

            }

            return url;
        }

        // Any input that does not match the whole pattern is returned unchanged. A generate URL
        // produced above does not match it, so passing a result back in returns it as is.
        return originalPdfUrl;
    }

    public static String buildCardListUrl(int id) {
        return String.format(cardListUrl, id);
    }

    public static String buildXlyCheckAndAddUrl(int id) {
        return String.format(xlyCheckAndAddUrl, id);
    }

    public static String buildFreeBooksUrl(int id) {
        // The formatted url is built first but discarded when id is 20426. publicFreeBooksUrl has
        // no placeholder, so String.format ignores the extra id. Any other id, such as 7, gives
        // "nuxt/app/tree/freebooks/7".
        String url = String.format(freeBooksUrl, id);
        // 该编号使用公开的免费图书接口
        return id == 20426 ? String.format(publicFreeBooksUrl, id) : url;
    }

    public static String buildBulletQuestionsUrl(int first, int second) {
        return String.format(bulletsQuestionsUrl, first, second);
    }

    public static String buildCourseBookTreeUrl() {
        // Like getUpdateProfileUrl, this formats a template that has no placeholders, so the text
        // comes back unchanged.
        return String.format(videosCourseBookTreeUrl);
    }

    /**
     * Same long handling as buildCardFavoriteUrl; only the template differs.
     */
    public static String buildCardDetailUrl(int id, long itemId) {
        return String.format(cardDetailUrl, id, itemId);
    }

    public static String buildAllCollectionUrl(int first, int second) {
        return String.format(videosAllCollectionUrl, first, second);
    }

    public static String buildMyCollectionRemoveUrl(int id) {
        return String.format(myCollectionRemoveUrl, id);
    }

    public static String buildDiagnosisUrl(int id) {
        return String.format(diagnosisUrl, id);
    }

    /**
     * Uses the nuxt pzmock paper path, whereas buildPzmockPaperByTypeUrl uses the web/v3 paths.
     */
    public static String buildPzmockPaperUrl(int paperId) {
        return String.format(nuxtPzmockPaperUrl, paperId);
    }

    /**
     * The argument order matches buildAppPzmockQuestionUrl: two path ids, then questionType as the
     * query.
     */
    public static String buildPzmockQuestionUrl(int first, int second, int questionType) {
        return String.format(nuxtPzmockQuestionUrl, first, second, questionType);
    }

    public static String buildEarlyCoursesUrl(int id) {
        return String.format(earlyCoursesUrl, id);
    }

    /**
     * mockRankingUrl and mockPaperRankingUrl hold the same text, so this and
     * buildMockPaperRankingUrl agree for the same paper id.
     */
    public static String getMockRankingUrl(int paperId) {
        return String.format(mockRankingUrl, paperId);
    }

    public static String buildMockExamIntroUrl(int examType) {
        return String.format(mockExamIntroUrl, examType);
    }

    public static String buildVideosCollectListUrl(int id) {
        return String.format(videosCollectListUrl, id);
    }

    public static String buildChallengeAfterUrl(int id) {
        return String.format(challengeAfterUrl, id);
    }

    /**
     * Both ints fill the commonlist filter path in order.
     */
    public static String buildCommonListFilterUrl(int first, int second) {
        return String.format(questionCommonListFilterUrl, first, second);
    }

    public static String buildChallengeHistoryUrl(int id) {
        return String.format(challengeHistoryUrl, id);
    }

    public static String buildQuestionTypeListUrl(int id) {
        return String.format(questionTypeListUrl, id);
    }

    public static String buildChallengeDetailUrl(int first, int second) {
        return String.format(challengeDetailUrl, first, second);
    }

    public static String getMessageDetailUrl(int messageId) {
        return String.format(messageDetailUrl, messageId);
    }

    public static String buildChallengeBeforeUrl(int id) {
        return String.format(challengeBeforeUrl, id);
    }

    public static String buildMessageListUrl(int pageNo) {
        return String.format(messageListPageUrl, pageNo);
    }

    /**
     * The boolean picks the challenge question template or the plain question detail template.
     * Both take the two ids in the same order.
     */
    public static String buildChallengeQuestionUrl(int first, int second, boolean isChallenge) {
        if (isChallenge) {
            return String.format(challengeQuestionUrl, first, second);
        }
        return String.format(questionDetailUrl, first, second);
    }

    public static String buildSubjectAfterUrl(int id) {
        return String.format(questionSubjectAfterUrl, id);
    }

    /**
     * The app/v1 form of the pzmock question URL. (1, 2, 3) gives
     * "app/v1/pzmock/question/1/2?questionType=3".
     */
    public static String buildAppPzmockQuestionUrl(int first, int second, int questionType) {
        return String.format(appPzmockQuestionUrl, first, second, questionType);
    }

    public static String buildSubjectUrl(int id) {
        return String.format(questionSubjectUrl, id);
    }

    public static String buildMockPaperRankingUrl(int paperId) {
        return String.format(mockPaperRankingUrl, paperId);
    }

    public static String buildSubjectBeforeUrl(int id) {
        return String.format(questionSubjectBeforeUrl, id);
    }

    /**
     * Fills the pzmock result path with the paper id.
     */
    public static String buildPzmockPaperResultUrl(int paperId) {
        return String.format(pzmockPaperDetailUrl, paperId);
    }

    /**
     * The nuxt counterpart of buildQuestionAnswerUrl: 42 gives "nuxt/app/question/42/answer".
     */
    public static String buildNuxtQuestionAnswerUrl(int questionId) {
        return String.format(nuxtQuestionAnswerUrl, questionId);
    }

    public static String buildNuxtQuestionMarkUrl(int questionId) {
        return String.format(nuxtQuestionMarkUrl, questionId);
    }

    /**
     * type 1 为 pzmock 试卷, 2 为 mock 试卷, 其他返回空串
     */
    public static String buildPzmockPaperByTypeUrl(int paperId, int type) {
        // Example with paperId 9: type 1 gives "web/v3/pzmock/paper/9", type 2 gives
        // "web/v3/mock/paper/9", and anything else gives an empty string the caller must handle.
        if (1 == type) {
            return String.format(pzmockPaperUrl, paperId);
        }
        return 2 == type ? String.format(mockPaperUrl, paperId) : "";
    }

    /**
     * Both ints fill the nuxt ranking path in order.
     */
    public static String buildRankingUrl(int first, int second) {
        return String.format(nuxtRankingUrl, first, second);
    }

    public static String getVideosPauseUrl(int videoId) {
        return String.format(videosPauseUrl, videoId);
    }

    public static String buildRankingListUrl(int id) {
        return String.format(rankingListUrl, id);
    }

    public static String getCollectionDetailUrl(int first, int second) {
        return String.format(collectionDetailUrl, first, second);
    }

    /**
     * Same idea as buildWebQaReferalUrl, but on the nuxt path. new Date().getTime() supplies the
     * epoch-millisecond timestamp.
     */
    public static String buildNuxtQaReferalUrl(int id) {
        return String.format(qaReferalListUrl, id, new Date().getTime());
    }

    public static String buildMyCollectionTreeUrl(int id) {
        return String.format(questionMyCollectionTreeUrl, id);
    }

    public static String buildMinibookUrl(int id) {
        return String.format(miniBookUrl, id);
    }

    public static String buildDropdownUrl(int id) {
        return String.format(treeDropdownUrl, id);
    }

    /**
     * Uses the same template as buildQuestionTypeListUrl, so both return the same string.
     */
    public static String buildTypeListUrl(int id) {
        return String.format(questionTypeListUrl, id);
    }

    /**
     * Fills the wrong-list tree template with one id.
     */
    public static String buildWrongListTreeUrl(int id) {
        return String.format(questionWrongListTreeUrl, id);
    }

    public static String getFlashCardDetailsUrl(int id) {
        return String.format(studentCardDetailsUrl, id);
    }

    /**
     * These no-argument builders return the constant itself without formatting.
     */
    public static String buildSmsUniqueEncodeUrl() {
        return smsUniqueGlobalEncodeUrl;
    }

    public static String buildSmsV2EncodeUrl() {
        return smsV2GlobalEncodeUrl;
    }

    public static String buildNuxtPzmockAnswerUrl() {
        return nuxtPzmockQuestionAnswerUrl;
    }

    public static String buildFilesUrl() {
        return filesUrl;
    }

    /**
     * Returns the pause endpoint. Since it has no placeholder, any video id has to travel outside
     * the path.
     */
    public static String videoProgressUrl() {
        return nuxtVideosPauseUrl;
    }

    /**
     * type 1 为 pzmock 答题, 2 为 mock 答题, 其他返回空串
     */
    public static String buildPzmockQuestionAnswerUrl(int type) {
        // Uses the same type meanings as buildPzmockPaperByTypeUrl: 1 for pzmock, 2 for mock.
        // Neither URL carries an id.
        if (1 == type) {
            return pzmockQuestionAnswerWebUrl;
        }
        return 2 == type ? mockQuestionAnswerUrl : "";
    }

    /**
     * type 1 为 pzmock 交卷, 2 为 mock 交卷, 其他返回空串
     */
    public static String buildPzmockPaperSubmitUrl(int type) {
        // The submit endpoints follow the same type mapping. Keep 1 and 2 aligned with the answer
        // and paper builders so that one type always reaches one family of endpoints.
        if (1 == type) {
            return pzmockPaperSubmitUrl;
        }
        return 2 == type ? mockPaperSubmitUrl : "";
    }

    /**
     * Returns the nuxt start endpoint unchanged; it has no id placeholder.
     */
    public static String videoModeUrl() {
        return nuxtVideosStartUrl;
    }

    /**
     * Returns the nuxt stop endpoint unchanged, just as videoModeUrl does for start.
     */
    public static String videoPlayedUrl() {
        return nuxtVideosStopUrl;
    }

}
