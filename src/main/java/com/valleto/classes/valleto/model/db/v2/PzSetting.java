/*
 * ActiveAndroid row with one string setting; the key can only be written, and once a row is found
 * getValue returns its text.
 */
package com.valleto.classes.valleto.model.db.v2;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One string setting (local data), looked up by key.
 */
@Table(name = "PzSetting")
public class PzSetting extends Model {
    @Column(name = "key")
    private String key;
    @Column(name = "value")
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
