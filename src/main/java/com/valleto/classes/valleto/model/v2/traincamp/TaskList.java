/*
 * Groups a task's detail rows with its name, id, comment and report month. handleDetails walks the
 * rows in list order and marks each row that starts a new run of reading names.
 */
package com.valleto.classes.valleto.model.v2.traincamp;

import java.util.List;
import java.util.Objects;

public class TaskList {
    private String comment;
    private List<TaskDetail> details;
    private String reportMonth;
    private int taskId;
    private String taskName;


    public String getComment() {
        return comment;
    }

    public List<TaskDetail> getDetails() {
        return details;
    }

    public String getReportMonth() {
        return reportMonth;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    /**
     * Changes the rows in place and returns the same list it holds, so details must be set first.
     * Readings A, A, B, A give flags true, false, true, true, because each row is compared only
     * with the reading before it.
     */
    public List<TaskDetail> handleDetails() {
        String currReading = "";
        boolean isFirst;
        TaskDetail detail;

        for (TaskDetail detailModel : details) {
            // Objects.equals accepts null, so a null reading name that follows a non-null one
            // counts as a change.
            if (!Objects.equals(currReading, detailModel.getReadingName())) {
                isFirst = true;
                detail = detailModel;
                detail.setFirst(isFirst);
                currReading = detail.getReadingName();
            } else {
                detail = detailModel;
                // only the first row of a reading is marked as first
                isFirst = false;
                detail.setFirst(isFirst);
            }
        }
        return details;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDetails(List<TaskDetail> details) {
        this.details = details;
    }

    public void setReportMonth(String reportMonth) {
        this.reportMonth = reportMonth;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}
