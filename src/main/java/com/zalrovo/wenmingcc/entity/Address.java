package com.zalrovo.wenmingcc.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * A node of the address tree; rows are found by value, so a value is stored once.
 */
@Entity(indexes = {@Index(value = "value", unique = true)})
public class Address {

    @Id(autoincrement = true)
    private Long id;
    private String value;
    private String name;
    private String fatherValue;
    private boolean hasChildren;

    @Generated(hash = 1069131470)
    public Address(Long id, String value, String name, String fatherValue, boolean hasChildren) {
        this.id = id;
        this.value = value;
        this.name = name;
        this.fatherValue = fatherValue;
        this.hasChildren = hasChildren;
    }

    @Generated(hash = 388317431)
    public Address() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFatherValue() {
        return fatherValue;
    }

    public void setFatherValue(String fatherValue) {
        this.fatherValue = fatherValue;
    }

    public boolean getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }
}
