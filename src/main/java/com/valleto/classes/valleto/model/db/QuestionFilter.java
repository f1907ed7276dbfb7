/*
 * Plain holder of integer criteria for picking questions: difficulty, importance, index, marked
 * flag, qaop, form, id, source, status, type and year.
 */
package com.valleto.classes.valleto.model.db;

/**
 * 试题筛选模型对象
 */
public class QuestionFilter {


    private int difficulty;
    private int importance;
    private int index;
    private int isMarked;
    private int qaop;
    private int questionForm;
    private int questionId;
    private int questionSource;


    private int questionStatus;
    private int questionType;
    private int questionYear;
}
