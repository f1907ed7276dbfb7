/*
 * Has no fields or methods; an instance is distinguished only by its type.
 */
package com.valleto.classes.valleto.model.event.v2;

public class V2CourseUpdateMessage {
    //课程更新消息
}
