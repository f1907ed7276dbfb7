/*
 * Holds a question count for one group and type, with both the group id and name, a type name and
 * value, and a checked flag; it only stores values and computes nothing.
 */
package com.valleto.classes.valleto.model.v2;

public class V2SepcailQuestionCount {
    private int group;
    private String groupName;
    private int questionCount;
    private String typeName;
    private String typeValue;
    /**
     * Selection state, false when the object is created; setChecked is the only place it changes,
     * and it is independent of the other fields.
     */
    private boolean checked = false;

    public int getGroup() {
        return group;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }
}
