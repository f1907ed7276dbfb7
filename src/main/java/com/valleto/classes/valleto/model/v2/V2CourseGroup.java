/*
 * Describes one course entry in a course list: identity, status codes, progress counts, expiry
 * dates and division level. It also provides methods that turn these raw values into display text,
 * color and drawable resource ids, and a styled title. The status codes drive the derived output.
 * courseStatus decides whether getCourseTitle adds a badge and whether getExpireDateText shows the
 * course expiry. flashCardStatus and questionLibStatus select the other expiry lines.
 */
package com.valleto.classes.valleto.model.v2;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.span.BadgeSpan;

public class V2CourseGroup {
    private int courseId, groupType, totalQuestionsCount, totalQuestionsRightCount, questionsCount;
    private String courseName, groupName, cssClassName, courseIcon, expireDate, questionExpireDate,
            flashCardExpireDate, questionProcess, courseType;
    /**
     * Stored and exposed, but no derived getter in this class reads it.
     */
    private float completedRate;

    /**
     * Status codes are plain ints with no range checks. The only values this class tests are
     * courseStatus 1, flashCardStatus 3 and questionLibStatus 1.
     */
    private int courseStatus, questionLibStatus, flashCardStatus, flashCardCount, identificationStatus,
            numOfBookReleased, bookId;
    private boolean canMarkVideo, hasRedeemed;

    private int completedBooks, totalBooks, divisionLevel;

    public int getBookId() {
        return bookId;
    }

    /**
     * Returns questionProcess unchanged, the same value getQuestionProcess gives; completedRate is
     * not involved.
     */
    public String getCompleteRateText() {
        return questionProcess;
    }

    /**
     * Builds, for example, "3/8 科目" from completedBooks 3 and totalBooks 8. Nothing is divided, so
     * a zero totalBooks simply prints as 0.
     */
    public String getCompletedBookText() {
        return completedBooks + "/" + totalBooks + " 科目";
    }

    public int getCompletedBooks() {
        return completedBooks;
    }

    public float getCompletedRate() {
        return completedRate;
    }

