/*
 * Carries one int, paperType, through a plain getter and setter, on top of whatever BaseModel
 * provides.
 */
package com.valleto.classes.valleto.model.event;

import com.valleto.classes.valleto.model.BaseModel;

public class MockUpdateMessage extends BaseModel {
    private int paperType;

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }
}
