/*
 * Holds class-level data for a training camp: an alreadyInClass flag, className, classDescription,
 * cssClassName and teamId, plus a list of TaskList entries. Each TaskList holds its own TaskDetail
 * rows. Nothing here calls TaskList.handleDetails, so the first-row flags on those rows are set
 * only once a caller runs that method on each entry.
 */
package com.valleto.classes.valleto.model.v2.traincamp;

import java.util.List;

public class TrainCampResponse {
    private boolean alreadyInClass;
    private String classDescription;
    private String className;
    private String cssClassName;
    private List<TaskList> taskList;
    private String teamId;


    public String getClassDescription() {
        return classDescription;
    }

    public String getClassName() {
        return className;
    }

    public String getCssClassName() {
        return cssClassName;
    }

    public List<TaskList> getTaskList() {
        return taskList;
    }

    public String getTeamId() {
        return teamId;
    }

    public boolean isAlreadyInClass() {
        return alreadyInClass;
    }

    public void setAlreadyInClass(boolean alreadyInClass) {
        this.alreadyInClass = alreadyInClass;
    }

    public void setClassDescription(String classDescription) {
        this.classDescription = classDescription;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCssClassName(String cssClassName) {
        this.cssClassName = cssClassName;
    }

    public void setTaskList(List<TaskList> taskList) {
        this.taskList = taskList;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
