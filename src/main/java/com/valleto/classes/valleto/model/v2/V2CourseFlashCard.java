/*
 * Holds one course's flash cards together with that course's display data: id, name, style class
 * name, icon URL and path, and an expiry time. Most members are plain getters and setters. The one
 * derived value is getCssClassBgRes, which turns the stored style class name into a background
 * color resource id.
 */
package com.valleto.classes.valleto.model.v2;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.db.v2.StudentFlashCard;

import java.util.Date;
import java.util.List;

public class V2CourseFlashCard {
    private List<StudentFlashCard> cardList;
    private int courseId;
    private String courseName, cssClassName, iconUrl, iconPath;
    private Date expireTime;

    public List<StudentFlashCard> getCardList() {
        return cardList;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    /**
     * Exact names are tested in order. Any other name starting with "cpa-" also gets the cpa
     * color, so "cpa-1" matches both the equality test and the prefix test. A null name, or an
     * unmatched one such as "abc", falls through to the generic course color. The result is a
     * color resource id, not a color value.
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

    public Date getExpireTime() {
        return expireTime;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setCardList(List<StudentFlashCard> cardList) {
        this.cardList = cardList;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCssClassName(String cssClassName) {
        this.cssClassName = cssClassName;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
