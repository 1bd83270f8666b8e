package com.zalrovo.wenmingcc.common.base;

import com.telsatix.lib.base.BoreBaseActivity;

/**
 * Base of every screen after login: the library's activity with its logger, toasts and waiting
 * dialog.
 */
public class BaseActivity extends BoreBaseActivity {
}
