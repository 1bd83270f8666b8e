package com.zalrovo.shijingshan.entity.response;

import java.util.List;

/**
 * A node of the address or norm tree as the server sends it; leaves have no children.
 */
public class AddressTree {
    String value;
    String label;
    List<AddressTree> children;

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public List<AddressTree> getChildren() {
        return children;
    }
}
