/*
 * Declares a BaseActivity subclass with no members of its own.
 */
package com.velrotro.imit.activity.more;

import com.velrotro.base.BaseActivity;

public class ExportDataActivity extends BaseActivity {

}
