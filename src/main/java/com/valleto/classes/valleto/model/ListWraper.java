package com.valleto.classes.valleto.model;

import java.util.List;

/**
 * Wraps a list sent by the server under the key "list".
 */
public class ListWraper<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
