/*
 * Pairs one V2CpaInfo with a list of V2QaTag items, through plain getters and setters that store
 * and return the references as given.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2TagResponse {
    private V2CpaInfo cpainfo;
    private List<V2QaTag> tags;

    public V2CpaInfo getCpainfo() {
        return cpainfo;
    }

    public List<V2QaTag> getTags() {
        return tags;
    }

    public void setCpainfo(V2CpaInfo cpainfo) {
        this.cpainfo = cpainfo;
    }

    public void setTags(List<V2QaTag> tags) {
        this.tags = tags;
    }
}
