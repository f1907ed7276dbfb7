/*
 * Holds a course id and a course name as two private fields.
 */
package com.valleto.classes.valleto.model.v2;

// 视频
public class V2BookVideo {

    private int courseId;
    private String courseName;
}
