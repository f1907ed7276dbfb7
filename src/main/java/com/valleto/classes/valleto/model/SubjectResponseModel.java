package com.valleto.classes.valleto.model;

import java.util.List;

/**
 * The bullets of one subject.
 */
public class SubjectResponseModel {
    private List<SubjectBullet> bulletList;

    public List<SubjectBullet> getBulletList() {
        return bulletList;
    }
}
