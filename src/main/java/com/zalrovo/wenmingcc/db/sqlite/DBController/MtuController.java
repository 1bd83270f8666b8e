/*
 * Adds nothing to the base: constructing it opens a session but leaves dao null.
 */
package com.zalrovo.wenmingcc.db.sqlite.DBController;

public class MtuController  extends IController{
}
