/*
 * Carries a course's favorited flash cards as FlashCardDetailModel entries, along with the course
 * id, name and style class name. It has no logic: each field has a plain getter and setter, and
 * the list is kept as given.
 */
package com.valleto.classes.valleto.model.v2;

import com.valleto.classes.valleto.model.db.v2.FlashCardDetailModel;

import java.util.List;

public class V2CourseFlashCardFavorite {
    private List<FlashCardDetailModel> cardList;
    private int courseId;
    private String courseName;
    /**
     * Stored as a raw string only; this class offers no color mapping for it.
     */
    private String cssClassName;

    public List<FlashCardDetailModel> getCardList() {
        return cardList;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCssClassName() {
        return cssClassName;
    }

    public void setCardList(List<FlashCardDetailModel> cardList) {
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
}
