/*
 * Holds analytics event names and labels; as interface fields they are implicitly public static
 * final. The tab, course and Q&A entries come as pairs of an English event name and a Chinese
 * label. The register, login-method and share entries carry only Chinese text as the name.
 */
package com.valleto.classes.valleto.api;

public interface AnalyticsEvents {

    // 用户相关
    String userRegisterEvent = "用户注册";
    String passwordLoginEvent = "密码登录";
    String wechatLoginEvent = "微信登录";
    String smsLoginEvent = "验证码登录";
    String loggedInEvent = "Logined";
    String uidKey = "uid";

    // 分享
    String shareEvent = "分享";
    String externalLinkEvent = "ExternalLink";

    /**
     * Holds the same string as AppConstants.androidPlatform.
     */
    String androidEvent = "android";

    // 首页
    String homeTabClickEvent = "HomeTabClick";
    String homeTabClickLabel = "首页Tab点击";
    String learningTabClickEvent = "LearningTabClick";
    String learningTabClickLabel = "学习Tab点击";
    String qaTabClickEvent = "QATabClick";
    String qaTabClickLabel = "有问必答Tab点击";
    String myTabClickEvent = "MyTabClick";
    String myTabClickLabel = "我的Tab点击";

    String courseFreeClickEvent = "CourseFreeClick";
    String freeTrialClickLabel = "0元试听点击";

    String courseFrameworkClickEvent = "CourseFrameworkClick";
    String frameworkImageClickLabel = "全新框架图点击";

    String courseGiftClickEvent = "CourseGiftClick";
    String courseGiftClickLabel = "示例播";

    String qaQuestionCreatedEvent = "QAQuestionCreated";    // 有问必答提问
    String qaQuestionSuccessLabel = "有问必答提问成功";

    /**
     * One event name followed by three labels, one for each share channel.
     */
    String invitationClickEvent = "InvitationClick";
    String wechatShareLabel = "微信推荐分享";
    String momentsShareLabel = "朋友圈推荐分享";
    String weiboShareLabel = "微博推荐分享";


}
