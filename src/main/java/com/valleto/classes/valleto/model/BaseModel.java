/*
 * Adds toJson to every subclass, which serializes the instance itself with GsonUtils.
 */
package com.valleto.classes.valleto.model;

import com.valleto.classes.valleto.utils.GsonUtils;

public class BaseModel {
    public String toJson(){
        return GsonUtils.toJson(this);
    }
}
