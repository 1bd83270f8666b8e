/*
 * Adds nothing to the base; constructing one still opens a session.
 */
package com.zalrovo.shijingshan.db.sqlite.DBController;

public class MtuController extends IController {

}
