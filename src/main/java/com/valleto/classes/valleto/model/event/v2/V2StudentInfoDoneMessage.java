package com.valleto.classes.valleto.model.event.v2;

import com.valleto.classes.valleto.model.Student;

/**
 * Posted once the signed-in student's info has been loaded.
 */
public class V2StudentInfoDoneMessage {
    private Student student;

    public V2StudentInfoDoneMessage(Student student) {
        this.student = student;
    }

    public Student getStudent() {
        return student;
    }
}
