package com.zalrovo.wenmingcc.entity.response;

import java.util.List;

/**
 * Response carrying a task's cases in data.
 */
public class CaseListRsp extends BaseRsp {
    List<Case> data;

    public List<Case> getData() {
        return data;
    }
}