    public String getCourseIcon() {
        return courseIcon;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getCourseStatus() {
        return courseStatus;
    }

    /**
     * When courseStatus is 1, courseType is appended to courseName and only the appended part is
     * styled: shrunk to 60% size, colored white and drawn with a badge behind it. Both name and
     * type must be non-null in that branch, or the length calls throw NullPointerException. Any
     * other status returns the plain name without spans.
     */
    public SpannableString getCourseTitle() {
        if (getCourseStatus() == 1) {
            String s = getCourseName() + getCourseType();
            // The styled range starts right after the name. For example, name "CFA" and type "Pro"
            // give "CFAPro", with start 3 and end 6.
            int start = courseName.length();
            int end = getCourseName().length() + getCourseType().length();

            SpannableString ss = new SpannableString(s);

            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.6f);
            // Exclusive-exclusive bounds mean text later inserted at either edge of the range does
            // not take on the span.
            ss.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
            ss.setSpan(foregroundSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // BadgeSpan receives a gray color and a white color; how it draws them is decided
            // inside BadgeSpan.
            BadgeSpan badgeSpan = new BadgeSpan(Color.parseColor("#8798AD"), Color.parseColor("#FFFFFF"));
            ss.setSpan(badgeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return ss;
        } else {
            return new SpannableString(getCourseName());
        }
    }

    public String getCourseType() {
        return courseType;
    }

    /**
     * Uses the same mapping as V2CourseFlashCard. Exact names are tested in order, any name
     * starting with "cpa-" gets the cpa color, and null or unknown names get the generic course
     * color.
     */
    public int getCssClassBgRes() {
        if ("cfa-1".equals(cssClassName)) return R.color.v2_cfa1_bg_color;
        else if ("cfa-2".equals(cssClassName)) return R.color.v2_cfa2_bg_color;
        else if ("cfa-3".equals(cssClassName)) return R.color.v2_cfa3_bg_color;
        else if ("frm-1".equals(cssClassName)) return R.color.v2_frm1_bg_color;
        else if ("frm-2".equals(cssClassName)) return R.color.v2_frm2_bg_color;
        else if ("431_common".equals(cssClassName)) return R.color.v2_431_common_bg_color;
        else if ("cpa-1".equals(cssClassName) || (cssClassName != null && cssClassName.startsWith("cpa-")))
            return R.color.v2_cpa_bg_color;
        else return R.color.v2_course_bg_color;
    }

    public String getCssClassName() {
        return cssClassName;
    }

    public int getDivisionLevel() {
        return divisionLevel;
    }

    /**
     * Levels 0 to 3 each have their own drawable. Any other value, including a negative one,
     * reuses the level 0 drawable.
     */
    public int getDivisionLevelIconRes() {
        if (divisionLevel == 0) return R.drawable.v2_course_level_0;
        else if (divisionLevel == 1) return R.drawable.v2_course_level_1;
        else if (divisionLevel == 2) return R.drawable.v2_course_level_2;
        else if (divisionLevel == 3) return R.drawable.v2_course_level_3;
        else return R.drawable.v2_course_level_0;
    }

    /**
     * Only levels 0, 1 and 2 have a name. Level 3, which does have an icon above, returns an empty
     * string, as does every other value.
     */
    public String getDivisionText() {
        if (divisionLevel == 0) return "青铜";
        else if (divisionLevel == 1) return "白银";
        else if (divisionLevel == 2) return "黄金";
        else return "";
    }

    /**
     * Levels 0 to 2 map to division colors 1 to 3. Every other value falls back to the normal text
     * color resource.
     */
    public int getDivisionTextColor() {
        if (divisionLevel == 0) return R.color.v2_division_color_1;
        else if (divisionLevel == 1) return R.color.v2_division_color_2;
        else if (divisionLevel == 2) return R.color.v2_division_color_3;
        else return R.color.v2_text_color;
    }

    public String getExpireDate() {
        return expireDate;
    }

    /**
     * Chooses one line by priority. courseStatus 1 wins and shows expireDate. Otherwise
     * flashCardStatus 3 with questionLibStatus 1 shows both dates, and then either one alone shows
     * its own date. If none match, the result is empty. For example, courseStatus 0,
     * flashCardStatus 3 and questionLibStatus 0 give "闪卡到期日" followed by flashCardExpireDate.
     */
    public String getExpireDateText() {
        if (courseStatus == 1) {
            return "有效期至" + expireDate;
        } else if (flashCardStatus == 3 && questionLibStatus == 1) {
            // The two dates are joined by a "</br>" tag inside the string, so the break only
            // appears if the text is rendered as HTML.
            return "题库到期日" + questionExpireDate + "</br>闪卡到期日" + flashCardExpireDate;
        } else if (flashCardStatus == 3) {
            return "闪卡到期日" + flashCardExpireDate;
        } else if (questionLibStatus == 1) {
            return "题库到期日" + questionExpireDate;
        }
        return "";
    }

    public int getFlashCardCount() {
        return flashCardCount;
    }

    public String getFlashCardExpireDate() {
        return flashCardExpireDate;
    }

    public int getFlashCardStatus() {
        return flashCardStatus;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupType() {
        return groupType;
    }

    public int getIdentificationStatus() {
        return identificationStatus;
    }

    /**
     * Offsets groupType by 10, so groupType 0 gives 10 and groupType 2 gives 12.
     */
    public int getItemType() {
        return 10 + groupType;
    }

    public int getNumOfBookReleased() {
        return numOfBookReleased;
    }

    public String getQuestionExpireDate() {
        return questionExpireDate;
    }

    public int getQuestionLibStatus() {
        return questionLibStatus;
    }

    public String getQuestionProcess() {
        return questionProcess;
    }

    public int getQuestionsCount() {
        return questionsCount;
    }

    public int getTotalBooks() {
        return totalBooks;
    }

    public int getTotalQuestionsCount() {
        return totalQuestionsCount;
    }

    public int getTotalQuestionsRightCount() {
        return totalQuestionsRightCount;
    }

    public boolean isCanMarkVideo() {
        return canMarkVideo;
    }

    public boolean isHasRedeemed() {
        return hasRedeemed;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setCanMarkVideo(boolean canMarkVideo) {
        this.canMarkVideo = canMarkVideo;
    }

    public void setCompletedBooks(int completedBooks) {
        this.completedBooks = completedBooks;
    }

    public void setCompletedRate(float completedRate) {
        this.completedRate = completedRate;
    }

    public void setCourseIcon(String courseIcon) {
        this.courseIcon = courseIcon;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseStatus(int courseStatus) {
        this.courseStatus = courseStatus;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setCssClassName(String cssClassName) {
        this.cssClassName = cssClassName;
    }

    public void setDivisionLevel(int divisionLevel) {
        this.divisionLevel = divisionLevel;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setFlashCardCount(int flashCardCount) {
        this.flashCardCount = flashCardCount;
    }

    public void setFlashCardExpireDate(String flashCardExpireDate) {
        this.flashCardExpireDate = flashCardExpireDate;
    }

    public void setFlashCardStatus(int flashCardStatus) {
        this.flashCardStatus = flashCardStatus;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setHasRedeemed(boolean hasRedeemed) {
        this.hasRedeemed = hasRedeemed;
    }

    public void setIdentificationStatus(int identificationStatus) {
        this.identificationStatus = identificationStatus;
    }

    public void setNumOfBookReleased(int numOfBookReleased) {
        this.numOfBookReleased = numOfBookReleased;
    }

    public void setQuestionExpireDate(String questionExpireDate) {
        this.questionExpireDate = questionExpireDate;
    }

    public void setQuestionLibStatus(int questionLibStatus) {
        this.questionLibStatus = questionLibStatus;
    }

    public void setQuestionProcess(String questionProcess) {
        this.questionProcess = questionProcess;
    }

    public void setQuestionsCount(int questionsCount) {
        this.questionsCount = questionsCount;
    }

    public void setTotalBooks(int totalBooks) {
        this.totalBooks = totalBooks;
    }

    public void setTotalQuestionsCount(int totalQuestionsCount) {
        this.totalQuestionsCount = totalQuestionsCount;
    }

    public void setTotalQuestionsRightCount(int totalQuestionsRightCount) {
        this.totalQuestionsRightCount = totalQuestionsRightCount;
    }
}
