/*
 * Wraps a list of MockInfo papers. The list stays null until setPapers is called.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

public class MockWrapper extends BaseModel {
    private List<MockInfo> papers;

    public List<MockInfo> getPapers() {
        return papers;
    }

    public void setPapers(List<MockInfo> papers) {
        this.papers = papers;
    }
}
